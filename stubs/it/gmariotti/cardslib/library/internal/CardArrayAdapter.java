/*
 * Stand-in for cardslib's CardArrayAdapter (it.gmariotti.cardslib.library.internal.CardArrayAdapter):
 * an adapter over a list of Cards that shows each in a CardViewNative row.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import it.gmariotti.cardslib.library.view.CardViewNative;

public class CardArrayAdapter extends ArrayAdapter<Card> {

    protected int mInnerViewTypeCount = 1;

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    /**
     * The number of different card types in the list; set it before the adapter goes to a list.
     */
    public void setInnerViewTypeCount(int viewTypeCount) {
        mInnerViewTypeCount = viewTypeCount;
    }

    /**
     * getItemViewType is not overridden, so every row has type 0 whatever this count; cardslib
     * answers each card's own type.
     */
    @Override
    public int getViewTypeCount() {
        return mInnerViewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewNative view = convertView instanceof CardViewNative
                ? (CardViewNative) convertView : new CardViewNative(getContext());
        view.setCard(getItem(position));
        return view;
    }
}
