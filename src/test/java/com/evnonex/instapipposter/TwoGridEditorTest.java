/*
 * Base for tests of the two 2-photo editors: a subclass names the editor activity and its fifth
 * template's overlay drawable. Each test calls start() first, which fills activity and draws a
 * first frame. It then drives the square with touches and clicks and reads pixels from shot() or
 * the saved file. @Before makes AsyncTask work run inline, and idle() delivers what that work
 * posts to the main looper. Colour checks go through near(), so they allow the small drift that
 * scaling and compression bring.
 */
package com.evnonex.instapipposter;

import static com.evnonex.instapipposter.EditorTestKit.near;
import static com.evnonex.instapipposter.EditorTestKit.pinch;
import static com.evnonex.instapipposter.EditorTestKit.tasksOnAWorkerThread;
import static com.evnonex.instapipposter.EditorTestKit.assertOnlyTheMainThreadDrew;
import static com.evnonex.instapipposter.EditorTestKit.threadsDrawing;
import static com.evnonex.instapipposter.EditorTestKit.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evnonex.instapipposter.util.MyImagePickerActivity;
import com.out.multitouch.ClipArt;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs both 2-photo editors share, on a 320 px square: slot 1 spans x 26..153, slot 2 x
 * 166..294, both y 64..256; the overlay is a 19 px border. Photo 1 (300x100: red left third,
 * yellow rest) and photo 2 (100x100 blue) start centred at (160, 160).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TwoGridEditorTest {
    /**
     * Android's opaque constants, e.g. RED is 0xFFFF0000 and YELLOW 0xFFFFFF00.
     */
    static final int RED = Color.RED, YELLOW = Color.YELLOW, BLUE = Color.BLUE, GREEN = Color.GREEN;

    /**
     * Null until start() runs; every helper but photo() and the colour asserts reads it.
     */
    Activity activity;

    abstract Class<? extends Activity> editor();

    /** The overlay drawable of the fifth template (gallery tile 4). */
    abstract int fifthOverlay();

    @Before
    public void runTasksInPlace() {
        // Background work runs on the calling thread, but results still arrive through the main
        // looper, which is why each step below ends with idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A PNG of one colour, or with its left third in a first colour; returns its file Uri. */
    static String photo(String name, int width, int height, int... thirds) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The last colour fills everything first; with one colour given, the clipped fill below
        // repaints the left third in that same colour. An empty colour list throws here.
        canvas.drawColor(thirds[thirds.length - 1]);
        // Integer division: for photo "one", 300 / 3 = 100, so x 0..99 is red and 100..299 yellow.
        canvas.clipRect(0, 0, width / 3, height);
        canvas.drawColor(thirds[0]);
        // A fixed name per photo, so a second call with the same name overwrites the file.
        File file = new File(Environment.getExternalStorageDirectory(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * position is the template index the editor opens with; with no paths the two default photos
     * are written.
     */
    Activity start(int position, String... paths) throws Exception {
        if (paths.length == 0) {
            paths = new String[]{photo("one", 300, 100, RED, YELLOW), photo("two", 100, 100, BLUE)};
        }
        Intent intent = new Intent().putExtra("positionOfImageInGrid", position)
                .putStringArrayListExtra("imagePathList", new ArrayList<>(Arrays.asList(paths)));
        activity = Robolectric.buildActivity(editor(), intent).setup().get();
        idle();
        shot(); // the first frame, which centres the photos
        return activity;
    }

    /**
     * Runs everything already due on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Bitmap shot() {
        return EditorTestKit.shot(activity);
    }

    /**
     * Messages show both colours as 8-digit ARGB hex.
     */
    static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08x, was %08x", expected, actual), near(expected, actual));
    }

    static void assertNotColor(int unexpected, int actual) {
        assertTrue(String.format("%08x was not expected", actual), !near(unexpected, actual));
    }

    /** One finger from (x0, y) to (x1, y), resting there for one more move before lifting. */
    void drag(float x0, float x1, float y) {
        // Events go straight to the square, so x and y are in the square's own coordinates.
        View square = activity.findViewById(R.id.mainframelayout);
        touch(square, MotionEvent.ACTION_DOWN, x0, y);
        touch(square, MotionEvent.ACTION_MOVE, x1, y);
        // A second move to the same point, with no change in position, comes before the finger
        // lifts.
        touch(square, MotionEvent.ACTION_MOVE, x1, y);
        touch(square, MotionEvent.ACTION_UP, x1, y);
    }

    /**
     * Counts only direct children of the square; a ClipArt nested deeper is not counted.
     */
    int clipArts() {
        ViewGroup frame = activity.findViewById(R.id.mainframelayout);
        int count = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            count += frame.getChildAt(i) instanceof ClipArt ? 1 : 0;
        }
        return count;
    }

    @Test
    public void bothPhotosShowEachInItsOwnSlot() throws Exception {
        start(0);
        Bitmap shot = shot();
        // x 60 and 140 fall in slot 1 (26..153) on the red third and the yellow rest, and x 200 in
        // slot 2.
        assertColor(RED, shot.getPixel(60, 160));
        assertColor(YELLOW, shot.getPixel(140, 160));
        assertColor(BLUE, shot.getPixel(200, 160));
        // x 163 lies in the gap between the slots (153..166), and x 250 in slot 2 lies beyond
        // where photo 2 first reaches.
        assertNotColor(BLUE, shot.getPixel(250, 160));
        assertNotColor(BLUE, shot.getPixel(163, 160));
    }

    @Test
    public void twoFingersSpreadingInSlotTwoEnlargeOnlyPhotoTwo() throws Exception {
        start(0);
        // The first finger rests at (200, 160) while the second moves from 230 to 290, so the gap
        // grows from 30 to 90 px, three times as wide.
        pinch(activity.findViewById(R.id.mainframelayout), 200, 160, 230, 160, 290, 160);
        Bitmap shot = shot();
        // After the spread, blue reaches x 280 and y 80, past the edges it started at, while slot
        // 1's colours stay as they were.
        assertColor(BLUE, shot.getPixel(280, 160));
        assertColor(BLUE, shot.getPixel(200, 80));
        assertColor(RED, shot.getPixel(60, 160));
        assertColor(YELLOW, shot.getPixel(140, 160));
    }

    @Test
    public void turningTwoFingersClockwiseTurnsThePhotoClockwise() throws Exception {
        start(0);
        // Seen from the resting finger at (100, 160), the second finger goes from (+40, 0) to (0,
        // +40), a quarter turn clockwise, since screen y grows downward.
        pinch(activity.findViewById(R.id.mainframelayout), 100, 160, 140, 160, 100, 200);
        Bitmap shot = shot();
        // the red left third now lies on top
        assertColor(RED, shot.getPixel(130, 80));
        assertColor(YELLOW, shot.getPixel(130, 240));
    }

    @Test
    public void aTemplateFromTheGalleryReplacesTheFrameAndKeepsThePhotos() throws Exception {
        start(0);
        // The expected colour is read from the overlay drawable itself and compared with (10, 10)
        // on the square, which lies inside the 19 px border.
        int border = BitmapFactory.decodeResource(activity.getResources(), fifthOverlay()).getPixel(2, 2);
        // Gallery thumbnails carry their index as id, so id 4 is the fifth template.
        activity.findViewById(R.id.Pipframe_gallery).findViewById(4).performClick();
        Bitmap shot = shot();
        assertColor(border, shot.getPixel(10, 10));
        assertColor(RED, shot.getPixel(60, 160));
        assertColor(BLUE, shot.getPixel(200, 160));
    }

    @Test
    public void aGradientAndThenAnOwnPhotoBecomeTheBackground() throws Exception {
        start(0);
        activity.findViewById(R.id.ChangeBackground_btn).performClick();
        View gallery = activity.findViewById(R.id.BackgroundGallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // Thumbnail 3 picks the gradiantbig3 gradient; thumbnail 0 below opens the photo picker
        // instead.
        gallery.findViewById(3).performClick();
        int gradient = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gradiantbig3)
                .getPixel(5, 5);
        // y 30 lies below the 19 px border and above the slots (which start at y 64), so the
        // background shows there.
        assertColor(gradient, shot().getPixel(160, 30));

        gallery.findViewById(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's result carries a plain file path, not a Uri, so the test hands the path on.
        String green = Uri.parse(photo("green", 120, 80, GREEN)).getPath();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("NewImagePath", green));
        idle();
        assertColor(GREEN, shot().getPixel(160, 30));
        assertColor(RED, shot().getPixel(60, 160));
    }

    @Test
    public void aStickerFromThePickerIsAddedAsAClipArt() throws Exception {
        start(0);
        activity.findViewById(R.id.Sticker_btn).performClick();
        // Runs the sticker fragment's pending transaction, so its grid is in the view tree before
        // the lookup.
        activity.getFragmentManager().executePendingTransactions();
        GridView grid = activity.findViewById(R.id.stickerFragmentHolder)
                .findViewById(R.id.stickerGridView);
        // A null item view with position 1 picks the second sticker.
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        idle();
        assertEquals(1, clipArts());
    }

    @Test
    public void textFromTheTextScreenIsAddedAsAClipArt() throws Exception {
        start(0);
        activity.findViewById(R.id.Text_btn).performClick();
        EditorTestKit.answerText(activity, "Hello", 30, Color.MAGENTA, Typeface.DEFAULT);
        idle();
        assertEquals(1, clipArts());
    }

    @Test
    public void saveWritesAPngOfBothPhotosAndOpensTheShareScreen() throws Exception {
        start(0);
        // one save per 10 s since boot, so the device has been up a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The drawing threads are recorded while the save click runs and are checked once it has
        // finished, so the check covers exactly the work the save starts.
        List<Thread> drawers = threadsDrawing((ViewGroup) activity.findViewById(R.id.mainframelayout));
        tasksOnAWorkerThread();
        activity.findViewById(R.id.save).performClick();
        idle();
        assertOnlyTheMainThreadDrew(drawers);
        // The share screen is started with a plain startActivity; its data Uri points at the
        // written PNG.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        File png = new File(share.getData().getPath());
        // The PNG is written to a "Collage maker" folder in external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Collage maker"),
                png.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // The saved image is checked at the same points as the screen, so it keeps the square's
        // 320 px coordinates.
        assertColor(RED, saved.getPixel(60, 160));
        assertColor(BLUE, saved.getPixel(200, 160));
    }

    @Test
    public void aPhotoThatCannotBeDecodedClosesTheEditor() throws Exception {
        // A zero-byte file, which cannot be decoded as an image.
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.png");
        new FileOutputStream(broken).close();
        // The first photo is a solid red one; only the second path is the broken file.
        start(0, photo("one", 300, 100, RED), Uri.fromFile(broken).toString());
        assertTrue(activity.isFinishing());
    }
}
