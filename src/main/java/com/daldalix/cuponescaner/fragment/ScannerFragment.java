/*
 * Hosts a screen that sends the user to statistics, the draw list, a ZXing barcode scan or an OCR
 * capture, and turns a scan into a request to CuponLauncherIntentService. A scan arrives in
 * onActivityResult and is checked or assembled into scannedCode. It may then pass through a dialog
 * that rewrites the remote-configured extra-day token. After that, startScanService shows a
 * progress dialog and starts the service. Broadcasts with one of four actions reach
 * ScanResultReceiver, which is registered in onViewCreated and removed in onDestroyView. The
 * receiver closes the dialog and either opens EscanerActivity or shows an error dialog.
 */
package com.daldalix.cuponescaner.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daldalix.cuponescaner.R;
import com.daldalix.cuponescaner.activity.EscanerActivity;
import com.daldalix.cuponescaner.activity.EstadisticasActivity;
import com.daldalix.cuponescaner.activity.MainActivity;
import com.daldalix.cuponescaner.activity.SorteosListActivity;
import com.daldalix.cuponescaner.commons.AppConstants;
import com.daldalix.cuponescaner.commons.camera.OcrCaptureActivityCupon;
import com.daldalix.cuponescaner.commons.dto.ResultDto;
import com.daldalix.cuponescaner.commons.ennum.OrigenEscaneo;
import com.daldalix.cuponescaner.launcher.CuponLauncherIntentService;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ScannerFragment extends Fragment {

    public static ResultDto scanResult;

    /**
     * Set when a service request starts, from SystemClock.currentThreadTimeMillis, which counts
     * the calling thread's running time in milliseconds.
     */
    public static Long startTime;

    /**
     * Set to true on a NOBD broadcast and to false on OK. EscanerActivity is opened in both cases.
     */
    public static boolean noDb;

    /**
     * Code awaiting submission. It is reset at the start of each onActivityResult, so a failed or
     * cancelled scan does not resubmit the previous code.
     */
    public static String scannedCode;
    
    /**
     * Created by startScanService and dismissed by ScanResultReceiver on each result broadcast, so
     * a scan must have created it before a broadcast arrives. Being static, a newer scan replaces
     * the reference.
     */
    private static MaterialDialog progressDialog;

    private ScanResultReceiver resultReceiver;

    /**
     * All three values are read from MainActivity.remoteConfig when the fragment object is
     * constructed, so that config must already be set. The token decides whether a code needs the
     * extra-draw dialog, and the replacement is substituted for it. The options string is split on
     * commas into that dialog's items.
     */
    private String extraDayToken = MainActivity.remoteConfig.getString("dia_sorteo_extra");
    private String extraDayReplacement = MainActivity.remoteConfig.getString("dia_sorteo_extra_replace");
    private String extraDayOptions = MainActivity.remoteConfig.getString("dia_sorteo_array_name");

    public ScannerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_escaner, container, false);

        final com.gc.materialdesign.views.Button statisticsButton = (com.gc.materialdesign.views.Button) rootView.findViewById(R.id.buttonView1);

        final com.gc.materialdesign.views.Button sorteosButton = (com.gc.materialdesign.views.Button) rootView.findViewById(R.id.buttonView2);

        final com.gc.materialdesign.views.Button scanButton = (com.gc.materialdesign.views.Button) rootView.findViewById(R.id.buttonView3);

        final com.gc.materialdesign.views.Button ocrButton = (com.gc.materialdesign.views.Button) rootView.findViewById(R.id.buttonView4);

        final ImageView imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
        final ImageView imageView2 = (ImageView) rootView.findViewById(R.id.imageView2);
        final ImageView imageView3 = (ImageView) rootView.findViewById(R.id.imageView3);
        final ImageView imageView4 = (ImageView) rootView.findViewById(R.id.imageView4);

        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.card_scrollview);

        // In order, the buttons lead to statistics, the draw list, a barcode scan and the OCR-type
        // dialog.
        statisticsButton.setOnClickListener(v -> openStatistics(v));

        sorteosButton.setOnClickListener(v -> openSorteosList(v));

        scanButton.setOnClickListener(v -> openScanner(v));

        ocrButton.setOnClickListener(v -> showOcrDialog(v));

        // One animation is loaded here and started on all four buttons below.
        final Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.load_left);

        // Establecemos el tema
        boolean nightMode = MainActivity.prefs.getBoolean("mode_night", false);
        // The "mode_night" preference defaults to false, so the light drawables apply unless it
        // was set. Only the first two images get mode-specific icons; the last two use the same
        // icons in both modes.
        if ( !nightMode ) {
            imageView1.setBackground(ContextCompat.getDrawable(requireContext() ,R.drawable.card1_bg ));
            imageView2.setBackground(ContextCompat.getDrawable(requireContext() ,R.drawable.card1_bg ));
            imageView3.setBackground(ContextCompat.getDrawable(requireContext() ,R.drawable.card3_bg ));
            imageView4.setBackground(ContextCompat.getDrawable(requireContext() ,R.drawable.card3_bg ));
            imageView1.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.estadisticas_src));
            imageView2.setImageDrawable(ContextCompat.getDrawable(requireContext() ,R.drawable.calendar_src));
        } else {
            imageView1.setBackground(ContextCompat.getDrawable(requireContext() ,R.drawable.card1_bg_dark ));
            imageView2.setBackground(ContextCompat.getDrawable(requireContext() ,R.drawable.card1_bg_dark ));
            imageView3.setBackground(ContextCompat.getDrawable(requireContext() ,R.drawable.card3_bg_dark ));
            imageView4.setBackground(ContextCompat.getDrawable(requireContext() ,R.drawable.card3_bg_dark ));
            imageView1.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.estadisticas_src_dark));
            imageView2.setImageDrawable(ContextCompat.getDrawable(requireContext() ,R.drawable.calendar_src_dark));
        }

        imageView3.setImageDrawable(ContextCompat.getDrawable(requireContext() ,R.drawable.barcode_scanner_src1 ));
        imageView4.setImageDrawable(ContextCompat.getDrawable(requireContext() ,R.drawable.barcode_scanner_src2 ));

        statisticsButton.startAnimation(anim);
        sorteosButton.startAnimation(anim);
        scanButton.startAnimation(anim);
        ocrButton.startAnimation(anim);

        // Posted to the view's message queue so the scroll runs after layout, once the content
        // height is known.
        scrollView.post(() -> scrollDown(scrollView));

        // Required for onCreateOptionsMenu to be called for this fragment.
        this.setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Expects the host's menu to already contain these five items. Notification and share are
        // shown, and scan, save and load are hidden.
        menu.findItem(R.id.action_notification).setVisible(true);

        menu.findItem(R.id.action_share).setVisible(true);

        menu.findItem(R.id.action_scan).setVisible(false);

        menu.findItem(R.id.action_save).setVisible(false);

        menu.findItem(R.id.action_load).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }


    private void openStatistics( View v ) {
        startActivity(new Intent(getActivity(), EstadisticasActivity.class));
    }

    private void openSorteosList( View v ) {
        startActivity(new Intent(getActivity(), SorteosListActivity.class));
    }

    private void openScanner( View v ) {
        launchZxingScanner();
    }


    /**
     * Items come from R.array.sorteoOCR, and the chosen index is handed to onOcrTypeChosen.
     */
    private void showOcrDialog(View v) {
        new MaterialDialog.Builder(requireActivity())
                .title(R.string.sorteo_extra)
                .backgroundColorRes(R.color.card_background)
                .iconRes(R.drawable.ic_icon)
                .items(R.array.sorteoOCR)
                .itemsCallback((dialog, view, which, text) -> onOcrTypeChosen(dialog, view, which, text))
                .show();
    }
    
    private void onOcrTypeChosen(MaterialDialog dialog, View view, int which, CharSequence text) {

        // Index 0 opens the camera OCR from here. Index 1 sends "isSuperOCR" to MainActivity as
        // the "ocr_type" extra, and any other index sends "isEuroOCR".
        if ( which == 0 ) {
            launchOcrCapture();
            return;
        }

        String key;
        if ( which == 1 ) {
            key = "isSuperOCR";
        } else {
            key = "isEuroOCR";
        }

        openMainWithOcrType(key);
    }


    private static void scrollDown(ScrollView scrollView) {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }


    /**
     * Used when the code has no extra-day token, so it is sent unchanged.
     */
    private void startScan() {
        startScanService(false);
    }

    private void startScanService(boolean replaceDate) {
        // autoDismiss(false) and an indeterminate spinner keep the dialog open until
        // ScanResultReceiver dismisses it.
        progressDialog = new MaterialDialog.Builder(requireActivity())
                .title(R.string.common_progresdialog_title)
                .content(R.string.common_progresdialog_text)
                .backgroundColorRes(R.color.card_background)
                .progress(true, 0)
                .autoDismiss(false)
                .show();
        
        startTime = SystemClock.currentThreadTimeMillis();

        // The origin goes in the "tipo" extra as OrigenEscaneo.ESCANER, and the code goes in
        // "valor".
        Intent intentService = new Intent(getActivity(), CuponLauncherIntentService.class);
        intentService.putExtra("tipo", OrigenEscaneo.ESCANER);
        // Only the extra-draw choice rewrites the code. Every occurrence of extraDayToken becomes
        // extraDayReplacement, and otherwise the scanned text is sent unchanged.
        intentService.putExtra("valor", (replaceDate)? scannedCode.replace(extraDayToken, extraDayReplacement) : scannedCode);
        getActivity().startService(intentService);
    }

    private void launchZxingScanner(){
        // Bound to this fragment so the ZXing result returns to this fragment's onActivityResult,
        // where it takes the branch for request codes other than 9003.
        IntentIntegrator.forSupportFragment(this)
                .setPrompt("Coloca el código en el interior del \n rectangulo del visor para escanerar \n")
                .setOrientationLocked(false)
                .initiateScan();
    }

    private void launchOcrCapture(){
        // Configuración por defecto
        boolean autoFocus = true;
        boolean useFlash = false;

        // Instanciamos la actividad
        Intent intent = new Intent(getActivity(), OcrCaptureActivityCupon.class);
        intent.putExtra("AutoFocus", autoFocus);
        intent.putExtra("UseFlash", useFlash);

        // onActivityResult checks for 9003 to tell an OCR result from a ZXing one.
        startActivityForResult(intent, 9003);
    }


    private void openMainWithOcrType(String key) {

        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        mainIntent.putExtra("ocr_type", key);

        startActivity(mainIntent);

    }


    /**
     * Index 1 of the remote-configured options sends the code with the token replaced; index 0 or
     * any other index sends it unchanged.
     */
    private void onSorteoExtraChosen(MaterialDialog dialog, View view, int which, CharSequence text){

        // which es el indice, text el valor

        boolean replaceDay = false;
        if (which == 1) {
            replaceDay = true;
        }

        startScanService(replaceDay);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        scannedCode = null;

        // OCR branch: a result counts only when the status is CommonStatusCodes.SUCCESS and an
        // intent came back. Each failure shows its own toast and leaves scannedCode null.
        if (requestCode == 9003) {

            if (resultCode == CommonStatusCodes.SUCCESS) {

                if (intent != null) {

                    String combinacion = intent.getStringExtra("Combinacion");
                    String serie = intent.getStringExtra("Serie");
                    // Assembled as ten '0' characters followed by the Fecha, Combinacion and Serie
                    // extras, in that order.
                    scannedCode = "0000000000" + intent.getStringExtra("Fecha") + combinacion + serie;
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.ocr_failure, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getActivity().getApplicationContext(), R.string.ocr_error, Toast.LENGTH_SHORT).show();

            }

        } else {
            // Any other request code goes to the ZXing parser. A null result or null contents, as
            // on a cancelled scan, leaves scannedCode null, and nothing further happens.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if ( result != null && result.getContents() != null ) {

                // Only exactly 24 characters is accepted. A 23- or 25-character read shows the KO
                // toast and leaves scannedCode null.
                if ( result.getContents().length() != 24 ) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.fragment_esc_codigo_KO, Toast.LENGTH_SHORT).show();
                } else {
                    scannedCode = result.getContents();
                }
            }
        }

        // Reached by both sources. A code containing extraDayToken first asks which draw it is
        // for; otherwise the service starts at once.
        if ( scannedCode != null ) {
            if ( scannedCode.contains(extraDayToken) ) {

                new MaterialDialog.Builder(requireActivity())
                        .title(R.string.sorteo_extra)
                        .backgroundColorRes(R.color.card_background)
                        .iconRes(R.drawable.ic_icon)
                        .items(extraDayOptions.split(","))
                        .itemsCallback((dialog, view, which, text) -> onSorteoExtraChosen(dialog, view, which, text))
                        .show();
            }else {
                startScan();
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so results are received while the view
        // exists, the app in the background included.
        getActivity().unregisterReceiver(resultReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passing AppConstants.RESULTS_PERMISSION means the receiver only gets these broadcasts
        // from senders holding that permission.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daldalix.escaner.intent.action.ERROR");
        filter.addAction("com.daldalix.escaner.intent.action.OK");
        filter.addAction("com.daldalix.escaner.intent.action.SIN_DATOS");
        filter.addAction("com.daldalix.escaner.intent.action.NOBD");

        resultReceiver = new ScanResultReceiver();
        getActivity().registerReceiver(resultReceiver, filter, AppConstants.RESULTS_PERMISSION, null);

    }

    /**
     * Maps each of the four result actions to a screen or dialog. Because it is an inner class, it
     * uses the fragment's activity and the static noDb flag.
     */
    private class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Closed first for every action, before any screen or dialog is shown.
            progressDialog.dismiss();

            switch (intent.getAction()){
                // OK and NOBD both open EscanerActivity and differ only in the noDb flag they set
                // beforehand.
                case "com.daldalix.escaner.intent.action.OK":
                    noDb = false;
                    startActivity(new Intent(getActivity(), EscanerActivity.class));
                    break;

                case "com.daldalix.escaner.intent.action.ERROR":
                    new MaterialDialog.Builder(requireActivity())
                            .title(R.string.common_error_parseo_title)
                            .content(R.string.common_error_parseo_text)
                            .positiveText(R.string.action_aceptar)
                            .show();
                    break;

                // No-data outcome: this dialog shows the data-error text, while ERROR above shows
                // the parse-error text.
                case "com.daldalix.escaner.intent.action.SIN_DATOS":
                    new MaterialDialog.Builder(requireActivity())
                            .title(R.string.common_error_datos_title)
                            .backgroundColorRes(R.color.card_background)
                            .content(R.string.common_error_datos_text)
                            .positiveText(R.string.action_aceptar)
                            .show();
                    break;
                case "com.daldalix.escaner.intent.action.NOBD":

                    noDb = true;
                    startActivity(new Intent(getActivity(), EscanerActivity.class));

                    break;
            }
        }
    }
}
