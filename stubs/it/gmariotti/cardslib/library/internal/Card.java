/*
 * Stand-in for cardslib's Card (it.gmariotti.cardslib.library.internal.Card): the model of one card,
 * i.e. its inner layout, optional header, shadow and background colour. CardViewNative shows it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Card {

    protected Context mContext;
    protected int mInnerLayout;
    protected CardHeader mCardHeader;
    protected boolean mShadow = true;
    protected int mBackgroundColorResourceId;

    public Card(Context context) {
        // Inner layout 0 means no inner view here; cardslib's one-argument constructor gives the
        // card its default inner layout.
        this(context, 0);
    }

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    /**
     * Inflates the inner layout (if any) into the parent, then lets the card fill it.
     */
    public View getInnerView(Context context, ViewGroup parent) {
        View view = null;
        if (mInnerLayout != 0) {
            view = LayoutInflater.from(context).inflate(mInnerLayout, parent, false);
            parent.addView(view);
        }
        setupInnerViewElements(parent, view);
        return view;
    }

    /**
     * Called once the inner layout is in place; subclasses fill its views here.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    public Context getContext() {
        return mContext;
    }

    public void addCardHeader(CardHeader cardHeader) {
        mCardHeader = cardHeader;
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    public void setShadow(boolean shadow) {
        mShadow = shadow;
    }

    public boolean isShadow() {
        return mShadow;
    }

    public void setBackgroundColorResourceId(int backgroundColorResourceId) {
        mBackgroundColorResourceId = backgroundColorResourceId;
    }

    public int getBackgroundColorResourceId() {
        return mBackgroundColorResourceId;
    }
}
