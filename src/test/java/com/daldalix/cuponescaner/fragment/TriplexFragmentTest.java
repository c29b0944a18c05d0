/*
 * Robolectric tests that drive the triplex tab of MainActivity as a person would. openTheTab
 * builds a fresh activity before each test, opens tab 2 with TriplexFragment and keeps its view in
 * screen. lookUp then picks a date and a draw, types the number with type, clicks the search
 * button and runs the service that the tap started. The tests check the started intent's extras
 * and the texts the fragment shows. They also check its dialogs, toast and share intent, and the
 * save and load menu items.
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

@RunWith(RobolectricTestRunner.class)
public class TriplexFragmentTest {

    private MainActivity activity;
    private View screen;

    @Before
    public void openTheTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = Gestures.openTab(activity, 2, TriplexFragment.class).getView();
    }

    private void type(String digits) {
        // The first digit goes to et_tri_num3 and the last to et_tri_num1, so "907" gives 9, 0 and
        // 7. A shorter string leaves the later boxes empty, so "90" clears et_tri_num1.
        int[] boxes = {R.id.et_tri_num3, R.id.et_tri_num2, R.id.et_tri_num1};
        for (int i = 0; i < 3; i++) ((EditText) screen.findViewById(boxes[i])).setText(i < digits.length() ? digits.substring(i, i + 1) : "");
    }

    private Intent lookUp(int day, int sorteo, String number) throws Exception {
        // Month 2 with day 14 comes back as the fecha extra "250314". So the month counts from
        // zero, and the extra reads year, month, day.
        Gestures.pickDate(activity, screen.findViewById(R.id.fecha_tri), "Datepickerdialog", 2025, 2, day);
        // The draw list is picked by position from zero, so sorteo 2 selects item 1 and is sent as
        // hora "2".
        Gestures.pickItem(screen.findViewById(R.id.hora_tri), sorteo - 1);
        type(number);
        screen.findViewById(R.id.button_tri).performClick();
        return AppTestSupport.runStartedService();
    }

    @Test
    public void showsTheWinningNumberAndPrizeOfTheChosenDrawAndKeepsTheNumber() throws Exception {
        Intent sent = lookUp(14, 2, "907");

        assertEquals("250314 907 2", sent.getStringExtra("fecha") + " " + sent.getStringExtra("numero") + " " + sent.getStringExtra("hora"));
        assertEquals("9 0 7 500 €", text(screen, R.id.tv_tri_detnum3, R.id.tv_tri_detnum2, R.id.tv_tri_detnum1, R.id.card_premio_text));
        Gestures.pressHeaderButton(screen.findViewById(R.id.cardview_tri_detail));
        assertEquals(activity.getString(R.string.fragment_common_escrutinio), Gestures.dialogTitle());
        Gestures.pressHeaderButton(screen.findViewById(R.id.cardview_tri_premio));
        // The share button starts a chooser, and its EXTRA_INTENT holds the share intent that
        // carries the message text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("El número 907 HA SIDO PREMIADO con 500 € en el sorteo"));

        shadowOf(activity).clickMenuItem(R.id.action_save);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After saving, this header button empties the three boxes. "  " is three empty texts
        // joined by spaces, so action_load is what brings 9, 0 and 7 back.
        Gestures.pressHeaderButton(screen.findViewById(R.id.cardview_tri_num));
        assertEquals("  ", text(screen, R.id.et_tri_num3, R.id.et_tri_num2, R.id.et_tri_num1));
        shadowOf(activity).clickMenuItem(R.id.action_load);
        assertEquals("9 0 7", text(screen, R.id.et_tri_num3, R.id.et_tri_num2, R.id.et_tri_num1));
    }

    @Test
    public void anIncompleteNumberIsNotLookedUp() {
        type("90");
        screen.findViewById(R.id.button_tri).performClick();

        assertEquals(activity.getString(R.string.fragment_man), ShadowToast.getTextOfLatestToast());
        // No service is started, because the two-digit number is stopped on the screen before any
        // lookup.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void aDrawNotStoredShowsOnlyThePrizeCardAndARefusedNumberAnError() throws Exception {
        lookUp(16, 1, "907");

        assertEquals(activity.getString(R.string.fragment_common_no_bd), text(screen, R.id.card_premio_text));
        assertEquals(View.GONE, screen.findViewById(R.id.cardview_tri_detail).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cardview_tri_premio).getVisibility());

        // the screen checks only that each box holds one character: the server refuses a letter
        lookUp(14, 1, "9a7");
        assertEquals(activity.getString(R.string.common_error_parseo_title), Gestures.dialogTitle());
    }
}
