/*
 * Robolectric tests for the scanner tab of MainActivity. A coupon code comes either from a faked
 * zxing QR result or from OcrCaptureActivityCupon fed synthetic text frames. It is checked, sent
 * to the lookup service that AppTestSupport runs, and the result opens EscanerActivity, whose
 * cards, share text and detail dialog are checked. Other tests cover a malformed code, a cancelled
 * OCR, the camera permission, a code with an unread date and the data and parse error dialogs.
 */
package com.daldalix.cuponescaner.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.AppTestSupport;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.EscanerActivity;
import com.daldalix.cuponescaner.activity.MainActivity;
import com.daldalix.cuponescaner.commons.camera.OcrCaptureActivityCupon;
import com.google.android.gms.vision.text.TextBlock;
import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scanner tab: a coupon read by QR code or by OCR is looked up and opens the result screen. */
@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startOnTheScannerTab() {
        // Nothing moves the pager; the scanner buttons are looked up directly on the activity as
        // it was set up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Activities started during setup are dropped, so the next started activity is the one a
        // test's own click caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Scans a QR code with the scanner tab's barcode button and gives zxing's result for it. */
    private void scanQr(String code) {
        main.findViewById(R.id.buttonView3).performClick();
        // The barcode button must start the journeyapps CaptureActivity for a result; it is
        // answered below with a zxing-style QR result.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void qrCodeOpensTheResultScreenWithItsCards() throws Exception {
        // The 24 characters are ten zeros, the date 140325 (ddMMyy), the number 48213 and the
        // series 027.
        scanQr("000000000014032548213027");
        Intent service = AppTestSupport.runStartedService();
        assertEquals("000000000014032548213027", service.getStringExtra("valor"));

        // After the service has run, MainActivity starts EscanerActivity, which is then built from
        // that same intent.
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(EscanerActivity.class.getName(), result.getComponent().getClassName());
        EscanerActivity screen = Robolectric.buildActivity(EscanerActivity.class, result).setup().get();
        assertEquals("14 - 03 - 2025", text(screen, R.id.fecha_esc));
        assertEquals("4", text(screen, R.id.et_man_num5));
        assertEquals("3", text(screen, R.id.et_man_num1));
        assertEquals("7", text(screen, R.id.et_man_ser1));
        assertEquals("6000000 €", text(screen, R.id.card_premio_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cardview_esc_detail).getVisibility());
        assertEquals("4", text(screen, R.id.tv_man_detnum5));
        // tv_man_detser3 holds the first series digit, 0 from "027".
        assertEquals("0", text(screen, R.id.tv_man_detser3));

        Gestures.pressHeaderButton(screen.findViewById(R.id.cardview_esc_premio));
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("El número 48213 con serie 027 HA SIDO PREMIADO con 6000000 € en el sorteo de tipo Cuponazo"
                + " del día 14 de Marzo. Comprobado con Cupón Escáner.", share.getStringExtra(Intent.EXTRA_TEXT));
        // The detail card's header button opens a dialog whose text starts with the draw type.
        Gestures.pressHeaderButton(screen.findViewById(R.id.cardview_esc_detail));
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .startsWith("Tipo de premio: Cuponazo\n"));
    }

    /** Opens the OCR capture with the scanner tab's OCR button and its coupon choice. */
    private ShadowActivity.IntentForResult openOcr() {
        main.findViewById(R.id.buttonView4).performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The choice dialog's callback is called directly with item 0, which starts the coupon
        // capture; a bare View stands in for the list row.
        choice.onItemSelected(choice, new View(main), 0, choice.getItems().get(0), false);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void aResultThatComesWhileTheAppIsAwayStillEndsTheWait() throws Exception {
        scanQr("000000000014032548213027");
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        controller.pause().stop();
        AppTestSupport.runStartedService();
        controller.start().resume();
        // The result arrives while the activity is stopped, yet the progress dialog is closed and
        // EscanerActivity is still started after the resume.
        assertFalse(progress.isShowing());
        assertEquals(EscanerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ocrReadCouponGoesToTheSameLookup() throws Exception {
        ShadowActivity.IntentForResult capture = openOcr();
        assertEquals(OcrCaptureActivityCupon.class.getName(), capture.intent.getComponent().getClassName());

        OcrCaptureActivityCupon camera = Robolectric.buildActivity(OcrCaptureActivityCupon.class, capture.intent).setup().get();
        // a frame that caught the series and the draw line only in part is passed over
        SparseArray<TextBlock> frame = new SparseArray<>();
        // The first frame has the series and a draw line without a date, so the capture screen
        // does not finish on it.
        frame.put(0, new TextBlock("SERIE 087", new Rect(0, 0, 300, 40)));
        frame.put(1, new TextBlock("VIERNES SORTEO", new Rect(0, 50, 300, 90)));
        camera.textRecognizer.receiveFrame(frame);
        frame = new SparseArray<>();
        frame.put(0, new TextBlock("56621 SERIE 087", new Rect(0, 0, 300, 40)));
        // The expected code below shows "13 D1C 24" read as 131224, so the month is recovered from
        // the misread text.
        frame.put(1, new TextBlock("VIERNES SORTEO 13 D1C 24", new Rect(0, 50, 300, 90)));
        camera.textRecognizer.receiveFrame(frame);
        shadowOf(main).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        Intent service = AppTestSupport.runStartedService();
        // Number 56621 and series 087 follow the date, after the ten leading zeros.
        assertEquals("000000000013122456621087", service.getStringExtra("valor"));
        assertEquals(EscanerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCaptureScreenAsksForTheCameraAndARefusalEndsItAsBackDoes() {
        ShadowActivity.IntentForResult capture = openOcr();
        OcrCaptureActivityCupon camera = Robolectric.buildActivity(OcrCaptureActivityCupon.class, capture.intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Denying the camera finishes the capture screen, and handing its result back starts no
        // lookup.
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(camera.isFinishing());
        shadowOf(main).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, a new capture screen asks for nothing.
        camera = Robolectric.buildActivity(OcrCaptureActivityCupon.class, capture.intent).setup().get();
        assertNull(shadowOf(camera).getLastRequestedPermission());
    }

    @Test
    public void codesAreCheckedBeforeTheLookup() throws Exception {
        // A cancelled OCR result gives the ocr_failure toast.
        shadowOf(main).receiveResult(openOcr().intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.ocr_failure), ShadowToast.getTextOfLatestToast());
        // One character short of 24, this code gives the fragment_esc_codigo_KO toast, and no
        // service is started.
        scanQr("00000000001403254821302");
        assertEquals(main.getString(R.string.fragment_esc_codigo_KO), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // Unread date characters lead to a dialog with two draw choices instead of a lookup.
        scanQr("0000000000XXXXXX48213027");
        MaterialDialog draws = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, draws.getItems().size());
        draws.onItemSelected(draws, new View(main), 1, draws.getItems().get(1), false);
        // Choosing entry 1 turns one X into E in the sent value; the rest of the code is sent as
        // scanned.
        assertEquals("0000000000XXXXEX48213027", AppTestSupport.runStartedService().getStringExtra("valor"));
    }

    @Test
    public void failedLookupsShowTheirDialogs() throws Exception {
        // An A among the number digits makes the service run end in the parse-error dialog.
        scanQr("000000000014032548A13027");
        AppTestSupport.runStartedService();
        assertEquals(main.getString(R.string.common_error_parseo_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same well-formed code ends in the data-error dialog instead.
        shadowOf(network).setActiveNetworkInfo(null);
        scanQr("000000000014032548213027");
        AppTestSupport.runStartedService();
        assertEquals(main.getString(R.string.common_error_datos_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}
