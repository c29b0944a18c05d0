/*
 * Supplies a slide page by inflating the fragment_screen_slide_page layout and returning it
 * unchanged.
 */
package com.daldalix.cuponescaner.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.daldalix.cuponescaner.R;

public class ScreenSlidePageFragment extends Fragment {


    /**
     * The public no-argument constructor is what the fragment framework calls when it recreates
     * this fragment, so it must stay.
     */
    public ScreenSlidePageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        return rootView;
    }
}
