/*
 * Abstract Robolectric suite run by each 1-photo editor subclass, which supplies the activity
 * class, a starting template and another template with their frame colours, and a check of the
 * default background. The @Before method writes a photo that is red on the left and blue on the
 * right with a green band, starts the editor on it, and keeps the activity and its square view.
 * Tests act through gestures on the square, taps on gallery tiles, or activities started for a
 * result, which the test builds and answers itself. Each test then checks exact pixel coordinates
 * of a shot.
 */
package com.evnonex.instapipposter;

import static com.evnonex.instapipposter.EditorTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.evnonex.instapicframe.StickerFragment;
import com.evnonex.instapicframe.TextActivity;
import com.evnonex.instapipposter.util.MyImagePickerActivity;
import com.photo.sharekit.Photoshare;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The jobs both 1-photo editors share. The photo is red on the left, blue on the right, with a
 * green band at rows 190-209. The templates' windows lie within 64-255 each way (template 10's is a
 * circle of radius 96 about the middle), their art is the outer 19 px.
 */
public abstract class OnePhotoEditorTest {

    /**
     * Set before each test. Gestures are sent to square in its own pixel coordinates.
     */
    Activity editor;
    View square;

    abstract Class<? extends Activity> editorClass();

    /**
     * The template the editor opens with, and the colour its art shows at (5, 160), inside the
     * outer 19 px.
     */
    abstract int startTemplate();

    abstract int startFrameColor();

    /**
     * A gallery tile index for a different template, and the colour its art shows at the same
     * point.
     */
    abstract int otherTemplate();

    abstract int otherFrameColor();

    /** Checks the background shown around the window before the user changes it. */
    abstract void assertDefaultBackground(int pixel);

    @Before
    public void open() throws Exception {
        editor = start(editorClass(), photo("photo.png", Color.RED, Color.BLUE, Color.GREEN).getPath(),
                startTemplate());
        square = editor.findViewById(R.id.mainframelayout);
    }

    /**
     * On a mismatch, the message gives the point and both colours as 8-digit hex, e.g. "(150,160)
     * shows ffff0000, not ff0000ff".
     */
    void assertShows(int color, Bitmap shot, int x, int y) {
        int actual = shot.getPixel(x, y);
        assertTrue(String.format("(%d,%d) shows %08x, not %08x", x, y, actual, color), near(color, actual));
    }

    /**
     * Each gallery tile is a wrapper, so the click goes to the first child of the index-th child;
     * settle() then lets it take effect.
     */
    void clickTile(int galleryId, int index) {
        ((ViewGroup) ((ViewGroup) editor.findViewById(galleryId)).getChildAt(index)).getChildAt(0).performClick();
        settle();
    }

    @Test
    public void showsThePhotoSharpInsideTheTemplatesWindowOverItsBackground() {
        Bitmap shot = shot(editor);
        // (150, 160) and (165, 160) lie on either side of the photo's red/blue split. (5, 160) is
        // in the art strip, and (160, 30) is above the window, which starts at 64.
        assertShows(Color.RED, shot, 150, 160);
        assertShows(Color.BLUE, shot, 165, 160);
        assertShows(startFrameColor(), shot, 5, 160);
        assertDefaultBackground(shot.getPixel(160, 30));
    }

    @Test
    public void oneFingerDragsThePhoto() {
        assertShows(Color.BLUE, shot(editor), 185, 160);
        // A 40 px drag to the right moves the photo with the finger, so its red half now reaches x
        // = 185.
        drag(square, 160, 160, 200, 160);
        assertShows(Color.RED, shot(editor), 185, 160);
    }

    @Test
    public void aTouchThatStartsOutsideTheWindowLeavesThePhotoAlone() {
        assertShows(Color.BLUE, shot(editor), 185, 160);
        // The same drag starting at x = 30, outside the window, must leave blue at (185, 160).
        drag(square, 30, 160, 200, 160);
        assertShows(Color.BLUE, shot(editor), 185, 160);
    }

    @Test
    public void twoFingersSpreadingEnlargeAndTurningTurnItTheSameWay() {
        assertShows(Color.BLUE, shot(editor), 170, 235);
        // Finger 0 rests at the middle while finger 1 moves from 40 px to 80 px away from it.
        pinch(square, 160, 160, 200, 160, 240, 160);
        // twice as big about the middle: (170, 235) now shows the photo's (165, 197), in the band
        assertShows(Color.GREEN, shot(editor), 170, 235);
        // Above the middle, x = 165 still shows blue after the zoom.
        assertShows(Color.BLUE, shot(editor), 165, 100);
        // Finger 1 swings from (200, 160) to (160, 200), a 90 degree turn at a constant 40 px from
        // finger 0.
        pinch(square, 160, 160, 200, 160, 160, 200);
        // a quarter turn clockwise brings the red left half up above the middle
        assertShows(Color.RED, shot(editor), 165, 100);
    }

    @Test
    public void anotherTemplateFromTheFrameGallery() {
        // Opens the frame gallery first. The new art colour must show while the photo stays where
        // it was.
        editor.findViewById(R.id.Pipframe_btn).performClick();
        clickTile(R.id.Pipframe_gallery, otherTemplate());
        Bitmap shot = shot(editor);
        assertShows(otherFrameColor(), shot, 5, 160);
        assertShows(Color.BLUE, shot, 165, 160);
    }

    @Test
    public void aGradientBackground() {
        editor.findViewById(R.id.ChangeBackground_btn).performClick();
        // Tile 5 of the background gallery; the expected colour is what it must show at (160, 30),
        // above the window.
        clickTile(R.id.BackgroundGallery, 5);
        assertShows(Color.rgb(195, 216, 54), shot(editor), 160, 30);
    }

    @Test
    public void anOwnBackgroundPhotoFromThePickerIsBlurred() throws Exception {
        // A yellow-left, cyan-right photo with a yellow band. The read permission is granted
        // before the picker is built.
        File background = photo("background.png", Color.YELLOW, Color.CYAN, Color.YELLOW);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.ChangeBackground_btn).performClick();
        clickTile(R.id.BackgroundGallery, 0);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MyImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is built from the editor's own request; one image is chosen, and the picker's
        // result code and intent are handed back to the editor.
        MyImagePickerActivity picker = Robolectric.buildActivity(MyImagePickerActivity.class, pick.intent).setup().get();
        picker.addSelectedImage(Uri.fromFile(background));
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        Bitmap shot = shot(editor);
        // (30, 30) lies in the yellow left half. (160, 30) sits on the yellow/cyan split, and a
        // blur must mix them: red and blue above 60 and green above 200, which a sharp yellow
        // pixel (blue 0) or cyan pixel (red 0) would fail.
        assertShows(Color.YELLOW, shot, 30, 30);
        int mixed = shot.getPixel(160, 30);
        assertTrue(Integer.toHexString(mixed), Color.red(mixed) > 60 && Color.blue(mixed) > 60 && Color.green(mixed) > 200);
        assertShows(Color.BLUE, shot, 165, 160);
    }

    @Test
    public void aStickerShowsOverThePhoto() {
        editor.findViewById(R.id.Sticker_btn).performClick();
        settle();
        StickerFragment stickers = (StickerFragment) editor.getFragmentManager().findFragmentByTag("stickerFragment");
        // Switches to sticker group 2 and clicks item 2 of its grid; the middle of the square must
        // then match the colour the test expects there.
        stickers.getView().findViewById(R.id.stickerGroup2).performClick();
        GridView grid = (GridView) stickers.getView().findViewById(R.id.stickerGridView);
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        settle();
        assertShows(Color.rgb(66, 216, 54), shot(editor), 160, 160);
    }

    @Test
    public void aTextFromTheTextEditorShowsOverThePhoto() {
        // Before any text, no pixel is dark.
        assertEquals(0, darkPixels(shot(editor)));
        editor.findViewById(R.id.Text_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        // The text screen is built from the editor's request, given HELLO, and its result passed
        // back to the editor.
        TextActivity texts = Robolectric.buildActivity(TextActivity.class, asked.intent).setup().get();
        ((EditText) texts.findViewById(R.id.textInput)).setText("HELLO");
        texts.findViewById(R.id.doneButton).performClick();
        shadowOf(editor).receiveResult(asked.intent, shadowOf(texts).getResultCode(), shadowOf(texts).getResultIntent());
        settle();
        assertTrue(darkPixels(shot(editor)) > 20);
    }

    /**
     * Counts pixels whose red + green + blue is below 120: pure black (0) counts, pure blue (255)
     * does not.
     */
    static int darkPixels(Bitmap shot) {
        int dark = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                int c = shot.getPixel(x, y);
                dark += Color.red(c) + Color.green(c) + Color.blue(c) < 120 ? 1 : 0;
            }
        }
        return dark;
    }

    @Test
    public void saveWritesThePngUnderCollageMakerAndOpensTheShareScreen() {
        // Moves the clock past the 10 s after start-up during which a save is held back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        List<Thread> drawers = threadsDrawing((ViewGroup) square);
        tasksOnAWorkerThread();
        editor.findViewById(R.id.save).performClick();
        settle();
        assertOnlyTheMainThreadDrew(drawers);
        Intent share = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Photoshare.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Collage maker"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        // The saved png must show the photo at the same pixels as the screen.
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertShows(Color.RED, png, 150, 160);
        assertShows(Color.BLUE, png, 165, 160);
    }

    @Test
    public void anImageThatCantBeDecodedIsRefusedAndTheEditorCloses() throws Exception {
        // Writes plain text under a .jpg name, so it can't be decoded; the editor must show a
        // toast containing "not supported" and finish.
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.jpg");
        FileOutputStream out = new FileOutputStream(bad);
        out.write("not an image".getBytes());
        out.close();
        Activity refused = start(editorClass(), bad.getPath(), startTemplate());
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("not supported"));
        assertTrue(refused.isFinishing());
    }
}
