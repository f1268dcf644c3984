/*
 * Robolectric tests of CrossPromoMainActivity, with PromoServer started before each test. The
 * tests check the grid of promoted apps and its store links, the start button's storage permission
 * request, and hiding the grid when offline. They also cover the exit dialog on back, an instance
 * that is not its task root, and the promo dialog shown when the intent carries a package name and
 * image URL. The grid and images arrive asynchronously, so waitFor advances the main looper and
 * sleeps in real time until a condition holds.
 */
package com.evnonex.instapipposter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.instapipposter.util.ActivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrossPromoMainActivityTest {

    @Before
    public void startPromoServer() throws Exception {
        // Started before each activity is built, so the server is running when the activity begins
        // loading.
        PromoServer.start();
    }

    /** Runs the main looper, with its delayed tasks, until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        // The ten-second deadline is wall-clock time. Each round advances the looper 100 ms of
        // virtual time, running delayed tasks, then sleeps 20 ms so background work can post
        // results. A condition that never holds fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(20);
        }
    }

    private static CrossPromoMainActivity start(Intent intent) {
        return Robolectric.buildActivity(CrossPromoMainActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(CrossPromoMainActivity home) {
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view_crosspromtion);
        // Waits until the adapter exists and every item has a child view, which assumes all items
        // fit on screen; otherwise the counts never match and waitFor times out.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getItemCount());
        return grid;
    }

    @Test
    public void showsThePromotedAppsButItselfAndATapOpensTheStorePage() {
        CrossPromoMainActivity home = start(null);
        RecyclerView grid = grid(home);
        // The grid holds three entries, and the first is labelled Sample Photo Blender.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Sample Photo Blender",
                ((TextView) grid.getChildAt(0).findViewById(R.id.appLabel)).getText().toString());

        View second = grid.getChildAt(1);
        // The centre of the second item, in the grid's own coordinates, because the events go to
        // the grid itself.
        float x = second.getLeft() + second.getWidth() / 2f, y = second.getTop() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same spot 50 ms apart count as a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sketchmaker",
                store.getDataString());
    }

    @Test
    public void startOpensTheMenuWithStoragePermissionAndExplainsWhenDenied() {
        CrossPromoMainActivity home = start(null);
        home.findViewById(R.id.start).performClick();
        // Without the permission, the click requests it instead of moving on.
        assertNotNull(shadowOf(home).getLastRequestedPermission());
        // Simulates the system's answer to request code 100 as a denial, which must raise the
        // toast.
        home.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("To move forward please grant permissions.", ShadowToast.getTextOfLatestToast());

        // Once both storage permissions are granted, the same click goes straight to
        // SecondActivity.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.start).performClick();
        assertEquals(SecondActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineHidesTheGridAndShowsTheOtherStartButton() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected before the activity is created, so the check made
        // during setup sees no connection.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        CrossPromoMainActivity home = start(null);
        assertEquals(View.GONE, home.findViewById(R.id.recycler_view_crosspromtion).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.start_new).getVisibility());
    }

    @Test
    public void backAsksBeforeLeavingAndNoCloses() {
        CrossPromoMainActivity home = start(null);
        // Back is sent only after the ad loading layout is gone.
        waitFor(() -> home.findViewById(R.id.ad_loading_layout).getVisibility() == View.GONE);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The dialog's btnNo button must finish the activity.
        exit.findViewById(R.id.btnNo).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aCopyThatIsNotItsTaskRootClosesAtOnceAndIsDestroyedCleanly() {
        org.robolectric.android.controller.ActivityController<CrossPromoMainActivity> controller =
                Robolectric.buildActivity(CrossPromoMainActivity.class);
        // Set on the not-yet-created activity, so creating it finishes at once; destroy() then
        // checks that tearing down this partly started activity does not throw.
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.create().get().isFinishing());
        controller.destroy();
    }

    @Test
    public void aPromoNotificationShowsItsImageAndATapOpensItsStorePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrossPromoMainActivity.class)
                .putExtra(ActivityHelper.EXTRA_PACKAGE_NAME, "com.example.beautycam")
                .putExtra(ActivityHelper.EXTRA_IMAGE_URL, "https://promo-apps.example/icons/beauty_cam.png");
        CrossPromoMainActivity home = start(intent);
        // The dialog is ready once its close button is visible.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ad_close).getVisibility() == View.VISIBLE);
        ImageView image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel must exactly match the colour of the served icon.
        assertEquals(Color.rgb(251, 140, 0), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        image.performClick();
        assertEquals("market://details?id=com.example.beautycam",
                shadowOf(home).getNextStartedActivity().getDataString());
    }
}
