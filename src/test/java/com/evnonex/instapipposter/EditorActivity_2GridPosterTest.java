/*
 * Runs the shared TwoGridEditorTest checks on EditorActivity_2GridPoster, giving its fifth
 * template's overlay drawable. Unlike the pip editor, the same drag here leaves photo one centred
 * under the finger. A second test edits template 1's caption through its dialog.
 */
package com.evnonex.instapipposter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import me.grantland.widget.AutofitTextView;

public class EditorActivity_2GridPosterTest extends TwoGridEditorTest {

    @Override
    Class<? extends Activity> editor() {
        return EditorActivity_2GridPoster.class;
    }

    @Override
    int fifthOverlay() {
        return R.drawable.poster2grid_5_1;
    }

    @Test
    public void aDragInSlotOneCentresOnlyPhotoOneUnderTheFinger() throws Exception {
        start(0);
        drag(60, 100, 160);
        Bitmap shot = shot();
        // After the same drag as in the pip test, red stays at x 40 and yellow shows at x 70;
        // photo two keeps blue at x 200 but not at x 250.
        assertColor(RED, shot.getPixel(40, 160));
        assertColor(YELLOW, shot.getPixel(70, 160));
        assertColor(BLUE, shot.getPixel(200, 160));
        assertNotColor(BLUE, shot.getPixel(250, 160));
    }

    @Test
    public void theCaptionOfTheSecondTemplateIsEditedThroughItsDialog() throws Exception {
        // Template index 1 starts with the caption "God made match".
        start(1);
        TextView caption = caption();
        assertEquals("God made match", caption.getText().toString());
        caption.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Our day");
        dialog.findViewById(R.id.button1).performClick();
        assertEquals("Our day", caption.getText().toString());
    }

    private TextView caption() {
        // Returns the last visible AutofitTextView among the frame's direct children, or null if
        // there is none; hidden ones are skipped, so the caption found is the one on screen.
        ViewGroup frame = activity.findViewById(R.id.mainframelayout);
        TextView shown = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof AutofitTextView && child.getVisibility() == View.VISIBLE) {
                shown = (TextView) child;
            }
        }
        return shown;
    }
}
