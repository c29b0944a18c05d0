/*
 * Stand-in for the material-design library's ButtonRectangle (com.gc.materialdesign.views.ButtonRectangle):
 * a filled rectangular text button; without an android:background it takes the theme's accent colour.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            TypedArray accent = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            setBackgroundColor(accent.getColor(0, Color.DKGRAY));
            accent.recycle();
        }
    }
}
