/*
 * Robolectric tests of DiaFragment, shown on pager tab 3 of MainActivity and driven through the
 * Gestures helpers. A full check works like this: pick the date, type the day and year, choose the
 * month from a list and the suerte from a number chooser, then press button_tri. That starts a
 * service, which AppTestSupport runs, and the test checks the extras sent, the result and prize
 * shown, the escrutinio dialog, the share text and a save and load round trip. The other tests
 * cover what the fragment refuses before any service is started, and which draw date it starts on.
 */
package com.daldalix.cuponescaner.fragment;

import static com.daldalix.cuponescaner.fragment.Gestures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.gridlayout.widget.GridLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.AppTestSupport;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DiaFragmentTest {

    private MainActivity activity;
    private View screen;

    /**
     * Each test gets a new MainActivity. screen is the root view of the DiaFragment found on tab
     * 3.
     */
    @Before
    public void openTheTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = Gestures.openTab(activity, 3, DiaFragment.class).getView();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void showsTheDrawnDateSuerteAndPrizeAndKeepsTheCombination() throws Exception {
        // Months count from 0, so 2025, 2, 13 is 13 March 2025 and is sent as fecha "20250313".
        Gestures.pickDate(activity, screen.findViewById(R.id.fecha_dia), "Datepickerdialog2", 2025, 2, 13);
        type(R.id.et_midia_dia_comb, "04");
        // List index 1 gives the month "FEB".
        Gestures.pickItem(screen.findViewById(R.id.et_midia_mes_comb), 1);
        type(R.id.et_midia_anno_comb, "1999");
        screen.findViewById(R.id.et_dia_reint).performClick();
        GridLayout suertes = Gestures.chooserGrid(activity.getSupportFragmentManager());
        // The suerte chooser offers 13 choices. Clicking child 12 sends reint "12".
        assertEquals(13, suertes.getChildCount());
        suertes.getChildAt(12).performClick();
        screen.findViewById(R.id.button_tri).performClick();
        Intent sent = AppTestSupport.runStartedService();

        // The shown draw is 04 FEB 2001 with suerte 12. The user's 04 FEB 1999 shares the day,
        // month and suerte with it, so it earns the 5000 € prize.
        assertEquals("20250313 04 FEB 1999 12", String.join(" ", sent.getStringExtra("fecha"), sent.getStringExtra("dia"),
                sent.getStringExtra("mes"), sent.getStringExtra("anno"), sent.getStringExtra("reint")));
        // day, month and suerte hit: third category
        assertEquals("04 FEB 2001 12 5000 €", text(screen, R.id.tv_midia_dia_comb, R.id.tv_midia_mes_comb,
                R.id.tv_midia_anno_comb, R.id.tv_dia_suerte, R.id.card_premio_text));
        Gestures.pressHeaderButton(screen.findViewById(R.id.cardview_dia_detail));
        View table = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // Rows 01 and 02 have no winners. Row 03 shows this combination's 5000 € and row 08 shows
        // 2 €.
        assertEquals("SIN ACERTANTES SIN ACERTANTES 5000 € 2 €", text(table, R.id.text_escrut_dia_01, R.id.text_escrut_dia_02,
                R.id.text_escrut_dia_03, R.id.text_escrut_dia_08));
        Gestures.pressHeaderButton(screen.findViewById(R.id.cardview_dia_premio));
        // The share goes out as a chooser whose EXTRA_INTENT carries the text. In that text the
        // combination is written without spaces, as 04FEB1999.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("La combinación 04FEB1999 HA SIDO PREMIADA con 5000 € en el sorteo"));

        // Saving first shows a confirmation dialog, and its positive button stores the
        // combination.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The numbers card's header button is pressed between save and load. The load afterwards
        // must still bring back 04 FEB 1999.
        Gestures.pressHeaderButton(screen.findViewById(R.id.cardview_dia_num));
        shadowOf(activity).clickMenuItem(R.id.action_load);
        assertEquals("04 FEB 1999", text(screen, R.id.et_midia_dia_comb, R.id.et_midia_mes_comb, R.id.et_midia_anno_comb));
    }

    @Test
    public void refusesAnIncompleteOrImpossibleCombination() {
        // With every field empty, the only response is the fragment_dia_info toast.
        screen.findViewById(R.id.button_tri).performClick();
        assertEquals(activity.getString(R.string.fragment_dia_info), ShadowToast.getTextOfLatestToast());

        // Day 32 and year 1899 are out of range, and month and suerte stay empty, so all four
        // fields must get their own error.
        type(R.id.et_midia_dia_comb, "32");
        type(R.id.et_midia_anno_comb, "1899");
        screen.findViewById(R.id.button_tri).performClick();
        int[] fields = {R.id.et_midia_dia_comb, R.id.et_midia_mes_comb, R.id.et_midia_anno_comb, R.id.et_dia_reint};
        int[] errors = {R.string.fragment_dia_fecha_dia_error, R.string.fragment_dia_fecha_mes_error,
                R.string.fragment_dia_fecha_ano_error, R.string.fragment_dia_fecha_suert_error};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(activity.getString(errors[i]), String.valueOf(((EditText) screen.findViewById(fields[i])).getError()));
        }
        // When validation fails, no service is started.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void startsOnTheLastMondayOrThursdayDraw() {
        // Before 22:00 the current day's draw is not yet counted, so the check starts from
        // yesterday. It then steps back to a Monday or Thursday. Example: Thursday at 21:00 goes
        // to Wednesday and then to Monday, while Thursday at 22:30 stays on Thursday. The expected
        // value depends on the clock at run time.
        Calendar draw = Calendar.getInstance();
        if (draw.get(Calendar.HOUR_OF_DAY) < 22) draw.add(Calendar.DAY_OF_MONTH, -1);
        while (draw.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY && draw.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
            draw.add(Calendar.DAY_OF_MONTH, -1);
        }
        assertEquals(String.format("%02d - %02d - %d", draw.get(Calendar.DAY_OF_MONTH), draw.get(Calendar.MONTH) + 1,
                draw.get(Calendar.YEAR)), text(screen, R.id.fecha_dia));
    }
}
