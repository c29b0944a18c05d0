/*
 * Supplies one page of a swipeable slide sequence by inflating the fragment_screen_slide_page2
 * layout; it reads no arguments or saved state.
 */
package com.daldalix.cuponescaner.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.daldalix.cuponescaner.R;

public class ScreenSlidePage2Fragment extends Fragment {

	/**
	 * The inflated root is cast to ViewGroup, so the layout's top element must be a ViewGroup or a
	 * ClassCastException is thrown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_screen_slide_page2, container, false);

		return rootView;
	}
}
