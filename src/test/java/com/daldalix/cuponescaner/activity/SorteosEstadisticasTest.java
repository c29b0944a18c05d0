/*
 * Robolectric tests that open the history and statistics screens from buttons on the main screen,
 * then check what those screens show once their service has run. open() builds MainActivity,
 * clicks one of its buttons and returns the intent of the activity that button started; the test
 * then builds that activity from the intent, so the screen gets the same extras a real launch
 * would. AppTestSupport.runStartedService runs the service the screen started and returns that
 * service's intent. Only after that call are the list and cards filled.
 */
package com.daldalix.cuponescaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalix.cuponescaner.AppTestSupport;
import com.daldalix.cuponescaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The scanner tab's history and statistics screens. */
@RunWith(RobolectricTestRunner.class)
public class SorteosEstadisticasTest {

    private static Intent open(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent started;
        // Started intents are read in order, and any whose class name ends in ScreenSlideActivity
        // are passed over. The loop expects the button to have started some other activity after
        // them.
        do started = shadowOf(main).getNextStartedActivity(); while (started.getComponent().getClassName().endsWith("ScreenSlideActivity"));
        return started;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsTheLastTenDrawsAsCards() throws Exception {
        SorteosListActivity screen = Robolectric.buildActivity(SorteosListActivity.class, open(R.id.buttonView2)).setup().get();
        // The screen asks its service for ten draws through the "valor" extra, which matches the
        // ten rows checked next.
        assertEquals("10", AppTestSupport.runStartedService().getStringExtra("valor"));
        ListView list = screen.findViewById(R.id.sorteoList);
        assertEquals(10, list.getAdapter().getCount());
        // Adapter position 0 holds the most recent draw. Building the row with a null convertView
        // inflates a fresh row.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("16 Marzo", text(newest, R.id.fecha_sorteo));
        assertEquals("Cupón  Fin de Semana", text(newest, R.id.tipo_sorteo));
        assertEquals("0", text(newest, R.id.tv_man_detnum5));
        assertEquals("2", text(newest, R.id.tv_man_detnum1));
        assertEquals("1", text(newest, R.id.tv_man_detser1));
        // Position 2 shows that rows carry their own draw type and are not all the same kind.
        View cuponazo = list.getAdapter().getView(2, null, list);
        assertEquals("Cuponazo", text(cuponazo, R.id.tipo_sorteo));
    }

    /** Row n of a statistics card: its term, appearances and percentage. */
    private static String row(EstadisticasActivity screen, int card, int n) {
        // The path runs from the card to its child 1, then to that view's first child, which holds
        // one row view per term. It breaks if the card layout gains or reorders children.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(card)).getChildAt(1)).getChildAt(0);
        View row = rows.getChildAt(n);
        return text(row, R.id.carddemo_est_term) + " " + text(row, R.id.carddemo_est_aparicion) + " " + text(row, R.id.carddemo_est_porcent);
    }

    @Test
    public void statisticsShowThreeReintegroCardsAndTheInfoCardGoes() throws Exception {
        EstadisticasActivity screen = Robolectric.buildActivity(EstadisticasActivity.class, open(R.id.buttonView1)).setup().get();
        AppTestSupport.runStartedService();
        // Each expected string is term, appearances and percentage joined by spaces. The
        // percentage uses a comma as the decimal mark, for example 40,00 %.
        assertEquals("Reintegro 7 2 40,00 %", row(screen, R.id.card_est_diario, 7));
        assertEquals("Reintegro 0 1 50,00 %", row(screen, R.id.card_est_cuponazo, 0));
        assertEquals("Reintegro 3 2 50,00 %", row(screen, R.id.card_est_finsem, 3));

        View info = screen.findViewById(R.id.cardview_est_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        screen.findViewById(R.id.button_estadisticas_back).performClick();
        // Two seconds of main-looper time let the info card's swipe-out finish. After that, the
        // card below has moved up by exactly the info card's height.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(-info.getHeight(), screen.findViewById(R.id.card_est_finsem).getTranslationY(), 0);
    }

    @Test
    public void theBackButtonBeforeAnyResultStillSwipesTheInfoCard() {
        EstadisticasActivity screen = Robolectric.buildActivity(EstadisticasActivity.class, open(R.id.buttonView1)).setup().get();
        // No service is run here, so the back button is pressed before any statistics arrive. It
        // must still start the info card's animation.
        screen.findViewById(R.id.button_estadisticas_back).performClick();
        assertNotNull(screen.findViewById(R.id.cardview_est_info).getAnimation());
    }
}
