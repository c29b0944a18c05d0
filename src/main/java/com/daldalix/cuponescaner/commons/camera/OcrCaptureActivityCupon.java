/*
 * Gives the shared capture screen CardTextProcessor; its ScanState values return unchanged through
 * the base putResult as Combinacion, Fecha and Serie.
 */
package com.daldalix.cuponescaner.commons.camera;

import com.daldalix.cuponescaner.commons.camera.helper.CardTextProcessor;
import com.daldalix.cuponescaner.commons.camera.helper.TextBlockGraphic;
import com.daldalix.cuponescaner.commons.camera.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

/**
 * Reads a coupon: its number (5 digits), serie (3 digits) and draw date.
 */
public class OcrCaptureActivityCupon extends OcrCaptureActivity {

    @Override
    protected Detector.Processor<TextBlock> createProcessor(GraphicOverlay<TextBlockGraphic> overlay) {
        return new CardTextProcessor(overlay);
    }
}
