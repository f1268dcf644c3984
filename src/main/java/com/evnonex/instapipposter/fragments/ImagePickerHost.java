package com.evnonex.instapipposter.fragments;

import android.net.Uri;

/**
 * The activity that shows GalaryFolderListFragment and GalleryFragment. A photo is named by
 * Uri.parse(its absolute file path), so uri.toString() is the plain path.
 */
public interface ImagePickerHost {

	/** Adds the photo to the selection; when the selection is full the host may replace one. */
	boolean addSelectedImage(Uri uri);

	/** Removes the photo; false when it was not selected. */
	boolean removeSelectedImage(Uri uri);

	/** True when the photo is in the selection, for the gallery's marks. */
	boolean isImageSelected(Uri uri);
}
