/*
 * Shows a sticker picker made of thirteen group buttons, a grid of sticker drawables for the
 * chosen group, and one visible marker per group. onCreateView inflates the layout, fills the grid
 * with the first group, wires every group button to onClick and the grid to an item handler, and
 * shows only the first marker. onClick swaps the grid's adapter to another group's drawable array,
 * stores the group number in selectedGroup and moves the visible marker. A grid tap reads
 * selectedGroup to pick the array, looks up the drawable id at the tapped position, hands it to
 * the StickerSelectListener if one is set, and removes the fragment. Releasing the back key,
 * handled through the key listener installed in onResume, also removes the fragment but chooses
 * nothing.
 */
package com.evnonex.instapicframe;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The fragment itself is the click listener of all thirteen group buttons, so a single onClick
 * serves every button and tells them apart by view id.
 */
public class StickerFragment extends Fragment implements View.OnClickListener{

    /**
     * Callback for whoever hosts the picker: it receives the R.drawable id that the grid handler
     * read from the active group's array at the tapped position.
     */
    public interface StickerSelectListener{
        public void onStickerSelected(int stickerID);
    }

    /**
     * Stays null until setListener is called. The grid handler checks for null, so a tap with no
     * listener still closes the picker, but the chosen id goes nowhere.
     */
    private StickerSelectListener listener;
    //set listener
    public void setListener(StickerSelectListener selectListener){
        // Replaces any earlier listener. Only the listener held at the moment of the tap gets the
        // callback, so set it before the picker is shown.
        listener=selectListener;
    }

    //grid showing the current sticker group
    private GridView stickerGrid;

    //buttons
    private ImageView groupButton1;
    /**
     * Like groupButton1 above, each button field is used only in onCreateView to attach this
     * fragment as its click listener. onClick identifies the tapped button by view id, not through
     * these fields.
     */
    private ImageView groupButton2;
    private ImageView groupButton3;
    private ImageView groupButton4;
    private ImageView groupButton5;
    private ImageView groupButton6;
    private ImageView groupButton7;
    private ImageView groupButton8;
    private ImageView groupButton9;
    private ImageView groupButton10;
    private ImageView groupButton11;
    private ImageView groupButton12;
    private ImageView groupButton13;
    //markers
    private View markerView1;
    /**
     * One marker per group, numbered like the buttons. After onCreateView, and after every onClick
     * branch, exactly one marker is VISIBLE and the rest are GONE, so hidden markers take no
     * layout space.
     */
    private View markerView2;
    private View markerView3;
    private View markerView4;
    private View markerView5;
    private View markerView6;
    private View markerView7;
    private View markerView8;
    private View markerView9;
    private View markerView10;
    private View markerView11;
    private View markerView12;
    private View markerView13;

    //stickers
    private int[]birthdayStickers={R.drawable.birthday01, R.drawable.birthday02,
            R.drawable.birthday03, R.drawable.birthday04, R.drawable.birthday05,
            R.drawable.birthday06, R.drawable.birthday07, R.drawable.birthday08,
            R.drawable.birthday09, R.drawable.birthday10, R.drawable.birthday11,
            R.drawable.birthday12, R.drawable.birthday13, R.drawable.birthday14,
            R.drawable.birthday15, R.drawable.birthday16};
    /**
     * Each array is one group's sticker list in grid order. The adapter is built from the array,
     * and the grid handler indexes the same array with the tapped position. Group 2 (doodle) has
     * 22 entries, so positions run from 0 to 21.
     */
    private int[]doodleStickers={R.drawable.doodle01, R.drawable.doodle02,
            R.drawable.doodle03, R.drawable.doodle04, R.drawable.doodle05,
            R.drawable.doodle06, R.drawable.doodle07, R.drawable.doodle08,
            R.drawable.doodle09, R.drawable.doodle10, R.drawable.doodle11,
            R.drawable.doodle12, R.drawable.doodle13, R.drawable.doodle14,
            R.drawable.doodle15, R.drawable.doodle16, R.drawable.doodle17,
            R.drawable.doodle18, R.drawable.doodle19, R.drawable.doodle20,
            R.drawable.doodle21, R.drawable.doodle22};
    /**
     * Group 3, with 22 entries. The grid position, not the number in a drawable's name, is the
     * index: position 0 is emotion01 and position 21 is emotion22.
     */
    private int[]emotionStickers={R.drawable.emotion01, R.drawable.emotion02,
            R.drawable.emotion03, R.drawable.emotion04, R.drawable.emotion05,
            R.drawable.emotion06, R.drawable.emotion07, R.drawable.emotion08,
            R.drawable.emotion09, R.drawable.emotion10, R.drawable.emotion11,
            R.drawable.emotion12, R.drawable.emotion13, R.drawable.emotion14,
            R.drawable.emotion15, R.drawable.emotion16, R.drawable.emotion17,
            R.drawable.emotion18, R.drawable.emotion19, R.drawable.emotion20,
            R.drawable.emotion21, R.drawable.emotion22};
    /**
     * Group 4, with 18 entries.
     */
    private int[]loveStickers={R.drawable.love01, R.drawable.love02,
            R.drawable.love03, R.drawable.love04, R.drawable.love05,
            R.drawable.love06, R.drawable.love07, R.drawable.love08,
            R.drawable.love09, R.drawable.love10, R.drawable.love11,
            R.drawable.love12, R.drawable.love13, R.drawable.love14,
            R.drawable.love15, R.drawable.love16, R.drawable.love17,
            R.drawable.love18};
    /**
     * Group 5, with 22 entries.
     */
    private int[]textStickers={R.drawable.text_sticker01, R.drawable.text_sticker02,
            R.drawable.text_sticker03, R.drawable.text_sticker04, R.drawable.text_sticker05,
            R.drawable.text_sticker06, R.drawable.text_sticker07, R.drawable.text_sticker08,
            R.drawable.text_sticker09, R.drawable.text_sticker10, R.drawable.text_sticker11,
            R.drawable.text_sticker12, R.drawable.text_sticker13, R.drawable.text_sticker14,
            R.drawable.text_sticker15, R.drawable.text_sticker16, R.drawable.text_sticker17,
            R.drawable.text_sticker18, R.drawable.text_sticker19, R.drawable.text_sticker20,
            R.drawable.text_sticker21, R.drawable.text_sticker22};
    /**
     * Group 6, with 22 entries.
     */
    private int[]weddingStickers={R.drawable.wedding01, R.drawable.wedding02,
            R.drawable.wedding03, R.drawable.wedding04, R.drawable.wedding05,
            R.drawable.wedding06, R.drawable.wedding07, R.drawable.wedding08,
            R.drawable.wedding09, R.drawable.wedding10, R.drawable.wedding11,
            R.drawable.wedding12, R.drawable.wedding13, R.drawable.wedding14,
            R.drawable.wedding15, R.drawable.wedding16, R.drawable.wedding17,
            R.drawable.wedding18, R.drawable.wedding19, R.drawable.wedding20,
            R.drawable.wedding21, R.drawable.wedding22};
    /**
     * Group 7, with 23 entries. Both onClick and the grid handler map group number 7 to this
     * array, and they must keep doing so together.
     */
    private int[]snap1Stickers={R.drawable.snap1_1, R.drawable.snap1_2,
            R.drawable.snap1_3, R.drawable.snap1_4, R.drawable.snap1_5,
            R.drawable.snap1_6, R.drawable.snap1_7, R.drawable.snap1_8,
            R.drawable.snap1_9, R.drawable.snap1_10, R.drawable.snap1_11,
            R.drawable.snap1_12, R.drawable.snap1_13, R.drawable.snap1_14,
            R.drawable.snap1_15, R.drawable.snap1_16, R.drawable.snap1_17,
            R.drawable.snap1_18, R.drawable.snap1_19, R.drawable.snap1_20,
            R.drawable.snap1_21, R.drawable.snap1_22, R.drawable.snap1_23};

    /**
     * Group 8, with 25 entries.
     */
    private int[] snap2Stickers = {R.drawable.snap2_1, R.drawable.snap2_2,
            R.drawable.snap2_3, R.drawable.snap2_4, R.drawable.snap2_6,
            R.drawable.snap2_7, R.drawable.snap2_8, R.drawable.snap2_9,
            R.drawable.snap2_10, R.drawable.snap2_11, R.drawable.snap2_12,
            R.drawable.snap2_13, R.drawable.snap2_14, R.drawable.snap2_15,
            R.drawable.snap2_16, R.drawable.snap2_17, R.drawable.snap2_18,
            R.drawable.snap2_19, R.drawable.snap2_20, R.drawable.snap2_21,
            R.drawable.snap2_22, R.drawable.snap2_23, R.drawable.snap2_24,
            R.drawable.snap2_25, R.drawable.snap2_26};

    /**
     * Group 9, with 9 entries. Read by position: a tap at position 0 of this group sends
     * R.drawable.crown1.
     */
    private int[] crownStickers = {R.drawable.crown1, R.drawable.crown3,
            R.drawable.crown5, R.drawable.crown6, R.drawable.crown7,
            R.drawable.crown8, R.drawable.crown9, R.drawable.crown10,
            R.drawable.crown11};

    /**
     * Group 10, with 7 entries. The drawable names are used exactly as they appear in the
     * resources.
     */
    private int[] necklaceStickers = {R.drawable.nacklace1, R.drawable.nacklace2,
            R.drawable.nacklace3, R.drawable.nacklace4, R.drawable.nacklace5,
            R.drawable.nacklace6, R.drawable.nacklace7};

    /**
     * Group 11, with 25 entries.
     */
    private int[] eyeStickers = {R.drawable.eye1, R.drawable.eye2,
            R.drawable.eye3, R.drawable.eye4, R.drawable.eye5,
            R.drawable.eye6, R.drawable.eye7, R.drawable.eye8,
            R.drawable.eye9, R.drawable.eye10, R.drawable.eye11,
            R.drawable.eye12, R.drawable.eye13, R.drawable.eye14,
            R.drawable.eye15, R.drawable.eye16, R.drawable.eye17,
            R.drawable.eye18, R.drawable.eye19, R.drawable.eye20,
            R.drawable.eye21, R.drawable.eye22, R.drawable.eye23,
            R.drawable.eye24, R.drawable.eye25};

    /**
     * Group 12, with 8 entries.
     */
    private int[] glassStickers = {R.drawable.glass1, R.drawable.glass2,
            R.drawable.glass3, R.drawable.glass4, R.drawable.glass5,
            R.drawable.glass6, R.drawable.glass7, R.drawable.glass8};

    /**
     * Group 13, the last group, with 13 entries.
     */
    private int[] maskStickers = {R.drawable.mask1, R.drawable.mask2,
            R.drawable.mask3, R.drawable.mask4, R.drawable.mask5,
            R.drawable.mask6, R.drawable.mask7, R.drawable.mask8,
            R.drawable.mask9, R.drawable.mask10, R.drawable.mask11,
            R.drawable.mask12, R.drawable.mask13};

    /**
     * The group currently shown, from 1 to 13. onClick sets it together with the adapter and the
     * marker, and the grid handler reads it to choose the array, so all three must change
     * together. It starts at 1 to match the birthday adapter and the first marker set in
     * onCreateView.
     */
    private int selectedGroup=1;

    /**
     * Thirteen branches, one per group button id. Each one sets selectedGroup, gives the grid a
     * new StickerAdapter over that group's array and shows only that group's marker. A view whose
     * id matches none of the branches changes nothing. Adding a group means adding a button, a
     * marker, an array, a branch here and a matching test in the grid handler.
     */
    @Override
    public void onClick(View v){
        //switch group button selected
        if(v.getId()==R.id.stickerGroup1){
            //switch adapter & marker
            selectedGroup=1;
            // A fresh adapter is built on every tap, even when the group already shown is tapped
            // again.
            stickerGrid.setAdapter(new StickerAdapter(birthdayStickers, getActivity()));

            // Every branch writes all thirteen markers rather than only the old one and the new
            // one, so the result does not depend on which marker was visible before.
            markerView1.setVisibility(View.VISIBLE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);
        }
        else if(v.getId()==R.id.stickerGroup2){
            //switch adapter & marker
            selectedGroup=2;
            // Group 2 swaps in doodleStickers. The grid handler reads the same array when
            // selectedGroup is 2, so the tapped cell and the returned id match.
            stickerGrid.setAdapter(new StickerAdapter(doodleStickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.VISIBLE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);
        }
        else if(v.getId()==R.id.stickerGroup3){

            //switch adapter & marker
            selectedGroup=3;
            // Group 3 swaps in emotionStickers.
            stickerGrid.setAdapter(new StickerAdapter(emotionStickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.VISIBLE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);
        }
        else if(v.getId()==R.id.stickerGroup4){
            //switch adapter & marker
            selectedGroup=4;
            // Group 4 swaps in loveStickers.
            stickerGrid.setAdapter(new StickerAdapter(loveStickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.VISIBLE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);
        }
        else if(v.getId()==R.id.stickerGroup5){
            //switch adapter & marker
            selectedGroup=5;
            // Group 5 swaps in textStickers.
            stickerGrid.setAdapter(new StickerAdapter(textStickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.VISIBLE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);
        }
        else if(v.getId()==R.id.stickerGroup6){
            //switch adapter & marker
            selectedGroup=6;
            // Group 6 swaps in weddingStickers.
            stickerGrid.setAdapter(new StickerAdapter(weddingStickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.VISIBLE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);

        }
        else if(v.getId()==R.id.stickerGroup7){
            // Branches 7 to 13 follow the same three steps as the commented ones above: store the
            // number, swap the adapter, move the marker.
            selectedGroup=7;
            // If this array and the one read for selectedGroup 7 in the grid handler ever
            // differed, taps would return ids from a list other than the one on screen.
            stickerGrid.setAdapter(new StickerAdapter(snap1Stickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.VISIBLE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);
        }
        else if(v.getId() == R.id.stickerGroup8) {
            selectedGroup=8;
            // Group 8 swaps in snap2Stickers.
            stickerGrid.setAdapter(new StickerAdapter(snap2Stickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.VISIBLE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);


        }
        else if(v.getId() == R.id.stickerGroup9) {
            selectedGroup=9;
            // Group 9 swaps in crownStickers.
            stickerGrid.setAdapter(new StickerAdapter(crownStickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.VISIBLE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);
        }
        else if(v.getId() == R.id.stickerGroup10) {
            selectedGroup=10;
            // Group 10 swaps in necklaceStickers.
            stickerGrid.setAdapter(new StickerAdapter(necklaceStickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.VISIBLE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);
        }
        else if(v.getId() == R.id.stickerGroup11) {
            selectedGroup=11;
            // Group 11 swaps in eyeStickers.
            stickerGrid.setAdapter(new StickerAdapter(eyeStickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.VISIBLE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.GONE);
        }
        else if(v.getId() == R.id.stickerGroup12) {
            selectedGroup=12;
            // Group 12 swaps in glassStickers.
            stickerGrid.setAdapter(new StickerAdapter(glassStickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.VISIBLE);
            markerView13.setVisibility(View.GONE);
        }
        else if(v.getId() == R.id.stickerGroup13) {
            selectedGroup=13;
            // Group 13 swaps in maskStickers and shows only marker 13.
            stickerGrid.setAdapter(new StickerAdapter(maskStickers, getActivity()));

            markerView1.setVisibility(View.GONE);
            markerView2.setVisibility(View.GONE);
            markerView3.setVisibility(View.GONE);
            markerView4.setVisibility(View.GONE);
            markerView5.setVisibility(View.GONE);
            markerView6.setVisibility(View.GONE);
            markerView7.setVisibility(View.GONE);
            markerView8.setVisibility(View.GONE);
            markerView9.setVisibility(View.GONE);
            markerView10.setVisibility(View.GONE);
            markerView11.setVisibility(View.GONE);
            markerView12.setVisibility(View.GONE);
            markerView13.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the picker. The grid, buttons and markers are all looked up from the inflated view
     * before it is returned, because onClick and the grid handler use these fields as soon as the
     * user can tap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //inflate and return the layout
        View view = inflater.inflate(R.layout.sticker_fragment_layout,
                container, false);
        //get the gridview
        stickerGrid=view.findViewById(R.id.stickerGridView);
        //create and set the adapter setting it to the first sticker group (13 groups)
        stickerGrid.setAdapter(new StickerAdapter(birthdayStickers, getActivity()));
        //get sticker grouping buttons
        groupButton1=view.findViewById(R.id.stickerGroup1);
        // Each button is looked up by its stickerGroup id. These are the same ids that onClick
        // compares against.
        groupButton2=view.findViewById(R.id.stickerGroup2);
        groupButton3=view.findViewById(R.id.stickerGroup3);
        groupButton4=view.findViewById(R.id.stickerGroup4);
        groupButton5=view.findViewById(R.id.stickerGroup5);
        groupButton6=view.findViewById(R.id.stickerGroup6);
        groupButton7=view.findViewById(R.id.stickerGroup7);
        groupButton8=view.findViewById(R.id.stickerGroup8);
        groupButton9=view.findViewById(R.id.stickerGroup9);
        groupButton10=view.findViewById(R.id.stickerGroup10);
        groupButton11=view.findViewById(R.id.stickerGroup11);
        groupButton12=view.findViewById(R.id.stickerGroup12);
        groupButton13=view.findViewById(R.id.stickerGroup13);

        //set the click handlers
        groupButton1.setOnClickListener(this);
        // Passing this routes every group button to onClick.
        groupButton2.setOnClickListener(this);
        groupButton3.setOnClickListener(this);
        groupButton4.setOnClickListener(this);
        groupButton5.setOnClickListener(this);
        groupButton6.setOnClickListener(this);
        groupButton7.setOnClickListener(this);
        groupButton8.setOnClickListener(this);
        groupButton9.setOnClickListener(this);
        groupButton10.setOnClickListener(this);
        groupButton11.setOnClickListener(this);
        groupButton12.setOnClickListener(this);
        groupButton13.setOnClickListener(this);
        //grid click handler sends the selected sticker to the listener and closes the fragment
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Runs on each sticker tap. The position is the cell's index in the grid and is used
            // directly as an index into the array chosen by selectedGroup, which is the array
            // whose adapter onClick installed. Example: after the group 3 button is tapped,
            // selectedGroup is 3, and a tap at position 0 sends R.drawable.emotion01.
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                //resolve the drawable of the tapped sticker in the current group
                int stickerId=0;

                // At most one of these conditions matches. If selectedGroup were outside 1 to 13,
                // stickerId would stay 0 and 0 would be sent to the listener as the sticker.
                if(selectedGroup==1)
                    stickerId=birthdayStickers[position];
                // Each test uses the same number that onClick stored for that group, so group 2
                // reads doodleStickers, the same array the stickerGroup2 branch gave to the
                // adapter.
                if(selectedGroup==2)
                    stickerId=doodleStickers[position];
                if(selectedGroup==3)
                    stickerId=emotionStickers[position];
                if(selectedGroup==4)
                    stickerId=loveStickers[position];
                if(selectedGroup==5)
                    stickerId=textStickers[position];
                if(selectedGroup==6)
                    stickerId=weddingStickers[position];
                if(selectedGroup==7)
                    stickerId=snap1Stickers[position];
                if(selectedGroup==8)
                    stickerId=snap2Stickers[position];
                if(selectedGroup==9)
                    stickerId=crownStickers[position];
                if(selectedGroup==10)
                    stickerId=necklaceStickers[position];
                if(selectedGroup==11)
                    stickerId=eyeStickers[position];
                if(selectedGroup==12)
                    stickerId=glassStickers[position];
                if(selectedGroup==13)
                    stickerId=maskStickers[position];

                // The callback runs before the removal is committed. With no listener set, a tap
                // only closes the picker.
                if(listener!=null)
                    listener.onStickerSelected(stickerId);
                // Removes this fragment through the activity's fragment manager. Commit schedules
                // the removal instead of running it at once. No back stack entry is added, so
                // pressing back does not bring the picker back.
                getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();

            }
        });

        // Loads the title font from the app's assets each time the view is created. The title bar
        // then gets fixed text in that font.
        Typeface roboto = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_light.ttf");
        ((TextView)view.findViewById(R.id.titleActionBar)).setText("Select a Sticker");
        ((TextView)view.findViewById(R.id.titleActionBar)).setTypeface(roboto);
        // The tick button in the title bar is hidden, because a grid tap alone picks a sticker and
        // closes the picker.
        view.findViewById(R.id.buttonTick).setVisibility(View.GONE);

        // The markers are looked up after the listeners are attached. This order works because the
        // handlers run only on taps, which come after onCreateView has returned with every field
        // set.
        markerView1=view.findViewById(R.id.markerGroup1);
        markerView2=view.findViewById(R.id.markerGroup2);
        markerView3=view.findViewById(R.id.markerGroup3);
        markerView4=view.findViewById(R.id.markerGroup4);
        markerView5=view.findViewById(R.id.markerGroup5);
        markerView6=view.findViewById(R.id.markerGroup6);
        markerView7=view.findViewById(R.id.markerGroup7);
        markerView8=view.findViewById(R.id.markerGroup8);
        markerView9=view.findViewById(R.id.markerGroup9);
        markerView10=view.findViewById(R.id.markerGroup10);
        markerView11=view.findViewById(R.id.markerGroup11);
        markerView12=view.findViewById(R.id.markerGroup12);
        markerView13=view.findViewById(R.id.markerGroup13);

        // The starting state matches selectedGroup's initial value of 1 and the birthday adapter
        // set above: only marker 1 shows.
        markerView1.setVisibility(View.VISIBLE);
        markerView2.setVisibility(View.GONE);
        markerView3.setVisibility(View.GONE);
        markerView4.setVisibility(View.GONE);
        markerView5.setVisibility(View.GONE);
        markerView6.setVisibility(View.GONE);
        markerView7.setVisibility(View.GONE);
        markerView8.setVisibility(View.GONE);
        markerView9.setVisibility(View.GONE);
        markerView10.setVisibility(View.GONE);
        markerView11.setVisibility(View.GONE);
        markerView12.setVisibility(View.GONE);
        markerView13.setVisibility(View.GONE);

        // The returned view becomes what getView returns, and onResume uses it for back-key
        // handling.
        return view;
    }

    /**
     * On each resume the fragment's root view is made focusable and given focus, and a key
     * listener is installed on it. A view receives key events such as back only while it holds
     * focus.
     */
    @Override
    public void onResume() {
        // The superclass call comes first, as the fragment lifecycle requires.
        super.onResume();
        // Being focusable in touch mode lets requestFocus succeed while the user is working by
        // touch, where being focusable alone is not enough.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // setOnKeyListener replaces any listener set by an earlier resume, so repeated resumes do
        // not stack handlers.
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the key release is handled. A back press first delivers ACTION_DOWN, and
                // acting on both events would run the removal twice.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Logs at info level under the tag "Fragment..." each time back closes the
                    // picker.
                    Log.i("Fragment...","back press");
                    // Closes the picker without calling the listener, so backing out selects no
                    // sticker.
                    getActivity().getFragmentManager().beginTransaction().remove(StickerFragment.this).commit();
                    // Returning true consumes the back release, so it is not passed on for further
                    // handling.
                    return true;
                }
                // Any other key, and the back key's ACTION_DOWN, are passed on to normal handling.
                return false;
            }
        } );
    }


}
