/*
 * Stand-in for play-services-vision's TextRecognizer (com.google.android.gms.vision.text.TextRecognizer):
 * the detector of TextBlocks. There is no recogniser on this machine: the blocks of a frame are given
 * by the caller through Detector.receiveFrame.
 */
package com.google.android.gms.vision.text;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/**
 * Leaves isOperational true; the library's recogniser can answer false.
 */
public final class TextRecognizer extends Detector<TextBlock> {

    private TextRecognizer() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
