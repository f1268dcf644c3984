/*
 * Lets the user pick one photo for an editor, reusing the folder list and gallery fragments. On
 * API 23 and above it first asks for READ_EXTERNAL_STORAGE and shows the folders only after the
 * permission is granted. The first photo passed to addSelectedImage ends the activity with that
 * photo's path. Since isImageSelected is always false, the gallery shows no marks and each tap
 * adds a photo.
 */
package com.evnonex.instapipposter.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evnonex.instapipposter.fragments.GalaryFolderListFragment;
import com.evnonex.instapipposter.fragments.ImagePickerHost;

/**
 * Picks one photo for an editor: folders, then photos; a tap on a photo returns RESULT_OK with its
 * path in the String extra "NewImagePath". Back on the folder list cancels.
 */
public class MyImagePickerActivity extends Activity implements ImagePickerHost {

	/**
	 * Matched in onRequestPermissionsResult to pick out this request's answer.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API 23 the permission is granted at install time, so the folders are shown at
		// once.
		if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this,
					new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
		else
			showFolders();
	}

	private void showFolders() {
		// The list fills the activity's content view under the tag "folder_list".
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new GalaryFolderListFragment(this), "folder_list").commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// An empty grantResults, as when the request is interrupted, counts as a denial.
			// finish() then ends the activity with no result set, which the caller receives as
			// RESULT_CANCELED.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				showFolders();
			else
				finish();
		}
	}

	@Override
	public boolean addSelectedImage(Uri uri) {
		// uri.toString() is the photo's plain absolute path, the form GalleryFragment.uriOf
		// builds.
		setResult(RESULT_OK, new Intent().putExtra("NewImagePath", uri.toString()));
		finish();
		return true;
	}

	@Override
	public boolean removeSelectedImage(Uri uri) {
		return false;
	}

	@Override
	public boolean isImageSelected(Uri uri) {
		return false;
	}
}
