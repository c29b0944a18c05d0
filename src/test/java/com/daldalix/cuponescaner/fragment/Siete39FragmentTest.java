/*
 * Robolectric tests for the 7/39 tab (Siete39Fragment, pager page 6), driven through the shared
 * Gestures helpers. The first test picks a date, seven numbers from one chooser and a reintegro
 * from a second one in the fragment's child fragment manager, then looks up the draw. It checks
 * the extras sent, the drawn numbers, the prize, the hit colours and the detail table, and that a
 * second lookup keeps the colours. The second test checks that a date with missing choices puts an
 * error on each field and starts no service.
 */
package com.daldalix.cuponescaner.fragment;

import static com.daldalix.cuponescaner.fragment.Gestures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;

import androidx.gridlayout.widget.GridLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.AppTestSupport;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Siete39FragmentTest {

    @Test
    public void eachChooserFillsThe739FieldsAndTheLookupShowsTheDraw() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // DiaFragment's tab is opened first; its static reintegroField is read in the assert below
        // next to the 7/39 fields.
        Gestures.openTab(activity, 3, DiaFragment.class);
        Siete39Fragment fragment = Gestures.openTab(activity, 6, Siete39Fragment.class);
        View screen = fragment.getView();
        Gestures.pickDate(activity, screen.findViewById(R.id.fecha_739), "Datepickerdialog", 2025, 2, 10);
        screen.findViewById(R.id.button_739_comb).performClick();
        GridLayout numbers = Gestures.chooserGrid(activity.getSupportFragmentManager());
        // Grid children are 0-based, so each number n is clicked at n - 1.
        for (int n : new int[]{6, 12, 16, 20, 1, 2, 3}) numbers.getChildAt(n - 1).performClick();
        ((View) numbers.getParent().getParent()).findViewById(R.id.button_ok).performClick();
        screen.findViewById(R.id.button_739_reint).performClick();
        // The reintegro chooser is looked up in the fragment's child fragment manager and holds
        // ten entries; index 4 gives "04".
        GridLayout reintegros = Gestures.chooserGrid(fragment.getChildFragmentManager());
        assertEquals(10, reintegros.getChildCount());
        reintegros.getChildAt(4).performClick();

        assertEquals("06 - 12 - 16 - 20 - 01 - 02 - 03 04 ", text(screen, R.id.button_739_comb, R.id.button_739_reint)
                + " " + DiaFragment.reintegroField.getText());
        screen.findViewById(R.id.button_siete).performClick();
        Intent sent = AppTestSupport.runStartedService();

        // The date goes as ddMMyy (100325 is 10 March, with a zero-based month 2), the numbers
        // joined with commas and the reintegro on its own.
        assertEquals("100325 06,12,16,20,01,02,03 04", String.join(" ", sent.getStringExtra("fecha"),
                sent.getStringExtra("combinacion"), sent.getStringExtra("reintegro")));
        // The draw shows 06, 12, 16 and 20 among its numbers and 04 as reintegro, and the prize
        // card reads 20 €.
        assertEquals("06 12 16 20 22 32 34 04 20 €", text(screen, R.id.tv_739_num01, R.id.tv_739_num02, R.id.tv_739_num03,
                R.id.tv_739_num04, R.id.tv_739_num05, R.id.tv_739_num06, R.id.tv_739_num07, R.id.tv_739_r, R.id.card_premio_text));
        // The matching reintegro is coloured with ok_comb_accent in its own field.
        ForegroundColorSpan hit = ((Spanned) ((EditText) screen.findViewById(R.id.button_739_reint)).getText()).getSpans(0, 2, ForegroundColorSpan.class)[0];
        assertEquals(activity.getColor(R.color.ok_comb_accent), hit.getForegroundColor());
        Gestures.pressHeaderButton(screen.findViewById(R.id.cardview_739_detail));
        View table = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // The detail header opens the prize table, whose first three rows are read from its custom
        // view.
        assertEquals("SIN ACERTANTES 15234,55 € 312,40 €", text(table, R.id.text_escrut_01, R.id.text_escrut_02, R.id.text_escrut_03));

        // looked up again with the result still shown, the hits keep their colour
        screen.findViewById(R.id.button_siete).performClick();
        AppTestSupport.runStartedService();
        ForegroundColorSpan[] spans = ((Spanned) ((EditText) screen.findViewById(R.id.button_739_comb)).getText()).getSpans(0, 2, ForegroundColorSpan.class);
        assertTrue(spans.length > 0);
        for (ForegroundColorSpan span : spans) assertEquals(activity.getColor(R.color.ok_comb_accent), span.getForegroundColor());
    }

    @Test
    public void anIncompleteCombinationOrADayWithoutDrawIsNotLookedUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = Gestures.openTab(activity, 6, Siete39Fragment.class).getView();
        // On 11 March with nothing chosen, the date, the combination and the reintegro each get
        // their error, and no service is started.
        Gestures.pickDate(activity, screen.findViewById(R.id.fecha_739), "Datepickerdialog", 2025, 2, 11);
        screen.findViewById(R.id.button_siete).performClick();

        int[] fields = {R.id.fecha_739, R.id.button_739_comb, R.id.button_739_reint};
        int[] errors = {R.string.fragment_739_date_error, R.string.fragment_739_combinacion_error, R.string.fragment_739_reintegro_error};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(activity.getString(errors[i]), String.valueOf(((EditText) screen.findViewById(fields[i])).getError()));
        }
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
