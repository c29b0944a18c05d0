/*
 * Static fields shared by the capture activity and the text processors. Because they are static,
 * every capture screen reads and clears the same values, so only one capture can use them at a
 * time.
 */
package com.daldalix.cuponescaner.commons.camera;

import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the text processors have read so far in one OCR capture. The values carry over from frame to
 * frame; the capture activity empties them when it starts. The processors write them on the
 * detector's thread, the capture button reads them.
 */
public class ScanState {

    public static String ticketNumber = "";
    public static String ticketDetail = "";
    public static String sorteoCode = "";

    /**
     * Pressed by the processors once they have read all they need.
     */
    public static View captureButton;

    /**
     * Times each number line and each text of numbers has been seen.
     */
    public static Map<String, Integer> numberCounts = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap lets the detector thread update counts while the UI thread reads them on
     * capture.
     */
    public static Map<String, Integer> textCounts = new ConcurrentHashMap<>();
}
