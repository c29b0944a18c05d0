/*
 * Stand-in for the material-design library's ButtonFlat (com.gc.materialdesign.views.ButtonFlat):
 * a text button with no fill of its own.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
