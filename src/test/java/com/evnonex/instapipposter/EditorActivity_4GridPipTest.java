/*
 * Picture-in-picture tests for the four-photo editor on the FourPhotoEditorTest base, which
 * supplies editor() and the expected starting background. The tests open a template, take a
 * snapshot, and check the four slot colours, a frame colour and the background.
 */
package com.evnonex.instapipposter;


import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorActivity_4GridPipTest extends FourPhotoEditorTest {

    @Override
    Class<? extends Activity> editor() {
        return EditorActivity_4GridPip.class;
    }

    /** The blurred first photo. */
    @Override
    int startBackground() {
        // The expected background is C[0], the first photo's colour, because this editor blurs
        // that photo behind the slots.
        return C[0];
    }

    @Test
    public void everyPhotoShowsInItsOwnSlotUnderTheTemplatesFrame() throws Exception {
        open(4);
        Bitmap b = snapshot();
        assertSlots(b, C[0], C[1], C[2], C[3]);
        // Template position 4 draws pip4grid_5_1, whose colour must appear at the given sampling
        // point.
        assertColor("frame pip4grid_5_1", Color.rgb(216, 93, 54), b, 0.03f, 0.5f);
        assertColor("blurred photo 1", C[0], b, GAP, GAP);
    }

    @Test
    public void anotherTemplateFromTheGalleryKeepsThePhotos() throws Exception {
        open(4);
        tapTile(R.id.Pipframe_gallery, 0);
        Bitmap b = snapshot();
        assertColor("frame pip4grid_1_1", Color.rgb(138, 216, 54), b, 0.03f, 0.5f);
        assertSlots(b, C[0], C[1], C[2], C[3]);
    }

    @Test
    public void mirrorSwapsTheLeftAndRightSlotsAndBack() throws Exception {
        // Mirror swaps left and right in each row, so the order C[0], C[1], C[2], C[3] becomes
        // C[1], C[0], C[3], C[2]. A second press restores it.
        open(0);
        click(R.id.Mirror_btn);
        assertSlots(snapshot(), C[1], C[0], C[3], C[2]);
        click(R.id.Mirror_btn);
        assertSlots(snapshot(), C[0], C[1], C[2], C[3]);
    }
}
