/*
 * Stand-in for play-services-vision's Detector (com.google.android.gms.vision.Detector): hands each
 * frame's detected items to its Processor. A camera and a recogniser are a device, which this machine
 * lacks, so the items of a frame are given by the caller through receiveFrame.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    /**
     * Receives the detections of each frame, and release() when the detector is released.
     */
    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    /**
     * The items detected in one frame.
     */
    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * One frame's detected items, keyed by id, go to the processor (on the caller's thread).
     */
    public void receiveFrame(SparseArray<T> detectedItems) {
        // With no processor set, the frame is dropped silently; the library's receiveFrame throws
        // IllegalStateException instead.
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detectedItems));
        }
    }

    public boolean isOperational() {
        return true;
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }
}
