/*
 * Builds a picture-in-picture collage from three picked photos over a blurred or gradient
 * background, then saves and shares it. onCreate reads three image paths and a template index from
 * the intent. LoadImagesTask decodes the photos into three SandboxViews placed inside
 * MaskFrameLayouts, whose masks and frame come from the template arrays, and ProcessImageTask
 * crops and blurs the first photo into the background. Gallery taps swap templates or backgrounds,
 * and stickers and text become ClipArt views on mainFrame. SaveImageTask renders mainFrame to a
 * PNG before an interstitial and the share screen. While the native-ad popup is open, adShowing
 * blocks editing input.
 */
package com.evnonex.instapipposter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.out.multitouch.ClipArt;
import com.evnonex.instapicframe.MaskFrameLayout;
import com.evnonex.instapicframe.StickerFragment;
import com.evnonex.instapicframe.TextActivity;
import com.evnonex.instapipposter.util.ActivityHelper;
import com.evnonex.instapipposter.util.MyImagePickerActivity;
import com.photo.sharekit.Photoshare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditorActivity_3GridPip extends Activity implements OnClickListener, StickerFragment.StickerSelectListener, OnTouchListener
{
	private Context context;
	private Resources resources;
	/**
	 * Request codes that onActivityResult uses to tell apart the image picker (123), TextActivity
	 * (1) and the share screen (3); they must stay distinct from each other.
	 */
	private static int requestPickImage = 123;
	private static int requestText = 1;
	private static int requestShare = 3;
	private int screenWidth;
	/**
	 * Kept so addClipArt can read the display size again each time a sticker or text is added.
	 */
	private Display display;
	LinearLayout adContainer;
	/**
	 * Pulses the native-ad popup button; onCreate makes it repeat forever and the popup click
	 * cancels and resets it.
	 */
	Animation scaleAnimation;
	ImageView popUpImageView;
	/**
	 * Set once a native ad has arrived; the popup click builds an ad view only when this is true.
	 */
	boolean adLoaded;
	/**
	 * Used in this class only to pass adShowing through checkadVisibility when the ad popup opens
	 * or closes.
	 */
	ClipArt clipArt;

	/**
	 * Centre-crops to the largest square, using the shorter side. For 400x300 the side is 300, x =
	 * (400 - 300) / 2 = 50 and y = 0, giving a 300x300 crop at (50, 0). For 300x500, x = 0 and y =
	 * (500 - 300) / 2 = 100. When width equals height, x and y are 0 and the whole bitmap is kept.
	 */
	public static Bitmap centerCropSquare(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int widthOrHeight = (height > width) ? width : height;
		// resultHeight works out to width when the bitmap is taller and to height otherwise, so
		// both sides of the crop equal widthOrHeight.
		int resultHeight = (height > width) ? height - (height - width) : height;
		int x = (height > width) ? 0 : (width - height) / 2;
		if (x < 0)
			x = 0;
		int y = (height > width) ? (height - width) / 2 : 0;
		if (y < 0)
			y = 0;
		return Bitmap.createBitmap(bitmap, x, y, widthOrHeight, resultHeight);
	}

	/**
	 * Template index from the intent, used to index all four mask and frame arrays at load time;
	 * each array has 13 entries, so it must lie in 0 to 12.
	 */
	private int imagePosition;
	/**
	 * Last touch position, shared by the three SandboxViews and overwritten by every touch that
	 * reaches a mask check.
	 */
	private int touchX, touchY;
	/**
	 * True while the native-ad popup is open; touch and click handlers return early while it is
	 * set.
	 */
	private boolean adShowing = false;
	/**
	 * Square crop of the current background source, written by ProcessImageTask and recycled in
	 * onBackPressed.
	 */
	private Bitmap croppedBitmap = null;
	
	/**
	 * Template gallery thumbnails. Index i here matches index i of mask1Ids, mask2Ids, mask3Ids
	 * and pipFrameIds, and the gallery click switch repeats the same mapping, so a new template
	 * needs an entry in every array and a new case.
	 */
	private int[] pipPreviewIds = new int[]
			{ R.drawable.pipprev3_1, R.drawable.pipprev3_2, R.drawable.pipprev3_3, R.drawable.pipprev3_4, R.drawable.pipprev3_5,
					R.drawable.pipprev3_6, R.drawable.pipprev3_7, R.drawable.pipprev3_8,R.drawable.pipprev3_9,R.drawable.pipprev3_10,
					R.drawable.pipprev3_11,R.drawable.pipprev3_12,R.drawable.pipprev3_13};

	/**
	 * Mask for the first photo slot of each template; the three mask arrays and pipFrameIds must
	 * keep the same length and order.
	 */
	private int[] mask1Ids = new int[]
			{ R.drawable.pipmask3grid_1_1, R.drawable.pipmask3grid_2_1, R.drawable.pipmask3grid_3_1, R.drawable.pipmask3grid_4_1,
					R.drawable.pipmask3grid_5_1, R.drawable.pipmask3grid_6_1, R.drawable.pipmask3grid_7_1, R.drawable.pipmask3grid_8_1,
					R.drawable.pipmask3grid_9_1,R.drawable.pipmask3grid_10_1,R.drawable.pipmask3grid_11_1,
					R.drawable.pipmask3grid_12_1,R.drawable.pipmask3grid_13_1};
	private int[] mask2Ids = new int[]
			{ R.drawable.pipmask3grid_1_2,R.drawable.pipmask3grid_2_2, R.drawable.pipmask3grid_3_2, R.drawable.pipmask3grid_4_2,
					R.drawable.pipmask3grid_5_2,R.drawable.pipmask3grid_6_2,R.drawable.pipmask3grid_7_2,R.drawable.pipmask3grid_8_2,
					R.drawable.pipmask3grid_9_2,R.drawable.pipmask3grid_10_2, R.drawable.pipmask3grid_11_2,
					R.drawable.pipmask3grid_12_2,R.drawable.pipmask3grid_13_2};
	private int[] mask3Ids = new int[]
			{R.drawable.pipmask3grid_1_3, R.drawable.pipmask3grid_2_3, R.drawable.pipmask3grid_3_3, R.drawable.pipmask3grid_4_3,
					R.drawable.pipmask3grid_5_3, R.drawable.pipmask3grid_6_3,R.drawable.pipmask3grid_7_3,R.drawable.pipmask3grid_8_3,
					R.drawable.pipmask3grid_9_3,R.drawable.pipmask3grid_10_3, R.drawable.pipmask3grid_11_3,
					R.drawable.pipmask3grid_12_3,R.drawable.pipmask3grid_13_3};
	

	/**
	 * Frame overlay of each template, set as the background of fourthFrame.
	 */
	private int[] pipFrameIds = new int[]
			{ R.drawable.pip3grid_1_1, R.drawable.pip3grid_2_1, R.drawable.pip3grid_3_1,
					R.drawable.pip3grid_4_1, R.drawable.pip3grid_5_1, R.drawable.pip3grid_6_1, R.drawable.pip3grid_7_1,
					R.drawable.pip3grid_8_1,R.drawable.pip3grid_9_1, R.drawable.pip3grid_10_1, R.drawable.pip3grid_11_1,
					R.drawable.pip3grid_12_1,R.drawable.pip3grid_13_1};
	
	/**
	 * Background gallery thumbnails. Entry 0 opens the image picker instead of picking a gradient,
	 * and entries 1 to 15 map to gradiantbig1 to gradiantbig15 in the click switch.
	 */
	private int[] gradientIds = new int[]
			{ R.drawable.backgroundgallery, R.drawable.gradiantsmall1, R.drawable.gradiantsmall2,
					R.drawable.gradiantsmall3, R.drawable.gradiantsmall4,
					R.drawable.gradiantsmall5, R.drawable.gradiantsmall6,
					R.drawable.gradiantsmall7, R.drawable.gradiantsmall8,
					R.drawable.gradiantsmall9, R.drawable.gradiantsmall10,
					R.drawable.gradiantsmall11, R.drawable.gradiantsmall12,
					R.drawable.gradiantsmall13, R.drawable.gradiantsmall14,
					R.drawable.gradiantsmall15};

	/**
	 * Three masked slots that each hold one SandboxView, all found in the layout that initViews
	 * inflates.
	 */
	private MaskFrameLayout maskFrame1, maskFrame2, maskFrame3;
	private LinearLayout pipFrameGallery, backgroundGallery;
	private SquareImageView squareImageView;
	/**
	 * mainFrame is the square area that gets saved and holds the clip arts; inflateLayout holds
	 * the template views and is the view the Mirror button flips.
	 */
	private FrameLayout mainFrame, fourthFrame, inflateLayout;
	private ImageView pipFrameImage, changeBackgroundImage, stickerImage, mirrorImage, textImage;
	private ImageButton saveButton;
	private View sandboxView1, sandboxView2, sandboxView3;
	/**
	 * Next id given to an added ClipArt; it starts at 1000 and goes up by one for each clip art.
	 */
	private int nextViewId = 1000;
	/**
	 * 0 when not mirrored and 1 when mirrored; Mirror_btn toggles between the two.
	 */
	private int mirrorState = 0;
	/**
	 * elapsedRealtime of the last accepted save. Saves within 10 seconds of it are ignored, and
	 * returning from the share screen resets it to 0.
	 */
	private long lastSaveTime = 0;
	private Bitmap blurredBitmap = null;
	private Bitmap sourceBitmap1 = null,sourceBitmap2 = null,sourceBitmap3 = null;
	private Bitmap maskBitmap1 = null, maskBitmap2 = null, maskBitmap3 = null, frameBitmap = null;
	/**
	 * Bitmaps of the template now on screen. They are recycled only after a newer set has been
	 * applied, and the new set then takes their place.
	 */
	private Bitmap previousMask1 = null, previousMask2 = null,previousMask3 = null, previousFrame = null;
	/**
	 * backgroundBitmap is the gradient on screen; previousBackground holds the one it replaced
	 * until that one is recycled.
	 */
	private Bitmap backgroundBitmap = null, previousBackground = null;
	private Bitmap pickedBitmap = null;
	/**
	 * snapshotBitmap holds the last rendered collage, and previousSnapshot the one before it,
	 * which is recycled after a new save.
	 */
	private Bitmap snapshotBitmap = null, previousSnapshot = null;
	private Bitmap textBitmap = null;
	private ArrayList<String> imagePathList;
	private String imagePath1,imagePath2,imagePath3;
	private Uri outputUri;
	/**
	 * Ids given to the three SandboxViews; SandboxView.onTouch compares a view's id against them
	 * to choose which mask to hit-test.
	 */
	private int sandboxId1,sandboxId2,sandboxId3;
	private InterstitialAd interstitialAd;

	/**
	 * The caller passes a full file path inside the "Collage maker" directory. The directory is
	 * created first so the stream can create the file there. A failed write is swallowed and
	 * leaves no file, so callers must check that the file exists.
	 */
	public Bitmap saveSnapshot(FrameLayout layout, String path) {
		// Building the drawing cache renders everything drawn inside the layout, clip arts
		// included, into one bitmap.
		layout.setDrawingCacheEnabled(true);
		layout.buildDrawingCache();
		// The old snapshot is kept so it can be recycled once the new one has been taken.
		previousSnapshot = snapshotBitmap;
		snapshotBitmap = layout.getDrawingCache();
		try {
			String folderPath = Environment.getExternalStorageDirectory() + File.separator + "Collage maker" + File.separator;
			File folder = new File(folderPath);
			folder.mkdirs();
			FileOutputStream fos = new FileOutputStream(path);
			try {
				// compress reports a failed write by returning false.
				if (!snapshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
					throw new IOException("The PNG was not written");
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			// A failed write leaves no partial file behind.
			new File(path).delete();
		} finally {
			// The cache is released whether or not the write succeeded.
			layout.destroyDrawingCache();
		}
		// Recycling is skipped when the cache handed back the same bitmap object as last time.
		if (previousSnapshot != null && previousSnapshot != snapshotBitmap
				&& !previousSnapshot.isRecycled()) {
			previousSnapshot.recycle();
			previousSnapshot = null;
		}
		System.gc();
		return snapshotBitmap;
	}

	/**
	 * Renders text into a screenWidth-square bitmap by drawing a TextView that has no parent. A
	 * textColour of 0 falls back to white. The result is kept in textBitmap, which onBackPressed
	 * recycles, and addTextClipArt passes it to addClipArt.
	 */
	public Bitmap createTextBitmap(String addedText, float textSize,
			int textColour, Typeface textFont) {
		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
		tv.setText(addedText);
		tv.setTypeface(textFont);
		tv.setTextSize(textSize);
		tv.setTextColor(textColour != 0 ? textColour : Color.WHITE);
		Bitmap bm = Bitmap.createBitmap(screenWidth, screenWidth,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		// The TextView is never attached to a window, so it has to be given its bounds directly
		// before it can draw.
		tv.layout(0, 0, screenWidth, screenWidth);
		tv.draw(canvas);
		tv.setDrawingCacheEnabled(true);
		textBitmap = tv.getDrawingCache();
		return textBitmap;
	}

	/**
	 * Looks up the toolbar views, inflates the three-slot template into inflateLayout and sets the
	 * starting icon states.
	 */
	void initViews() {
		inflateLayout = findViewById(R.id.Inflatelayout);
		pipFrameGallery = findViewById(R.id.Pipframe_gallery);
		backgroundGallery = findViewById(R.id.BackgroundGallery);
		mainFrame = findViewById(R.id.mainframelayout);
		squareImageView = findViewById(R.id.squareImageview);
		saveButton = findViewById(R.id.save);
		pipFrameImage = findViewById(R.id.Pipframe_image);
		changeBackgroundImage = findViewById(R.id.ChangeBackground_image);
		stickerImage = findViewById(R.id.Sticker_image);
		mirrorImage = findViewById(R.id.Mirror_image);
		textImage = findViewById(R.id.Text_image);

		LayoutInflater inflater = getLayoutInflater();
		// mainFrame is passed only to supply layout parameters; the next line attaches the view to
		// inflateLayout.
		View frameView = inflater.inflate(R.layout.frameinflate_for3grid,
				mainFrame, false);
		inflateLayout.addView(frameView);
		maskFrame1 = frameView
				.findViewById(R.id.three_maskedframelayout1);
		maskFrame2 = frameView
				.findViewById(R.id.three_maskedframelayout2);
		maskFrame3 = frameView
				.findViewById(R.id.three_maskedframelayout3);

		fourthFrame = frameView.findViewById(R.id.three_framelayout4);

		// Starts with the template gallery shown and its icon highlighted, the same state the
		// Pipframe_btn case sets in onClick.
		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);

		pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		mirrorImage.setBackgroundResource(R.drawable.mirror);
		textImage.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
	}

	/**
	 * Decodes the chosen sticker, adds it as a clip art, resets the sticker icon and enables the
	 * save button again.
	 */
	@Override
	public void onStickerSelected(int stickerResourceId) {
		Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), stickerResourceId);
		addClipArt(this,stickerBitmap);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		this.findViewById(R.id.save).setEnabled(true);
	}

	/**
	 * Wraps a bitmap in a ClipArt sized by the display and adds it on top of mainFrame. A null
	 * bitmap adds nothing. If the raw-size methods cannot be found or invoked, width and height
	 * stay 0 and the ClipArt is added anyway.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addClipArt(Context context, Bitmap bitmap) {
		int displayHeight = 0;
		int displayWidth = 0;

		if (bitmap != null) {
			try {
				// From API 17 on, the width comes from screenWidth and the height from
				// Display.getHeight.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					displayWidth = screenWidth;
					displayHeight = display.getHeight();
				} else {
					// Older displays only expose the raw size through hidden methods
					Method getRawHeight = Display.class.getMethod("getRawHeight");
					Method getRawWidth = Display.class.getMethod("getRawWidth");

					try {
						displayWidth = (Integer) getRawWidth.invoke(display);
						displayHeight = (Integer) getRawHeight.invoke(display);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			ClipArt newClipArt = new ClipArt(context, bitmap, displayWidth,
					displayHeight);
			mainFrame.addView(newClipArt);
			// Each ClipArt gets a fresh id from nextViewId.
			newClipArt.setId(nextViewId++);
			// Tapping a clip art calls disableAllClipArts, unless the ad popup is open.
			newClipArt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adShowing)
						return;
					disableAllClipArts();
				}
			});
		}
	}

	/**
	 * Swaps the three slot masks and the frame overlay, then adds each SandboxView back to its
	 * slot. removeAllViews comes first because a view that already has a parent cannot be added
	 * again. sandboxView1 to 3 must already exist, so this runs only after LoadImagesTask has
	 * built them. The same SandboxView objects are re-added, so each photo keeps its position,
	 * scale and rotation when the template changes.
	 */
	void applyMasks(Drawable mask1, Drawable mask2, Drawable mask3, Drawable frameBackground) {

		maskFrame1.setmDrawableMask(mask1);
		maskFrame2.setmDrawableMask(mask2);
		maskFrame3.setmDrawableMask(mask3);
		fourthFrame.setBackgroundDrawable(frameBackground);
		maskFrame1.removeAllViews();
		maskFrame1.addView(sandboxView1);
		maskFrame2.removeAllViews();
		maskFrame2.addView(sandboxView2);
		maskFrame3.removeAllViews();
		maskFrame3.addView(sandboxView3);	
	}
	/**
	 * Draws one photo with its own pan, pinch-scale and rotation state and updates that state from
	 * its touches. Its centre is set to the middle of the view on the first draw, and every draw
	 * rebuilds the matrix from centre, scale and rotation.
	 */
	public class SandboxView extends View implements OnTouchListener {
		Paint paint;

		private final Bitmap bitmap;
		private final int bitmapWidth;
		private final int bitmapHeight;
		private Matrix matrix;
		private TouchPoint pointer1;
		private TouchPoint pointer2;
		private TouchPoint pointer1Origin;
		private TouchPoint pointer2Origin;
		private TouchPoint center;
		private float scale;
		private float rotation;
		public PointerTracker touchTracker;
		private boolean initialized;

		public SandboxView(Context context, Bitmap bitmap) {
			super(context);
			this.initialized = false;
			// The tracker is built with 2; onTouch handles only pointer counts of one and two.
			this.touchTracker = new PointerTracker(2);
			this.matrix = new Matrix();
			this.center = new TouchPoint();
			this.pointer1 = null;
			this.pointer2 = null;
			this.pointer1Origin = null;
			this.pointer2Origin = null;
			// Starts unscaled and unrotated. rotation is kept in radians and converted by
			// toDegrees when drawn.
			this.scale = 1;
			this.rotation = 0;
			this.bitmap = bitmap;
			this.bitmapWidth = bitmap.getWidth();
			this.bitmapHeight = bitmap.getHeight();
			this.setOnTouchListener(this);

			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
		}

		private float toDegrees(float radians) {
			return (float) (180.0 * radians / Math.PI);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The view has no size until it is laid out, so the centre is taken on the first draw
			// and after that changes only when the photo is dragged.
			if (!initialized) {
				int viewWidth = this.getWidth();
				int viewHeight = this.getHeight();
				this.center.set(viewWidth / 2, viewHeight / 2);
				this.initialized = true;
			}
			// Order of steps: move the bitmap centre to the origin, rotate, scale, then move to
			// center. A 200x100 bitmap in a 400x400 view, with scale 1 and no rotation, lands from
			// (100, 150) to (300, 250).
			this.matrix.reset();
			this.matrix.postTranslate(-this.bitmapWidth / 2.0f,
					-this.bitmapHeight / 2.0f);
			// Matrix.postRotate takes degrees, hence the conversion from radians.
			this.matrix.postRotate(toDegrees(this.rotation));
			this.matrix.postScale(this.scale, this.scale);
			this.matrix.postTranslate(center.getX(), center.getY());
			canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// While the ad popup is open, the event is consumed and ignored.
			if (adShowing)
				return true;
			// Any touch on a photo clears the active state of every clip art.
			disableAllClipArts();
           // The three id checks pick the mask of the slot this view sits in. A touch on the edge,
           // outside the view or on a transparent mask pixel returns false, so the event is not
           // consumed and the photo does not move. For a 500-wide view, x = 0 and x = 500 are both
           // rejected.
           if(view.getId()==sandboxId3){
			touchX = (int) event.getX();
			touchY = (int) event.getY();

			if (touchX <= 0 || touchY <= 0 || touchX >= view.getWidth()
					|| touchY >= view.getHeight()
					|| maskFrame3.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
				return false;
			}
           }
           if(view.getId()==sandboxId2){
   			touchX = (int) event.getX();
   			touchY = (int) event.getY();

   			if (touchX <= 0 || touchY <= 0 || touchX >= view.getWidth()
   					|| touchY >= view.getHeight()
   					|| maskFrame2.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
   				return false;
   			}}
           if(view.getId()==sandboxId1){
      			touchX = (int) event.getX();
      			touchY = (int) event.getY();

      			if (touchX <= 0 || touchY <= 0 || touchX >= view.getWidth()
      					|| touchY >= view.getHeight()
      					|| maskFrame1.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
      				return false;
      			}}

			// The pointer fields are cleared on every event and refilled from the tracker.
			this.pointer1 = null;
			this.pointer2 = null;
			this.pointer1Origin = null;
			this.pointer2Origin = null;
			try {
				this.touchTracker.update(event);

				// With one pointer the photo is dragged: the centre moves by that pointer's
				// movement since the last event.
				if (this.touchTracker.getPointerCount() == 1) {
					this.pointer1 = this.touchTracker.getCurrentPoint(0);
					this.pointer1Origin = this.touchTracker.getPreviousPoint(0);

					this.center.add(this.touchTracker.getMoveDelta(0));
				} else if (this.touchTracker.getPointerCount() == 2) {
					this.pointer1 = this.touchTracker.getCurrentPoint(0);
					this.pointer1Origin = this.touchTracker.getPreviousPoint(0);

					this.pointer2 = this.touchTracker.getCurrentPoint(1);
					this.pointer2Origin = this.touchTracker.getPreviousPoint(1);

					TouchPoint currentVector = this.touchTracker.getCurrentVector(0, 1);
					TouchPoint previousVector = this.touchTracker
							.getPreviousVector(0, 1);
					float currentLength = currentVector.length();
					float previousLength = previousVector.length();

					// Scale is multiplied by the ratio of finger distances: a distance going from
					// 100 to 150 px multiplies scale by 1.5. A previous distance of zero is
					// skipped, so there is no division by zero.
					if (previousLength != 0.0f) {
						this.scale *= currentLength / previousLength;
					}

					// rotation is reduced by the angle TouchPoint.angleBetween returns for the
					// current and previous vectors.
					this.rotation -= TouchPoint.angleBetween(currentVector, previousVector);
				}

				invalidate();
			} catch (Throwable e) {
			}
			// After a passed mask check the event counts as consumed, even if the tracker threw;
			// such exceptions are swallowed above.
			return true;
		}
	}

	/**
	 * Turns a photo into the blurred square background. The crop and blur run off the UI thread
	 * while a progress dialog that cannot be cancelled is shown. Results go into croppedBitmap and
	 * blurredBitmap rather than the return value. It runs once after loading, for the first photo,
	 * and again for each picked background image.
	 */
	private class ProcessImageTask extends
			AsyncTask<Bitmap, String, String> {
		ProgressDialog progressDialog = new ProgressDialog(
				EditorActivity_3GridPip.this);

		@Override
		protected String doInBackground(Bitmap... params) {
			croppedBitmap = centerCropSquare(params[0]);
			BitmapBlurrer blurrer = new BitmapBlurrer();
			// BitmapBlurrer is given 35 as the blur argument.
			blurredBitmap = blurrer.blur(croppedBitmap, 35);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
            // The blurred image becomes the square background behind the template.
            squareImageView.setImageBitmap(blurredBitmap);
			new ActivityHelper().run(EditorActivity_3GridPip.this);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	/**
	 * Decodes the three photos off the UI thread. Then, on the UI thread, it builds the sandboxes,
	 * applies the template chosen by imagePosition, fills both galleries and starts the background
	 * blur. If any photo fails to decode, it shows a toast and closes the activity.
	 */
	class LoadImagesTask extends AsyncTask<String, String, String>
	{
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_3GridPip.this);

		@Override
		protected String doInBackground(String... params)
		{
			// Each photo is loaded with screenWidth as BitmapLoader's size argument.
			sourceBitmap1 = new BitmapLoader(context).loadBitmap(imagePath1, screenWidth);
			sourceBitmap2 = new BitmapLoader(context).loadBitmap(imagePath2, screenWidth);
			sourceBitmap3 = new BitmapLoader(context).loadBitmap(imagePath3, screenWidth);

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.dismiss();
			// All three photos are needed; a single null bitmap ends the editor.
			if(sourceBitmap1 != null && sourceBitmap2 != null && sourceBitmap3 !=null){
			
			Drawable effectMask1, effectMask2,effectMask3, frameBackground;
		
			sandboxView1 = new SandboxView(context, sourceBitmap1);
			sandboxView2 = new SandboxView(context, sourceBitmap2);
			sandboxView3 = new SandboxView(context, sourceBitmap3);
			
			// generateViewId exists from API 17 on; older platforms get the fixed ids 1 to 3. The
			// ids are stored in sandboxId1 to 3 for the hit test in SandboxView.onTouch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			sandboxId1 = View.generateViewId();
			sandboxView1.setId(sandboxId1);
			sandboxId2 = View.generateViewId();
			sandboxView2.setId(sandboxId2);
			sandboxId3 = View.generateViewId();
			sandboxView3.setId(sandboxId3);
			}else{
				sandboxView1.setId(1);
				sandboxId1 = 1;
				sandboxView2.setId(2);
				sandboxId2 = 2;
				sandboxView3.setId(3);
				sandboxId3 = 3;
			}

			// Template bitmaps are picked by imagePosition; an index outside 0 to 12 throws here.
			maskBitmap1 = BitmapFactory.decodeResource(resources,mask1Ids[imagePosition]);
			maskBitmap2 = BitmapFactory.decodeResource(resources, mask2Ids[imagePosition]);
			maskBitmap3 = BitmapFactory.decodeResource(resources,mask3Ids[imagePosition]);			
			frameBitmap = BitmapFactory.decodeResource(resources,pipFrameIds[imagePosition]);

			effectMask1 = new BitmapDrawable(resources, maskBitmap1);
			effectMask2 = new BitmapDrawable(resources, maskBitmap2);
			effectMask3 = new BitmapDrawable(resources, maskBitmap3);
			frameBackground = new BitmapDrawable(resources, frameBitmap);

			applyMasks(effectMask1, effectMask2,effectMask3, frameBackground);

			if (previousMask1 != null && !previousMask1.isRecycled()) {
				previousMask1.recycle();
				previousMask1 = null;
			}

			// The bitmaps just applied become the previous set, to be recycled when the gallery
			// applies another template.
			previousMask1 = maskBitmap1;

			if (previousMask2 != null && !previousMask2.isRecycled()) {
				previousMask2.recycle();
				previousMask2 = null;
			}

			previousMask2 = maskBitmap2;
			
			if (previousMask3 != null && !previousMask3.isRecycled()) {
				previousMask3.recycle();
				previousMask3 = null;
			}

			previousMask3 = maskBitmap3;

			if (previousFrame != null && !previousFrame.isRecycled()) {
				previousFrame.recycle();
				previousFrame = null;
			}

			previousFrame = frameBitmap;

			// The galleries are filled only after the sandboxes exist, because gallery clicks call
			// applyMasks.
			populatePipGallery();
			populateBackgroundGallery();

			if (sourceBitmap1 != null) {
				// The first photo also supplies the blurred background.
				new ProcessImageTask().execute(sourceBitmap1);
			}
		} else {
			Toast.makeText(
					context,
					getResources().getString(R.string.image_not_supported),
					Toast.LENGTH_SHORT).show();
			finish();
		}

		}

		@Override
		protected void onPreExecute()
		{ 
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	void startLoadingImages() {
		new LoadImagesTask().execute();
	}

	/**
	 * Adds one thumbnail per template to the template gallery. Each thumbnail's id is set to its
	 * index, and the click handler switches on that id to decode the matching masks and frame. For
	 * example, thumbnail 2 loads pipmask3grid_3_1 to _3 and pip3grid_3_1. After the switch, the
	 * previous template's bitmaps are recycled and the new ones take their place.
	 */
	void populatePipGallery() {
		for (int i = 0; i < pipPreviewIds.length; i++) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.galleryinflate_layout, null);
			ImageView lookUpImageView = v.findViewById(R.id.lookup_img);
			// The id doubles as the template index read back in onClick.
			lookUpImageView.setId(i);
			lookUpImageView.setImageResource(pipPreviewIds[i]);
			lookUpImageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			pipFrameGallery.addView(v);
			lookUpImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adShowing) {
						return;
					}

					Drawable effectMask1, effectMask2,effectMask3, frameBackground;
					// Any exception while decoding or applying is caught and logged after a
					// System.gc call.
					try {

						switch (v.getId()) {
						case 0:
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_1_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_1_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_1_3);
							frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_1_1);

							effectMask1 = new BitmapDrawable(resources, maskBitmap1);
							effectMask2 = new BitmapDrawable(resources, maskBitmap2);
							effectMask3 = new BitmapDrawable(resources, maskBitmap3);
							frameBackground = new BitmapDrawable(resources, frameBitmap);

							applyMasks(effectMask1, effectMask2,effectMask3, frameBackground);
							break;
						case 1:
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_2_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_2_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_2_3);
							frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_2_1);

							effectMask1 = new BitmapDrawable(resources, maskBitmap1);
							effectMask2 = new BitmapDrawable(resources, maskBitmap2);
							effectMask3 = new BitmapDrawable(resources, maskBitmap3);
							frameBackground = new BitmapDrawable(resources, frameBitmap);
							
							applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
							break;
						case 2:
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_3_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_3_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_3_3);
							frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_3_1);

							effectMask1 = new BitmapDrawable(resources, maskBitmap1);
							effectMask2 = new BitmapDrawable(resources, maskBitmap2);
							effectMask3 = new BitmapDrawable(resources, maskBitmap3);
							frameBackground = new BitmapDrawable(resources, frameBitmap);
							
							applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
							break;
						case 3:
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_4_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_4_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_4_3);
							frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_4_1);

							effectMask1 = new BitmapDrawable(resources, maskBitmap1);
							effectMask2 = new BitmapDrawable(resources, maskBitmap2);
							effectMask3 = new BitmapDrawable(resources, maskBitmap3);
							frameBackground = new BitmapDrawable(resources, frameBitmap);
							
							applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
							break;
							
						case 4:
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_5_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_5_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_5_3);
							frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_5_1);

							effectMask1 = new BitmapDrawable(resources, maskBitmap1);
							effectMask2 = new BitmapDrawable(resources, maskBitmap2);
							effectMask3 = new BitmapDrawable(resources, maskBitmap3);
							frameBackground = new BitmapDrawable(resources, frameBitmap);
							
							applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
							break;
						
	                      case 5:
	                    	  maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_6_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_6_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_6_3);
								frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_6_1);

								effectMask1 = new BitmapDrawable(resources, maskBitmap1);
								effectMask2 = new BitmapDrawable(resources, maskBitmap2);
								effectMask3 = new BitmapDrawable(resources, maskBitmap3);
								frameBackground = new BitmapDrawable(resources, frameBitmap);
								
								applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
								break;	  
	                    	  
	                      case 6:
	                			maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_7_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_7_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_7_3);
								frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_7_1);

								effectMask1 = new BitmapDrawable(resources, maskBitmap1);
								effectMask2 = new BitmapDrawable(resources, maskBitmap2);
								effectMask3 = new BitmapDrawable(resources, maskBitmap3);
								frameBackground = new BitmapDrawable(resources, frameBitmap);
								
								applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
								break;
								
	                       case 7:
	                    	   maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_8_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_8_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_8_3);
								frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_8_1);

								effectMask1 = new BitmapDrawable(resources, maskBitmap1);
								effectMask2 = new BitmapDrawable(resources, maskBitmap2);
								effectMask3 = new BitmapDrawable(resources, maskBitmap3);
								frameBackground = new BitmapDrawable(resources, frameBitmap);
								
								applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
								break;
								
	                       case 8:
	                    	   maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_9_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_9_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_9_3);
								frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_9_1);

								effectMask1 = new BitmapDrawable(resources, maskBitmap1);
								effectMask2 = new BitmapDrawable(resources, maskBitmap2);
								effectMask3 = new BitmapDrawable(resources, maskBitmap3);
								frameBackground = new BitmapDrawable(resources, frameBitmap);
								
								applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
								break;
	                       
	                       case 9:
	                    	   maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_10_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_10_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_10_3);
								frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_10_1);

								effectMask1 = new BitmapDrawable(resources, maskBitmap1);
								effectMask2 = new BitmapDrawable(resources, maskBitmap2);
								effectMask3 = new BitmapDrawable(resources, maskBitmap3);
								frameBackground = new BitmapDrawable(resources, frameBitmap);
								
								applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
								break;
	                       
	                       case 10:
	                    	   maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_11_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_11_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_11_3);
								frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_11_1);

								effectMask1 = new BitmapDrawable(resources, maskBitmap1);
								effectMask2 = new BitmapDrawable(resources, maskBitmap2);
								effectMask3 = new BitmapDrawable(resources, maskBitmap3);
								frameBackground = new BitmapDrawable(resources, frameBitmap);
								
								applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
								break;
	                      
	                       case 11:
	                    	   maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_12_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_12_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_12_3);
								frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_12_1);

								effectMask1 = new BitmapDrawable(resources, maskBitmap1);
								effectMask2 = new BitmapDrawable(resources, maskBitmap2);
								effectMask3 = new BitmapDrawable(resources, maskBitmap3);
								frameBackground = new BitmapDrawable(resources, frameBitmap);
								
								applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
								break;	
	                       case 12:
	                    	   maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_13_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_13_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask3grid_13_3);
								frameBitmap = BitmapFactory.decodeResource(resources,R.drawable.pip3grid_13_1);

								effectMask1 = new BitmapDrawable(resources, maskBitmap1);
								effectMask2 = new BitmapDrawable(resources, maskBitmap2);
								effectMask3 = new BitmapDrawable(resources, maskBitmap3);
								frameBackground = new BitmapDrawable(resources, frameBitmap);
								
								applyMasks(effectMask1, effectMask2, effectMask3, frameBackground);
								break;		                    	  
	                    	  
						default:
							break;
						}
					} catch (Exception e) {
						System.gc();
						e.printStackTrace();
					}

					// Recycling comes after applyMasks, so the old bitmaps are freed only once the
					// new drawables have replaced them.
					if (previousMask1 != null && !previousMask1.isRecycled()) {
						previousMask1.recycle();
						previousMask1 = null;
					}
					previousMask1 = maskBitmap1;

					if (previousMask2 != null && !previousMask2.isRecycled()) {
						previousMask2.recycle();
						previousMask2 = null;
					}
					previousMask2 = maskBitmap2;
					
					if (previousMask3 != null && !previousMask3.isRecycled()) {
						previousMask3.recycle();
						previousMask3 = null;
					}
					previousMask3 = maskBitmap3;

					if (previousFrame != null && !previousFrame.isRecycled()) {
						previousFrame.recycle();
						previousFrame = null;
					}
					previousFrame = frameBitmap;

				}
			});
		}
	}

	/**
	 * Adds the background thumbnails. Thumbnail 0 opens the image picker and returns at once,
	 * while thumbnails 1 to 15 decode gradiantbig1 to 15 into backgroundBitmap and show it. The
	 * replaced gradient is recycled unless it is the same object.
	 */
	void populateBackgroundGallery() {
		for (int i = 0; i < gradientIds.length; i++) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.galleryinflate_layout, null);
			ImageView lookUpImageView = v.findViewById(R.id.lookup_img);
			lookUpImageView.setId(i);
			lookUpImageView.setImageResource(gradientIds[i]);
			lookUpImageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(v);
			lookUpImageView	.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adShowing)
						return;

					// Saved before the switch so the old gradient can be recycled after the new
					// one is shown.
					previousBackground = backgroundBitmap;

					switch (v.getId()) {
					case 0:
						// Returning here skips the recycle step; the picked image comes back
						// through onActivityResult.
						openImagePicker();
						return;
					case 1:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig1);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 2:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig2);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 3:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig3);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 4:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig4);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 5:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig5);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 6:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig6);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 7:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig7);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 8:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig8);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 9:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig9);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 10:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig10);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 11:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig11);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 12:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig12);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 13:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig13);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 14:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig14);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					case 15:
						backgroundBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.gradiantbig15);
						squareImageView.setImageBitmap(backgroundBitmap);
						break;
					}
					// The identity check keeps the bitmap just put on screen from being recycled.
					if (previousBackground != null
							&& previousBackground != backgroundBitmap
							&& !previousBackground.isRecycled()) {
						previousBackground.recycle();
						previousBackground = null;
					}

				}
			});
		}
	}

	/**
	 * The result arrives in onActivityResult under requestPickImage, with the path in the
	 * NewImagePath extra.
	 */
	private void openImagePicker() {
		Intent intent = new Intent(this, MyImagePickerActivity.class);
		startActivityForResult(intent, requestPickImage);
	}
	
	/**
	 * Reads the text, size, colour and typeface that TextActivity left in its static fields, so it
	 * runs after TextActivity returns RESULT_OK.
	 */
	void addTextClipArt() {
		addClipArt(this, createTextBitmap(TextActivity.text,
				TextActivity.textSize, TextActivity.textColor, TextActivity.typeface));
	}

	/**
	 * Opens the share screen for the saved PNG, so outputUri must already be set by SaveImageTask.
	 * When it returns, onActivityResult resets the save throttle.
	 */
	private void openPhotoShare() {

		Intent share = new Intent(this, Photoshare.class);
		share.setData(outputUri);
		share.putExtra("NativeAdId", "YOUR_NATIVE_AD_PLACEMENT_ID");
		
		startActivityForResult(share, requestShare);
	}

	/**
	 * Requests a new interstitial; this is called at start and again after each interstitial
	 * closes.
	 */
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
        .build();

interstitialAd.loadAd(adRequest);
}
	
	/**
	 * If an interstitial is ready, it is shown and the share screen opens from its onAdClosed
	 * listener; otherwise sharing starts at once.
	 */
	public void showAdThenShare() {
		if (interstitialAd.isLoaded()) {
	        interstitialAd.show();
		} else {
			openPhotoShare();
		}
	}

	/**
	 * Calls disableAll on every ClipArt child of mainFrame; children of other types are skipped.
	 */
	public void disableAllClipArts() {
		for (int i = 0; i < mainFrame.getChildCount(); i++) {
			if (mainFrame.getChildAt(i) instanceof ClipArt) {
				((ClipArt) mainFrame.getChildAt(i)).disableAll();
			}
		}
	}
	
	/**
	 * Returns true when any network reported by ConnectivityManager is CONNECTED. A missing
	 * service, a null list or an exception gives false.
	 */
	private boolean isNetworkConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo netInfo[] = cm.getAllNetworkInfo();
				if (netInfo != null) {
					for (NetworkInfo ni : netInfo) {
						if (ni.getState() == NetworkInfo.State.CONNECTED)
							return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * The last loaded native ad, shown in the popup by populateNativeAd.
	 */
	private UnifiedNativeAd nativeAd;
	
	/**
	 * Pulsing button that opens the native-ad popup; loadNativeAd makes it visible once an ad has
	 * loaded.
	 */
	private LinearLayout popupButton;
	
	/**
	 * Requests a native ad when online. On success, the ad's icon goes on the popup button, which
	 * becomes visible, enabled and pulsing. On failure a new request is made, which happens as
	 * long as isNetworkConnected still reports a connection.
	 */
	private void loadNativeAd() {
		if (!isNetworkConnected()) {
			return;
		}
		
		AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
		
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
				adLoaded = true;
				Bitmap icon = null;
				try {
					// If the ad has an icon object but no drawable, icon stays null. The fallback
					// image is used only when there is no icon at all, or when the cast fails.
					if (ad.getIcon() != null) {
						if (ad.getIcon().getDrawable() != null) {
							icon = ((BitmapDrawable)ad.getIcon().getDrawable()).getBitmap();
						}
					} else {
						icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
				} catch (Exception e) {
					icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
				}

				popUpImageView.setImageBitmap(icon);

				nativeAd = ad;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(scaleAnimation);
			}
		});

		
		// Video ads start muted.
		VideoOptions videoOptions = new VideoOptions.Builder()
		        .setStartMuted(true)
		        .build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
		        .setVideoOptions(videoOptions)
		        .build();

		builder.withNativeAdOptions(adOptions);
		
		AdLoader adLoader = builder.withAdListener(new AdListener() {
		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		    	loadNativeAd();
		    }
		    
		}).build();
		
		adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Fills the inflated ad view from the ad. A video ad uses the MediaView and hides the
	 * ImageView; otherwise the first image, if there is one, goes into the ImageView and the
	 * MediaView is hidden. The close button empties and hides the container, clears adShowing and
	 * requests a new ad.
	 */
	public void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
	    VideoController videoController = nativeAd.getVideoController();

	    videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
	        @Override
	        public void onVideoEnd() {
	            super.onVideoEnd();
	        }
	    });
	    
	    // The media and the still image each get a third of the screen height: 640 px on a 1920 px
	    // screen.
	    int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	    
	    MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
	    ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
	    mediaParams.height = (int) (screenHeight / 3.0f);
	    
	    ImageView contentImgView = adView.findViewById(R.id.popup_content_image);
	    ViewGroup.LayoutParams imageParams = contentImgView.getLayoutParams();
	    imageParams.height = (int) (screenHeight / 3.0f);

	    if (videoController.hasVideoContent()) {
	    	mediaView.setLayoutParams(mediaParams);
	        adView.setMediaView(mediaView);
	        contentImgView.setVisibility(View.GONE);
	    } else {
	    	contentImgView.setLayoutParams(imageParams);
	        adView.setImageView(contentImgView);
	        mediaView.setVisibility(View.GONE);

	        List<NativeAd.Image> images = nativeAd.getImages();
	        if (images.size() > 0) {
	        	contentImgView.setImageDrawable(images.get(0).getDrawable());
	        }
	    }
	    
	    adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
	    adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
	    adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
	    adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
	    adView.findViewById(R.id.close_ad_popup).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
				adShowing = false;
				clipArt.checkadVisibility(adShowing);
				loadNativeAd();
			}
		});
	    
	    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
	    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
	    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
	    
	    // An ad without an icon hides the icon view.
	    if (nativeAd.getIcon() == null) {
	        adView.getIconView().setVisibility(View.GONE);
	    } else {
	        ((ImageView) adView.getIconView()).setImageDrawable(
	                nativeAd.getIcon().getDrawable());
	        adView.getIconView().setVisibility(View.VISIBLE);
	    }
	    
	    // setNativeAd comes last, after every asset view has been registered and filled.
	    adView.setNativeAd(nativeAd);
	}
	
	/**
	 * Each of the three request codes is handled on its own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image replaces the background by being loaded and then blurred by
		// ProcessImageTask; an unreadable image only shows a toast.
		if (requestCode == requestPickImage && resultCode == RESULT_OK) {
			String newImagePath = data.getStringExtra("NewImagePath");
			pickedBitmap = new BitmapLoader(getApplicationContext()).loadBitmap(newImagePath, screenWidth);
			if (pickedBitmap != null) {
				new ProcessImageTask().execute(pickedBitmap);
			} else {
				Toast.makeText(context, getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
			}
		} 
		
		// The text icon is reset whatever the result; a text clip art is added only on RESULT_OK.
		if (requestCode == requestText) {	
			textImage.setBackgroundResource(R.drawable.text);

			if (resultCode == RESULT_OK) {
				addTextClipArt();
			}
		}
		
		// Returning from sharing clears the throttle, so the user can save again right away.
		if (requestCode == requestShare) {
			lastSaveTime = 0;
			saveButton.setBackgroundResource(R.drawable.save);
		}
	}
	
	/**
	 * With the ad popup open, back closes the popup and asks for a new ad instead of leaving.
	 * Otherwise every bitmap field is recycled and set to null, each one only if it is non-null
	 * and not yet recycled, and then the views are released.
	 */
	@Override
	public void onBackPressed() {
	    if (adContainer.getVisibility() == View.VISIBLE) {
			loadNativeAd();
			adContainer.removeAllViews();
		    adContainer.setVisibility(View.GONE);
		    adShowing = false;
		    clipArt.checkadVisibility(adShowing);
			return;
		}
		
		// super starts finishing the activity; the cleanup below follows it.
		super.onBackPressed();
		if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
			blurredBitmap.recycle();
			blurredBitmap = null;
		}

		if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
			croppedBitmap.recycle();
			croppedBitmap = null;
		}
		
		if (sourceBitmap1 != null && !sourceBitmap1.isRecycled()) {
			sourceBitmap1.recycle();
			sourceBitmap1 = null;
	    	
		}
		if (sourceBitmap2 != null && !sourceBitmap2.isRecycled()) {
			sourceBitmap2.recycle();
			sourceBitmap2 = null;
	    	
		}
		if (sourceBitmap3 != null && !sourceBitmap3.isRecycled()) {
			sourceBitmap3.recycle();
			sourceBitmap3 = null;
	    	
		}

		if (maskBitmap1 != null && !maskBitmap1.isRecycled()) {
			maskBitmap1.recycle();
			maskBitmap1 = null;
		}
		
		if (maskBitmap2 != null && !maskBitmap2.isRecycled()) {
			maskBitmap2.recycle();
			maskBitmap2 = null;
		}
		
		if (maskBitmap3 != null && !maskBitmap3.isRecycled()) {
			maskBitmap3.recycle();
			maskBitmap3 = null;
		}

		if (frameBitmap != null && !frameBitmap.isRecycled()) {
			frameBitmap.recycle();
			frameBitmap = null;
		}

		if (previousMask1 != null && !previousMask1.isRecycled()) {
			previousMask1.recycle();
			previousMask1 = null;
		}
		if (previousMask2 != null && !previousMask2.isRecycled()) {
			previousMask2.recycle();
			previousMask2 = null;
		}
		if (previousMask3 != null && !previousMask3.isRecycled()) {
			previousMask3.recycle();
			previousMask3 = null;
		}
		
		if (previousFrame != null && !previousFrame.isRecycled()) {
			previousFrame.recycle();
			previousFrame = null;
		}

		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		if (previousBackground != null && !previousBackground.isRecycled()) {
			previousBackground.recycle();
			previousBackground = null;
		}

		if (snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
			snapshotBitmap.recycle();
			snapshotBitmap = null;
		}

		if (previousSnapshot != null && !previousSnapshot.isRecycled()) {
			previousSnapshot.recycle();
			previousSnapshot = null;
		}

		if (textBitmap != null && !textBitmap.isRecycled()) {
			textBitmap.recycle();
			textBitmap = null;
			System.gc();
		}
		
		if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
			pickedBitmap.recycle();
			pickedBitmap = null;
		}
		// Dropping the sandbox references lets their photos be collected along with the views.
		sandboxView1 = null;
		sandboxView2 = null;
		sandboxView3 = null;
		
		// The whole view tree under the parent layout is unlinked.
		releaseViews(findViewById(R.id.parent));
		System.gc();
	}
	
	/**
	 * Walks the tree depth first, detaching each background drawable's callback and then removing
	 * each group's children. AdapterView subclasses throw UnsupportedOperationException from
	 * removeAllViews, which the empty catch absorbs.
	 */
	private void releaseViews(View parent) {
		Drawable bg = parent.getBackground();
		if (bg != null) {
			bg.setCallback(null);
		}
		if (parent instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
				releaseViews(((ViewGroup) parent).getChildAt(i));
			}
			try {
				((ViewGroup) parent).removeAllViews();
			} catch (UnsupportedOperationException e) {

			}
		}
	}

	/**
	 * Saves the collage in three steps: onPreExecute renders and writes the PNG, doInBackground
	 * asks the media scanner to index the file, and onPostExecute shares it or reports a failure.
	 */
	private class SaveImageTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog = new ProgressDialog(
				EditorActivity_3GridPip.this);
		File outputFile;

		@Override
		protected String doInBackground(String... params) {
            // scanFile returns at once, and the listener does nothing with the scan result.
            MediaScannerConnection.scanFile(context, new String[]{outputFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			System.gc();
			
			// The file may be missing because saveSnapshot swallows write errors; sharing only
			// starts if the file exists, else the failure is reported.
			if (outputFile.exists()) {
				// Uri.fromFile gives a file URI that openPhotoShare passes as the share intent's
				// data.
				outputUri = Uri.fromFile(outputFile);
				
				if (outputUri != null) {
			    	showAdThenShare();
				}
			} else {
				Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving your image...");
			progressDialog.show();
            // The collage is captured here, on the UI thread that draws it. A random UUID name
            // keeps each save from overwriting an earlier one. The same path string is built twice
            // and must match in both places.
            String fileName = UUID.randomUUID().toString() + ".png";
            saveSnapshot(mainFrame, Environment.getExternalStorageDirectory() + "/Collage maker/" + fileName);
            outputFile = new File(Environment.getExternalStorageDirectory() + "/Collage maker/" + fileName);
		}
	}

	/**
	 * Handles the toolbar buttons. Clicks are ignored while the sticker fragment is visible or the
	 * ad popup is open. Each tool button highlights its own icon and resets the others.
	 */
	@Override
	public void onClick(View v) {
		if (getFragmentManager().findFragmentByTag("stickerFragment") != null) {
			if (getFragmentManager().findFragmentByTag("stickerFragment").isVisible()) {
				return;
			}
		}

		if (adShowing)
			return;

		switch (v.getId()) {
		// The highlight changes even when the throttle below rejects the save.
		case R.id.save:
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.savegreen);

			// Saves within 10 s of the last one are ignored. With lastSaveTime at 50000 ms, a
			// click at 55000 ms gives 5000 < 10000 and returns.
			if (SystemClock.elapsedRealtime() - lastSaveTime < 10000)
				return;
			lastSaveTime = SystemClock.elapsedRealtime();
			// Clip arts are deselected before the snapshot is taken.
			disableAllClipArts();
			new SaveImageTask().execute();
			break;
		case R.id.Pipframe_btn:
			disableAllClipArts();
			pipFrameGallery.setVisibility(View.VISIBLE);
			backgroundGallery.setVisibility(View.GONE);
			
			pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
			break;
		case R.id.ChangeBackground_btn:
			disableAllClipArts();
			pipFrameGallery.setVisibility(View.GONE);
			backgroundGallery.setVisibility(View.VISIBLE);
			
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackgroundgreen);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
			break;
		case R.id.Sticker_btn:
			disableAllClipArts();
			// A new StickerFragment replaces any fragment in the holder, under the tag the
			// visibility check above looks for; the chosen sticker comes back through
			// onStickerSelected.
			StickerFragment stickerFragment = new StickerFragment();
			stickerFragment.setListener(this);
			getFragmentManager().beginTransaction()
					.replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment")
					.commit();
			
			
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.stickergreen);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
			break;
		case R.id.Text_btn:
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.textgreen);
			saveButton.setBackgroundResource(R.drawable.save);
			disableAllClipArts();
			Intent intent = new Intent(this, TextActivity.class);
			startActivityForResult(intent, requestText);
			break;	
		case R.id.Mirror_btn:
			// setScaleX(-1) flips inflateLayout horizontally; a second press restores 1 and puts
			// mirrorState back to 0.
			if (mirrorState == 0) {
				inflateLayout.setScaleX(-1);
				mirrorState++;
			} else {
				inflateLayout.setScaleX(1);
				mirrorState--;
			}
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirrorgreen);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
			break;
		// Opening the popup hides the button, sets adShowing and tells clipArt, then fills the
		// container if an ad has loaded.
		case R.id.popupButton_pip:
			scaleAnimation.cancel();
			scaleAnimation.reset();
			popupButton.clearAnimation();
			popupButton.setVisibility(View.INVISIBLE);
			popupButton.setEnabled(false);
			adContainer.setVisibility(View.VISIBLE);
			adShowing = true;
			clipArt.checkadVisibility(adShowing);
			if (adContainer.getVisibility() == View.VISIBLE && adLoaded) {
				UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
				populateNativeAd(nativeAd, adView);
				adContainer.removeAllViews();
			    adContainer.addView(adView);
			}
		default:
			break;
		}
	}

	/**
	 * Sets up ads and views, reads the intent, sizes mainFrame as a square of the screen width and
	 * starts loading the three photos. If imagePathList does not hold exactly three paths, or any
	 * path is null, it shows a toast and finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editorpip);
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		
		popupButton = findViewById(R.id.popupButton_pip);
	    adContainer = findViewById(R.id.layoutContainer_pip);
		scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
		popUpImageView = findViewById(R.id.popUpImageView_pip);
		
		context = this;
		resources = context.getResources();
		// positionOfImageInGrid defaults to 0, the first template.
		imagePathList = getIntent().getStringArrayListExtra("imagePathList");
		imagePosition = getIntent().getIntExtra("positionOfImageInGrid",0);

		if (imagePathList != null && imagePathList.size() == 3) { 
		    imagePath1 = imagePathList.get(0);
		    imagePath2 = imagePathList.get(1);
		    imagePath3 = imagePathList.get(2);
		}
		// screenWidth sizes the collage, the loaded photos and the text bitmaps.
		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		initViews();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		loadInterstitialAd();
		// After an interstitial closes, the next one is requested and the share screen opens.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				openPhotoShare();
			}
		});
		// mainFrame is made screenWidth by screenWidth, so the saved image is square.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
		layoutParams.width = screenWidth;
		layoutParams.height = screenWidth;
		mainFrame.setLayoutParams(layoutParams);
		if (imagePath1 != null && imagePath2 != null && imagePath3 != null) {
		    startLoadingImages();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
			finish();
		}
		clipArt = new ClipArt(context);

		// The popup icon is 80% of the save icon's width on both sides: a 100 px icon gives 80x80.
		Bitmap saveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
		LinearLayout.LayoutParams popupImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupImageParams.width = (int) (saveIcon.getWidth() * 0.8);
		popupImageParams.height = (int) (saveIcon.getWidth() * 0.8);
		popUpImageView.setLayoutParams(popupImageParams);
		// The ad container stays hidden until the popup button is pressed.
		adContainer.setVisibility(View.INVISIBLE);
		
		popupButton.setOnClickListener(this);
		
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		
		loadNativeAd();
	}
	
	/**
	 * Picks maskFrame2 when maskFrame3 holds a SandboxView, otherwise maskFrame1 when maskFrame2
	 * holds one, and does nothing when neither does. It always returns false, so the event is
	 * never consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MaskFrameLayout maskFrameLayout;
		
		// Forward the touch to the frame below the topmost one holding a sandbox
		if (maskFrame3.getChildCount() > 0 && maskFrame3.getChildAt(0) instanceof SandboxView) {
			maskFrameLayout = maskFrame2;
		} else {
			if (this.maskFrame2.getChildCount() <= 0 || !(this.maskFrame2.getChildAt(0) instanceof SandboxView)) {
				return false;
			}
			maskFrameLayout = maskFrame1;
		}
		dispatchTouchToSandbox(maskFrameLayout, event);
			
		return false;
	}
	
	/**
	 * Sends the event straight to the slot's SandboxView when that is its first child, and
	 * otherwise to the frame itself.
	 */
	private void dispatchTouchToSandbox(MaskFrameLayout maskFrameLayout, MotionEvent event) {
		if (maskFrameLayout.getChildAt(0) instanceof SandboxView) {
			maskFrameLayout.getChildAt(0).dispatchTouchEvent(event);
		} else {
			maskFrameLayout.dispatchTouchEvent(event);
		}
	}
}
