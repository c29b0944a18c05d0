/*
 * Runs one OCR capture: onCreate clears ScanState, lays out the preview, overlay and capture
 * button, and connects a TextRecognizer, carrying the subclass's processor, to a back-facing
 * CameraSource. The camera starts only once the preview surface exists and the CAMERA permission
 * is held. For that reason startCamera is tried both from surfaceCreated and from the permission
 * answer, and whichever comes last starts it. When the button is pressed, putResult copies
 * ScanState into the result intent on the UI thread before the screen finishes.
 */
package com.daldalix.cuponescaner.commons.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.daldalix.cuponescaner.commons.camera.helper.TextBlockGraphic;
import com.daldalix.cuponescaner.commons.camera.ui.camera.GraphicOverlay;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;

/**
 * Body shared by the OCR capture screens: the camera preview, the overlay boxing the text the
 * processor takes, and the capture button that returns what was read in ScanState to the caller
 * (result code CommonStatusCodes.SUCCESS) and closes the screen. Started with the extras AutoFocus
 * and UseFlash; each screen gives its processor and, if they differ, its result extras. Without the
 * CAMERA permission the screen asks for it, starts the camera once it is given, and ends as a back
 * press does when it is refused.
 */
public abstract class OcrCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final String TAG = "OcrCaptureActivity";
    /**
     * Request code checked in onRequestPermissionsResult, so answers to other requests are
     * ignored.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Recognised text frames reach the processor through this detector.
     */
    public TextRecognizer textRecognizer;
    /**
     * Built in onCreate, started by startCamera, stopped in surfaceDestroyed and released in
     * onDestroy; stop and start may repeat as the surface comes and goes.
     */
    private CameraSource cameraSource;
    private GraphicOverlay<TextBlockGraphic> graphicOverlay;
    // The preview's holder while its surface exists.
    private SurfaceHolder surfaceHolder;

    /**
     * Called once in onCreate, after the overlay exists and before the camera source is built, so
     * the processor is in place before the first frame.
     */
    protected abstract Detector.Processor<TextBlock> createProcessor(GraphicOverlay<TextBlockGraphic> overlay);

    /**
     * Number, draw date (ddMMyy) and serie as the processor left them.
     */
    protected void putResult(Intent data) {
        data.putExtra("Combinacion", ScanState.ticketNumber);
        data.putExtra("Fecha", ScanState.sorteoCode);
        data.putExtra("Serie", ScanState.ticketDetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing read in an earlier capture may count in this one.
        ScanState.ticketNumber = "";
        ScanState.ticketDetail = "";
        ScanState.sorteoCode = "";
        // The clearing runs before the recognizer and camera exist, so no frame of this capture
        // can be counted before it.
        ScanState.numberCounts.clear();
        ScanState.textCounts.clear();

        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        graphicOverlay = new GraphicOverlay<>(this, null);

        // The processors press it from the detector's thread, possibly more than once.
        ImageButton captureButton = new ImageButton(this);
        captureButton.setImageResource(android.R.drawable.ic_menu_camera);
        // runOnUiThread moves a press from the detector's thread onto the main thread, where
        // setResult and finish run; a press made on the main thread runs at once.
        captureButton.setOnClickListener(view -> runOnUiThread(this::returnCapture));
        ScanState.captureButton = captureButton;

        FrameLayout layout = new FrameLayout(this);
        // Children stack in the order added: the overlay paints over the preview, and the button
        // over both.
        layout.addView(preview);
        layout.addView(graphicOverlay);
        layout.addView(captureButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);

        textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
        // The processor is set before the camera source is built around the recognizer, so every
        // delivered frame reaches it.
        textRecognizer.setProcessor(createProcessor(graphicOverlay));
        // The size and rate are requests; the size actually used is read back with getPreviewSize
        // after start. A missing AutoFocus extra means false.
        cameraSource = new CameraSource.Builder(getApplicationContext(), textRecognizer)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1280, 1024)
                .setRequestedFps(2.0f)
                .setAutoFocusEnabled(getIntent().getBooleanExtra("AutoFocus", false))
                .build();
        // If the permission is already held, surfaceCreated alone starts the camera; otherwise the
        // answer arrives in onRequestPermissionsResult.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
        }
    }

    private boolean hasCameraPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }
        // An empty grantResults, as on a cancelled request, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // No setResult is called first, so the caller gets no data intent.
            onBackPressed();
        }
    }

    private void returnCapture() {
        Intent data = new Intent();
        putResult(data);
        // The result must be set before finish for the caller to receive it.
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    private void startCamera() {
        // Example: if the surface is created before permission is granted, this call returns; the
        // later grant calls again and the camera starts.
        if (surfaceHolder == null || !hasCameraPermission()) {
            return;
        }
        try {
            cameraSource.start(surfaceHolder);
            Size size = cameraSource.getPreviewSize();
            // Frames come upright, so in portrait the preview's sides swap.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Example: a 1280x1024 preview gives the overlay 1024 by 1280 in portrait and 1280
                // by 1024 in landscape.
                graphicOverlay.setCameraInfo(size.getHeight(), size.getWidth(), cameraSource.getCameraFacing());
            } else {
                graphicOverlay.setCameraInfo(size.getWidth(), size.getHeight(), cameraSource.getCameraFacing());
            }
        } catch (IOException e) {
            // The failure is only logged: the screen stays open, no frames arrive and nothing is
            // read.
            Log.e(TAG, "Could not start the camera", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that a permission granted while no surface exists does not start the camera.
        surfaceHolder = null;
        cameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraSource.release();
    }
}
