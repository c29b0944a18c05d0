/*
 * Stand-in for cardslib's CardHeader (it.gmariotti.cardslib.library.internal.CardHeader): a card's
 * title and its optional "other button" (drawable, visibility, click listener). CardViewNative shows it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {

    /**
     * Told when the header's other button is clicked, with the card the header belongs to.
     */
    public interface OnClickCardHeaderOtherButtonListener {
        void onButtonItemClick(Card card, View view);
    }

    protected Context mContext;
    protected String mTitle;
    protected boolean mIsOtherButtonVisible = false;
    protected int mOtherButtonDrawable;
    protected OnClickCardHeaderOtherButtonListener mOtherButtonClickListener;

    public CardHeader(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setOtherButtonVisible(boolean isOtherButtonVisible) {
        mIsOtherButtonVisible = isOtherButtonVisible;
    }

    public boolean isOtherButtonVisible() {
        return mIsOtherButtonVisible;
    }

    public void setOtherButtonDrawable(int otherButtonDrawable) {
        mOtherButtonDrawable = otherButtonDrawable;
    }

    public int getOtherButtonDrawable() {
        return mOtherButtonDrawable;
    }

    public void setOtherButtonClickListener(OnClickCardHeaderOtherButtonListener listener) {
        mOtherButtonClickListener = listener;
    }

    public OnClickCardHeaderOtherButtonListener getOtherButtonClickListener() {
        return mOtherButtonClickListener;
    }
}
