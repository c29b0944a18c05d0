/*
 * Supplies one slide page by inflating the fragment_screen_slide_page3 layout, with no arguments
 * or saved state read.
 */
package com.daldalix.cuponescaner.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.daldalix.cuponescaner.R;

public class ScreenSlidePage3Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attachToRoot uses the container only for layout parameters; the
		// fragment manager adds the view itself.
		return inflater.inflate(R.layout.fragment_screen_slide_page3, container, false);
	}
}
