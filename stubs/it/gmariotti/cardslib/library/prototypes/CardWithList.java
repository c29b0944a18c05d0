/*
 * Stand-in for cardslib's CardWithList (it.gmariotti.cardslib.library.prototypes.CardWithList): a card
 * whose inner view is a list of rows, one per ListObject, each inflated from getChildLayoutId() and
 * filled by setupChildView().
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public abstract class CardWithList extends Card {

    /**
     * One row of the list.
     */
    public interface ListObject {
    }

    public static class DefaultListObject implements ListObject {

        protected Card mParentCard;
        protected String mObjectId;
        // Kept as given: rows are not swiped away here.
        protected boolean mSwipeable;

        public DefaultListObject(Card parentCard) {
            mParentCard = parentCard;
        }

        public void setObjectId(String objectId) {
            mObjectId = objectId;
        }

        public void setSwipeable(boolean isSwipeable) {
            mSwipeable = isSwipeable;
        }
    }

    protected List<ListObject> mChildren;

    public CardWithList(Context context) {
        super(context);
    }

    /**
     * Builds the card: header, card setup and rows. Call it before the card is shown.
     */
    public void init() {
        CardHeader header = initCardHeader();
        if (header != null) {
            addCardHeader(header);
        }
        initCard();
        mChildren = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent);

    public abstract int getChildLayoutId();

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        LinearLayout list = new LinearLayout(parent.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        parent.addView(list);
        // With no rows the list stays blank; cardslib's CardWithList can show an empty view
        // instead.
        if (mChildren == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        for (int i = 0; i < mChildren.size(); i++) {
            View row = inflater.inflate(getChildLayoutId(), list, false);
            list.addView(setupChildView(i, mChildren.get(i), row, list));
        }
    }
}
