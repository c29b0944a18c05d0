/*
 * List preference that recolours its summary text with the app's header card colour when its row
 * is bound.
 */
package com.daldalix.cuponescaner.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.daldalix.cuponescaner.R;

public class CustomListPreference extends ListPreference {

    /**
     * Only the (Context, AttributeSet) constructor exists, so this class is meant to be created
     * from XML.
     */
    public CustomListPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The summary colour is set after the base bind, on every bind, so a reused row view gets
        // it again.
        super.onBindViewHolder(holder);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        summary.setTextColor(ContextCompat.getColor(getContext(), R.color.card_text_color_header));
    }

}
