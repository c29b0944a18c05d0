/*
 * Stand-in for the material-design library's Button (com.gc.materialdesign.views.Button): the base of
 * its clickable text buttons, showing the android:text of its layout.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public abstract class Button extends TextView {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
    }
}
