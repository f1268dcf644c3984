/*
 * Starts the promo server, then the home activity, passing a package and image extra only when the
 * package property is set. It runs the paused main looper forward while giving real background
 * threads wall-clock time. It then draws the showing dialog, or else the activity's window, into a
 * PNG. Last, it walks the activity's view tree to print each visible, non-empty text.
 */
package com.evnonex.instapipposter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnonex.instapipposter.util.ActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import promo.PromoServer;

/**
 * The README's start command: starts the home screen under Robolectric with the stand-ins and the
 * promo server, writes a picture of its screen to target/home-screen.png and prints its texts.
 * -Dpackage=... -Dimage=... pass a promo notification's extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHomeScreen {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, because setup() runs the activity's creation and
        // first resume straight away.
        PromoServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrossPromoMainActivity.class);
        // With -Dpackage but no -Dimage, the image extra is put with a null value.
        if (System.getProperty("package") != null) {
            intent.putExtra(ActivityHelper.EXTRA_PACKAGE_NAME, System.getProperty("package"))
                    .putExtra(ActivityHelper.EXTRA_IMAGE_URL, System.getProperty("image"));
        }
        CrossPromoMainActivity home = Robolectric.buildActivity(CrossPromoMainActivity.class, intent)
                .setup().get();
        // Each of the 30 rounds moves the looper's fake clock 100 ms (3 s in all) and sleeps 50 ms
        // of real time, so work on real threads can post its results between rounds.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // A dialog still showing covers the activity, so its decor view is the one pictured.
        View screen = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
                : home.getWindow().getDecorView();
        // Uses the laid-out size; a view with zero width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/home-screen.png; its texts:");
        // Texts come from the activity's tree even when the picture shows a dialog.
        printTexts(home.getWindow().getDecorView());
    }

    /**
     * Depth-first in child order; an invisible or gone view prunes its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
