package com.evnonex.instapicframe;

import android.app.Activity;

/**
 * Placeholder so that SelectImagesActivity, which names this class in its result intents, builds;
 * the frame screen itself is written by the insta pic frame issue.
 */
public class FramesActivity extends Activity {
}
