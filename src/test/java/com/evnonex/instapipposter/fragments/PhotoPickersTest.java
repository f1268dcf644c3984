/*
 * Tests the two folder-based pickers: SelectImagesActivity, which picks as many photos as
 * frame_number asks, and MyImagePickerActivity, which picks one. Before each test, 40x30 red
 * photos go into DCIM/Camera (a, b, c) and Pictures/Holiday (d), plus one in a hidden .thumbnails
 * folder and an empty text file in Documents; the folder list must show only the first two
 * folders. Tests drive the screens with real touch events dispatched through the window and with
 * looper idling. They pop the fragment back stack to go back, then check the folder list, the
 * photo grid, the strip of picks, the count text, the marks and the result intents.
 */
package com.evnonex.instapipposter.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnonex.instapicframe.SelectImagesActivity;
import com.evnonex.instapipposter.BitmapLoader;
import com.evnonex.instapipposter.R;
import com.evnonex.instapipposter.util.MyImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Native graphics, so views and decoded files give real pixels for shownPixel and BitmapLoader to
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickersTest {

    /**
     * Absolute paths, the form the pickers tag strip items with and return.
     */
    private String a, b, c, d;

    @Before
    public void putPhotosInTwoFolders() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        a = photo(new File(root, "DCIM/Camera/a.jpg"), Bitmap.CompressFormat.JPEG);
        b = photo(new File(root, "DCIM/Camera/b.png"), Bitmap.CompressFormat.PNG);
        c = photo(new File(root, "DCIM/Camera/c.jpg"), Bitmap.CompressFormat.JPEG);
        d = photo(new File(root, "Pictures/Holiday/d.png"), Bitmap.CompressFormat.PNG);
        // This photo sits in a dot folder and is never kept; the folder test expects it left out.
        photo(new File(root, "Pictures/.thumbnails/e.jpg"), Bitmap.CompressFormat.JPEG);
        new File(root, "Documents").mkdirs();
        new FileOutputStream(new File(root, "Documents/notes.txt")).close();
    }

    /**
     * Quality 90 matters only for JPEG, since PNG is lossless and ignores it.
     */
    private static String photo(File file, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static <T extends Activity> T start(Class<T> type, int frames) {
        // Granted before the build; the denied-permission test builds without this and gets a
        // request instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // With frames 0 the extra is left out, which is how the single picker is started.
        if (frames > 0)
            intent.putExtra("frame_number", frames);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A finger's tap on the middle of the view, sent through the window as the screen would. */
    public static void tap(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Centre of the view in window coordinates, since the root view takes window coordinates
        // and hit-tests down to the view.
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        // The up comes 50 ms after the down, shorter than a long press.
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances 500 ms so that the click a view posts on touch up, and any pressed-state
        // timers, run before the test reads the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** What back does first in Activity.onBackPressed (Robolectric's shadow of it only finishes). */
    private static void back(Activity activity) {
        activity.getFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The middle pixel of what the ImageView shows once Glide has loaded it. */
    private static int shownPixel(View view) throws InterruptedException {
        // Glide loads on its own threads, so this tries up to 50 times with 100 ms real sleeps
        // (about 5 s). It returns the last middle pixel even if red never showed, so the assertion
        // reports what was drawn.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view.draw(new Canvas(shown));
            if (shown.getPixel(view.getWidth() / 2, view.getHeight() / 2) == Color.RED)
                break;
            Thread.sleep(100);
        }
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void openFolder(Activity activity, int row) {
        // getChildAt takes a laid-out row, which matches the folder's position only while the list
        // is not scrolled.
        tap(((ListView) activity.findViewById(R.id.folderList)).getChildAt(row));
    }

    private static ViewGroup grid(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.galleryGrid);
    }

    private static ViewGroup strip(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.selected_photos_container);
    }

    /**
     * Reads as picked/needed, e.g. "1/2", or "DONE" once every slot is filled.
     */
    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvImageCount)).getText().toString();
    }

    private static int mark(Activity activity, int photo) {
        return grid(activity).getChildAt(photo).findViewById(R.id.galleryMark).getVisibility();
    }

    @Test
    public void folderListShowsTheTwoPhotoFolders() {
        Activity activity = start(SelectImagesActivity.class, 2);

        ListView folders = (ListView) activity.findViewById(R.id.folderList);
        // Only Camera and Holiday have photos; .thumbnails and Documents give no row.
        assertEquals(2, folders.getChildCount());
        assertEquals("Camera (3)", ((TextView) folders.getChildAt(0).findViewById(R.id.folderName)).getText().toString());
        assertEquals("Holiday (1)", ((TextView) folders.getChildAt(1).findViewById(R.id.folderName)).getText().toString());
        // The 2 comes from frame_number.
        assertEquals("0/2", count(activity));
    }

    @Test
    public void aFolderShowsItsPhotosAndBackReturnsToTheFolders() throws Exception {
        Activity activity = start(SelectImagesActivity.class, 2);

        openFolder(activity, 0);
        assertEquals(3, grid(activity).getChildCount());
        // Child 2 is c, the third Camera photo.
        assertEquals(Color.RED, shownPixel(grid(activity).getChildAt(2).findViewById(R.id.galleryImage)));

        back(activity);
        // After back, the grid has left the view tree and the folder list is shown again.
        assertNull(activity.findViewById(R.id.galleryGrid));
        assertEquals(2, ((ListView) activity.findViewById(R.id.folderList)).getChildCount());
    }

    @Test
    public void tappingTwoPhotosFillsTheStripAndTheCountReadsDone() throws Exception {
        Activity activity = start(SelectImagesActivity.class, 2);
        openFolder(activity, 0);

        // The count moves to 1/2 after the first pick.
        tap(grid(activity).getChildAt(0));
        assertEquals("1/2", count(activity));
        tap(grid(activity).getChildAt(1));

        assertEquals(View.VISIBLE, strip(activity).getVisibility());
        assertEquals(2, strip(activity).getChildCount());
        // The strip keeps picks in tap order, each tagged with its path.
        assertEquals(a, strip(activity).getChildAt(0).getTag().toString());
        assertEquals(b, strip(activity).getChildAt(1).getTag().toString());
        assertEquals("DONE", count(activity));
        assertEquals(Color.RED, shownPixel(strip(activity).getChildAt(1).findViewById(R.id.selected_photo)));
        assertEquals(View.VISIBLE, mark(activity, 1));
        // Only picked photos show a mark, so c, which was not picked, has none.
        assertEquals(View.GONE, mark(activity, 2));
    }

    @Test
    public void theXOnAPickRemovesItAndItsMark() {
        Activity activity = start(SelectImagesActivity.class, 2);
        openFolder(activity, 0);
        tap(grid(activity).getChildAt(0));
        tap(grid(activity).getChildAt(1));

        // Removes a, the first pick; b moves up to index 0 and the count drops back to 1/2.
        tap(strip(activity).getChildAt(0).findViewById(R.id.iv_close));

        assertEquals(1, strip(activity).getChildCount());
        assertEquals(b, strip(activity).getChildAt(0).getTag().toString());
        assertEquals("1/2", count(activity));
        assertEquals(View.GONE, mark(activity, 0));
    }

    @Test
    public void tappingAPickedPhotoAgainUnpicksIt() {
        Activity activity = start(SelectImagesActivity.class, 2);
        openFolder(activity, 0);
        tap(grid(activity).getChildAt(2));

        // A second tap on the same photo unpicks it, and the strip hides once it is empty.
        tap(grid(activity).getChildAt(2));

        assertEquals(0, strip(activity).getChildCount());
        assertEquals(View.GONE, strip(activity).getVisibility());
        assertEquals(View.GONE, mark(activity, 2));
    }

    @Test
    public void aThirdPickWhenFullReplacesTheLast() {
        Activity activity = start(SelectImagesActivity.class, 2);
        openFolder(activity, 0);
        tap(grid(activity).getChildAt(0));
        tap(grid(activity).getChildAt(1));

        // With both slots full, tapping c replaces the last pick, b: b loses its mark and c gains
        // one.
        tap(grid(activity).getChildAt(2));

        assertEquals(2, strip(activity).getChildCount());
        assertEquals(a, strip(activity).getChildAt(0).getTag().toString());
        assertEquals(c, strip(activity).getChildAt(1).getTag().toString());
        assertEquals(View.GONE, mark(activity, 1));
        assertEquals(View.VISIBLE, mark(activity, 2));
    }

    @Test
    public void theTickReturnsBothPathsFromTwoFolders() {
        Activity activity = start(SelectImagesActivity.class, 2);
        openFolder(activity, 0);
        tap(grid(activity).getChildAt(1));
        // The pick of b survives leaving its folder, and d is then added from Holiday.
        back(activity);
        openFolder(activity, 1);
        tap(grid(activity).getChildAt(0));

        tap(activity.findViewById(R.id.buttonTick));

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result lists the paths in pick order, across both folders.
        assertEquals(Arrays.asList(b, d), shadow.getResultIntent().getStringArrayListExtra("imagePathList"));
    }

    @Test
    public void myImagePickerReturnsTheTappedPhotoAsNewImagePath() {
        Activity activity = start(MyImagePickerActivity.class, 0);
        openFolder(activity, 1);

        // A single tap is enough: the single picker finishes at once with that path.
        tap(grid(activity).getChildAt(0));

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("NewImagePath");
        assertEquals(d, path);
        // Loading the returned path back gives red pixels, so the path points at the readable
        // photo.
        assertEquals(Color.RED, new BitmapLoader(activity).loadBitmap(path, 100).getPixel(0, 0));
    }

    @Test
    public void withTheStoragePermissionDeniedThePickersClose() {
        for (Class<? extends Activity> type : Arrays.asList(SelectImagesActivity.class, MyImagePickerActivity.class)) {
            // Built without the grant, so each picker asks for storage access at start.
            Activity activity = Robolectric.buildActivity(type).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

            // Answering "denied" must finish the picker without showing its folder list.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED});

            assertTrue(type.getSimpleName(), activity.isFinishing());
            assertNull(activity.findViewById(R.id.folderList));
        }
    }
}
