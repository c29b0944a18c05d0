/*
 * Stand-in for play-services-vision's CameraSource (com.google.android.gms.vision.CameraSource): the
 * camera that feeds a detector. This machine has no camera: start only records the preview size
 * asked for (the caller gives the detector its frames, see Detector.receiveFrame); release also
 * releases the detector, as the real one does.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private Size previewSize;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static class Builder {

        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedWidth = width;
            cameraSource.requestedHeight = height;
            return this;
        }

        // No camera here: the frame rate and focus asked for have nothing to act on.
        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        // The preview size is exactly the one asked for, while the real CameraSource picks the
        // nearest size the camera supports.
        previewSize = new Size(requestedWidth, requestedHeight);
        return this;
    }

    public void stop() {
    }

    public void release() {
        stop();
        detector.release();
    }

    /**
     * The preview size in use, or null before the first start.
     */
    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }
}
