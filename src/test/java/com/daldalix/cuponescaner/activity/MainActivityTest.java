package com.daldalix.cuponescaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.daldalix.cuponescaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithSevenTabsOnTheScannerPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = activity.getResources().getStringArray(R.array.tabs);
        assertEquals(7, strip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.buttonView1).isShown());
    }

    @Test
    public void firstLaunchOnlyOpensTheIntroWhoseButtonWalksItsFivePages() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(ScreenSlideActivity.class.getName(), intro.getComponent().getClassName());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, shadowOf(second).getNextStartedActivity());

        ScreenSlideActivity slides = Robolectric.buildActivity(ScreenSlideActivity.class, intro).setup().get();
        ViewPager pager = slides.findViewById(R.id.pager);
        Button next = slides.findViewById(R.id.button_slide_next);
        String[] labels = {"fragment_first_boton2", "fragment_first_boton2", "fragment_first_boton2", "fragment_first_boton3"};
        for (int page = 1; page <= 4; page++) {
            next.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
            int label = slides.getResources().getIdentifier(labels[page - 1], "string", slides.getPackageName());
            assertEquals(slides.getString(label), next.getText().toString());
        }
        next.performClick();
        assertTrue(slides.isFinishing());
    }
}
