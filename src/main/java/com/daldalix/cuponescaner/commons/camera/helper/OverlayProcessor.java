package com.daldalix.cuponescaner.commons.camera.helper;

import com.daldalix.cuponescaner.commons.camera.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

/**
 * Base Processor for detected TextBlocks whose subclasses add them to the overlay
 * as {@link TextBlockGraphic}s.
 */
abstract class OverlayProcessor implements Detector.Processor<TextBlock> {
    GraphicOverlay<TextBlockGraphic> overlay;

    OverlayProcessor(GraphicOverlay<TextBlockGraphic> ocrGraphicOverlay) {
        overlay = ocrGraphicOverlay;
    }

    @Override
    public void release() {
        // Runs when the detector is released; clearing the overlay keeps the last frame's boxes
        // from staying on screen.
        overlay.clear();
    }

}
