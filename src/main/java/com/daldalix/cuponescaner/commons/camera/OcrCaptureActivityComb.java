/*
 * Gives the shared capture screen LineTextProcessor; what it leaves in ScanState goes back
 * unchanged through the base putResult as Combinacion, Fecha and Serie.
 */
package com.daldalix.cuponescaner.commons.camera;

import com.daldalix.cuponescaner.commons.camera.helper.LineTextProcessor;
import com.daldalix.cuponescaner.commons.camera.helper.TextBlockGraphic;
import com.daldalix.cuponescaner.commons.camera.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

/**
 * Reads a combination ticket: the numbers, the draw date and "Sorteo N".
 */
public class OcrCaptureActivityComb extends OcrCaptureActivity {

    @Override
    protected Detector.Processor<TextBlock> createProcessor(GraphicOverlay<TextBlockGraphic> overlay) {
        return new LineTextProcessor(overlay);
    }
}
