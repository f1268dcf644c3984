/*
 * Robolectric tests that run frame screens from end to end. They launch frames, deliver picked
 * photos either through the real picker or through a built result, and then draw the frame holder
 * into a bitmap to check pixel colours at known points. The first test goes on through the saved
 * file to ShareActivity and Photoshare. The test photos are solid-colour PNGs in external storage,
 * so a pixel's colour shows which photo landed in which cell.
 */
package com.evnonex.instapicframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The NATIVE graphics mode makes Bitmap and Canvas produce real pixels. The DecodingMedia shadow
 * from ShareActivityTest is applied to every test here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareActivityTest.DecodingMedia.class)
public class FramesActivityTest {

    /**
     * Writes a solid 60x60 PNG in the root of external storage and returns its absolute path.
     * Writing the same name twice replaces the file.
     */
    private static String photo(String name, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The real picker, started with FramesActivity's intent. */
    private static SelectImagesActivity picker(Intent pick) {
        // The permission is granted first so the picker shows its folders instead of asking.
        // Idling the main looper runs the work the picker has posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SelectImagesActivity picker = Robolectric.buildActivity(SelectImagesActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static void returnResult(FramesActivity frames, Intent pick, Activity picker) {
        // Delivers the picker's own result code and intent to frames as the answer to pick, then
        // lets frames finish handling it.
        shadowOf(frames).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the result a picker would return: the frame number under "framenumber" and the photo
     * paths under "imagePathList".
     */
    private static Intent picked(int frameNumber, String... uris) {
        return new Intent().putExtra("framenumber", frameNumber)
                .putStringArrayListExtra("imagePathList", new ArrayList<>(Arrays.asList(uris)));
    }

    /**
     * Draws the view at its laid-out size. A view that has not been laid out has width 0, and
     * createBitmap throws on a zero size.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Compares red, green and blue within less than 30 each and ignores alpha. For example, RED
     * and (235, 12, 8) count as near.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 30
                && Math.abs(Color.green(expected) - Color.green(actual)) < 30
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 30;
    }

    /**
     * Starts FramesActivity directly, with the frame number under "frame_number".
     */
    private static FramesActivity frames(int frameNumber) {
        return Robolectric.buildActivity(FramesActivity.class,
                new Intent().putExtra("frame_number", frameNumber)).setup().get();
    }

    @Test
    public void aTwoPhotoFrameShowsBothPickedPhotosAndGoesOnToTheShareScreenAndPhotoshare() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicks the flipper item tagged "3". The asserts below expect it to open a frame that
        // asks the picker for frame_number 2 and pic_frame_count 3.
        main.findViewById(R.id.flipper).findViewWithTag("3").performClick();
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        Intent pick = shadowOf(frames).getNextStartedActivityForResult().intent;
        assertEquals(SelectImagesActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(2, pick.getIntExtra("frame_number", 0));
        assertEquals(3, pick.getIntExtra("pic_frame_count", 0));
        SelectImagesActivity picker = picker(pick);
        // Photos are selected through the host method rather than by tapping the grid; the tick
        // then returns them.
        picker.addSelectedImage(Uri.parse(photo("red.png", Color.RED)));
        picker.addSelectedImage(Uri.parse(photo("blue.png", Color.BLUE)));
        picker.findViewById(R.id.buttonTick).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        returnResult(frames, pick, picker);

        Bitmap frame = drawn(frames.findViewById(R.id.frameHolder));
        int w = frame.getWidth(), h = frame.getHeight();
        // The first photo fills the left cell and the second the right one, so the left quarter
        // must be exactly red and the right quarter exactly blue.
        assertEquals(Color.RED, frame.getPixel(w / 4, h / 2));
        assertEquals(Color.BLUE, frame.getPixel(w * 3 / 4, h / 2));

        frames.findViewById(R.id.btnNext).performClick();
        Intent share = shadowOf(frames).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Next saves the frame to a file that exists and hands that path to the media scanner.
        assertTrue(new File(share.getData().getPath()).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(share.getData().getPath()));

        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        Bitmap shown = drawn(shareActivity.findViewById(R.id.finalImageLayout));
        w = shown.getWidth();
        h = shown.getHeight();
        // The share screen shows the saved and decoded image, so the colours are checked with
        // tolerance instead of for equality.
        assertTrue(near(Color.RED, shown.getPixel(w / 4, h / 2)));
        assertTrue(near(Color.BLUE, shown.getPixel(w * 3 / 4, h / 2)));

        shareActivity.findViewById(R.id.text_sharetxt).performClick();
        Intent photoshare = shadowOf(shareActivity).getNextStartedActivityForResult().intent;
        assertEquals(Photoshare.class.getName(), photoshare.getComponent().getClassName());
        assertTrue(new File(photoshare.getData().getPath()).exists());
    }

    @Test
    public void aCircleShapeShowsThePhotoInsideTheCircleAndTheFrameAroundIt() throws Exception {
        // Frame 101 is a circle shape that asks for one photo (frame_number 1).
        FramesActivity frames = frames(101);
        Intent pick = shadowOf(frames).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("frame_number", 0));
        shadowOf(frames).receiveResult(pick, Activity.RESULT_OK, picked(101, photo("red.png", Color.RED)));
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap frame = drawn(frames.findViewById(R.id.frameHolder));
        int w = frame.getWidth();
        // Both points use the width for x and y. The centre must show the photo, and a point near
        // the top-left corner, outside the circle, must show white.
        assertEquals(Color.RED, frame.getPixel(w / 2, w / 2));
        assertEquals(Color.WHITE, frame.getPixel(w / 10, w / 10));
    }

    @Test
    public void backFromThePickerWithoutPhotosLeavesTheFrameUsable() {
        FramesActivity frames = frames(3);
        Intent pick = shadowOf(frames).getNextStartedActivityForResult().intent;
        SelectImagesActivity picker = picker(pick);
        // Back on the picker gives RESULT_CANCELED. Frames then receives that result, a cancel
        // with no data, and an empty tick result, and after all three it must still be open.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        returnResult(frames, pick, picker);
        shadowOf(frames).receiveResult(pick, Activity.RESULT_CANCELED, null);
        picker = picker(pick);
        picker.findViewById(R.id.buttonTick).performClick();
        returnResult(frames, pick, picker);
        assertFalse(frames.isFinishing());

        frames.findViewById(R.id.btnPhotos).performClick();
        Intent again = shadowOf(frames).getNextStartedActivityForResult().intent;
        // The picker opens again for two photos, and no list is passed because no photo has been
        // placed yet.
        assertEquals(2, again.getIntExtra("frame_number", 0));
        assertNull(again.getStringArrayListExtra("selected_images_list"));
    }

    @Test
    public void photosHandsThePlacedPhotosToThePickerToBeReplaced() throws Exception {
        FramesActivity frames = frames(3);
        Intent pick = shadowOf(frames).getNextStartedActivityForResult().intent;
        String red = photo("red.png", Color.RED), blue = photo("blue.png", Color.BLUE);
        // The result is delivered without idling the looper; the Photos button must then pass the
        // placed paths, in their order, with frame_count 2.
        shadowOf(frames).receiveResult(pick, Activity.RESULT_OK, picked(3, red, blue));

        frames.findViewById(R.id.btnPhotos).performClick();
        Intent again = shadowOf(frames).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(red, blue), again.getStringArrayListExtra("selected_images_list"));
        assertEquals(2, again.getIntExtra("frame_count", 0));
    }
}
