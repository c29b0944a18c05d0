/*
 * Fills a card's inner layout from one SorteoInfo. The date code becomes a day and month name
 * through TicketParser.formatDayMonth, the draw type becomes a label, and the number and series
 * are split into one TextView per digit. The constructor only stores the ticket. Every view lookup
 * and text write happens in setupInnerViewElements, which also paints an oval background on each
 * cell of the digit grid through getNotPressedDrawable and addSelectableBackground.
 */
package com.daldalix.cuponescaner.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.commons.TicketParser;
import com.daldalix.cuponescaner.commons.dto.sorteo.impl.dto.SorteoInfo;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Card showing a manually entered coupon: draw date, draw type, number digits and series digits.
 */
public class ManualTicketCard extends Card {

    /**
     * Holds the data shown by the card. getNombre is read as a 6-character date code, getNumero as
     * the number digits and getSerie as the series digits.
     */
    protected SorteoInfo ticket;

    /**
     * Each view field is null until setupInnerViewElements looks it up in the parent. detNum5 to
     * detNum1 show the number digits from left to right, and detSer3 to detSer1 show the series
     * digits the same way.
     */
    protected TextView fechaView;
    protected TextView tipoView;
    protected TextView detNum5View;
    protected TextView detNum4View;
    protected TextView detNum3View;
    protected TextView detNum2View;
    protected TextView detNum1View;
    protected TextView detSer3View;
    protected TextView detSer2View;
    protected TextView detSer1View;
    protected GridLayout detNumView;

    /**
     * Stores the ticket without reading it, so a ticket that breaks the rules checked later only
     * fails when the views are set up.
     */
    public ManualTicketCard(Context context, int innerLayout, SorteoInfo ticket) {
        super(context,innerLayout);
        this.ticket = ticket;
    }



    // Drawable for not pressed state
    private Drawable getNotPressedDrawable(boolean threeDigits) {
        final ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        // true picks primaryColor and false picks ser_textEdit_ball.
        if(threeDigits)
            shapeDrawable.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.primaryColor));
        else
            shapeDrawable.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.ser_textEdit_ball));

        final StateListDrawable stateListDrawable = new StateListDrawable();
        // The negated state_pressed makes the oval match only while the view is not pressed; no
        // entry is added for the pressed state.
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, shapeDrawable);
        return stateListDrawable;
    }

    //Sets the given drawable as the view background
    private void addSelectableBackground(final View view, final Drawable notPressedDrawable) {
        view.setBackgroundDrawable(notPressedDrawable);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        fechaView = (TextView) parent.findViewById(R.id.fecha_sorteo);
        // A getNombre of any length other than 6 gives an empty date. For example, "070512" shows
        // as "07 Mayo".
        fechaView.setText(TicketParser.formatDayMonth(ticket.getNombre()));

        tipoView = (TextView) parent.findViewById(R.id.tipo_sorteo);
        // The Cuponazo type is shown bare, and any other type gets a "Cupón  " prefix with two
        // spaces, so "Diario" shows as "Cupón  Diario". A null getUrl makes concat throw
        // NullPointerException.
        if ("Cuponazo".equals(ticket.getUrl()))
            tipoView.setText(ticket.getUrl());
        else
            tipoView.setText("Cupón  ".concat(ticket.getUrl()));

        detNum5View = (TextView) parent.findViewById(R.id.tv_man_detnum5);
        // getNumero must hold at least 5 characters, or the substring calls throw. The leftmost digit
        // goes to detNum5 and the rightmost to detNum1.
        detNum5View.setText(ticket.getNumero().substring(0,1));
        detNum4View = (TextView) parent.findViewById(R.id.tv_man_detnum4);
        detNum4View.setText(ticket.getNumero().substring(1,2));
        detNum3View = (TextView) parent.findViewById(R.id.tv_man_detnum3);
        detNum3View.setText(ticket.getNumero().substring(2,3));
        detNum2View = (TextView) parent.findViewById(R.id.tv_man_detnum2);
        detNum2View.setText(ticket.getNumero().substring(3,4));
        detNum1View = (TextView) parent.findViewById(R.id.tv_man_detnum1);
        detNum1View.setText(ticket.getNumero().substring(4,5));

        detSer3View = (TextView) parent.findViewById(R.id.tv_man_detser3);
        detSer2View = (TextView) parent.findViewById(R.id.tv_man_detser2);
        detSer1View = (TextView) parent.findViewById(R.id.tv_man_detser1);

        // A null series shows as 0 0 0, and a non-null one must hold at least 3 characters.
        if(ticket.getSerie()!=null) {
            detSer3View.setText(ticket.getSerie().substring(0, 1));
            detSer2View.setText(ticket.getSerie().substring(1, 2));
            detSer1View.setText(ticket.getSerie().substring(2, 3));
        }
        else{
            detSer3View.setText("0");
            detSer2View.setText("0");
            detSer1View.setText("0");
        }

        detNumView = (GridLayout) parent.findViewById(R.id.grid_manual_num_det);
        // Every child of the grid must be a FrameLayout, or the cast throws. Each child is tagged
        // with its index.
        for (int i = 0; i < detNumView.getChildCount(); i++) {
            FrameLayout button = (FrameLayout) detNumView.getChildAt(i);
            button.setTag(i);

            // Children 0 to 4 get ser_textEdit_ball and the rest get primaryColor, so with 8
            // children, cells 5, 6 and 7 are the primaryColor ones.
            final Drawable notPressedDrawable = i < 5 ? getNotPressedDrawable(false) : getNotPressedDrawable(true);
            //Sets notPressed as drawable of the button
            addSelectableBackground(button, notPressedDrawable);
        }

    }

}
