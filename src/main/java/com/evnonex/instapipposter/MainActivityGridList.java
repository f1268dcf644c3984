/*
 * Builds the template lists at run time: for each row of the chosen preview table it adds a "n
 * photo(s)" header and a sideways-scrolling strip of 96 dp previews. Which table is used depends
 * only on whether the launching Intent has a "pip" extra, not on its value. Tapping a preview
 * opens SelectImagesActivityCollage with the photo count (row + 1), the template number (the
 * preview's 0-based place in its row) and two booleans that mark the kind.
 */
package com.evnonex.instapipposter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The templates of one kind, PIP or poster, for 1 to 5 photos, shown by the previews each editor
 * lists. Tapping template k of the n-photo set opens the picker for n photos and that template.
 */
public class MainActivityGridList extends Activity {

    /**
     * Row i holds the previews for i + 1 photos, with 15, 15, 13, 9 and 8 entries. A preview's
     * place in its row is the template number sent to the picker, so reordering a row changes
     * which template each preview opens.
     */
    private static final int[][] PIP_PREVIEWS = {
            {R.drawable.pipprev1, R.drawable.pipprev2, R.drawable.pipprev3, R.drawable.pipprev4,
                    R.drawable.pipprev5, R.drawable.pipprev6, R.drawable.pipprev7, R.drawable.pipprev8,
                    R.drawable.pipprev9, R.drawable.pipprev10, R.drawable.pipprev11, R.drawable.pipprev12,
                    R.drawable.pipprev13, R.drawable.pipprev14, R.drawable.pipprev15},
            {R.drawable.pipprev2_1, R.drawable.pipprev2_2, R.drawable.pipprev2_3, R.drawable.pipprev2_4,
                    R.drawable.pipprev2_5, R.drawable.pipprev2_6, R.drawable.pipprev2_7, R.drawable.pipprev2_8,
                    R.drawable.pipprev2_9, R.drawable.pipprev2_10, R.drawable.pipprev2_11,
                    R.drawable.pipprev2_12, R.drawable.pipprev2_13, R.drawable.pipprev2_14,
                    R.drawable.pipprev2_15},
            {R.drawable.pipprev3_1, R.drawable.pipprev3_2, R.drawable.pipprev3_3, R.drawable.pipprev3_4,
                    R.drawable.pipprev3_5, R.drawable.pipprev3_6, R.drawable.pipprev3_7, R.drawable.pipprev3_8,
                    R.drawable.pipprev3_9, R.drawable.pipprev3_10, R.drawable.pipprev3_11,
                    R.drawable.pipprev3_12, R.drawable.pipprev3_13},
            {R.drawable.pipprev4_1, R.drawable.pipprev4_2, R.drawable.pipprev4_3, R.drawable.pipprev4_4,
                    R.drawable.pipprev4_5, R.drawable.pipprev4_6, R.drawable.pipprev4_7, R.drawable.pipprev4_8,
                    R.drawable.pipprev4_9},
            {R.drawable.pipprev5_1, R.drawable.pipprev5_2, R.drawable.pipprev5_3, R.drawable.pipprev5_4,
                    R.drawable.pipprev5_5, R.drawable.pipprev5_6, R.drawable.pipprev5_7, R.drawable.pipprev5_8}};

    /**
     * Same layout as the PIP table: rows for one to five photos, with 10, 10, 10, 6 and 6 entries.
     */
    private static final int[][] POSTER_PREVIEWS = {
            {R.drawable.posterprev1, R.drawable.posterprev2, R.drawable.posterprev3, R.drawable.posterprev4,
                    R.drawable.posterprev5, R.drawable.posterprev6, R.drawable.posterprev7,
                    R.drawable.posterprev8, R.drawable.posterprev9, R.drawable.posterprev10},
            {R.drawable.posterprev2_1, R.drawable.posterprev2_2, R.drawable.posterprev2_3,
                    R.drawable.posterprev2_4, R.drawable.posterprev2_5, R.drawable.posterprev2_6,
                    R.drawable.posterprev2_7, R.drawable.posterprev2_8, R.drawable.posterprev2_9,
                    R.drawable.posterprev2_10},
            {R.drawable.posterprev3_1, R.drawable.posterprev3_2, R.drawable.posterprev3_3,
                    R.drawable.posterprev3_4, R.drawable.posterprev3_5, R.drawable.posterprev3_6,
                    R.drawable.posterprev3_7, R.drawable.posterprev3_8, R.drawable.posterprev3_9,
                    R.drawable.posterprev3_10},
            {R.drawable.posterprev4_1, R.drawable.posterprev4_2, R.drawable.posterprev4_3,
                    R.drawable.posterprev4_4, R.drawable.posterprev4_5, R.drawable.posterprev4_6},
            {R.drawable.posterprev5_1, R.drawable.posterprev5_2, R.drawable.posterprev5_3,
                    R.drawable.posterprev5_4, R.drawable.posterprev5_5, R.drawable.posterprev5_6}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_list);
        // SecondActivity sends the kind as an int extra; the picker reads booleans.
        final boolean pip = getIntent().hasExtra("pip");
        ((TextView) findViewById(R.id.gridListTitle)).setText(pip ? "PIP collage" : "Poster");
        LinearLayout sets = findViewById(R.id.templateSets);
        // Both tables have five rows, so the screen always shows sets for one to five photos.
        int[][] previews = pip ? PIP_PREVIEWS : POSTER_PREVIEWS;
        // 96 dp per preview; at density 3.0 that is 288 px.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        for (int set = 0; set < previews.length; set++) {
            // The listener captures final copies, because set and k change as the loops run.
            final int photoCount = set + 1;
            TextView header = new TextView(this);
            // "1 photo" for the first set, "2 photos" to "5 photos" for the rest.
            header.setText(photoCount + (photoCount == 1 ? " photo" : " photos"));
            header.setTextSize(18);
            // These paddings are raw pixels, not dp, so they look smaller on denser screens.
            header.setPadding(16, 24, 16, 8);
            sets.addView(header);
            HorizontalScrollView scroll = new HorizontalScrollView(this);
            LinearLayout row = new LinearLayout(this);
            // A HorizontalScrollView takes a single child, so every preview goes into this
            // LinearLayout, whose default horizontal orientation lays them out in one line.
            scroll.addView(row);
            sets.addView(scroll);
            for (int k = 0; k < previews[set].length; k++) {
                final int template = k;
                ImageView preview = new ImageView(this);
                preview.setImageResource(previews[set][k]);
                preview.setPadding(8, 8, 8, 8);
                preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivityGridList.this, SelectImagesActivityCollage.class);
                        // E.g. the third preview of the 2-photo row sends a photo count of 2 and a
                        // template of 2.
                        intent.putExtra("NoOfSelectdImage", photoCount);
                        intent.putExtra("positionOfImageInGrid", template);
                        // Both flags are sent, and exactly one of them is true.
                        intent.putExtra("pip", pip);
                        intent.putExtra("poster", !pip);
                        startActivity(intent);
                    }
                });
                // The two ints are width and height in pixels, making each preview a square of the
                // computed size.
                row.addView(preview, size, size);
            }
        }
    }
}
