/*
 * Supplies one slide page by inflating the fragment_screen_slide_page4 layout; nothing else is set
 * up.
 */
package com.daldalix.cuponescaner.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.daldalix.cuponescaner.R;

public class ScreenSlidePage4Fragment extends Fragment {

	/**
	 * The container is passed only so the root gets matching layout parameters; attachToRoot false
	 * leaves attaching to the fragment manager.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		return inflater.inflate(R.layout.fragment_screen_slide_page4, container, false);
	}
}
