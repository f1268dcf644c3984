/*
 * Shows the photos stored directly in one folder, sorted, in a grid. The folder's path comes from
 * the arguments under FOLDER_KEY. The host activity must implement ImagePickerHost: a tap asks it
 * whether the photo is selected and then adds or removes it, and each cell asks it whether to show
 * the mark. The static adapter field points to the grid's adapter so that a host can refresh the
 * marks. Each gallery sets it when its view is created and clears it only while the field still
 * points to that gallery's own adapter.
 */
package com.evnonex.instapipposter.fragments;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evnonex.instapipposter.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The photos of one folder in a grid. A tap on a photo adds it to the host's selection, a tap on
 * a selected one removes it; selected photos carry a mark.
 */
public class GalleryFragment extends Fragment {

	/**
	 * GalaryFolderListFragment stores the folder's absolute path under this key.
	 */
	static final String FOLDER_KEY = "folder";

	/** The grid's adapter while a gallery is shown; hosts refresh the marks through it. */
	public static BaseAdapter adapter;

	/**
	 * Read once per onCreateView; photos added to the folder later appear only when the view is
	 * created again.
	 */
	private List<File> images;
	private BaseAdapter imageAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gallery, container, false);
		// The arguments must hold a path under FOLDER_KEY; a null path makes new File throw a
		// NullPointerException.
		images = imagesIn(new File(getArguments().getString(FOLDER_KEY)));
		GridView grid = view.findViewById(R.id.galleryGrid);
		imageAdapter = new ImageAdapter();
		// The gallery whose view was created last owns the static field.
		adapter = imageAdapter;
		grid.setAdapter(imageAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// An activity that does not implement ImagePickerHost makes this cast throw a
				// ClassCastException.
				ImagePickerHost host = (ImagePickerHost) getActivity();
				Uri uri = uriOf(images.get(position));
				// With MyImagePickerActivity, isImageSelected always returns false, so every tap
				// goes to addSelectedImage.
				if (host.isImageSelected(uri))
					host.removeSelectedImage(uri);
				else
					host.addSelectedImage(uri);
				// Redraws the cells so that each mark matches the host's new selection.
				imageAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A newer gallery may already have replaced the field, so it is cleared only while it
		// still points to this adapter.
		if (adapter == imageAdapter)
			adapter = null;
	}

	/** The one Uri form of the pickers: its toString() is the plain absolute path. */
	static Uri uriOf(File image) {
		// The path has no scheme, so the Uri's toString() returns the same path string. Both
		// pickers and the host compare photos in this form.
		return Uri.parse(image.getAbsolutePath());
	}

	static boolean isImage(File file) {
		// Locale.US keeps the lowercasing independent of the device language, so "IMG.JPG" matches
		// ".jpg" everywhere.
		String name = file.getName().toLowerCase(Locale.US);
		// Only the file name's extension is checked; the file's content is not.
		return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp"));
	}

	/** The photos directly in folder, by name. */
	static List<File> imagesIn(File folder) {
		File[] files = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Hidden files are skipped here, as the folder scan skips them.
				return !file.getName().startsWith(".") && isImage(file);
			}
		});
		// listFiles gives null when the folder is missing or unreadable; an empty list means the
		// grid shows nothing.
		if (files == null)
			return new ArrayList<File>();
		// File ordering compares the whole pathnames; since every file is in the same folder, this
		// orders them by name.
		Arrays.sort(files);
		return new ArrayList<File>(Arrays.asList(files));
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery, parent, false);
			File image = images.get(position);
			Glide.with(parent.getContext().getApplicationContext()).load(image.getAbsolutePath())
					.dontAnimate().centerCrop().error(R.drawable.no_image)
					.into((ImageView) convertView.findViewById(R.id.galleryImage));
			boolean selected = ((ImagePickerHost) getActivity()).isImageSelected(uriOf(image));
			convertView.findViewById(R.id.galleryMark).setVisibility(selected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
