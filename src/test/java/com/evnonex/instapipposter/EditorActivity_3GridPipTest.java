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
import static com.evnonex.instapipposter.ThreeGridEditorDriver.colorAt;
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

    private ThreeGridEditorDriver open() {
        return new ThreeGridEditorDriver(EditorActivity_3GridPip.class, 0);
    }

    @Test
    public void eachPhotoShowsInItsOwnSlotOverTheFirstPhotoBlurred() {
        ThreeGridEditorDriver editor = open();
        Bitmap shown = editor.shot();
        assertEquals(RED, colorAt(shown, SLOT1, MIDDLE));
        assertEquals(GREEN, colorAt(shown, SLOT2, MIDDLE));
        assertEquals(BLUE, colorAt(shown, SLOT3, MIDDLE));
        assertEquals(RED, colorAt(shown, BACKGROUND, BACKGROUND));
        assertEquals(editor.colorOf(R.drawable.pip3grid_1_1, 1, 1), colorAt(shown, 0.02f, 0.02f));
    }

    @Test
    public void aDragMovesOnlyItsSlotsPhotoByTheFingersMove() {
        ThreeGridEditorDriver editor = open();
        assertNotEquals(GREEN, editor.colorAt(SLOT2, 0.28f));
        editor.dragSlot2Up();
        Bitmap shown = editor.shot();
        assertEquals(GREEN, colorAt(shown, SLOT2, 0.28f));
        // moved by the drag, not centred under the finger (which would still cover these)
        assertNotEquals(GREEN, colorAt(shown, SLOT2, 0.40625f));
        assertNotEquals(GREEN, colorAt(shown, SLOT2, 0.5625f));
        assertEquals(RED, colorAt(shown, SLOT1, MIDDLE));
        assertEquals(BLUE, colorAt(shown, SLOT3, MIDDLE));
    }

    @Test
    public void twoFingersSpreadingEnlargeTheirSlotsPhotoOnly() {
        ThreeGridEditorDriver editor = open();
        assertNotEquals(GREEN, editor.colorAt(SLOT2, 0.27f));
        editor.spreadOnSlot2();
        Bitmap shown = editor.shot();
        assertEquals(GREEN, colorAt(shown, SLOT2, 0.27f));
        assertEquals(RED, colorAt(shown, SLOT1, MIDDLE));
        assertEquals(BLUE, colorAt(shown, SLOT3, MIDDLE));
    }

    @Test
    public void anotherTemplateFromTheStripShowsItsFrameAroundTheSamePhotos() {
        ThreeGridEditorDriver editor = open();
        editor.pick(R.id.Pipframe_gallery, 4);
        Bitmap shown = editor.shot();
        assertEquals(editor.colorOf(R.drawable.pip3grid_5_1, 1, 1), colorAt(shown, 0.02f, 0.02f));
        assertEquals(RED, colorAt(shown, SLOT1, MIDDLE));
        assertEquals(GREEN, colorAt(shown, SLOT2, MIDDLE));
        assertEquals(BLUE, colorAt(shown, SLOT3, MIDDLE));
    }

    @Test
    public void aGradientThenAnOwnPhotoBecomeTheBackground() {
        ThreeGridEditorDriver editor = open();
        editor.click(R.id.ChangeBackground_btn);
        editor.pick(R.id.BackgroundGallery, 5);
        assertEquals(editor.colorOf(R.drawable.gradiantbig5, 32, 32), editor.colorAt(BACKGROUND, BACKGROUND));
        editor.pick(R.id.BackgroundGallery, 0);
        editor.returnFromPicker(photo(YELLOW));
        assertEquals(YELLOW, editor.colorAt(BACKGROUND, BACKGROUND));
        assertEquals(GREEN, editor.colorAt(SLOT2, MIDDLE));
    }

    @Test
    public void aStickerShowsInTheMiddle() {
        ThreeGridEditorDriver editor = open();
        editor.addSticker();
        assertEquals(editor.colorOf(R.drawable.doodle03, 32, 32), editor.colorAt(MIDDLE, MIDDLE));
    }

    @Test
    public void textFromTheTextScreenShowsOnThePicture() {
        ThreeGridEditorDriver editor = open();
        assertEquals(0, editor.darkPixels());
        editor.addText("Hello");
        assertTrue(editor.darkPixels() > 20);
    }

    @Test
    public void mirrorFlipsTheGridAndFlipsItBack() {
        ThreeGridEditorDriver editor = open();
        editor.click(R.id.Mirror_btn);
        assertEquals(BLUE, editor.colorAt(SLOT1, MIDDLE));
        assertEquals(RED, editor.colorAt(SLOT3, MIDDLE));
        editor.click(R.id.Mirror_btn);
        assertEquals(RED, editor.colorAt(SLOT1, MIDDLE));
    }

    @Test
    public void saveWritesAPngOfTheCollageAndOpensTheShareScreen() {
        ThreeGridEditorDriver editor = open();
        ShadowActivity.IntentForResult share = editor.save();
        assertEquals(Photoshare.class.getName(), share.intent.getComponent().getClassName());
        File saved = new File(share.intent.getData().getPath());
        assertEquals("Collage maker", saved.getParentFile().getName());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(RED, colorAt(png, SLOT1, MIDDLE));
        assertEquals(GREEN, colorAt(png, SLOT2, MIDDLE));
        assertEquals(BLUE, colorAt(png, SLOT3, MIDDLE));
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheEditorWithAMessage() {
        ThreeGridEditorDriver editor = new ThreeGridEditorDriver(EditorActivity_3GridPip.class, 0,
                photo(RED), photo(GREEN), "file:///sdcard/missing.jpg");
        assertTrue(editor.activity.isFinishing());
        assertEquals(editor.activity.getString(R.string.image_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
