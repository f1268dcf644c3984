/*
 * Runs the shared OnePhotoEditorTest checks on EditorActivity_1GridPip. The overrides supply the
 * starting and alternate template indices, the frame colour expected for each, and a check of the
 * default background. One extra test covers the mirror button.
 */
package com.evnonex.instapipposter;

import static com.evnonex.instapipposter.EditorTestKit.shot;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivity_1GridPipTest extends OnePhotoEditorTest {

    @Override
    Class<? extends Activity> editorClass() {
        return EditorActivity_1GridPip.class;
    }

    @Override
    int startTemplate() {
        return 0;
    }

    @Override
    int startFrameColor() {
        return Color.rgb(216, 54, 195);
    }

    @Override
    int otherTemplate() {
        return 1;
    }

    @Override
    int otherFrameColor() {
        return Color.rgb(216, 54, 143);
    }

    /** The photo's blurred copy: its red and blue halves run into each other in the middle. */
    @Override
    void assertDefaultBackground(int pixel) {
        // Passes when red and blue both exceed 60 at the sampled pixel; its hex value is the
        // failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 60 && Color.blue(pixel) > 60);
    }

    @Test
    public void mirrorFlipsThePhoto() {
        editor.findViewById(R.id.Mirror_btn).performClick();
        Bitmap shot = shot(editor);
        // After mirroring, blue shows at x 150 and red at x 165 on row 160, a few pixels either
        // side of the middle.
        assertShows(Color.BLUE, shot, 150, 160);
        assertShows(Color.RED, shot, 165, 160);
    }
}
