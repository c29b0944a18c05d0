/*
 * Drives the coupon result screen through the app's own flow: each test taps MainActivity's scan
 * button, replies as zxing would, runs the lookup service and builds the result screen from the
 * intent it launched. From there the tests scan again by QR or by camera reading and check the
 * texts shown, the failure toasts and the stored alert. Codes are 24 digits: ten zeros, six date
 * digits shown in pairs, a five-digit number and a three-digit series.
 */
package com.daldalix.cuponescaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.AppTestSupport;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.commons.camera.OcrCaptureActivityCupon;
import com.google.android.gms.vision.text.TextBlock;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The coupon result screen: scanning again from it, and the alert offered for a draw not yet held. */
@RunWith(RobolectricTestRunner.class)
public class EscanerActivityTest {

    /**
     * These are the topics the alert is expected to subscribe; start removes them first, so the
     * later check sees only this test's subscriptions.
     */
    private static final String[] TOPICS = {"Diario", "Cuponazo", "FinSemana", "Extra"};

    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String topic : TOPICS) FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /** Gives the code as zxing's result to the screen that started the scan. */
    private static void scanQr(Activity screen, String code) {
        // The scan must already have been started for result; this takes that request so the reply
        // goes back under its request code.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        // The reply carries the code in zxing's own result extra, as the real scanner returns it.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, code));
    }

    /** Opens the result screen from the scanner tab's QR scan of the code. */
    private EscanerActivity openResult(String code) throws Exception {
        main.findViewById(R.id.buttonView3).performClick();
        scanQr(main, code);
        AppTestSupport.runStartedService();
        Intent started;
        // Earlier starts, such as the intro on a first launch, are skipped until the result
        // screen's intent comes; if none does, started becomes null and the loop throws.
        do started = shadowOf(main).getNextStartedActivity(); while (!started.getComponent().getClassName().equals(EscanerActivity.class.getName()));
        return Robolectric.buildActivity(EscanerActivity.class, started).setup().get();
    }

    private static void pick(int index) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Calls the list dialog's selection callback directly; in these tests index 1 leads to a
        // QR scan and index 0 to the OCR camera, and the view argument is a throwaway.
        dialog.onItemSelected(dialog, new View(dialog.getContext()), index, dialog.getItems().get(index), false);
    }

    private static MaterialDialog accept() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Returned so a caller can read the dialog it confirmed, such as the replace question.
        return dialog;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean subscribed(String topic) throws Exception {
        Method method = FirebaseMessaging.class.getDeclaredMethod("isSubscribed", String.class);
        method.setAccessible(true);
        return (Boolean) method.invoke(FirebaseMessaging.getInstance(), topic);
    }

    @Test
    public void scanAgainLooksUpAQrCodeAndAnOcrReading() throws Exception {
        EscanerActivity screen = openResult("000000000014032548213027");

        screen.findViewById(R.id.button_esc).performClick();
        pick(1);
        // In this code, 00021 is the number and 087 the series; the six digits before them appear
        // in fecha_esc split into pairs.
        scanQr(screen, "000000000013032500021087");
        // The service's intent carries the code it looked up as the valor extra, so this proves
        // the second scan was the one looked up.
        assertEquals("000000000013032500021087", AppTestSupport.runStartedService().getStringExtra("valor"));
        assertEquals("13 - 03 - 25", text(screen, R.id.fecha_esc));
        assertEquals("1", text(screen, R.id.et_man_num1));
        assertEquals("6 €", text(screen, R.id.card_premio_text));
        assertEquals("5", text(screen, R.id.tv_man_detnum5));

        screen.findViewById(R.id.button_esc).performClick();
        pick(0);
        // pick(0) starts the OCR camera for result; building it from that request's intent lets
        // its result be handed back to the screen.
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        OcrCaptureActivityCupon camera = Robolectric.buildActivity(OcrCaptureActivityCupon.class, capture.intent).setup().get();
        SparseArray<TextBlock> frame = new SparseArray<>();
        frame.put(0, new TextBlock("JUEVES SORTEO 06 MAR 25", new Rect(0, 0, 300, 40)));
        frame.put(1, new TextBlock("SERIE 118 30517", new Rect(0, 50, 300, 90)));
        camera.textRecognizer.receiveFrame(frame);
        shadowOf(screen).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The reading becomes a code whose number 30517 comes before series 118, the reverse of
        // their printed order.
        assertEquals("000000000006032530517118", AppTestSupport.runStartedService().getStringExtra("valor"));
        assertEquals("500000 €", text(screen, R.id.card_premio_text));
    }

    /**
     * Each failure gets its own scan; the network is removed last, so the first two fail for their
     * own reasons.
     */
    @Test
    public void failedScansAgainShowToasts() throws Exception {
        EscanerActivity screen = openResult("000000000014032548213027");
        screen.findViewById(R.id.button_esc).performClick();
        pick(1);
        // Sixteen digits are rejected by the screen itself: the toast is checked without running
        // any service.
        scanQr(screen, "0000000000140325");
        assertEquals(screen.getString(R.string.fragment_esc_codigo_KO), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.button_esc).performClick();
        pick(1);
        // A letter inside the number gets past the screen, and the service's parse fails instead.
        scanQr(screen, "000000000014032548A13027");
        AppTestSupport.runStartedService();
        assertEquals("ERROR - PARSEO INCORRECTO", ShadowToast.getTextOfLatestToast());

        // With no active network, the code that opened the screen now fails for lack of data.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.button_esc).performClick();
        pick(1);
        scanQr(screen, "000000000014032548213027");
        AppTestSupport.runStartedService();
        assertEquals("ERROR - SIN DATOS MOVIL", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawNotYetHeldOffersAnAlertThatReplacesTheStoredOneWhenConfirmed() throws Exception {
        // For this code the test expects no result held: the detail card is hidden, the prize text
        // says fragment_common_no_bd, and an alert is offered.
        EscanerActivity screen = openResult("000000000020032512345067");
        assertEquals("1", text(screen, R.id.et_man_num5));
        assertEquals(View.GONE, screen.findViewById(R.id.cardview_esc_detail).getVisibility());
        assertEquals(screen.getString(R.string.fragment_common_no_bd), text(screen, R.id.card_premio_text));
        // Confirms the alert offered on opening; it is stored under alerta_fecha1 in
        // MainActivity's static prefs.
        accept();
        assertEquals("000000000020032512345067", MainActivity.prefs.getString("alerta_fecha1", ""));
        for (String topic : TOPICS) assertTrue(subscribed(topic));

        screen.findViewById(R.id.button_esc).performClick();
        pick(1);
        scanQr(screen, "000000000021032554321089");
        AppTestSupport.runStartedService();
        // The first accept takes the new alert offer; the second answers the question of replacing
        // the stored one.
        accept();
        MaterialDialog replace = accept();
        assertEquals(screen.getString(R.string.action_save_alertafecha_title2), replace.getTitleView().getText().toString());
        // The replace question names the stored alert, so its text ends with the first code's
        // date, number 12345 and series 067.
        assertTrue(replace.getContentView().getText().toString().endsWith("20 - 03 - 25\nNúmero: 12345\nSerie: 067"));
        assertEquals("000000000021032554321089", MainActivity.prefs.getString("alerta_fecha1", ""));
    }
}
