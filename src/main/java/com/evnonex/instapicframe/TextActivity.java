/*
 * Builds a text editor whose font list has the default font first, then one entry per file listed
 * under the assets "fonts" folder. Picking a font, moving the size bar or tapping a colour swatch
 * updates the EditText right away, so it previews the result. Done accepts only non-blank text: it
 * copies the chosen values into the static fields, puts them in the result Intent, and closes the
 * screen. Going back instead leaves the result cancelled and the static fields untouched.
 */
package com.evnonex.instapicframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Text editor: the user types a text and picks its font (the default or one of the fonts under
 * assets/fonts), size and colour. Done finishes with RESULT_OK and the extras "text", "typeface"
 * (asset path, absent for the default font), "textsize" (float, sp) and "textcolor" (int), and
 * leaves the same values in the static fields the editors read.
 */
public class TextActivity extends Activity {

    /**
     * Written only by done(), so until the first accepted Done they hold Java defaults: null, 0, 0
     * and null.
     */
    public static String text;
    public static float textSize;
    public static int textColor;
    public static Typeface typeface;

    private static final String FONT_FOLDER = "fonts";
    private static final float MIN_TEXT_SIZE = 10;

    private EditText textInput;
    private SeekBar textSizeBar;
    /** Asset path of each font choice; null for the default font (choice 0). */
    private final ArrayList<String> fontPaths = new ArrayList<String>();
    /**
     * Stays null until the spinner reports a selection, and while the default font is chosen;
     * done() then leaves out the "typeface" extra.
     */
    private String fontPath;
    private Typeface font = Typeface.DEFAULT;
    private int color = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_activity);
        textInput = findViewById(R.id.textInput);
        textSizeBar = findViewById(R.id.textSizeBar);
        Spinner fontSpinner = findViewById(R.id.fontSpinner);

        ArrayList<String> fontNames = new ArrayList<String>();
        fontNames.add("Default");
        // Index 0 of both lists; fontNames and fontPaths grow in step, so a spinner position
        // indexes fontPaths directly.
        fontPaths.add(null);
        try {
            for (String name : getAssets().list(FONT_FOLDER)) {
                // The display name drops the last extension and turns underscores into spaces,
                // e.g. "Open_Sans.ttf" becomes "Open Sans".
                fontNames.add(name.replaceFirst("\\.[^.]*$", "").replace('_', ' '));
                fontPaths.add(FONT_FOLDER + "/" + name);
            }
        } catch (IOException e) {
            // When the folder can't be listed, the spinner offers only the default font.
            e.printStackTrace();
        }
        ArrayAdapter<String> fontAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, fontNames);
        fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSpinner.setAdapter(fontAdapter);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fontPath = fontPaths.get(position);
                // The typeface is loaded from the asset again on every selection, even a repeated
                // one.
                font = fontPath == null ? Typeface.DEFAULT : Typeface.createFromAsset(getAssets(), fontPath);
                textInput.setTypeface(font);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Progress 20 gives a starting size of 10 + 20 = 30 sp. The listener is attached after
        // this call, so the size is applied to the EditText directly on the next line.
        textSizeBar.setProgress(20);
        textInput.setTextSize(currentTextSize());
        textInput.setTextColor(color);
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textInput.setTextSize(currentTextSize());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private float currentTextSize() {
        // The size is progress offset by the minimum: progress 0 gives 10 sp, progress 50 gives 60
        // sp; the bar's maximum sets the upper bound.
        return MIN_TEXT_SIZE + textSizeBar.getProgress();
    }

    /** A colour swatch: its tag holds the colour. */
    public void colorClick(View swatch) {
        // The tag must be a colour string Color.parseColor accepts, such as "#FF0000"; any other
        // text makes it throw IllegalArgumentException.
        color = Color.parseColor(swatch.getTag().toString());
        textInput.setTextColor(color);
    }

    private void done() {
        String input = textInput.getText().toString();
        // Whitespace-only input is refused, but accepted text is stored as typed, not trimmed.
        if (input.trim().length() == 0) {
            Toast.makeText(this, "Please enter some text", Toast.LENGTH_SHORT).show();
            return;
        }
        // The static fields are set first, so they and the extras below always carry the same
        // values.
        text = input;
        textSize = currentTextSize();
        textColor = color;
        typeface = font;

        Intent result = new Intent();
        result.putExtra("text", text);
        if (fontPath != null) {
            result.putExtra("typeface", fontPath);
        }
        result.putExtra("textsize", textSize);
        result.putExtra("textcolor", textColor);
        // setResult must come before finish() for the caller to receive RESULT_OK and the extras.
        setResult(RESULT_OK, result);
        finish();
    }
}
