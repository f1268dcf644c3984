/*
 * An image picker that collects a fixed number of image URIs and then opens the matching grid
 * editor. The launching intent supplies the count, a grid position and pip or poster flags. Once
 * storage read permission is available, a folder list fragment is shown and given this activity as
 * its host. The selection methods then keep selectedPaths and the thumbnail strip in the same
 * order. The editor opens only when the selection size equals the limit.
 */
package com.evnonex.instapipposter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evnonex.instapipposter.fragments.GalaryFolderListFragment;
import com.evnonex.instapipposter.fragments.GalleryFragment;
import com.evnonex.instapipposter.fragments.ImagePickerHost;

import java.util.ArrayList;

public class SelectImagesActivityCollage extends Activity implements View.OnClickListener, ImagePickerHost {
	/**
	 * Passed through unchanged to the editor as "positionOfImageInGrid".
	 */
	private int positionInGrid;
	private TextView imageCountText;
	private LinearLayout selectedPhotosContainer;
	/**
	 * Holds Uri strings, in the same order as the thumbnail views in selectedPhotosContainer; the
	 * replace branch of addSelectedImage depends on this.
	 */
	private ArrayList<String> selectedPaths;
	/**
	 * Read from the intent; it is 0 when the extra is missing.
	 */
	private int selectionLimit;
    private LinearLayout doneButton;
    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own storage request.
     */
    private int permissionRequestCode=111;
    private boolean posterMode=false;
    private boolean pipMode=false;
	/**
	 * Shows "count/limit", for example "2/4", and switches to "DONE" once the count reaches the
	 * limit.
	 */
	private void updateCountText(){
		String count=""+selectedPaths.size()+"/"+selectionLimit;
		if (selectedPaths.size() == selectionLimit) {
			imageCountText.setText("DONE");
		}else {
			imageCountText.setText(count);
		}

	}
    /**
     * Picks the editor by grid count and mode, with pip checked before poster, so pip wins when
     * both flags are true. A count outside 1 to 5, or neither flag set, leaves the intent null.
     */
    private void openEditor(final int numberOfGrids) {
        Intent editorIntent = null;
        switch (numberOfGrids) {
            case 1:
                if (pipMode){
                    editorIntent = new Intent(this, EditorActivity_1GridPip.class);
                }else if (posterMode){
                    editorIntent = new Intent(this, EditorActivity_1GridPoster.class);
                }
                break;
            case 2:
                if (pipMode){
                    editorIntent = new Intent(this, EditorActivity_2GridPip.class);
                }else if (posterMode){
                    editorIntent = new Intent(this, EditorActivity_2GridPoster.class);
                }
                break;
            case 3:
                if (pipMode){
                    editorIntent = new Intent(this, EditorActivity_3GridPip.class);
                }else if (posterMode){
                    editorIntent = new Intent(this, EditorActivity_3GridPoster.class);
                }
                break;
            case 4:
                if (pipMode){
                    editorIntent = new Intent(this, EditorActivity_4GridPip.class);
                }else if (posterMode){
                    editorIntent = new Intent(this, EditorActivity_4GridPoster.class);
                }
                break;
            case 5:
                if (pipMode){
                    editorIntent = new Intent(this, EditorActivity_5GridPip.class);
                }else if (posterMode){
                    editorIntent = new Intent(this, EditorActivity_5GridPoster.class);
                }
                break;
        }
        // Without a matching mode no editor is started; the picker just closes.
        if (editorIntent != null) {
            editorIntent.putStringArrayListExtra("imagePathList", selectedPaths);
            editorIntent.putExtra("positionOfImageInGrid",positionInGrid);
            startActivity(editorIntent);
        }
        // The picker always closes, whether or not an editor was started.
        finish();
    }
	/**
	 * When the selection is full, the new image replaces the last one instead of being refused.
	 * The size stays the same, so the count text is not updated.
	 */
	public boolean addSelectedImage(final Uri uri) {
		if (selectedPaths.size() == selectionLimit) {
			// The child at limit-1 is the last thumbnail, because thumbnails are appended and
			// removed together with their paths.
			final View view = selectedPhotosContainer.getChildAt(selectionLimit-1);
			final ImageView thumbnail = view.findViewById(R.id.selected_photo);
			int thumbnailSize = (int) getResources().getDimension(R.dimen.ted_picker_selected_image_height);
			Glide.with(getApplicationContext()).load(uri.toString()).override(thumbnailSize,thumbnailSize).dontAnimate().centerCrop().error(R.drawable.no_image).into(thumbnail);
			selectedPaths.remove(selectedPaths.size()-1);
			selectedPaths.add(uri.toString());

			// The tag and close listener are both reset so that removal afterwards finds and
			// removes the new Uri, not the one it replaced.
			view.setTag(uri);
			final ImageView    ivClose= view.findViewById(R.id.iv_close);
			ivClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			ivClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeSelectedImage(uri);

				}
			});
			return true;
		}
		else if (selectedPaths.size() < selectionLimit && selectedPaths.add(uri.toString())) {
			final View view = LayoutInflater.from(this).inflate(R.layout.list_item_selected_thumbnail, null);
			final ImageView thumbnail = view.findViewById(R.id.selected_photo);
			final ImageView    ivClose= view.findViewById(R.id.iv_close);
			ivClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);

			view.setTag(uri);
			// Each thumbnail is tagged with its Uri; removeSelectedImage looks up the view to
			// remove by this tag.
			selectedPhotosContainer.addView(view);
			int thumbnailSize = (int) getResources().getDimension(R.dimen.ted_picker_selected_image_height);
			Glide.with(getApplicationContext()).load(uri.toString()).override(thumbnailSize,thumbnailSize).dontAnimate().centerCrop().error(R.drawable.no_image).into(thumbnail);
			ivClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeSelectedImage(uri);

				}
			});
			updateCountText();

			// Reveals the strip, which removeSelectedImage hides again once the list becomes
			// empty.
			if (selectedPaths.size()>=1){
				selectedPhotosContainer.setVisibility(View.VISIBLE);
			}
			return true;
		}

		// Reached only if the list is already larger than the limit.
		return false;
	}

	public boolean removeSelectedImage(final Uri uri) {
		// Removes only the first matching string. When the Uri is not in the list nothing changes
		// and false is returned.
		final boolean isRemoved = selectedPaths.remove(uri.toString());
		if (isRemoved) {
			updateCountText();
			// Refreshes the gallery grid through its static adapter, which may be null if no
			// gallery fragment has set it.
			if (GalleryFragment.adapter != null) {
				GalleryFragment.adapter.notifyDataSetChanged();
			}
			// Removes only the first view whose tag equals the Uri, matching the single path
			// removed above.
			for (int i = 0; i < selectedPhotosContainer.getChildCount(); i++) {
				if (selectedPhotosContainer.getChildAt(i).getTag().equals(uri)) {
					selectedPhotosContainer.removeViewAt(i);
					break;
				}
			}

            if (selectedPaths.size()==0){
				selectedPhotosContainer.setVisibility(View.GONE);
			}
		}

		return isRemoved;
	}

	public boolean isImageSelected(Uri uri) {
		// Compares by string form, the same form addSelectedImage stores.
		return selectedPaths.contains(uri.toString());
	}

    @Override
    public void onClick(View v) {
        // Both the done layout and the tick button run the same check: the editor opens only for
        // an exact count, otherwise a toast asks for the full number.
        if (v.getId() == R.id.doneLayout) {
            if (selectionLimit==selectedPaths.size()) {
                openEditor(selectionLimit);
            } else {
                Toast.makeText(this, "Please select " + selectionLimit + " images", Toast.LENGTH_LONG).show();
            }
        }
        if (v.getId() == R.id.buttonTick) {
            if (selectionLimit==selectedPaths.size()) {
                openEditor(selectionLimit);
            } else {
                Toast.makeText(this, "Please select " + selectionLimit + " images", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The fullscreen flag is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.select_images_activitycollage);

        // Missing keys read as 0 or false. A zero limit shows "DONE" at once, and openEditor(0)
        // only finishes the activity.
        if (getIntent().getExtras() != null) {
            selectionLimit = getIntent().getExtras().getInt("NoOfSelectdImage");
            positionInGrid = getIntent().getExtras().getInt("positionOfImageInGrid");
			pipMode = getIntent().getExtras().getBoolean("pip");
			posterMode = getIntent().getExtras().getBoolean("poster");


		}


        // Runtime permission checks apply only from API 23; below that the folder list is shown
        // straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},permissionRequestCode);
            }else {
                getFragmentManager().beginTransaction().
                        replace(R.id.fragHolder, new GalaryFolderListFragment(this), "folder_list")
                        .commit();
            }
        }else {
            getFragmentManager().beginTransaction().
                    replace(R.id.fragHolder, new GalaryFolderListFragment(this), "folder_list").commit();
        }



		// commit only schedules the fragment transaction, so these fields are set before the
		// fragment attaches and can call back into this activity.
		selectedPhotosContainer = findViewById(R.id.selected_photos_container);
		selectedPaths = new ArrayList<String>();
		imageCountText = findViewById(R.id.tvImageCount);
		updateCountText();

		LinearLayout buttonTick= findViewById(R.id.buttonTick);
		buttonTick.setOnClickListener(this);
        doneButton = findViewById(R.id.doneLayout);
        doneButton.setOnClickListener(this);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==permissionRequestCode){
            // A grant loads the folder list. A denial or an empty result, which happens when the
            // request is cancelled, closes the picker.
            if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                getFragmentManager().beginTransaction().
                        replace(R.id.fragHolder, new GalaryFolderListFragment(this), "folder_list")
                        .commit();
            }else {
                finish();
            }
        }

    }
}
