/*
 * Robolectric tests that drive the three-photo picture-in-picture editor through
 * ThreeGridEditorDriver and sample pixels of what its square shows. Each test opens a fresh editor
 * and acts on it through the driver: touches, gallery picks, button clicks, a picker result or a
 * save. It then compares pixels with the driver's colour constants or with a pixel read from a
 * drawable resource. Native graphics mode makes drawing into a Bitmap produce real pixels to
 * sample.
 */
package com.evnonex.instapipposter;

import static com.evnonex.instapipposter.ThreeGridEditorDriver.BACKGROUND;
import static com.evnonex.instapipposter.ThreeGridEditorDriver.BLUE;
import static com.evnonex.instapipposter.ThreeGridEditorDriver.GREEN;
import static com.evnonex.instapipposter.ThreeGridEditorDriver.MIDDLE;
import static com.evnonex.instapipposter.ThreeGridEditorDriver.RED;
import static com.evnonex.instapipposter.ThreeGridEditorDriver.SLOT1;
import static com.evnonex.instapipposter.ThreeGridEditorDriver.SLOT2;
import static com.evnonex.instapipposter.ThreeGridEditorDriver.SLOT3;
import static com.evnonex.instapipposter.ThreeGridEditorDriver.YELLOW;
import static com.evnonex.instapipposter.ThreeGridEditorDriver.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivity_3GridPipTest {

    /**
     * Every test but the last opens with template position 0. The last passes its own photo paths
     * to the longer constructor.
     */
    private ThreeGridEditorDriver open() {
        return new ThreeGridEditorDriver(EditorActivity_3GridPip.class, 0);
    }

    /**
     * In this editor the background is the first photo blurred, so RED shows at BACKGROUND. Pixel
     * (6, 6) must match pixel (1, 1) of pip3grid_1_1, the frame art drawn over everything.
     */
    @Test
    public void eachPhotoShowsInItsOwnSlotOverTheFirstPhotoBlurred() {
        ThreeGridEditorDriver editor = open();
        Bitmap shown = editor.shot();
        assertEquals(RED, shown.getPixel(SLOT1, MIDDLE));
        assertEquals(GREEN, shown.getPixel(SLOT2, MIDDLE));
        assertEquals(BLUE, shown.getPixel(SLOT3, MIDDLE));
        assertEquals(RED, shown.getPixel(BACKGROUND, BACKGROUND));
        assertEquals(editor.colorOf(R.drawable.pip3grid_1_1, 1, 1), shown.getPixel(6, 6));
    }

    @Test
    public void aDragMovesOnlyItsSlotsPhotoByTheFingersMove() {
        ThreeGridEditorDriver editor = open();
        // Before the drag, row 90 of slot 2 is not green, so green there afterwards can only come
        // from the move.
        assertNotEquals(GREEN, editor.shot().getPixel(SLOT2, 90));
        editor.dragSlot2Up();
        Bitmap shown = editor.shot();
        assertEquals(GREEN, shown.getPixel(SLOT2, 90));
        // moved 100 px up with the finger, not centred under it at y 120 (rows 80..159)
        assertNotEquals(GREEN, shown.getPixel(SLOT2, 130));
        // Row 180 has lost the green as well, so the photo shifted up rather than grew.
        assertNotEquals(GREEN, shown.getPixel(SLOT2, 180));
        // Slots 1 and 3 keep their colours, so the drag reached only slot 2's photo.
        assertEquals(RED, shown.getPixel(SLOT1, MIDDLE));
        assertEquals(BLUE, shown.getPixel(SLOT3, MIDDLE));
    }

    @Test
    public void twoFingersSpreadingEnlargeTheirSlotsPhotoOnly() {
        ThreeGridEditorDriver editor = open();
        // Row 86 of slot 2 lies outside its photo until two fingers spread over it and enlarge it.
        assertNotEquals(GREEN, editor.shot().getPixel(SLOT2, 86));
        editor.spreadOnSlot2();
        Bitmap shown = editor.shot();
        assertEquals(GREEN, shown.getPixel(SLOT2, 86));
        assertEquals(RED, shown.getPixel(SLOT1, MIDDLE));
        assertEquals(BLUE, shown.getPixel(SLOT3, MIDDLE));
    }

    @Test
    public void anotherTemplateFromTheStripShowsItsFrameAroundTheSamePhotos() {
        ThreeGridEditorDriver editor = open();
        // Strip position 4 is the fifth template, whose art pip3grid_5_1 must then be at (6, 6)
        // while all three photos stay in place.
        editor.pick(R.id.Pipframe_gallery, 4);
        Bitmap shown = editor.shot();
        assertEquals(editor.colorOf(R.drawable.pip3grid_5_1, 1, 1), shown.getPixel(6, 6));
        assertEquals(RED, shown.getPixel(SLOT1, MIDDLE));
        assertEquals(GREEN, shown.getPixel(SLOT2, MIDDLE));
        assertEquals(BLUE, shown.getPixel(SLOT3, MIDDLE));
    }

    @Test
    public void aGradientThenAnOwnPhotoBecomeTheBackground() {
        ThreeGridEditorDriver editor = open();
        editor.click(R.id.ChangeBackground_btn);
        // Background gallery item 5 applies gradiantbig5, sampled at (32, 32) of the drawable.
        editor.pick(R.id.BackgroundGallery, 5);
        assertEquals(editor.colorOf(R.drawable.gradiantbig5, 32, 32), editor.shot().getPixel(BACKGROUND, BACKGROUND));
        // Item 0 goes to the picker instead. The yellow photo handed back must fill the
        // background, and slot 2 must keep its photo.
        editor.pick(R.id.BackgroundGallery, 0);
        editor.returnFromPicker(photo(YELLOW));
        assertEquals(YELLOW, editor.shot().getPixel(BACKGROUND, BACKGROUND));
        assertEquals(GREEN, editor.shot().getPixel(SLOT2, MIDDLE));
    }

    @Test
    public void aStickerShowsInTheMiddle() {
        ThreeGridEditorDriver editor = open();
        editor.addSticker();
        // The doodle03 sticker is expected at the square's centre, compared with its own pixel at
        // (32, 32).
        assertEquals(editor.colorOf(R.drawable.doodle03, 32, 32), editor.shot().getPixel(MIDDLE, MIDDLE));
    }

    @Test
    public void textFromTheTextScreenShowsOnThePicture() {
        ThreeGridEditorDriver editor = open();
        // Zero dark pixels before the text proves the dark pixels counted afterwards come from
        // "Hello"; 20 is the threshold.
        assertEquals(0, editor.darkPixels());
        editor.addText("Hello");
        assertTrue(editor.darkPixels() > 20);
    }

    @Test
    public void mirrorFlipsTheGridAndFlipsItBack() {
        ThreeGridEditorDriver editor = open();
        // Mirror swaps the outer slots, putting blue in slot 1 and red in slot 3. A second press
        // puts red back in slot 1.
        editor.click(R.id.Mirror_btn);
        assertEquals(BLUE, editor.shot().getPixel(SLOT1, MIDDLE));
        assertEquals(RED, editor.shot().getPixel(SLOT3, MIDDLE));
        editor.click(R.id.Mirror_btn);
        assertEquals(RED, editor.shot().getPixel(SLOT1, MIDDLE));
    }

    @Test
    public void saveWritesAPngOfTheCollageAndOpensTheShareScreen() {
        ThreeGridEditorDriver editor = open();
        ShadowActivity.IntentForResult share = editor.save();
        assertEquals(Photoshare.class.getName(), share.intent.getComponent().getClassName());
        // The share intent's data path names the saved file. Its folder must be "Collage maker"
        // and its name must end in .png.
        File saved = new File(share.intent.getData().getPath());
        assertEquals("Collage maker", saved.getParentFile().getName());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The decoded PNG must hold the photo colours at the same slot coordinates as the screen.
        assertEquals(RED, png.getPixel(SLOT1, MIDDLE));
        assertEquals(GREEN, png.getPixel(SLOT2, MIDDLE));
        assertEquals(BLUE, png.getPixel(SLOT3, MIDDLE));
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheEditorWithAMessage() {
        // The third path is a file URI to a file that does not exist, so that photo cannot be
        // read. The editor must finish itself and show the image_not_supported string as a toast.
        ThreeGridEditorDriver editor = new ThreeGridEditorDriver(EditorActivity_3GridPip.class, 0,
                photo(RED), photo(GREEN), "file:///sdcard/missing.jpg");
        assertTrue(editor.activity.isFinishing());
        assertEquals(editor.activity.getString(R.string.image_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
