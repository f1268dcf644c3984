/*
 * Runs the shared OnePhotoEditorTest checks on EditorActivity_1GridPoster, with its own template
 * indices, frame colours and gradient background check. One extra test edits the caption that the
 * poster template adds.
 */
package com.evnonex.instapipposter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import me.grantland.widget.AutofitTextView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivity_1GridPosterTest extends OnePhotoEditorTest {

    @Override
    Class<? extends Activity> editorClass() {
        return EditorActivity_1GridPoster.class;
    }

    /** Template 10 shows its own art (poster1grid_10), not the PIP template's. */
    @Override
    int startTemplate() {
        // Indices count from zero.
        return 9;
    }

    @Override
    int startFrameColor() {
        return Color.rgb(216, 54, 91);
    }

    @Override
    int otherTemplate() {
        // Index 0, the first template, is the one the shared tests switch to.
        return 0;
    }

    @Override
    int otherFrameColor() {
        return Color.rgb(216, 205, 54);
    }

    /** gradiantbig6. */
    @Override
    void assertDefaultBackground(int pixel) {
        // EditorTestKit.near compares the colours with that kit's tolerance.
        assertTrue(Integer.toHexString(pixel), EditorTestKit.near(Color.rgb(216, 54, 65), pixel));
    }

    @Test
    public void theCaptionIsEditedThroughItsDialog() {
        // Picking gallery tile 1 gives a template that adds an AutofitTextView caption as the
        // frame's last child.
        clickTile(R.id.Pipframe_gallery, 1);
        ViewGroup frame = (ViewGroup) square;
        TextView caption = (TextView) frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(caption instanceof AutofitTextView);
        assertEquals("It's just life Just live it", caption.getText().toString());
        caption.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Happy days");
        dialog.findViewById(R.id.button1).performClick();
        // button1 applies the typed text and dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("Happy days", caption.getText().toString());
    }
}
