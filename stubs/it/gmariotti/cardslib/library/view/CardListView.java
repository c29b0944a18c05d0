/*
 * Stand-in for cardslib's CardListView (it.gmariotti.cardslib.library.view.CardListView): a ListView
 * whose rows come from a CardArrayAdapter.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CardListView extends ListView {

    public CardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
