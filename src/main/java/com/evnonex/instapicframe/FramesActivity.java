package com.evnonex.instapicframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnonex.instapipposter.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Shows the frame or shape tapped in MainActivity, whose number comes as "frame_number": frames
 * are 1-12 and shapes 101-112. Number n (shapes n - 100) has (n + 1) / 2 photo slots; odd numbers
 * have square (frames) or circle (shapes) slots, even ones rounded (frames) or diamond (shapes)
 * slots. The photos come from SelectImagesActivity; Next saves the framed picture and opens
 * ShareActivity with it.
 */
public class FramesActivity extends Activity {

	private final int pickRequestCode = 10;
	private int frameNumber;
	private int slotCount;
	private LinearLayout frameHolder;
	private ArrayList<MaskFrameLayout> slots = new ArrayList<MaskFrameLayout>();
	private ArrayList<String> imagePathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frames_activity);

		frameNumber = getIntent().getIntExtra("frame_number", 1);
		slotCount = (frameNumber % 100 + 1) / 2;

		// The frame is a square as wide as the screen.
		frameHolder = findViewById(R.id.frameHolder);
		int side = getResources().getDisplayMetrics().widthPixels;
		frameHolder.getLayoutParams().width = side;
		frameHolder.getLayoutParams().height = side;

		// One row for up to three slots, two rows for four to six.
		int rows = (slotCount + 2) / 3;
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		LinearLayout row = null;
		for (int i = 0; i < slotCount; i++) {
			if (i * rows / slotCount == frameHolder.getChildCount()) {
				row = new LinearLayout(this);
				frameHolder.addView(row, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}
			MaskFrameLayout slot = new MaskFrameLayout(this);
			slot.setmDrawableMask(createMask());
			// The grey goes on the photo view: an opaque background would make the slot's
			// software layer opaque, and the masked-out corners black.
			ImageView photo = new ImageView(this);
			photo.setBackgroundColor(Color.LTGRAY);
			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			slot.addView(photo, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(margin, margin, margin, margin);
			row.addView(slot, params);
			slots.add(slot);
		}

		changePhotos(null);
	}

	/**
	 * The mask of one slot: the photo shows where it is opaque.
	 */
	private Drawable createMask() {
		if (frameNumber < 100) {
			if (frameNumber % 2 == 1)
				return new ShapeDrawable(new RectShape());
			float radius = 24 * getResources().getDisplayMetrics().density;
			return new ShapeDrawable(new RoundRectShape(new float[] { radius,
					radius, radius, radius, radius, radius, radius, radius }, null, null));
		}
		if (frameNumber % 2 == 1)
			return new ShapeDrawable(new OvalShape());
		Path diamond = new Path();
		diamond.moveTo(1, 0);
		diamond.lineTo(2, 1);
		diamond.lineTo(1, 2);
		diamond.lineTo(0, 1);
		diamond.close();
		return new ShapeDrawable(new PathShape(diamond, 2, 2));
	}

	/**
	 * Opens the picker for the frame's photos; photos already placed are handed over to be
	 * replaced.
	 */
	public void changePhotos(View view) {
		Intent intent = new Intent(this, SelectImagesActivity.class);
		intent.putExtra("frame_number", slotCount);
		intent.putExtra("pic_frame_count", frameNumber);
		if (!imagePathList.isEmpty()) {
			intent.putStringArrayListExtra("selected_images_list", imagePathList);
			intent.putExtra("frame_count", imagePathList.size());
		}
		startActivityForResult(intent, pickRequestCode);
	}

	/**
	 * A cancelled or empty pick keeps the frame as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != pickRequestCode || resultCode != RESULT_OK || data == null)
			return;
		ArrayList<String> picked = data.getStringArrayListExtra("imagePathList");
		if (picked == null || picked.isEmpty())
			return;

		imagePathList = picked;
		BitmapLoader loader = new BitmapLoader(this);
		int size = getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < slots.size(); i++) {
			ImageView photo = (ImageView) slots.get(i).getChildAt(0);
			photo.setImageBitmap(i < picked.size() ? loader.loadBitmap(picked.get(i), size) : null);
		}
	}

	/**
	 * Saves the frame as a JPEG in external storage, has it scanned, and opens ShareActivity with
	 * it (ShareActivity deletes the file once loaded).
	 */
	public void next(View view) {
		Bitmap bitmap = Bitmap.createBitmap(frameHolder.getWidth(),
				frameHolder.getHeight(), Bitmap.Config.ARGB_8888);
		frameHolder.draw(new Canvas(bitmap));

		File folder = new File(Environment.getExternalStorageDirectory(), "Collage maker");
		folder.mkdirs();
		File file = new File(folder, UUID.randomUUID().toString() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// compress reports a failed write by returning false.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
				throw new IOException("The JPEG was not written");
		} catch (IOException e) {
			file.delete();
			Toast.makeText(this, "Image could not be saved", Toast.LENGTH_SHORT).show();
			return;
		}
		MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, null, null);

		Intent intent = new Intent(this, ShareActivity.class);
		intent.setData(Uri.fromFile(file));
		startActivity(intent);
	}
}
