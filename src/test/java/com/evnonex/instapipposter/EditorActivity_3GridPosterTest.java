/*
 * Robolectric tests of the three-photo poster editor, driven through ThreeGridEditorDriver like
 * the picture-in-picture tests, but checking poster behaviour. That means a gradient background by
 * default, a drag that centres the photo under the finger, captions that come with a template and
 * are edited through a dialog, a held-back second save and a save that fails. Each test chooses
 * its starting template through open, and captions are found among the square's visible children.
 * Saving is checked through the share intent the activity starts and the PNG its path points to.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.photo.sharekit.Photoshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivity_3GridPosterTest {

    private ThreeGridEditorDriver open(int template) {
        // Unlike the picture-in-picture tests, each test here chooses the starting template
        // position.
        return new ThreeGridEditorDriver(EditorActivity_3GridPoster.class, template);
    }

    /** The captions on the picture that are showing. */
    private static List<AutofitTextView> captions(ThreeGridEditorDriver editor) {
        // Only direct children of the square are searched, in child order, so get(0) is the first
        // visible caption. Captions that are only hidden are skipped, which lets a template change
        // leave just the new caption counted.
        List<AutofitTextView> shown = new ArrayList<>();
        // The cast throws if the driver's square is not a ViewGroup.
        ViewGroup square = (ViewGroup) editor.square;
        for (int i = 0; i < square.getChildCount(); i++) {
            View child = square.getChildAt(i);
            if (child instanceof AutofitTextView && child.getVisibility() == View.VISIBLE) {
                shown.add((AutofitTextView) child);
            }
        }
        return shown;
    }

    @Test
    public void eachPhotoShowsInItsOwnSlotOnTheDefaultGradient() {
        ThreeGridEditorDriver editor = open(0);
        Bitmap shown = editor.shot();
        assertEquals(RED, shown.getPixel(SLOT1, MIDDLE));
        assertEquals(GREEN, shown.getPixel(SLOT2, MIDDLE));
        assertEquals(BLUE, shown.getPixel(SLOT3, MIDDLE));
        // With template 0 the background is gradiantbig13, sampled at (32, 32) of the drawable,
        // and poster3grid_1_1 art is at (6, 6).
        assertEquals(editor.colorOf(R.drawable.gradiantbig13, 32, 32), shown.getPixel(BACKGROUND, BACKGROUND));
        assertEquals(editor.colorOf(R.drawable.poster3grid_1_1, 1, 1), shown.getPixel(6, 6));
    }

    @Test
    public void aDragCentresOnlyItsSlotsPhotoUnderTheFinger() {
        ThreeGridEditorDriver editor = open(0);
        assertNotEquals(GREEN, editor.shot().getPixel(SLOT2, 90));
        editor.dragSlot2Up();
        Bitmap shown = editor.shot();
        assertEquals(GREEN, shown.getPixel(SLOT2, 90));
        // Unlike the picture-in-picture editor, row 130 of slot 2 is green too. The photo is
        // centred where the finger ends rather than shifted by the finger's travel, yet row 180 is
        // no longer covered.
        assertEquals(GREEN, shown.getPixel(SLOT2, 130));
        assertNotEquals(GREEN, shown.getPixel(SLOT2, 180));
        assertEquals(RED, shown.getPixel(SLOT1, MIDDLE));
        assertEquals(BLUE, shown.getPixel(SLOT3, MIDDLE));
    }

    @Test
    public void twoFingersSpreadingEnlargeTheirSlotsPhotoOnly() {
        ThreeGridEditorDriver editor = open(0);
        // Row 86 becomes green only through the spread; slots 1 and 3 must stay as they were.
        assertNotEquals(GREEN, editor.shot().getPixel(SLOT2, 86));
        editor.spreadOnSlot2();
        Bitmap shown = editor.shot();
        assertEquals(GREEN, shown.getPixel(SLOT2, 86));
        assertEquals(RED, shown.getPixel(SLOT1, MIDDLE));
        assertEquals(BLUE, shown.getPixel(SLOT3, MIDDLE));
    }

    @Test
    public void anotherTemplateFromTheStripShowsItsArtAndItsOwnCaption() {
        ThreeGridEditorDriver editor = open(2);
        // Template 2 starts with its own caption.
        assertEquals("Friends are the sunshine of life", captions(editor).get(0).getText().toString());
        // Strip position 3 must show poster3grid_4_1 art and keep the photos. Exactly one caption
        // must stay visible, carrying the new template's text rather than the old one.
        editor.pick(R.id.Pipframe_gallery, 3);
        assertEquals(editor.colorOf(R.drawable.poster3grid_4_1, 1, 1), editor.shot().getPixel(6, 6));
        assertEquals(GREEN, editor.shot().getPixel(SLOT2, MIDDLE));
        List<AutofitTextView> captions = captions(editor);
        assertEquals(1, captions.size());
        assertEquals("Love is being stupid together", captions.get(0).getText().toString());
    }

    @Test
    public void theCaptionIsEditedThroughItsDialog() {
        ThreeGridEditorDriver editor = open(2);
        // Clicking the caption opens a dialog whose editText1 holds the current text. Pressing
        // button1 must write the typed text onto the caption and dismiss the dialog.
        captions(editor).get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.editText1);
        assertEquals("Friends are the sunshine of life", field.getText().toString());
        field.setText("Best friends");
        dialog.findViewById(R.id.button1).performClick();
        assertEquals("Best friends", captions(editor).get(0).getText().toString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aGradientThenAnOwnPhotoBecomeTheBackground() {
        ThreeGridEditorDriver editor = open(0);
        editor.click(R.id.ChangeBackground_btn);
        // Item 5 gives gradiantbig5. Item 0 takes a photo back from the picker, which must then
        // fill the background while slot 2 keeps its photo.
        editor.pick(R.id.BackgroundGallery, 5);
        assertEquals(editor.colorOf(R.drawable.gradiantbig5, 32, 32), editor.shot().getPixel(BACKGROUND, BACKGROUND));
        editor.pick(R.id.BackgroundGallery, 0);
        editor.returnFromPicker(photo(YELLOW));
        assertEquals(YELLOW, editor.shot().getPixel(BACKGROUND, BACKGROUND));
        assertEquals(GREEN, editor.shot().getPixel(SLOT2, MIDDLE));
    }

    @Test
    public void aStickerShowsInTheMiddle() {
        ThreeGridEditorDriver editor = open(0);
        editor.addSticker();
        // The doodle03 sticker is compared at the centre with its own pixel at (32, 32).
        assertEquals(editor.colorOf(R.drawable.doodle03, 32, 32), editor.shot().getPixel(MIDDLE, MIDDLE));
    }

    @Test
    public void textFromTheTextScreenShowsOnThePicture() {
        ThreeGridEditorDriver editor = open(0);
        // No dark pixels before, more than 20 after, so the dark pixels come from the added text.
        assertEquals(0, editor.darkPixels());
        editor.addText("Hello");
        assertTrue(editor.darkPixels() > 20);
    }

    @Test
    public void saveWritesAPngOfTheCollageAndOpensTheShareScreen() {
        ThreeGridEditorDriver editor = open(0);
        ShadowActivity.IntentForResult share = editor.save();
        assertEquals(Photoshare.class.getName(), share.intent.getComponent().getClassName());
        File saved = new File(share.intent.getData().getPath());
        assertEquals("Collage maker", saved.getParentFile().getName());
        // The PNG decoded from the share intent's path must hold each photo colour at its
        // on-screen slot coordinates.
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(RED, png.getPixel(SLOT1, MIDDLE));
        assertEquals(GREEN, png.getPixel(SLOT2, MIDDLE));
        assertEquals(BLUE, png.getPixel(SLOT3, MIDDLE));
    }

    @Test
    public void aSecondSaveWaitsTenSecondsUnlessTheShareScreenWasLeft() {
        ThreeGridEditorDriver editor = open(0);
        ShadowActivity.IntentForResult share = editor.save();
        // A save pressed right after the first one must start no activity.
        editor.click(R.id.save);
        // getNextStartedActivityForResult takes entries off Robolectric's queue, and save()
        // already took the first share start, so null means the second press started nothing.
        assertNull(shadowOf(editor.activity).getNextStartedActivityForResult());
        // Delivering RESULT_CANCELED for the share intent plays the user leaving the share screen,
        // after which a save may start Photoshare again.
        shadowOf(editor.activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        editor.click(R.id.save);
        assertEquals(Photoshare.class.getName(),
                shadowOf(editor.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSoAndSharesNothing() throws Exception {
        ThreeGridEditorDriver editor = open(0);
        // a file stands where the "Collage maker" folder would be made
        new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Collage maker")).close();
        // The driver's save() must give null, and the toast must report that the image could not
        // be saved.
        assertNull(editor.save());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fewerThanThreePhotosCloseTheEditorWithAMessage() {
        // Only two photo paths are given, one short of three. The editor must finish and toast the
        // literal "Image format not supported", not the string resource the picture-in-picture
        // test checks.
        ThreeGridEditorDriver editor = new ThreeGridEditorDriver(EditorActivity_3GridPoster.class, 0,
                photo(RED), photo(GREEN));
        assertTrue(editor.activity.isFinishing());
        assertEquals("Image format not supported", ShadowToast.getTextOfLatestToast());
    }
}
