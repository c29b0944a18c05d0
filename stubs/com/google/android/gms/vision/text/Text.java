/*
 * Stand-in for play-services-vision's Text (com.google.android.gms.vision.text.Text): a piece of
 * recognised text and where it lies in the frame.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

public class Text {

    private final String value;
    private final Rect boundingBox;

    public Text(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    /**
     * The smaller pieces this text is made of; a plain piece has none.
     */
    public List<? extends Text> getComponents() {
        // Always empty here; the library's lines give their words as components.
        return Collections.emptyList();
    }
}
