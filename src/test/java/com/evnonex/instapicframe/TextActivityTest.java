/*
 * Tests TextActivity's Done button. It must finish with RESULT_OK and a result intent carrying the
 * text, typeface path, size and colour, and copy the same values into TextActivity's static
 * fields. A second test checks the result when only text is entered and the other choices are left
 * at their defaults.
 */
package com.evnonex.instapicframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    @Test
    public void doneReturnsTheTextFontSizeAndColourAndSetsTheStatics() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.textInput)).setText("Happy day");
        Spinner fonts = (Spinner) activity.findViewById(R.id.fontSpinner);
        // Spinner entry 1 is roboto light, which the result reports as fonts/roboto_light.ttf.
        assertEquals("roboto light", fonts.getAdapter().getItem(1));
        fonts.setSelection(1);
        // The spinner delivers its selection through the main looper, so that work runs before
        // going on.
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) activity.findViewById(R.id.textSizeBar)).setProgress(30);
        // Seek bar progress 30, set just above, comes back as text size 40. Colour swatches are
        // found by their hex tag.
        activity.getWindow().getDecorView().findViewWithTag("#2196F3").performClick();
        activity.findViewById(R.id.doneButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle extras = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("Happy day", extras.getString("text"));
        assertEquals("fonts/roboto_light.ttf", extras.getString("typeface"));
        assertEquals(40f, extras.getFloat("textsize"), 0);
        assertEquals(Color.parseColor("#2196F3"), extras.getInt("textcolor"));
        assertEquals("Happy day", TextActivity.text);
        assertEquals(40f, TextActivity.textSize, 0);
        assertEquals(Color.parseColor("#2196F3"), TextActivity.textColor);
        // A chosen font leaves a typeface other than Typeface.DEFAULT.
        assertNotSame(Typeface.DEFAULT, TextActivity.typeface);
    }

    @Test
    public void theDefaultFontSendsNoTypefacePath() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.textInput)).setText("Hi");
        activity.findViewById(R.id.doneButton).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        // Without a chosen font no typeface extra is sent, the colour falls back to black and the
        // static typeface is Typeface.DEFAULT itself.
        assertFalse(result.hasExtra("typeface"));
        assertEquals(Color.BLACK, result.getIntExtra("textcolor", 0));
        assertSame(Typeface.DEFAULT, TextActivity.typeface);
    }
}
