/*
 * Produces a picture of the launch screen: the activity goes through its whole start, main-thread
 * work runs for two seconds of simulated time, ended animations are cleared, and the decor view is
 * drawn into a bitmap written as a PNG. Native graphics mode makes drawing produce real pixels,
 * and the qualifiers fix a 360 by 640 dp screen, so the image size is the same on every run.
 */
package com.daldalix.cuponescaner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.daldalix.cuponescaner.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import resultsserver.ResultsServer;

/**
 * The start: runs the launcher activity under Robolectric, as the launcher would, with the results
 * server up, and writes a PNG of its screen to target/start.png. It asserts nothing.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ResultsServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Advances the looper clock by two seconds, running delayed posts such as animation steps
        // before the frame is drawn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        clearEndedAnimations(screen);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress fails; the target directory must
        // already exist, as it does in a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Views that share one slide-in animation keep it once it has ended, which hides them in a drawn frame. */
    private static void clearEndedAnimations(View view) {
        // Only ended animations are cleared; one still running is left to play.
        if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
            view.clearAnimation();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearEndedAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
