package com.daldalix.cuponescaner.commons.camera.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated preview
 * (i.e., the camera preview).  The creator can add graphics objects and remove
 * them, triggering the appropriate drawing and invalidation within the view.<p>
 *
 * Supports scaling and mirroring of the graphics relative the camera's preview properties.  The
 * idea is that detection items are expressed in terms of a preview size, but need to be scaled up
 * to the full view size, and also mirrored in the case of the front-facing camera.<p>
 *
 * Associated {@link Graphic} items should use the following methods to properly scale, mirror and
 * translate points from the preview coordinate system to the view coordinate system:
 * <ul>
 * <li>{@link Graphic#toViewX} and {@link Graphic#toViewY} for scaling from the preview's coordinate system
 * to the view coordinate system.
 * <li>{@link Graphic#mapX} and {@link Graphic#mapY} for mapping from the preview's coordinate system to the
 * view coordinate system, reversed horizontally for the front-facing camera.
 * </ul>
 *
 * @param <T> The type of the subclass inherits GraphicOverlay.Graphic.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    /**
     * Guards graphics, preview size and facing, and the scale set in onDraw. add and clear may be
     * called off the UI thread, hence postInvalidate.
     */
    private final Object lock;
    private int previewWidth;
    /**
     * Stays 1.0 until onDraw sees a non-zero preview size, so graphics drawn before setCameraInfo
     * use preview coordinates unscaled.
     */
    private float scaleX = 1.0f;
    private int previewHeight;
    private float scaleY = 1.0f;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Draw order is not defined. The same object added twice is stored once, since Graphic keeps
     * identity equality.
     */
    private Set<T> graphics;

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay.  Subclass
     * this and implement the {@link Graphic#draw(Canvas)} method to define the
     * graphics element.  Add instances to the overlay using {@link GraphicOverlay#add}.
     * Adds the overlay into subclass, support the method used to scale the graphics from the
     * preview's coordinate system to the view coordinate system, and mirror them horizontally.
     *
     */
    public static abstract class Graphic {
        private GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas.  drawing should use the following methods to
         * convert to view coordinates for the graphics that are drawn:
         * <ol>
         * <li>{@link Graphic#mapX(float)} and {@link Graphic#mapY(float)} adjust the
         * coordinate from the preview's coordinate system to the view coordinate system.
         * <li>{@link Graphic#toViewX(float)} and {@link Graphic#toViewY(float)} adjust the
         * size of the object from the preview's coordinate system to the view coordinate system.
         * </ol>
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);

        /**
         * Adjusts a horizontal value of the supplied value from the preview's coordinate
         * system to the view coordinate system.
         */
        public float toViewX(float horizontalValue) {
            // Read without the lock; when draw calls this from onDraw, the lock is held and the
            // scale was just set.
            return horizontalValue * overlay.scaleX;
        }

        /**
         * Adjusts a vertical value of the supplied value from the preview's coordinate system
         * to the view coordinate system.
         */
        public float toViewY(float verticalValue) {
            return verticalValue * overlay.scaleY;
        }

        /**
         * Adjusts the x coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public float mapX(float horizontalValue) {
            // Mirrors against the view width, not the canvas: x=100 at scale 2 in a 1080-wide view
            // maps to 1080-200=880.
            return overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? overlay.getWidth() - toViewX(horizontalValue) : toViewX(horizontalValue);
        }

        /**
         * Adjusts the y coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public float mapY(float verticalValue) {
            return toViewY(verticalValue);
        }

        /**
         * Triggers an update the view on the main UI thread.
         */
        public void invalidate() {
            // postInvalidate works from any thread; the redraw itself happens later on the UI
            // thread.
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        lock = new Object();
        graphics = new HashSet<>();
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        // Posted outside the lock; posting needs no lock, and onDraw takes it when it runs.
        postInvalidate();
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform
     * image coordinates later.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * Draws the supplied graphics with the associated preview coordinate system information.
     *
     * @param canvas drawing canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // A zero size means setCameraInfo has not run yet; skipping avoids an infinite scale
            // and keeps the last one. A 1080x1920 canvas over a 720x1280 preview gives 1.5 on both
            // axes.
            if ((previewWidth != 0) && (previewHeight != 0)) {
                scaleX = (float) canvas.getWidth() / (float) previewWidth;
                scaleY = (float) canvas.getHeight() / (float) previewHeight;
            }

            // Drawing holds the lock, so add and clear wait until the frame is drawn.
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
