/*
 * Hosts a StickerFragment in a plain activity. The test switches to the second sticker group,
 * which must fill the grid with 22 items, then taps the third item. The listener must receive that
 * sticker's drawable id, and the fragment must remove itself.
 */
package com.evnonex.instapicframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StickerFragmentTest {

    @Test
    public void tappingAStickerOfTheSecondGroupReportsItsDrawableAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerFragment fragment = new StickerFragment();
        // A one-element array lets the lambda store the picked id; it stays 0 if the listener is
        // never called.
        final int[] picked = {0};
        fragment.setListener(id -> picked[0] = id);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the add at once, so getView is non-null below.
        activity.getFragmentManager().executePendingTransactions();

        fragment.getView().findViewById(R.id.stickerGroup2).performClick();
        GridView grid = (GridView) fragment.getView().findViewById(R.id.stickerGridView);
        assertEquals(22, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, grid.getAdapter().getItemId(2));
        // The removal after a pick only completes once pending transactions and looper tasks have
        // run, and not before then does isAdded turn false.
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        assertEquals(R.drawable.doodle03, picked[0]);
        assertFalse(fragment.isAdded());
    }
}
