/*
 * Runs a five-page intro in a ViewPager with a single next button. ScreenPagerAdapter makes one
 * fragment per page, the page-change listener sets the button's label for the selected page, and
 * onNextClick advances the pager or, on the last page, closes the activity. The page count of 5
 * and the checks for positions 0 and 4 must stay in step.
 */
package com.daldalix.cuponescaner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.fragment.screen.ScreenSlidePage2Fragment;
import com.daldalix.cuponescaner.fragment.screen.ScreenSlidePage3Fragment;
import com.daldalix.cuponescaner.fragment.screen.ScreenSlidePage4Fragment;
import com.daldalix.cuponescaner.fragment.screen.ScreenSlidePage5Fragment;
import com.daldalix.cuponescaner.fragment.screen.ScreenSlidePageFragment;

/**
 * Intro wizard of five pages shown in a {@link ViewPager}, with a "next" button that advances
 * through the pages and closes the activity on the last one.
 */
public class ScreenSlideActivity extends FragmentActivity {
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_slide);
        // The status bar takes the intro's accent color for as long as this activity is shown.
        getWindow().setStatusBarColor(ContextCompat.getColor(ScreenSlideActivity.this, R.color.ok_comb_accent));

        final Button nextButton = (Button) findViewById(R.id.button_slide_next);

        // Instantiate a ViewPager and a PagerAdapter.
        pager = (ViewPager) findViewById(R.id.pager);
        ScreenPagerAdapter pagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 gets the first label, the last page (4) gets the closing label, and pages
                // 1 to 3 get the middle one. Swiping runs this as well as the button.
                switch (position)
                {
                    case 0:
                        nextButton.setText(getResources().getString(R.string.fragment_first_boton1));
                        break;
                    case 4:
                        nextButton.setText(getResources().getString(R.string.fragment_first_boton3));
                        break;
                    default:
                        nextButton.setText(getResources().getString(R.string.fragment_first_boton2));
                        break;
                }
            }
        });


        // Advance to the next step in the wizard; on the last step, close the activity.
        nextButton.setOnClickListener((View view) -> onNextClick(nextButton, view));
    }

    private void onNextClick(Button nextButton, View view) {
        // Page 0 advances and sets the middle label itself, page 4 finishes, and any other page
        // advances with its label coming from onPageSelected. For example, tapping on page 3 moves
        // to page 4, which shows the closing label, and the next tap finishes.
        if (pager.getCurrentItem() == 0)
        {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            nextButton.setText(getResources().getString(R.string.fragment_first_boton2));
        }
        else if (pager.getCurrentItem() == 4)
        {
            finish();
        }
        else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    /**
     * A pager adapter that represents the five wizard pages, in sequence.
     */
    private class ScreenPagerAdapter extends FragmentStatePagerAdapter {
        public ScreenPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the last position, 4, used by onPageSelected and onNextClick.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position)
            {
                case 0:
                    return new ScreenSlidePageFragment();
                case 1:
                    return new ScreenSlidePage2Fragment();
                case 2:
                    return new ScreenSlidePage3Fragment();
                case 3:
                    return new ScreenSlidePage4Fragment();
                case 4:
                    return new ScreenSlidePage5Fragment();
                default:
                    // Not reached while getCount returns 5; an out-of-range position would get the
                    // first page.
                    return new ScreenSlidePageFragment();
            }
        }
    }
}
