/*
 * Scans external storage for folders that directly hold photos, sorts them by name and lists each
 * with a thumbnail and a photo count. The scan runs again each time the view is created. The
 * list's adapter and the click listener both index the shared folders list, so a row position
 * always names the folder drawn in that row. A tap replaces this fragment, in its own container,
 * with a GalleryFragment for that folder's absolute path, and puts the change on the back stack so
 * Back returns to the list.
 */
package com.evnonex.instapipposter.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnonex.instapipposter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the folders of external storage that hold photos, each with its first photo and count.
 * Tapping one opens its GalleryFragment in the same container, on the back stack.
 */
public class GalaryFolderListFragment extends Fragment {

	/**
	 * Filled by onCreateView and read by the adapter and the click listener; a row's position is
	 * its index here.
	 */
	private final List<File> folders = new ArrayList<File>();

	/**
	 * The framework re-creates fragments through a public no-argument constructor, so this one
	 * must stay.
	 */
	public GalaryFolderListFragment() {
	}

	/** The host is read from getActivity(), so the fragment also works when it is re-created. */
	public GalaryFolderListFragment(Activity host) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_folder_list, container, false);
		// onCreateView runs again when the list comes back from the back stack; without the clear
		// every folder would appear twice.
		folders.clear();
		findFolders(Environment.getExternalStorageDirectory(), folders);
		// Only names are compared, so two folders with the same name in different places both stay
		// and keep their scan order, because Collections.sort is stable. For example, "camera"
		// sorts before "DCIM".
		Collections.sort(folders, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		ListView list = view.findViewById(R.id.folderList);
		list.setAdapter(new FolderAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openFolder(folders.get(position));
			}
		});
		return view;
	}

	private void openFolder(File folder) {
		GalleryFragment gallery = new GalleryFragment();
		Bundle args = new Bundle();
		args.putString(GalleryFragment.FOLDER_KEY, folder.getAbsolutePath());
		gallery.setArguments(args);
		// getId() is the container this fragment sits in, so the gallery takes the list's place,
		// and the back-stack entry brings the list back on Back.
		getFragmentManager().beginTransaction().replace(getId(), gallery).addToBackStack(null).commit();
	}

	/** Adds dir and every folder below it that holds a photo; hidden files and folders are skipped. */
	private static void findFolders(File dir, List<File> found) {
		// listFiles gives null for an unreadable folder or a plain file, which ends this branch
		// without adding anything.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		boolean hasImage = false;
		for (File file : files) {
			// A hidden folder is not searched, so photos below it are never found.
			if (file.getName().startsWith("."))
				continue;
			if (file.isDirectory())
				findFolders(file, found);
			else if (GalleryFragment.isImage(file))
				hasImage = true;
		}
		// A folder is added after its subfolders have been searched, so found holds children
		// before parents until it is sorted.
		if (hasImage)
			found.add(dir);
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_folder, parent, false);
			File folder = folders.get(position);
			// The folder is listed again for each row, so the count and the thumbnail show the
			// folder as it is now. The first photo by name is the thumbnail.
			List<File> images = GalleryFragment.imagesIn(folder);
			((TextView) convertView.findViewById(R.id.folderName)).setText(folder.getName() + " (" + images.size() + ")");
			// If the thumbnail can't be loaded, the no_image drawable is shown in its place.
			Glide.with(parent.getContext().getApplicationContext()).load(images.get(0).getAbsolutePath())
					.dontAnimate().centerCrop().error(R.drawable.no_image)
					.into((ImageView) convertView.findViewById(R.id.folderThumbnail));
			return convertView;
		}
	}
}
