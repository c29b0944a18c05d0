package com.daldalix.cuponescaner.commons.camera.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.daldalix.cuponescaner.commons.camera.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;

import java.util.List;

/**
 * Graphic instance for rendering TextBlock position, size, and text within an associated graphic
 * overlay view.
 */
public class TextBlockGraphic extends GraphicOverlay.Graphic {

    /**
     * Shared by all instances and built by the first constructor, so a change to one paint affects
     * every graphic.
     */
    private static Paint strokePaint = null;
    private static Paint textPaint = null;

    private final TextBlock textBlock;

    TextBlockGraphic(GraphicOverlay overlay, TextBlock text) {
        super(overlay);
        this.textBlock = text;
        // The null checks make paint setup happen once, though a graphic is built for each
        // matching block in each frame.
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(4.0f);
        }

        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(54.0f);
        }
        // Redraw the overlay, as this graphic has been added.
        invalidate();
    }

    /**
     * Draws the text block annotations for position, size, and raw value on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        if (textBlock == null) {
            return;
        }

        // Draws the bounding box around the TextBlock.
        RectF rect = new RectF(textBlock.getBoundingBox());
        // Corners are mapped one by one; with the front camera mapX mirrors, so left ends up
        // greater than right.
        rect.left = mapX(rect.left);
        rect.top = mapY(rect.top);
        rect.right = mapX(rect.right);
        rect.bottom = mapY(rect.bottom);
        canvas.drawRect(rect, strokePaint);

        // Break the text into multiple lines and draw each one according to its own bounding box.
        List<? extends Text> textComponents = textBlock.getComponents();
        for(Text currentText : textComponents) {
            float left = mapX(currentText.getBoundingBox().left);
            // The text baseline sits on the line's bottom edge, so descenders fall just below its
            // box.
            float bottom = mapY(currentText.getBoundingBox().bottom);
            canvas.drawText(currentText.getValue(), left, bottom, textPaint);
        }
    }
}
