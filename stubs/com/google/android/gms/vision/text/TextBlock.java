/*
 * Stand-in for play-services-vision's TextBlock (com.google.android.gms.vision.text.TextBlock): a block
 * of recognised text, made of its lines ("\n"-separated); the block's box is shared out among the
 * lines from top to bottom.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TextBlock extends Text {

    private final List<Text> lines = new ArrayList<>();

    public TextBlock(String value, Rect boundingBox) {
        super(value, boundingBox);
        String[] values = value.split("\n");
        int height = boundingBox.height() / values.length;
        for (int i = 0; i < values.length; i++) {
            int top = boundingBox.top + i * height;
            lines.add(new Text(values[i], new Rect(boundingBox.left, top, boundingBox.right, top + height)));
        }
    }

    @Override
    public List<? extends Text> getComponents() {
        return lines;
    }
}
