/*
 * Robolectric tests of MainActivity's two flipping panes. The first test sends a synthetic
 * leftward swipe near the bottom of the frame flipper. The flipper must then show its second page,
 * the page-indicator dot must move to page two, and the second flipper must stay on its first
 * child. The second test checks that both inflated panes lay out at the height set in their layout
 * params. Each test builds and sets up its own activity.
 */
package com.evnonex.instapicframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstapicMainActivityTest {

    /**
     * Reads pixel (32, 32) of the dot's background bitmap so it can be compared with the same
     * pixel of the active drawable. The background must be a BitmapDrawable at least 33 px on each
     * side, or the cast or getPixel throws.
     */
    private static int centre(View dot) {
        return ((BitmapDrawable) dot.getBackground()).getBitmap().getPixel(32, 32);
    }

    @Test
    public void flingingLeftOnTheFramePaneShowsPageTwoAndMovesTheDot() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);
        int[] at = new int[2];
        flipper.getLocationOnScreen(at);
        // The swipe runs 5 px above the flipper's bottom edge, in screen coordinates, so it lands
        // inside the frame pane.
        float y = at[1] + flipper.getHeight() - 5;

        long t = SystemClock.uptimeMillis();
        // The finger travels from x 280 to x 60, 220 px to the left, in 20 ms, which counts as a
        // leftward fling and should advance to the next page.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 180, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, y, 0));
        // Runs the flip and dot update that were queued on the main looper, so the assertions see
        // their result.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, flipper.getDisplayedChild());
        int active = BitmapFactory.decodeResource(activity.getResources(), R.drawable.active).getPixel(32, 32);
        assertEquals(active, centre(activity.findViewById(R.id.framepage_2)));
        assertTrue(active != centre(activity.findViewById(R.id.framepage_1)));
        // The second flipper must stay on child 0, because the swipe only affects the frame pane.
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper2)).getDisplayedChild());
    }

    @Test
    public void bothPanesGetTheHeightTheCodeGivesThemBelowTheTitle() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View framePane = activity.findViewById(R.id.inflate_layout);
        View shapePane = activity.findViewById(R.id.inflate_layoutShape);
        // The height comes out equal only if the code set an explicit pixel height that survived
        // layout; a MATCH_PARENT or WRAP_CONTENT value of -1 or -2 could never equal a measured
        // height.
        assertEquals(framePane.getLayoutParams().height, framePane.getHeight());
        assertEquals(shapePane.getLayoutParams().height, shapePane.getHeight());
    }
}
