/*
 * Stand-in for cardslib's CardViewNative (it.gmariotti.cardslib.library.view.CardViewNative): the view
 * that shows a Card: its header (title and other button) above the card's inner layout.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public class CardViewNative extends LinearLayout {

    protected Card mCard;

    public CardViewNative(Context context) {
        this(context, null);
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Builds the card's views at once: header first, then the inner layout, then
     * the card's setupInnerViewElements.
     */
    public void setCard(Card card) {
        mCard = card;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // An elevation of 2dp is the whole shadow here; cardslib's CardViewNative is a
        // support-library CardView.
        setElevation(card.isShadow() ? 2 * density : 0);
        if (card.getBackgroundColorResourceId() != 0) {
            setBackgroundColor(getContext().getColor(card.getBackgroundColorResourceId()));
        }

        CardHeader header = card.getCardHeader();
        if (header != null) {
            addView(buildHeader(header, (int) (8 * density)));
        }

        FrameLayout inner = new FrameLayout(getContext());
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        card.getInnerView(getContext(), inner);
    }

    private View buildHeader(CardHeader header, int padding) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setPadding(2 * padding, padding, padding, 0);

        TextView title = new TextView(getContext());
        title.setText(header.getTitle());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageButton otherButton = new ImageButton(getContext());
        otherButton.setBackground(null);
        if (header.getOtherButtonDrawable() != 0) {
            otherButton.setImageResource(header.getOtherButtonDrawable());
        }
        otherButton.setVisibility(header.isOtherButtonVisible() ? VISIBLE : GONE);
        otherButton.setOnClickListener(view -> {
            if (header.getOtherButtonClickListener() != null) {
                header.getOtherButtonClickListener().onButtonItemClick(mCard, view);
            }
        });
        row.addView(otherButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return row;
    }
}
