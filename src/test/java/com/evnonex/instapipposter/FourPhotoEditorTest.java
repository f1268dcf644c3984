/*
 * Abstract Robolectric suite that each 4-photo editor subclass runs, with the subclass supplying
 * the activity class and its starting background colour. open() launches the editor from an intent
 * carrying generated one-colour photo paths and a template index, then waits on the main looper
 * until the photos and the background have been set. Tests act through drag, twoFingers, click and
 * tapTile, then call snapshot() and sample the rendered bitmap at points given as fractions of the
 * square's side. The fields activity, mainFrame and w are set by open and read by every helper, so
 * each test must call open first.
 */
package com.evnonex.instapipposter;

import static android.os.Looper.getMainLooper;
import static com.evnonex.instapipposter.EditorTestKit.near;
import static com.evnonex.instapipposter.EditorTestKit.pinch;
import static com.evnonex.instapipposter.EditorTestKit.shot;
import static com.evnonex.instapipposter.EditorTestKit.assertOnlyTheMainThreadDrew;
import static com.evnonex.instapipposter.EditorTestKit.threadsDrawing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.evnonex.instapipposter.util.MyImagePickerActivity;
import com.out.multitouch.ClipArt;
import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The jobs both 4-photo editors share, run on each of them by a subclass: four photos of solid
 * colours C1..C4 go into the slots of a template (cells at 10-48% and 52-89% of the square's side:
 * 1 top left, 2 top right, 3 bottom left, 4 bottom right).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FourPhotoEditorTest {

    /**
     * Photo colours by index: photo(i) is filled with C[i]. Indexes 0-3 go to slots 1-4, and index
     * 4 is the replacement background in the background test.
     */
    static final int[] C = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
    /**
     * The sample point of each slot is the middle of its cell: (0.10 + 0.48) / 2 = 0.29 and (0.52
     * + 0.89) / 2 ≈ 0.70.
     */
    static final float[][] SLOT = {{0.29f, 0.29f}, {0.70f, 0.29f}, {0.29f, 0.70f}, {0.70f, 0.70f}};
    /**
     * Used for both x and y, so (GAP, GAP) is where the two gaps cross, outside every cell.
     */
    static final float GAP = 0.50f; // between the cells, where the background shows

    /**
     * Set by open(). drag and twoFingers scale y fractions by the width w too, which treats the
     * frame as square.
     */
    Activity activity;
    ViewGroup mainFrame;
    int w;

    /**
     * The activity class that open() builds; each subclass returns the editor it tests.
     */
    abstract Class<? extends Activity> editor();

    /** The background's colour before the user changes it. */
    abstract int startBackground();

    /**
     * Writes photo<i>.png with all three colour arguments set to C[i], so the whole image is one
     * colour, and returns its path; i = 4 gives the cyan photo.
     */
    static String photo(int i) throws Exception {
        return EditorTestKit.photo("photo" + i + ".png", C[i], C[i], C[i]).getPath();
    }

    /**
     * Builds the editor with the extras it reads: imagePathList holding `photos` paths, and
     * positionOfImageInGrid holding the template. setup() runs the activity through create, start
     * and resume, so with too few paths it can already be finishing when this returns.
     */
    void open(int template, int photos) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            paths.add(photo(i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor())
                .putStringArrayListExtra("imagePathList", paths).putExtra("positionOfImageInGrid", template);
        activity = Robolectric.buildActivity(editor(), intent).setup().get();
        mainFrame = activity.findViewById(R.id.mainframelayout);
        // The width is read from the layout params rather than a measured size, so it is known as
        // soon as setup returns.
        w = mainFrame.getLayoutParams().width;
    }

    /**
     * The photos and background arrive after setup returns, so this polls until slot 4's frame has
     * a child and the background ImageView has a drawable or a background; without the wait, the
     * first snapshot could show empty slots.
     */
    void open(int template) throws Exception {
        open(template, 4);
        final ViewGroup slot4 = activity.findViewById(R.id.four_maskedframelayout4);
        final ImageView background = activity.findViewById(R.id.squareImageview);
        waitFor(() -> slot4.getChildCount() > 0
                && (background.getDrawable() != null || background.getBackground() != null));
        snapshot(); // lays the photos out
    }

    /**
     * Polls at most 300 times, sleeping 10 ms of real time so other threads can run, then running
     * the work queued on the main looper. That is roughly 3 s before the final assertTrue fails
     * with "timed out".
     */
    void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Advances the main looper's clock by 50 ms, which runs any delayed messages due in that
     * window, before rendering the activity.
     */
    Bitmap snapshot() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return shot(activity);
    }

    /**
     * Fractions become pixels by truncation: on a 600-pixel-wide bitmap, 0.29 gives column 174.
     */
    static int pixel(Bitmap b, float fx, float fy) {
        return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
    }

    /**
     * On a mismatch, the message gives both colours in hex, e.g. "slot 2: expected ff00ff00 but
     * was ffff0000".
     */
    static void assertColor(String where, int expected, Bitmap b, float fx, float fy) {
        int p = pixel(b, fx, fy);
        assertTrue(where + ": expected " + Integer.toHexString(expected) + " but was "
                + Integer.toHexString(p), near(expected, p));
    }

    /**
     * colours needs at least four entries; colours[i] is checked at SLOT[i].
     */
    static void assertSlots(Bitmap b, int... colours) {
        for (int i = 0; i < 4; i++) {
            assertColor("slot " + (i + 1), colours[i], b, SLOT[i][0], SLOT[i][1]);
        }
    }

    /** One finger from (x0, y0) to (x1, y1), in fractions of the square's side. */
    void drag(float x0, float y0, float x1, float y1) {
        // The touch goes to the R.id.parent view, with fractions turned into pixels by w.
        EditorTestKit.drag(activity.findViewById(R.id.parent), x0 * w, y0 * w, x1 * w, y1 * w);
    }

    /** Finger 0 rests at (x, y) while finger 1 moves from (x1, y1) to (x2, y2), in fractions. */
    void twoFingers(float x, float y, float x1, float y1, float x2, float y2) {
        pinch(activity.findViewById(R.id.parent), x * w, y * w, x1 * w, y1 * w, x2 * w, y2 * w);
    }

    /**
     * Idling afterwards runs whatever the click posted, before the test looks at the screen.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps tile `index` of a gallery strip (its tiles' ids are their indexes). */
    void tapTile(int gallery, int index) {
        ((ViewGroup) activity.findViewById(gallery)).findViewById(index).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Counts direct children of the main frame that are ClipArt; the sticker and text tests each
     * expect one.
     */
    int clipArts() {
        int n = 0;
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            n += mainFrame.getChildAt(i) instanceof ClipArt ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aDragMovesOnlyThatSlotsPhotoAndASpreadEnlargesIt() throws Exception {
        open(0);
        // slot 2 (under slots 3 and 4) dragged left by a third of the side: its right part empties
        drag(0.87f, 0.28f, 0.54f, 0.28f);
        Bitmap b = snapshot();
        // Slot 2's photo now ends at about 0.67 of the side, so 0.85 shows the starting
        // background, while 0.60 is still inside the photo.
        assertColor("emptied part of slot 2", startBackground(), b, 0.85f, 0.28f);
        assertColor("rest of slot 2", C[1], b, 0.60f, 0.28f);
        // The other three photos must not move. Slot 4 is also checked at x = 0.85, the same x
        // that emptied in slot 2.
        for (int i : new int[] {0, 2, 3}) {
            assertColor("slot " + (i + 1), C[i], b, SLOT[i][0], SLOT[i][1]);
        }
        assertColor("edge of slot 4", C[3], b, 0.85f, 0.70f);

        // two fingers spreading in slot 2 enlarge its photo until it fills the slot again
        twoFingers(0.56f, 0.15f, 0.62f, 0.21f, 0.85f, 0.44f);
        // Finger 0 rests at (0.56, 0.15) while the spread grows from about 0.085 to 0.41 of the
        // side, nearly fivefold; afterwards 0.85 must show green again.
        assertColor("slot 2 after the spread", C[1], snapshot(), 0.85f, 0.28f);
    }

    @Test
    public void turningTwoFingersClockwiseTurnsThePhotoClockwise() throws Exception {
        open(0);
        drag(0.87f, 0.28f, 0.54f, 0.28f); // slot 2's photo now ends at 0.67 of the side
        // finger 1 turns 30 degrees clockwise round finger 0; the photo turns round its middle
        // (0.17, 0.5), which brings its right edge past (0.75, 0.35); turned the other way it won't
        twoFingers(0.56f, 0.15f, 0.80f, 0.15f, 0.768f, 0.27f);
        // Finger 1 starts 0.24 to the right of finger 0 and ends (0.208, 0.12) away from it: still
        // about 0.24 long, now 30 degrees below horizontal. With y growing downward on screen,
        // that is clockwise.
        assertColor("slot 2 after the turn", C[1], snapshot(), 0.75f, 0.35f);
    }

    @Test
    public void aGradientAndAnOwnPhotoBecomeTheBackground() throws Exception {
        open(0);
        click(R.id.ChangeBackground_btn);
        tapTile(R.id.BackgroundGallery, 3);
        // Tile 3 of the background gallery is a gradient; it is sampled where the gaps cross, so
        // no photo covers it.
        assertColor("gradient", Color.rgb(216, 54, 101), snapshot(), GAP, GAP);

        tapTile(R.id.BackgroundGallery, 0);
        // Tile 0 starts the image picker for a result, and the test answers it itself with the
        // cyan photo's path under NewImagePath.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("NewImagePath", photo(4)));
        // The new background shows up later, so this polls until the gap is cyan; the four slots
        // must still hold their photos.
        waitFor(() -> near(C[4], pixel(snapshot(), GAP, GAP)));
        assertSlots(snapshot(), C[0], C[1], C[2], C[3]);
    }

    @Test
    public void aPickedStickerIsLaidOverThePicture() throws Exception {
        open(0);
        click(R.id.Sticker_btn);
        // Commits the transaction the button queued, so that the fragment can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        Fragment stickers = activity.getFragmentManager().findFragmentByTag("stickerFragment");
        GridView grid = stickers.getView().findViewById(com.evnonex.instapicframe.R.id.stickerGridView);
        // Clicks the grid's first item through the adapter with a null view. This must add exactly
        // one ClipArt, and the centre pixel must match the colour the test expects there.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        shadowOf(getMainLooper()).idle();

        assertEquals(1, clipArts());
        assertColor("sticker birthday01", Color.rgb(72, 54, 216), snapshot(), 0.5f, 0.5f);
    }

    @Test
    public void aTextFromTheTextScreenIsLaidOverThePicture() throws Exception {
        open(0);
        click(R.id.Text_btn);
        // The test answers the text screen with the string WWWW in magenta.
        EditorTestKit.answerText(activity, "WWWW", 40, Color.MAGENTA, Typeface.DEFAULT_BOLD);

        assertEquals(1, clipArts());
        Bitmap b = snapshot();
        // Counts pixels that are exactly magenta, so blended edge pixels are not counted; more
        // than 100 shows the text was drawn.
        int magenta = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                magenta += b.getPixel(x, y) == Color.MAGENTA ? 1 : 0;
            }
        }
        assertTrue("text pixels: " + magenta, magenta > 100);
    }

    @Test
    public void saveWritesAPngOfAllFourPhotosAndOpensTheShareScreen() throws Exception {
        open(0);
        click(R.id.ChangeBackground_btn);
        tapTile(R.id.BackgroundGallery, 3);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11)); // a save within 10 s of start-up is held back
        // Records the threads that draw into the main frame, so that assertOnlyTheMainThreadDrew
        // can check them once the save is done.
        List<Thread> drawers = threadsDrawing((ViewGroup) mainFrame);
        click(R.id.save);
        // The save is done when the share screen has been started for a result, so the test polls
        // for that instead of waiting a fixed time.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertOnlyTheMainThreadDrew(drawers);

        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Photoshare.class.getName(), share.intent.getComponent().getClassName());
        // The share intent's data is the saved file. It must be a png in "Collage maker" on
        // external storage, w pixels wide, and show all four photos and the gradient.
        File png = new File(share.intent.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Collage maker"), png.getParentFile());
        assertTrue(png.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertEquals(w, saved.getWidth());
        assertSlots(saved, C[0], C[1], C[2], C[3]);
        assertColor("gradient", Color.rgb(216, 54, 101), saved, GAP, GAP);
    }

    @Test
    public void fewerThanFourPhotosCloseTheEditor() throws Exception {
        // With three paths, the editor is already finishing when setup returns.
        open(0, 3);
        assertTrue(activity.isFinishing());
    }
}
