/*
 * Checkbox preference whose summary text is recoloured with the app's header card colour each time
 * its row is bound.
 */
package com.daldalix.cuponescaner.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.daldalix.cuponescaner.R;

public class CustomCheckboxPreference extends CheckBoxPreference {

    /**
     * The three constructors only forward their arguments to CheckBoxPreference.
     */
    public CustomCheckboxPreference(Context ctxt) {
        super(ctxt);
    }

    public CustomCheckboxPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    public CustomCheckboxPreference(Context ctxt, AttributeSet attrs,
                                    int defStyle) {
        super(ctxt, attrs, defStyle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The base bind runs first so the standard row views exist before the summary is
        // recoloured. The row layout must contain a TextView with id android.R.id.summary for the
        // cast and the call below.
        super.onBindViewHolder(holder);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        summary.setTextColor(ContextCompat.getColor(getContext(), R.color.card_text_color_header));
    }

}
