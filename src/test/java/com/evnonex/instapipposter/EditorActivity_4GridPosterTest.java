/*
 * Poster tests for the four-photo editor on the FourPhotoEditorTest base. The default background
 * is a fixed colour given for gradiantbig6, and some templates bring a caption. caption() finds
 * that caption among the main frame's children, and it is edited through a dialog.
 */
package com.evnonex.instapipposter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.grantland.widget.AutofitTextView;

@RunWith(RobolectricTestRunner.class)
public class EditorActivity_4GridPosterTest extends FourPhotoEditorTest {

    @Override
    Class<? extends Activity> editor() {
        return EditorActivity_4GridPoster.class;
    }

    /** gradiantbig6. */
    @Override
    int startBackground() {
        // A fixed RGB value stands for the gradient here rather than a pixel read from the
        // drawable.
        return Color.rgb(216, 54, 65);
    }

    /** The shown caption, or null. */
    TextView caption() {
        // Returns the first visible AutofitTextView child of mainFrame, so captions of other
        // templates that are only hidden are skipped. It returns null when none shows, as with
        // template 0.
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            View v = mainFrame.getChildAt(i);
            if (v instanceof AutofitTextView && v.getVisibility() == View.VISIBLE) {
                return (TextView) v;
            }
        }
        return null;
    }

    @Test
    public void everyPhotoShowsInItsOwnSlotUnderThePostersFrame() throws Exception {
        open(0);
        Bitmap b = snapshot();
        assertSlots(b, C[0], C[1], C[2], C[3]);
        assertColor("frame poster4grid_1_1", Color.rgb(54, 203, 216), b, 0.03f, 0.5f);
        assertColor("gradiantbig6", startBackground(), b, GAP, GAP);
        assertEquals(null, caption());
    }

    @Test
    public void anotherTemplateFromTheGalleryBringsItsCaption() throws Exception {
        open(0);
        // Gallery position 2 has no frame, so the background colour shows at the frame's sampling
        // point. This template brings the caption "Friends forever.".
        tapTile(R.id.Pipframe_gallery, 2);
        Bitmap b = snapshot();
        assertColor("no frame", startBackground(), b, 0.03f, 0.5f);
        assertSlots(b, C[0], C[1], C[2], C[3]);
        assertEquals("Friends forever.", caption().getText().toString());
    }

    @Test
    public void theCaptionIsEditedThroughItsDialog() throws Exception {
        open(1);
        // Template 1 opens with its caption already showing.
        assertEquals("Love can only end in indifference", caption().getText().toString());
        caption().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.editText1);
        assertEquals("Love can only end in indifference", edit.getText().toString());
        edit.setText("Our holiday");
        dialog.findViewById(R.id.button1).performClick();
        // Pending main-looper work runs before the caption is read, so whatever button1 posted has
        // been applied.
        shadowOf(getMainLooper()).idle();
        assertEquals("Our holiday", caption().getText().toString());
        assertTrue(!dialog.isShowing());
    }
}
