/*
 * Parameterised Robolectric tests, run once for the five-photo picture-in-picture editor and once
 * for the poster, named by the first parameter. Each test starts the editor with five one-colour
 * 200 px PNGs and waits for the photos, and for the PIP also its backdrop, to load. It then drives
 * the editor with touches and clicks from EditorTestKit, renders mainframelayout, and samples
 * pixels at the SLOTS points against COLORS. Some results appear only later, so waitFor polls with
 * short sleeps and looper runs instead of one idle.
 */
package com.evnonex.instapipposter;

import static com.evnonex.instapipposter.EditorTestKit.drag;
import static com.evnonex.instapipposter.EditorTestKit.near;
import static com.evnonex.instapipposter.EditorTestKit.pinch;
import static com.evnonex.instapipposter.EditorTestKit.shot;
import static com.evnonex.instapipposter.EditorTestKit.assertOnlyTheMainThreadDrew;
import static com.evnonex.instapipposter.EditorTestKit.threadsDrawing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.evnonex.instapipposter.util.MyImagePickerActivity;
import com.out.multitouch.ClipArt;
import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.grantland.widget.AutofitTextView;

/**
 * Both 5-photo editors on a 320 px square: photos of 200x200 px start centred (60..260), and the
 * template's five cells are at x 19-102, 118-198, 214-298 (top row, y 32-150) and 32-150, 166-285
 * (bottom row, y 166-285).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivity_5GridTest {

    /**
     * Photo i is filled with COLORS[i], so each slot shows a distinct colour.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    /**
     * One point inside each cell of the class comment, in photo order. Three lie in the top row at
     * y 100 (85 in 19-102, 160 in 118-198, 235 in 214-298) and two in the bottom row at y 220.
     */
    static final int[][] SLOTS = {{85, 100}, {160, 100}, {235, 100}, {100, 220}, {220, 220}};

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> editors() {
        return Arrays.asList(new Object[][]{
                {"Pip", EditorActivity_5GridPip.class}, {"Poster", EditorActivity_5GridPoster.class}});
    }

    private final boolean pip;
    private final Class<? extends Activity> editor;
    private Activity activity;
    private FrameLayout mainFrame;

    public EditorActivity_5GridTest(String name, Class<? extends Activity> editor) {
        // Any name other than "Pip" takes the poster branches.
        this.pip = name.equals("Pip");
        this.editor = editor;
    }

    @Test
    public void everyPhotoShowsInItsOwnSlot() throws Exception {
        start(1);
        assertSlots(render());
    }

    @Test
    public void dragMovesOnlyItsSlotsPhotoAndSpreadEnlargesIt() throws Exception {
        start(1);
        // Before the drag, row 36 lies above slot 2's photo, which spans rows 60-260.
        assertNotEquals(COLORS[1], render().getPixel(160, 36));
        // The finger goes 60 px up. A photo that follows the travel then spans rows 0-200, and one
        // centred under the finger at y 40 spans -60 to 140; both cover row 36.
        drag(mainFrame, 160, 100, 160, 40);
        Bitmap shot = render();
        assertColor(COLORS[1], shot.getPixel(160, 36));
        // Slot 3 at the same row must not have moved with it.
        assertNotEquals(COLORS[2], shot.getPixel(235, 36));
        assertSlots(shot);

        // a poster centres the photo under the first finger (its top edge then at y 45)
        start(1);
        // Finger 1 goes from 40 px to 70 px away from finger 0, a 1.75 times spread, enough for
        // slot 2's photo to reach row 36.
        pinch(mainFrame, 140, 145, 180, 145, 210, 145);
        Bitmap spread = render();
        assertColor(COLORS[1], spread.getPixel(160, 36));
        // Slot 1 stays red, so only slot 2's photo grew.
        assertColor(COLORS[0], spread.getPixel(85, 100));
    }

    @Test
    public void turningTwoFingersClockwiseTurnsThePhotoClockwise() throws Exception {
        start(1);
        // finger 1 turns 30 degrees clockwise round finger 0: the corner of slot 2's photo then
        // reaches (125, 35); turned the other way, or not at all, it won't
        pinch(mainFrame, 150, 145, 190, 145, 184.64f, 165);
        assertColor(COLORS[1], render().getPixel(125, 35));
    }

    @Test
    public void anotherTemplateFromTheGallerySwapsTheFrameAndKeepsThePhotos() throws Exception {
        start(1);
        ViewGroup gallery = activity.findViewById(R.id.Pipframe_gallery);
        // Child 3 of the gallery holds the view with id 3, the tile for template position 3, whose
        // art is the _4_1 drawable.
        gallery.getChildAt(3).findViewById(3).performClick();
        // Pixel (1, 1) of the editor's own frame art must appear at (3, 3) of the square.
        int frame = BitmapFactory.decodeResource(activity.getResources(),
                pip ? R.drawable.pip5grid_4_1 : R.drawable.poster5grid_4_1).getPixel(1, 1);
        Bitmap shot = render();
        assertColor(frame, shot.getPixel(3, 3));
        assertSlots(shot);
    }

    @Test
    public void gradientAndOwnPhotoBackgrounds() throws Exception {
        start(1);
        activity.findViewById(R.id.ChangeBackground_btn).performClick();
        ViewGroup gallery = activity.findViewById(R.id.BackgroundGallery);
        // Tile 1 applies gradiantbig1.
        gallery.getChildAt(1).findViewById(1).performClick();
        int gradient = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gradiantbig1)
                .getPixel(50, 50);
        // Point (160, 160) falls between the rows of cells (top ends at y 150, bottom starts at
        // 166), so the background shows there.
        assertColor(gradient, render().getPixel(160, 160));

        // Tile 0 must start MyImagePickerActivity. The test answers with a 300 px cyan photo's
        // path in the "NewImagePath" extra.
        gallery.getChildAt(0).findViewById(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        String own = photo("own", Color.CYAN, 300);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("NewImagePath", own));
        // The new background appears only later, so its pixel is polled.
        waitFor(() -> render().getPixel(160, 160) == Color.CYAN);
    }

    @Test
    public void stickerAndTextBecomeClipArts() throws Exception {
        start(1);
        // The centre pixel before anything is added, to prove the sticker changes it.
        int backdrop = render().getPixel(160, 160);
        activity.findViewById(R.id.Sticker_btn).performClick();
        idle();
        GridView grid = activity.findViewById(R.id.stickerGridView);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        idle();
        // clipArts counts ClipArt children of mainFrame, so the sticker makes one and the text a
        // second.
        assertEquals(1, clipArts());
        assertNotEquals(backdrop, render().getPixel(160, 160));

        // White pixels are counted first, so a white "Hello" must raise the count.
        int whiteBefore = whitePixels(render());
        activity.findViewById(R.id.Text_btn).performClick();
        EditorTestKit.answerText(activity, "Hello", 30f, Color.WHITE, Typeface.DEFAULT);
        assertEquals(2, clipArts());
        assertTrue(whitePixels(render()) > whiteBefore);
    }

    /** The PIP's own job; the poster's is its caption. */
    @Test
    public void mirrorFlipsThePhotosOrTheCaptionIsEditedThroughItsDialog() throws Exception {
        if (!pip) {
            captionIsEditedThroughItsDialog();
            return;
        }
        start(1);
        activity.findViewById(R.id.Mirror_btn).performClick();
        Bitmap shot = render();
        // Mirroring swaps the top row's outer photos: blue now at x 85, red at x 235.
        assertColor(COLORS[2], shot.getPixel(85, 100));
        assertColor(COLORS[0], shot.getPixel(235, 100));
    }

    private void captionIsEditedThroughItsDialog() throws Exception {
        // The poster's template 0 carries a caption. The loop keeps the last AutofitTextView
        // child, visible or not, whose text must follow what is typed into editText1 once button1
        // is pressed.
        start(0);
        AutofitTextView caption = null;
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            if (mainFrame.getChildAt(i) instanceof AutofitTextView) {
                caption = (AutofitTextView) mainFrame.getChildAt(i);
            }
        }
        assertEquals("Friends make you smile", caption.getText().toString());
        caption.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Best friends");
        dialog.findViewById(R.id.button1).performClick();
        assertEquals("Best friends", caption.getText().toString());
    }

    @Test
    public void saveWritesAPngWithAllFivePhotosAndOpensPhotoshare() throws Exception {
        start(1);
        // Write permission is granted first, so the save may write to external storage.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A small view added to mainframelayout records every thread that draws it, so drawing the
        // collage for the save can be checked to happen on the main thread only.
        List<Thread> drawers = threadsDrawing((ViewGroup) activity.findViewById(R.id.mainframelayout));
        activity.findViewById(R.id.save).performClick();
        // The share screen starts only after the save finishes, so its start is polled.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertOnlyTheMainThreadDrew(drawers);
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        File png = new File(share.getData().getPath());
        // The PNG must sit in "Collage maker" under external storage and hold every photo at its
        // slot.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Collage maker"), png.getParentFile());
        assertSlots(BitmapFactory.decodeFile(png.getPath()));
    }

    @Test
    public void fourPhotosOrAnUndecodableOneCloseTheEditor() throws Exception {
        ArrayList<String> paths = photos();
        // Dropping the fifth path leaves four photos, and the editor must finish straight away.
        paths.remove(4);
        open(0, paths);
        assertTrue(activity.isFinishing());

        // A .png file holding plain text becomes the fifth photo. It fails only when decoded
        // later, hence waitFor. The toast is a string resource for the PIP and a literal for the
        // poster.
        File text = File.createTempFile("notaphoto", ".png");
        Files.write(text.toPath(), "not a photo".getBytes());
        paths.add(Uri.fromFile(text).toString());
        open(0, paths);
        waitFor(() -> activity.isFinishing());
        assertEquals(pip ? activity.getString(R.string.image_not_supported) : "Image format not supported",
                ShadowToast.getTextOfLatestToast());
    }

    private void start(int template) throws Exception {
        // After opening, it waits until the fifth masked frame has a child and, for the PIP only,
        // until the backdrop has a drawable, so every test sees a loaded editor.
        open(template, photos());
        ImageView backdrop = activity.findViewById(R.id.squareImageview);
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.five_maskedframelayout5)).getChildCount() > 0
                && (!pip || backdrop.getDrawable() != null));
    }

    private void open(int template, ArrayList<String> paths) {
        // The same extras a picker would send: the photo paths and the template position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
                .putStringArrayListExtra("imagePathList", paths)
                .putExtra("positionOfImageInGrid", template);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the tests touch them.
        activity = Robolectric.buildActivity(editor, intent).setup().get();
        mainFrame = activity.findViewById(R.id.mainframelayout);
    }

    static ArrayList<String> photos() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Five 200 px photos, photo i filled with COLORS[i], each returned as a file URI
            // string.
            paths.add(photo("p" + i, COLORS[i], 200));
        }
        return paths;
    }

    static String photo(String name, int color, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo" + name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the colour exact; the quality value does not change a PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private Bitmap render() {
        // Pending main-looper work runs first, so the drawing reflects the latest events.
        idle();
        return shot(activity);
    }

    private int clipArts() {
        int n = 0;
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            n += mainFrame.getChildAt(i) instanceof ClipArt ? 1 : 0;
        }
        return n;
    }

    static int whitePixels(Bitmap shot) {
        int white = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // Only exact Color.WHITE counts, so anti-aliased edges of the text are not
                // included.
                white += shot.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return white;
    }

    static void assertSlots(Bitmap shot) {
        for (int i = 0; i < 5; i++) {
            assertColor(COLORS[i], shot.getPixel(SLOTS[i][0], SLOTS[i][1]));
        }
    }

    static void assertColor(int expected, int actual) {
        // near accepts each channel differing by under 30, so scaling or blending does not fail
        // the match. The message prints both colours as eight hex digits.
        assertTrue(String.format("expected %08x, got %08x", expected, actual), near(expected, actual));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart (about 5 s), running the main looper after each
        // sleep. The final assertTrue fails if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
