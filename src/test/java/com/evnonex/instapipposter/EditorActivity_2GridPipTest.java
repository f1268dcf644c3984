/*
 * Runs the shared TwoGridEditorTest checks on EditorActivity_2GridPip, giving its fifth template's
 * overlay drawable. Two extra tests check how this editor handles a drag in slot one and the
 * mirror button.
 */
package com.evnonex.instapipposter;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;

public class EditorActivity_2GridPipTest extends TwoGridEditorTest {

    @Override
    Class<? extends Activity> editor() {
        return EditorActivity_2GridPip.class;
    }

    @Override
    int fifthOverlay() {
        return R.drawable.pip2grid_5_1;
    }

    @Test
    public void aDragInSlotOneMovesOnlyPhotoOneByTheFingersPath() throws Exception {
        start(0);
        drag(60, 100, 160);
        Bitmap shot = shot();
        // Red now reaches x 140 but has left x 40, so photo one shifted with the finger; photo two
        // stays put, blue at x 200 but not at x 250.
        assertColor(RED, shot.getPixel(140, 160));
        assertNotColor(RED, shot.getPixel(40, 160));
        assertColor(BLUE, shot.getPixel(200, 160));
        assertNotColor(BLUE, shot.getPixel(250, 160));
    }

    @Test
    public void mirrorFlipsThePhotosAndTheFrame() throws Exception {
        start(0);
        activity.findViewById(R.id.Mirror_btn).performClick();
        Bitmap shot = shot();
        // After mirroring, red shows at x 260, yellow at x 180 and blue at x 120 on row 160.
        assertColor(RED, shot.getPixel(260, 160));
        assertColor(YELLOW, shot.getPixel(180, 160));
        assertColor(BLUE, shot.getPixel(120, 160));
    }
}
