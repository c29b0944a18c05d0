/*
 * Robolectric tests for the Super tab (ScanFragment, pager page 4). A five-number combination is
 * either picked from a grid chooser or read by OcrCaptureActivityComb from synthetic text frames
 * and handed back as an activity result. The draw and the date are chosen through list and date
 * dialogs. The lookup button starts a service with fecha, hora and combinacion extras;
 * AppTestSupport runs it, and the tests check the prize card, the marked balls and the share text.
 * The menu save and load, and the opening of the tab from the scanner's Super OCR choice, are also
 * covered.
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
import com.daldalix.cuponescaner.commons.camera.OcrCaptureActivityComb;
import com.daldalix.cuponescaner.commons.camera.ScanState;
import com.google.android.gms.vision.text.TextBlock;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {

    private MainActivity activity;
    private View view;

    /**
     * A null intent builds MainActivity as if it were launched normally.
     */
    private void openTab(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        // Leaves view null if no ScanFragment is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScanFragment) view = f.getView();
        }
    }

    /**
     * Numbers are 1-based and grid children 0-based, hence n - 1. The chooser keeps earlier picks,
     * so choose(21) after choose(6, 7, 8, 16) completes the five, as the save test shows.
     */
    private void choose(int... numbers) {
        view.findViewById(R.id.button_super_comb).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        GridLayout grid = chooser.getDialog().findViewById(R.id.grid);
        for (int n : numbers) grid.getChildAt(n - 1).performClick();
        chooser.getDialog().findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pick(int index) {
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Selects an entry by calling the list dialog's own callback; pick(1) takes the second
        // entry, which on the draw list later shows as "Sorteo 2".
        list.onItemSelected(list, list.getView(), index, list.getItems().get(index), false);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the capture screen the Super tab started on the given lines, returning what it gives back. */
    private void scan(boolean pressCapture, String... lines) {
        Intent started;
        // Skips any other activities the tab started until it reaches the capture screen; if there
        // is none, started becomes null and the loop fails.
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (!OcrCaptureActivityComb.class.getName().equals(started.getComponent().getClassName()));
        OcrCaptureActivityComb ocr = Robolectric.buildActivity(OcrCaptureActivityComb.class, started).setup().get();
        SparseArray<TextBlock> frame = new SparseArray<>();
        // Each line becomes a 30 px high block placed 40 px below the previous one, so the
        // recognizer receives the lines top to bottom in the order given.
        for (int i = 0; i < lines.length; i++) frame.put(i, new TextBlock(lines[i], new Rect(0, 40 * i, 300, 40 * i + 30)));
        ocr.textRecognizer.receiveFrame(frame);
        // Without a press, the frame alone must end the capture screen, which the next assert
        // requires.
        if (pressCapture) ScanState.captureButton.performClick();
        assertTrue(ocr.isFinishing());
        // Passes the capture screen's result code and intent back to MainActivity, as the system
        // would.
        shadowOf(activity).receiveResult(started, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
    }

    @Test
    public void checksAPickedCombinationAndMarksTheHitsAmongTheTwentyNumbers() throws Exception {
        openTab(null);
        choose(6, 7, 8, 16, 21);
        assertEquals("06 - 07 - 08 - 16 - 21", text(R.id.button_super_comb));
        view.findViewById(R.id.button_super_reint).performClick();
        pick(1);
        view.findViewById(R.id.hora_sup).performClick();
        pick(1);
        view.findViewById(R.id.fecha_super).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Month 2 is March, since the listener takes zero-based months.
        date.getOnDateSetListener().onDateSet(date, 2025, 2, 14);

        view.findViewById(R.id.button_super).performClick();
        AppTestSupport.runStartedService();

        // Draw 2 of 14 March 2025: four of five hit, 10 euros per euro bet
        assertEquals("20 \u20ac", text(R.id.card_premio_text));
        assertEquals("06", text(R.id.tv_super_num01));
        assertEquals("80", text(R.id.tv_super_num20));
        GridLayout balls = view.findViewById(R.id.grid_super_comb_det);
        // The first four of the twenty balls must carry the ok_comb colour and the other sixteen
        // must not.
        for (int i = 0; i < 20; i++) {
            StateListDrawable ball = (StateListDrawable) balls.getChildAt(i).getBackground();
            int color = ((ShapeDrawable) ball.getCurrent()).getPaint().getColor();
            assertEquals(i < 4, color == activity.getColor(R.color.ok_comb));
        }
        Gestures.pressHeaderButton(view.findViewById(R.id.cardview_super_premio));
        // The prize card's header button starts a chooser, and the share intent travels inside it
        // as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("La combinación 06 - 07 - 08 - 16 - 21, HA SIDO PREMIADA con 20 \u20ac"));
    }

    @Test
    public void anIncompleteCombinationIsNeitherCheckedNorSavedAndASavedOneLoads() {
        openTab(null);
        shadowOf(activity).clickMenuItem(R.id.action_load);
        // Loading before anything has been saved gives the action_load_text_ko toast.
        assertEquals(activity.getString(R.string.action_load_text_ko), ShadowToast.getTextOfLatestToast());
        choose(6, 7, 8, 16);
        view.findViewById(R.id.button_super).performClick();
        assertEquals(activity.getString(R.string.fragment_super_combinacion_error), ((TextView) view.findViewById(R.id.button_super_comb)).getError());
        // Four numbers leave the combination incomplete: the field shows an error and no service
        // is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.action_save_text_ko), ShadowToast.getTextOfLatestToast());

        // The chooser keeps the four earlier picks, so adding 21 makes the combination complete
        // and saveable.
        choose(21);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The combination card's header button empties the field, so the load below must bring the
        // saved numbers back.
        Gestures.pressHeaderButton(view.findViewById(R.id.cardview_super_comb));
        assertEquals("", text(R.id.button_super_comb));
        shadowOf(activity).clickMenuItem(R.id.action_load);
        assertEquals("06 - 07 - 08 - 16 - 21", text(R.id.button_super_comb));
    }

    @Test
    public void theMenuScanFillsCombinationDateAndDrawOfTheLookup() {
        openTab(null);
        shadowOf(activity).clickMenuItem(R.id.action_scan);
        // No capture press here: a frame holding both the draw line and the numbers is enough to
        // end the capture screen.
        scan(false, "SORTEO 2 DEL 14 MAR 25", "06 07 08 16 21");

        assertEquals("06 - 07 - 08 - 16 - 21", text(R.id.button_super_comb));
        assertEquals("Sorteo 2", text(R.id.hora_sup));
        assertEquals("14 - 03 - 2025", text(R.id.fecha_super));
        view.findViewById(R.id.button_super).performClick();
        Intent lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The date is sent as ddMMyy, the draw number is taken from "SORTEO 2", and the numbers
        // are joined with commas.
        assertEquals("140325", lookup.getStringExtra("fecha"));
        assertEquals("2", lookup.getStringExtra("hora"));
        assertEquals("06,07,08,16,21", lookup.getStringExtra("combinacion"));
    }

    @Test
    public void theScannersSuperChoiceScansOnTheSuperTabAndAnUnreadDateIsReported() {
        // The ocr_type extra makes MainActivity open on page 4 and start the Super capture, as the
        // next assert and scan() require.
        openTab(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ocr_type", "isSuperOCR"));
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        String shownDate = text(R.id.fecha_super);
        // The frame has numbers but no date line, so the combination is filled, the
        // ocr_date_failure toast is shown and the date stays as it was.
        scan(true, "06 07 08 16 21");

        assertEquals(activity.getString(R.string.ocr_date_failure), ShadowToast.getTextOfLatestToast());
        assertEquals("06 - 07 - 08 - 16 - 21", text(R.id.button_super_comb));
        assertEquals(shownDate, text(R.id.fecha_super));
    }
}
