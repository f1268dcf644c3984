/*
 * Lets the user pick up to selectionLimit images and returns the chosen paths to the activity that
 * started it. onCreate reads the limit, any paths already chosen and two counts from the launching
 * intent, then shows the folder list fragment once storage read permission is held. The public
 * methods addSelectedImage, replaceThumbnail and removeSelectedImage keep selectedImagesList and
 * the children of selectedPhotosContainer in step: one child per entry, in the same order, each
 * tagged with its Uri. The tick or done button returns the list with RESULT_OK, while back from
 * the visible folder list returns it with RESULT_CANCELED.
 */
package com.evnonex.instapicframe;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnonex.instapipposter.fragments.GalaryFolderListFragment;
import com.evnonex.instapipposter.fragments.GalleryFragment;
import com.evnonex.instapipposter.fragments.ImagePickerHost;

import java.util.ArrayList;

public class SelectImagesActivity extends Activity
		implements View.OnClickListener, ImagePickerHost

{

	public SelectImagesActivity()
	{
		super();

	}

	/**
	 * Extra keys read from the launching intent in onCreate; the result uses its own keys,
	 * "framenumber" and "imagePathList".
	 */
	private final String SELECTED_IMAGES_LIST_KEY = "selected_images_list";

	private final String FRAME_COUNT_KEY = "frame_count";
	private final String PIC_FRAME_COUNT_KEY = "pic_frame_count";
	private final String FRAME_NUMBER_KEY = "frame_number";

	/**
	 * Begun once in onCreate and committed either there or in onRequestPermissionsResult after
	 * permission is granted.
	 */
	private FragmentTransaction fragmentTransaction;
	private LinearLayout selectedPhotosContainer;
	private TextView imageCountText;
	private LinearLayout buttonTick;
	private LinearLayout doneLayout;
	/**
	 * Taken from FRAME_NUMBER_KEY, which reads as 0 when extras exist without that key, and 4 when
	 * the intent has no extras at all.
	 */
	private int selectionLimit;
	/**
	 * Uri strings in display order; index i matches child i of selectedPhotosContainer.
	 */
	private ArrayList<String> selectedImagesList;
	private int picFrameCount;
	/**
	 * When above 0, thumbnails built by addThumbnailView get no visible remove button.
	 */
	int frameCount;

	private void updateImageCountText()
	{
		// Shows "DONE" once the list holds selectionLimit paths, otherwise a count such as "2/4".
		if(selectedImagesList.size() == selectionLimit)
			imageCountText.setText("DONE");
		else
			imageCountText.setText(selectedImagesList.size() + "/" + selectionLimit);
	}

	/**
	 * Disables the tick first so the result is set only once, then sends picFrameCount back under
	 * "framenumber" with the current list.
	 */
	private void finishWithResult(int limit)
	{
		buttonTick.setEnabled(false);
		Intent result = new Intent(this,
				FramesActivity.class);
		result.putExtra("framenumber", picFrameCount);
		result.putStringArrayListExtra("imagePathList", selectedImagesList);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/**
	 * Builds a thumbnail for a path already in selectedImagesList without adding it to the list;
	 * onCreate uses it to rebuild the strip from the intent's list.
	 */
	private void addThumbnailView(final Uri uri)
	{
		View imageHolder = LayoutInflater.from(this)
				.inflate(R.layout.list_item_selected_thumbnail, null);
		ImageView thumbnail = imageHolder
				.findViewById(R.id.selected_photo);
		final ImageView removeView = imageHolder
				.findViewById(R.id.iv_close);
		// The tag lets removeSelectedImage find this view by its Uri.
		imageHolder.setTag(uri);
		selectedPhotosContainer.addView(imageHolder);
		int dimension = (int) getResources().getDimension(
				R.dimen.ted_picker_selected_image_height);
		// Loads a centre-cropped square of the dimension in pixels, showing no_image if loading
		// fails.
		Glide.with(getApplicationContext()).load(uri.toString()).override(dimension, dimension)
				.dontAnimate()
				.centerCrop().error(R.drawable.no_image).into(thumbnail);

		if(frameCount > 0)
			removeView.setVisibility(View.GONE);
		removeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				removeSelectedImage(uri);
			}
		});

		updateImageCountText();

		if(selectedImagesList.size() >= 1)
			selectedPhotosContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * position is 1-based, so position 2 swaps list entry and child at index 1; the count text is
	 * left alone because the size does not change.
	 */
	public void replaceThumbnail(final Uri uri, int position)
	{
		View imageHolder = selectedPhotosContainer.getChildAt(position - 1);
		ImageView thumbnail = imageHolder
				.findViewById(R.id.selected_photo);

		int dimension = (int) getResources().getDimension(
				R.dimen.ted_picker_selected_image_height);
		Glide.with(getApplicationContext()).load(uri.toString()).override(dimension, dimension)
				.dontAnimate()
				.centerCrop().error(R.drawable.no_image).into(thumbnail);

		// Remove then add at the same index overwrites the entry in place, keeping its order.
		selectedImagesList.remove(position - 1);
		selectedImagesList.add(position - 1, uri.toString());
		imageHolder.setTag(uri);

		final ImageView removeView = imageHolder
				.findViewById(R.id.iv_close);

		// The replaced slot always ends up with its remove button hidden, although a new click
		// listener is still set.
		if(removeView.isShown())
			removeView.setVisibility(View.GONE);

		removeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				removeSelectedImage(uri);
			}
		});
	}

	public boolean addSelectedImage(final Uri uri)
	{
		// When every slot is full, a new pick replaces the last slot (list entry and child
		// selectionLimit - 1) instead of growing past selectionLimit. It still returns true.
		if(selectedImagesList.size() == selectionLimit)
		{
			// With selectionLimit 4 and four entries, this is child 3, matching the list entry
			// replaced below.
			View imageHolder = selectedPhotosContainer.getChildAt(selectionLimit - 1);

			ImageView thumbnail = imageHolder
					.findViewById(R.id.selected_photo);

			int dimension = (int) getResources().getDimension(
					R.dimen.ted_picker_selected_image_height);
			Glide.with(getApplicationContext()).load(uri.toString()).override(dimension, dimension)
					.dontAnimate()
					.centerCrop().error(R.drawable.no_image).into(thumbnail);

			selectedImagesList.remove(selectedImagesList.size() - 1);
			selectedImagesList.add(uri.toString());
			imageHolder.setTag(uri);
			ImageView removeImageView = imageHolder.findViewById(R.id.iv_close);

			removeImageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					removeSelectedImage(uri);
				}
			});
			return true;
		}

		else if(selectedImagesList.size() < selectionLimit && selectedImagesList.add(uri.toString()))
		{
			View imageHolder = LayoutInflater.from(this)
					.inflate(R.layout.list_item_selected_thumbnail, null);
			ImageView thumbnail = imageHolder
					.findViewById(R.id.selected_photo);
			final ImageView removeView = imageHolder
					.findViewById(R.id.iv_close);
			imageHolder.setTag(uri);
			selectedPhotosContainer.addView(imageHolder);
			int dimension = (int) getResources().getDimension(
					R.dimen.ted_picker_selected_image_height);

			Glide.with(getApplicationContext()).load(uri.toString()).override(dimension, dimension)
					.dontAnimate()
					.centerCrop().error(R.drawable.no_image).into(thumbnail);

			removeView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					removeSelectedImage(uri);
				}
			});

			updateImageCountText();

			if(selectedImagesList.size() >= 1)
				selectedPhotosContainer.setVisibility(View.VISIBLE);
			return true;
		}
		else
			return false;
	}

	public boolean removeSelectedImage(Uri uri)
	{
		// Removes only the first matching path; the child loop below likewise removes only the
		// first view whose tag equals the Uri.
		boolean removed = selectedImagesList.remove(uri.toString());
		if(removed)
		{
			updateImageCountText();
			// The static gallery adapter is refreshed so its selection marks drop this image.
			if(GalleryFragment.adapter != null)
				GalleryFragment.adapter.notifyDataSetChanged();
			for(int i = 0; i < selectedPhotosContainer.getChildCount(); i++)
				if(selectedPhotosContainer.getChildAt(i).getTag().equals(uri))
				{
					selectedPhotosContainer.removeViewAt(i);
					break;
				}
			// The strip is hidden again once the last image is gone.
			if(selectedImagesList.size() == 0)
				selectedPhotosContainer.setVisibility(View.GONE);

		}
		return removed;

	}

	public boolean isImageSelected(Uri uri)
	{
		// Compares string forms, so it matches whatever form addSelectedImage stored.
		return selectedImagesList.contains(uri.toString());
	}

	@Override
	public void onBackPressed()
	{
		GalaryFolderListFragment folderFragment = (GalaryFolderListFragment) getFragmentManager()
				.findFragmentByTag("FOLDER_FRAGMENT");
		// Only the visible folder list ends the picker with a cancelled result;
		// super.onBackPressed still runs afterwards in every case.
		if(folderFragment != null)
		{
			if(folderFragment.isVisible())
			{
				Intent result = new Intent(this,
						FramesActivity.class);
				result.putExtra("framenumber", picFrameCount);
				result.putStringArrayListExtra("imagePathList", selectedImagesList);
				setResult(Activity.RESULT_CANCELED, result);
				finish();
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		// Either button reaches finishWithResult; clicks from any other view return before it.
		if(id == R.id.doneLayout)
			ViewUtils.setEnabled(doneLayout, false);
		else if(id == R.id.buttonTick)
		{
			// 防重複點擊：由按下時記錄延遲解除鎖定
			if(tickClickLocked)
				return;
			tickClickLocked = true;
			// Clears the lock after 1000 ms on the view's thread, so a second tap within that time
			// is ignored.
			view.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						tickClickLocked = false;
					}
			}, 1000);
			Log.i("NEXTBUTTONCLICK", "tick got clicked");
			ViewUtils.setEnabled(buttonTick, false);
		}
		else
			return;

		finishWithResult(selectionLimit);
	}

	private boolean tickClickLocked = false;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is first drawn fullscreen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.select_images_activity);

		Intent intent = getIntent();
		if(intent.getExtras() != null)
		{
			selectionLimit = intent.getExtras().getInt(FRAME_NUMBER_KEY);
			picFrameCount = intent.getExtras().getInt(PIC_FRAME_COUNT_KEY, 0);
			// A missing list becomes an empty one, so later size checks never see null.
			selectedImagesList = intent.getStringArrayListExtra(SELECTED_IMAGES_LIST_KEY);
			if(selectedImagesList == null)
				selectedImagesList = new ArrayList<String>();
			frameCount = intent.getExtras().getInt(FRAME_COUNT_KEY);
		}
		else
		{
			selectionLimit = 4;
			selectedImagesList = new ArrayList<String>();
		}

		fragmentTransaction = getFragmentManager().beginTransaction();
		// From API 23 storage read permission is granted at run time; request code 1 is the only
		// code handled in onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= 23)
		{
			if(ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
			else
			{
				fragmentTransaction.replace(R.id.fragHolder,
						new GalaryFolderListFragment(), "FOLDER_FRAGMENT");
				fragmentTransaction.addToBackStack("");
				fragmentTransaction.commit();
			}
		}
		else
		{
			fragmentTransaction.replace(R.id.fragHolder, new GalaryFolderListFragment(), "FOLDER_FRAGMENT");
			fragmentTransaction.addToBackStack("");
			fragmentTransaction.commit();
		}

		// The views must be found before updateImageCountText and addThumbnailView use them below.
		selectedPhotosContainer = findViewById(R.id.selected_photos_container);
		imageCountText = findViewById(R.id.tvImageCount);
		updateImageCountText();
		buttonTick = findViewById(R.id.buttonTick);
		buttonTick.setOnClickListener(this);
		doneLayout = findViewById(R.id.doneLayout);
		doneLayout.setOnClickListener(this);

		// Rebuilds one thumbnail per path passed in, in list order, so child order matches the
		// list.
		if(selectedImagesList.size() > 0)
		{
			for(int i = 0; i < selectedImagesList.size(); i++)
			{
				addThumbnailView(Uri.parse(selectedImagesList.get(i)));
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
		case 1:
			// Empty grantResults also counts as a refusal, and the activity finishes without
			// setting a result.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Reuses the transaction begun in onCreate, left uncommitted while the permission was requested
				fragmentTransaction.replace(R.id.fragHolder,
						new GalaryFolderListFragment(), "FOLDER_FRAGMENT");
				fragmentTransaction.addToBackStack("");
				fragmentTransaction.commit();
			}
			else
			{
				finish();
			}
			break;
		}
	}
}
