/*
 * Plain preference whose summary TextView is painted with the header card colour after the default
 * binding.
 */
package com.daldalix.cuponescaner.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.daldalix.cuponescaner.R;

public class CustomPreference extends Preference {

    /**
     * The three constructors forward unchanged to Preference and add no state.
     */
    public CustomPreference(Context ctxt) {
        super(ctxt);
    }

    public CustomPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    public CustomPreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Calling super first lets the base class fill the row before its summary colour is
        // replaced. The lookup expects the row to hold a TextView with android.R.id.summary.
        super.onBindViewHolder(holder);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        summary.setTextColor(ContextCompat.getColor(getContext(), R.color.card_text_color_header));
    }

}
