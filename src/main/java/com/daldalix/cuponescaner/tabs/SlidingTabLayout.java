/*
 * setViewPager adds an internal page listener and builds one TextView per adapter page inside
 * TabStrip, a LinearLayout that also paints the indicator. While the pager scrolls, that listener
 * hands position and offset to TabStrip, scrolls this view to keep the tab in sight and then
 * forwards the event. A tap on a tab calls setCurrentItem, which comes back through the same
 * events.
 */
package com.daldalix.cuponescaner.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Horizontal strip of tabs bound to a {@link ViewPager}: one text tab per page title of the
 * pager's adapter. A tap on a tab selects its page, and the selected tab is underlined with the
 * indicator colour. The pager's page-change events are passed on to the listener given by
 * setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sizes in dp or sp; the dp values are multiplied by the display density, so 16 dp is 32 px at
     * density 2.
     */
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int INDICATOR_HEIGHT_DIPS = 3;

    /**
     * The only child of this scroll view; every tab lives in it.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Receives each event after the strip and scroll have been updated; null means nothing is
     * forwarded.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip is at least as wide as this view, so evenly spread tabs fill the whole width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The indicator of the tab at position i takes colors[i % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is kept, not copied, so later changes to it show at the next draw; an empty
        // array stops the indicator being drawn.
        tabStrip.indicatorColors = colors;
        // The strip is invalidated because it is the view that draws the indicator.
        tabStrip.invalidate();
    }

    /**
     * When true every tab gets the same share of the width; otherwise each tab is as wide as its
     * title. Must be set before setViewPager, which builds the tabs.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's adapter, which must already be set.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again rebuilds the tabs instead of adding to
        // them; a null pager leaves the strip empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // Truncated to whole pixels: at density 2.625 this gives 42 px.
        final int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setTextColor(Color.WHITE);
            tabView.setAllCaps(true);
            tabView.setPadding(padding, 0, padding, 0);
            // getPageTitle returns null by default, which leaves the tab without text.
            tabView.setText(adapter.getPageTitle(i));

            // Evenly, every tab gets width 0 and weight 1, so the strip's width is split equally:
            // 3 tabs on 900 px get 300 px each. Otherwise a tab is as wide as its text plus
            // padding.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            // The lambda cannot capture the changing loop variable, so the index is copied into a
            // final local.
            final int position = i;
            tabView.setOnClickListener((View view) -> viewPager.setCurrentItem(position));
            tabStrip.addView(tabView, params);
        }
        // Puts the indicator on the pager's current page at once, before any page event arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only when size or position changed; before setViewPager no tab exists and
        // scrollToTab returns.
        if (changed && viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0f);
        }
    }

    /**
     * Scrolls the strip so that the tab at position, moved by offset towards the next one, starts
     * at the left edge (as far as the strip can scroll).
     */
    private void scrollToTab(int position, float offset) {
        View tabView = tabStrip.getChildAt(position);
        if (tabView == null) {
            return;
        }
        // Example: a tab with left 300 and width 200 at offset 0.5 gives 300 + 100 = 400, and the
        // step below lowers it to 300.
        int target = tabView.getLeft() + (int) (offset * tabView.getWidth());
        if (position > 0 || offset > 0f) {
            // Leave part of the previous tab in sight, so it is clear the strip can scroll back.
            target -= tabView.getWidth() / 2;
        }
        scrollTo(target, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last state the pager reported; onPageSelected uses it to tell a jump from a swipe.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Order: indicator first, then this view's scroll, then the outside listener.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Without a scroll (e.g. setCurrentItem before the first layout) no onPageScrolled
            // follows, so the indicator is moved here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0f);
            }
            // Forwarded in every scroll state, after any indicator update above.
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Row holding the tab views, which draws the indicator under the selected one.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * A single white until setSelectedIndicatorColors replaces it.
         */
        private int[] indicatorColors = {Color.WHITE};
        /**
         * The left page of the current scroll, and how far the pager has moved towards the next
         * page, from 0 to 1.
         */
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, and without this call the indicator would
            // never be painted.
            setWillNotDraw(false);
            // 3 dp converted to pixels and truncated.
            indicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selectedTab = getChildAt(selectedPosition);
            // Nothing is drawn when no tab sits at that position, which happens before the tabs
            // are built, or when no colours are set.
            if (selectedTab == null || indicatorColors.length == 0) {
                return;
            }
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            View nextTab = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && nextTab != null) {
                // While the pager slides, the indicator slides from this tab to the next.
                left = (int) (left + selectionOffset * (nextTab.getLeft() - left));
                // Example: with tabs at 0–200 and 200–500 and an offset of 0.5, left is 0 + 0.5 ×
                // 200 = 100 and right is 200 + 0.5 × 300 = 350.
                right = (int) (right + selectionOffset * (nextTab.getRight() - right));
            }
            // The colour wraps by position: with two colours, tab 3 takes colors[1].
            indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            // A bar indicatorHeight tall along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
