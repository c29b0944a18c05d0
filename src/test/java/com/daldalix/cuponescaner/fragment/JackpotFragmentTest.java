/*
 * Robolectric tests of JackpotFragment on pager tab 5, using local helpers that keep the activity
 * and the fragment's root view in fields. openTab sets those fields, so every other helper needs
 * it to run first. A check goes like this: numbers and stars are picked in chooser grids, a date
 * is picked, button_jack is pressed and the started service is run. The test then reads the prize
 * card, the coloured balls, the escrutinio dialog and the share text, and does a save and load
 * round trip. The last tests cover the default draw date, refused input, and the Euro OCR scan
 * that fills the fields from recognised text blocks.
 */
package com.daldalix.cuponescaner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.AppTestSupport;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.MainActivity;
import com.daldalix.cuponescaner.commons.camera.OcrCaptureActivityEuro;
import com.daldalix.cuponescaner.commons.camera.ScanState;
import com.google.android.gms.vision.text.TextBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class JackpotFragmentTest {

    private MainActivity activity;
    private View view;

    /**
     * A null intent builds MainActivity with its default launch intent. The OCR test passes an
     * intent with extras instead.
     */
    private void openTab(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(5);
        ShadowLooper.idleMainLooper();
        // view stays null if no JackpotFragment is attached, and later helpers then fail on it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof JackpotFragment) view = f.getView();
        }
    }

    /** Picks the numbers (grid child n) in the chooser the field opens, with OK if it is still open. */
    private void choose(int field, int... children) {
        // Clicking the field opens the chooser. The looper is idled so that the chooser fragment
        // is shown and can be found under the tag "dialog".
        view.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        GridLayout grid = chooser.getDialog().findViewById(R.id.grid);
        for (int n : children) grid.getChildAt(n).performClick();
        // OK is always clicked after the picks, and the looper is idled again so the chosen values
        // reach the field.
        chooser.getDialog().findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void pickDate(int year, int month, int day) {
        Gestures.pickDate(activity, view.findViewById(R.id.fecha_jack), "Datepickerdialog", year, month, day);
    }

    private TextView field(int id) {
        return view.findViewById(id);
    }

    private String pressHeaderButton(int card) {
        Gestures.pressHeaderButton(view.findViewById(card));
        // The prize card's button shares, so the result is the EXTRA_TEXT of the intent wrapped in
        // the chooser. For any other card it is the text_escrut_09 cell of the escrutinio dialog.
        return card == R.id.cardview_jack_premio
                ? ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                : ((TextView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.text_escrut_09)).getText().toString();
    }

    /** The prize beside the row labelled hits in the escrutinio dialog on show. */
    private static String escrutinioRow(String hits) {
        // The table is the grandparent of text_escrut_01. Row 0 is skipped, and each later row
        // gives its label in column 0 and its prize in column 1.
        ViewGroup table = (ViewGroup) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.text_escrut_01).getParent().getParent();
        for (int i = 1; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            if (hits.equals(((TextView) row.getChildAt(0)).getText().toString())) return ((TextView) row.getChildAt(1)).getText().toString();
        }
        throw new AssertionError("no row " + hits);
    }

    private void menu(int item) {
        shadowOf(activity).clickMenuItem(item);
        // Saving asks for confirmation, and the positive button is pressed here so the save goes
        // through.
        if (item == R.id.action_save) ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aChooserOpenedOnFourStarsTakesNoFifth() {
        openTab(null);
        // The field is preset to four stars. Picking child 6 and pressing OK must leave those four
        // stars unchanged.
        field(R.id.button_jack_reint).setText("01 - 02 - 03 - 04");
        choose(R.id.button_jack_reint, 6);
        assertEquals("01 - 02 - 03 - 04", field(R.id.button_jack_reint).getText().toString());
    }

    @Test
    public void checksNumbersAndStarsShowsTheHitsAndTheEscrutinioAndSavesThem() throws Exception {
        openTab(null);
        choose(R.id.button_jack_comb, 4, 20, 35, 39, 43);
        choose(R.id.button_jack_reint, 6, 11);
        // Grid children 4, 20, 35, 39 and 43 show as 05 - 21 - 36 - 40 - 44, and star children 6
        // and 11 show as 06 - 11.
        assertEquals("05 - 21 - 36 - 40 - 44", field(R.id.button_jack_comb).getText().toString());
        assertEquals("06 - 11", field(R.id.button_jack_reint).getText().toString());
        // Months count from 0, so this is 14 March 2025.
        pickDate(2025, 2, 14);
        view.findViewById(R.id.button_jack).performClick();
        AppTestSupport.runStartedService();

        // 14 March 2025: 05 21 36 37 49, stars 06 12; three numbers and one star is tier 9
        assertEquals("16,90 \u20ac", field(R.id.card_premio_text).getText().toString());
        assertEquals("49", field(R.id.tv_jack_num05).getText().toString());
        assertEquals("12", field(R.id.tv_jack_estr02).getText().toString());
        GridLayout balls = view.findViewById(R.id.grid_jack_comb_det);
        // The grid starts with the five numbers, followed by the two stars. Numbers 05, 21 and 36
        // (indices 0 to 2) and star 06 (index 5) match the draw, so only those take the ok_comb
        // colour.
        for (int i = 0; i < 7; i++) {
            StateListDrawable ball = (StateListDrawable) balls.getChildAt(i).getBackground();
            int color = ((ShapeDrawable) ball.getCurrent()).getPaint().getColor();
            assertEquals(i < 3 || i == 5, color == activity.getColor(R.color.ok_comb));
        }
        // The text_escrut_09 cell holds the tier 9 prize, which equals the 16,90 € shown on the
        // prize card.
        assertEquals("16,90 \u20ac", pressHeaderButton(R.id.cardview_jack_detail));
        // the draw's tiers 6 (3 + 2) and 7 (4 + 0) stand beside their own labels
        assertEquals("88,60 \u20ac 59,30 \u20ac", escrutinioRow("3 + 2") + " " + escrutinioRow("4"));

        menu(R.id.action_save);
        // The combination is changed after saving. Loading must then restore both the numbers and
        // the stars.
        choose(R.id.button_jack_comb, 4);
        menu(R.id.action_load);
        assertEquals("05 - 21 - 36 - 40 - 44", field(R.id.button_jack_comb).getText().toString());
        assertEquals("06 - 11", field(R.id.button_jack_reint).getText().toString());
    }

    @Test
    public void aDrawNotYetScrutinisedSaysSoInPrizeEscrutinioAndShare() throws Exception {
        openTab(null);
        choose(R.id.button_jack_comb, 4, 29, 31, 39, 43);
        choose(R.id.button_jack_reint, 2, 11);
        // The draw of 18 March 2025 has no escrutinio in the service's reply, so prize, dialog and
        // share all report that.
        pickDate(2025, 2, 18);
        view.findViewById(R.id.button_jack).performClick();
        AppTestSupport.runStartedService();

        assertEquals(activity.getString(R.string.fragment_common_no_escrutinio), field(R.id.card_premio_text).getText().toString());
        assertEquals("SIN ESCRUTINIO", pressHeaderButton(R.id.cardview_jack_detail));
        // The escrutinio dialog is closed before the prize card's share button is pressed.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(pressHeaderButton(R.id.cardview_jack_premio).contains(" CONTIENE 3 + 1 COMO ACIERTOS en el sorteo de tipo JackPot del día 18 de Marzo"));
    }

    @Test
    public void opensOnTheLastDrawAndRefusesIncompleteInputOrADayWithoutDraw() {
        openTab(null);
        // The default date shows as "dd - mm - yyyy". It must fall on a Tuesday or Friday within
        // the last five days.
        String[] shown = field(R.id.fecha_jack).getText().toString().split(" - ");
        Calendar date = Calendar.getInstance();
        // set() changes only the date and keeps the current time of day, so the difference from
        // now comes to whole days.
        date.set(Integer.parseInt(shown[2]), Integer.parseInt(shown[1]) - 1, Integer.parseInt(shown[0]));
        int weekday = date.get(Calendar.DAY_OF_WEEK);
        assertTrue((weekday == Calendar.TUESDAY || weekday == Calendar.FRIDAY)
                && System.currentTimeMillis() - date.getTimeInMillis() < 5 * 24 * 3600 * 1000L);

        // Four numbers and one star are incomplete. 12 March 2025 is a Wednesday with no draw. So
        // all three fields get errors and no service starts.
        choose(R.id.button_jack_comb, 4, 20, 35, 39);
        choose(R.id.button_jack_reint, 6);
        pickDate(2025, 2, 12);
        view.findViewById(R.id.button_jack).performClick();
        assertEquals(activity.getString(R.string.fragment_jack_combinacion_error), field(R.id.button_jack_comb).getError());
        assertEquals(activity.getString(R.string.fragment_jack_estrellas_error), field(R.id.button_jack_reint).getError());
        assertEquals(activity.getString(R.string.fragment_jack_date_error), field(R.id.fecha_jack).getError());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theScannersEuroChoiceScansOnTheEuroTabAndFillsItsFields() {
        // The "ocr_type" extra "isEuroOCR" makes MainActivity open tab 5 and start
        // OcrCaptureActivityEuro. The loop passes over any activities started before it.
        openTab(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ocr_type", "isEuroOCR"));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (!OcrCaptureActivityEuro.class.getName().equals(started.getComponent().getClassName()));
        OcrCaptureActivityEuro ocr = Robolectric.buildActivity(OcrCaptureActivityEuro.class, started).setup().get();
        SparseArray<TextBlock> frame = new SparseArray<>();
        String[] lines = {"05 21 36 40 44", "06\n11", "14 MAR 25"};
        // Three text blocks are stacked 40 pixels apart, each 30 high: the numbers, the two stars
        // on separate lines, and the date.
        for (int i = 0; i < lines.length; i++) frame.put(i, new TextBlock(lines[i], new Rect(0, 40 * i, 300, 40 * i + 30)));
        // The frame goes straight to the capture activity's textRecognizer, which stands in for
        // camera input.
        ocr.textRecognizer.receiveFrame(frame);
        ScanState.captureButton.performClick();
        // The capture activity's result code and intent are passed back to MainActivity as the
        // answer to the intent that started it.
        shadowOf(activity).receiveResult(started, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());

        assertEquals("05 - 21 - 36 - 40 - 44", field(R.id.button_jack_comb).getText().toString());
        assertEquals("06 - 11", field(R.id.button_jack_reint).getText().toString());
        // The scanned "14 MAR 25" fills the date field as 14 - 03 - 2025.
        assertEquals("14 - 03 - 2025", field(R.id.fecha_jack).getText().toString());
        view.findViewById(R.id.button_jack).performClick();
        Intent lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The lookup sends the date as ddMMyy, here "140325", and the stars joined by a comma with
        // no spaces.
        assertEquals("140325", lookup.getStringExtra("fecha"));
        assertEquals("06,11", lookup.getStringExtra("estrellas"));
    }
}
