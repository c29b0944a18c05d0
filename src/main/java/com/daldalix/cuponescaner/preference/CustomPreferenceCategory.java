/*
 * Preference category subclass that adds nothing beyond forwarding its three constructors to
 * PreferenceCategory.
 */
package com.daldalix.cuponescaner.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

/**
 * It has no fields or overrides, so it displays and behaves exactly like PreferenceCategory.
 */
public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context ctxt) {
        super(ctxt);
    }

    public CustomPreferenceCategory(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    public CustomPreferenceCategory(Context ctxt, AttributeSet attrs,
                                    int defStyle) {
        super(ctxt, attrs, defStyle);
    }

}
