/*
 * Robolectric tests for the manual-entry tab of MainActivity. Digits are typed into eight
 * one-character fields and a date is picked through the shared Gestures helper. Pressing the
 * lookup button starts a service, which AppTestSupport then runs by hand, and the test checks the
 * cards, toasts and dialogs that follow. Every test starts from a freshly set-up activity with the
 * pager on the manual page and the started-service queue emptied, so the only service a test sees
 * is the one its own click started.
 */
package com.daldalix.cuponescaner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The manual tab: a coupon typed in, its date picked, looked up, saved and loaded. */
@RunWith(RobolectricTestRunner.class)
public class ManualFragmentTest {

    /**
     * Fields run from number digit 5 down to 1, then series digit 3 down to 1. type() fills them
     * in this order, so "48213027" puts 4 in et_man_num5 and 7 in et_man_ser1.
     */
    private static final int[] FIELDS = {R.id.et_man_num5, R.id.et_man_num4, R.id.et_man_num3, R.id.et_man_num2,
            R.id.et_man_num1, R.id.et_man_ser3, R.id.et_man_ser2, R.id.et_man_ser1};

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View tab;

    @Before
    public void openTheManualTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Lets the pager's fragment transaction finish, so ManualFragment has a view before the
        // loop below looks for it.
        ShadowLooper.idleMainLooper();
        // If no ManualFragment is attached, tab stays null and every helper below fails on it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ManualFragment) tab = fragment.getView();
        }
        // Services started while the activity was being set up are dropped, so runStartedService
        // later picks up the lookup and nothing else.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    private void type(String digits) {
        // Fills only as many fields as there are digits and leaves the rest as they were; more
        // than eight digits would run past FIELDS.
        for (int i = 0; i < digits.length(); i++) ((TextView) tab.findViewById(FIELDS[i])).setText(digits.substring(i, i + 1));
    }

    private void pickDate(int year, int month, int day) {
        // The month is zero-based as the picker takes it, so pickDate(2025, 2, 14) means 14 March.
        Gestures.pickDate(main, tab.findViewById(R.id.fecha_man), "Datepickerdialog", year, month, day);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void typedCouponIsLookedUpAndItsCardsFilled() throws Exception {
        type("48213027");
        pickDate(2025, 2, 14);
        tab.findViewById(R.id.button_man).performClick();
        // The expected value is ten zeros, then the date as ddMMyy (140325), then the eight typed
        // digits.
        assertEquals("000000000014032548213027", AppTestSupport.runStartedService().getStringExtra("valor"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.cardview_man_detail).getVisibility());
        assertEquals("4", text(R.id.tv_man_detnum5));
        assertEquals("7", text(R.id.tv_man_detser1));
        assertEquals("6000000 €", text(R.id.card_premio_text));
    }

    @Test
    public void aResultThatComesWhileTheAppIsAwayIsShownOnReturn() throws Exception {
        type("48213027");
        pickDate(2025, 2, 14);
        tab.findViewById(R.id.button_man).performClick();
        // The progress dialog is captured before the activity stops, so it can still be checked
        // once the activity is back.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        controller.pause().stop();
        // The lookup result is produced while the activity is stopped; the asserts below check
        // that it is applied only after the resume.
        AppTestSupport.runStartedService();
        controller.start().resume();
        assertFalse(progress.isShowing());
        assertEquals("6000000 €", text(R.id.card_premio_text));
    }

    @Test
    public void couponIsSavedAndLoadedThroughTheMenu() {
        type("12345067");
        shadowOf(main).clickMenuItem(R.id.action_save);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Different digits overwrite the saved ones, so the load below visibly restores
        // "12345067".
        type("99999999");
        shadowOf(main).clickMenuItem(R.id.action_load);
        assertEquals("1", text(R.id.et_man_num5));
        assertEquals("7", text(R.id.et_man_ser1));
        assertEquals(main.getString(R.string.action_load_text_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawNotYetHeldOffersTheAlert() throws Exception {
        type("12345067");
        pickDate(2025, 2, 20);
        tab.findViewById(R.id.button_man).performClick();
        AppTestSupport.runStartedService();
        // For 20 March the lookup result makes the prize card show the fragment_common_no_bd text,
        // and a dialog is opened alongside it.
        assertEquals(main.getString(R.string.fragment_common_no_bd), text(R.id.card_premio_text));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting that dialog stores the full coupon code for 20 March under alerta_fecha1 in
        // MainActivity.prefs.
        assertEquals("000000000020032512345067", MainActivity.prefs.getString("alerta_fecha1", ""));
    }

    @Test
    public void incompleteNumberOrNoNetworkStopTheLookup() throws Exception {
        type("1234");
        tab.findViewById(R.id.button_man).performClick();
        // Four digits are not enough: a toast is shown and no service is started.
        assertEquals(main.getString(R.string.fragment_man), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Five digits fill et_man_num5 to et_man_num1 while the series stays empty, and the
        // service below still runs, so the lookup gets past the completeness check.
        type("12345");
        tab.findViewById(R.id.button_man).performClick();
        AppTestSupport.runStartedService();
        // With no active network, the service run ends in the data-error dialog.
        assertEquals(main.getString(R.string.common_error_datos_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}
