/*
 * Runs a four-photo picture-in-picture editor. Four images are loaded off the UI thread, and each
 * is wrapped in a SandboxView that the user can drag, pinch-scale and rotate. Each SandboxView
 * sits inside a MaskFrameLayout whose mask drawable shapes it, and a frame drawable is set on the
 * centre frame. The background image view shows a blurred square crop of the first photo, a picked
 * photo or a chosen gradient, while stickers and rendered text become ClipArt children of
 * mainFrame. Saving snapshots mainFrame to a PNG, has it media-scanned and opens the share screen,
 * after an interstitial ad when one has loaded. Replaced bitmaps are kept in previous* fields and
 * recycled on swap or when Back leaves, and the adShowing flag makes touch and click handlers
 * return early while the native-ad popup is open.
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
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * Acts as the click listener for the toolbar buttons and the ad popup button, as a touch listener
 * that forwards touches to a mask layer, and as the callback target that StickerFragment reports
 * chosen stickers to.
 */
public class EditorActivity_4GridPip extends Activity implements View.OnClickListener, View.OnTouchListener, StickerFragment.StickerSelectListener
{

	/**
	 * Set to this activity in onCreate and used wherever a Context is needed, including inside the
	 * inner classes and the async tasks.
	 */
	private Context context;
	/**
	 * Taken from context in onCreate and used to decode every mask and frame resource.
	 */
	private Resources resources;
	private ImageButton saveButton;
	private ImageView pipFrameButton, changeBackgroundButton, stickerButton, mirrorButton, textButton;

	/**
	 * Request codes matched in onActivityResult, so the three values must stay distinct from one
	 * another.
	 */
	private static int pickImageRequestCode = 123, textRequestCode = 1, photoShareRequestCode = 3;
	private LinearLayout pipFrameGallery, backgroundGallery;

	/**
	 * Looked up from the inflated frame layout in bindViews; after setMaskDrawables, each one
	 * holds a single SandboxView as child 0, which onTouch and dispatchTouchToLayer rely on.
	 */
	private MaskFrameLayout maskFrame1, maskFrame2, maskFrame3, maskFrame4;

	private FrameLayout centerFrame;

	/**
	 * Shows the background behind the layers: the blurred crop from BlurImageTask or a gradient
	 * picked from the background gallery.
	 */
	private SquareImageView mainImageView;
	private View sandboxView1, sandboxView2, sandboxView3, sandboxView4;
	private FrameLayout mainFrame, inflatedFrame;

	private Display display;
	/**
	 * Display width in pixels, read in onCreate and used as both width and height of mainFrame, as
	 * the target size when loading photos, and as the side of rendered text bitmaps.
	 */
	private int gridSize;

	private ArrayList<String> imagePathList;
	private String imagePath1, imagePath2, imagePath3, imagePath4;
	/**
	 * Index into maskIds1 to maskIds4 and pipIds that chooses the first layout shown, so it must
	 * lie in 0..8; it defaults to 0 when the intent carries no such extra.
	 */
	private int imagePosition;


	/**
	 * Thumbnail for layout k sits at index k, and the click handler in populateFrameGallery loads
	 * mask and frame set k+1 for thumbnail id k.
	 */
	private int[] frameThumbnailIds = {R.drawable.pipprev4_1, R.drawable.pipprev4_2, R.drawable.pipprev4_3, R.drawable.pipprev4_4,
			R.drawable.pipprev4_5, R.drawable.pipprev4_6, R.drawable.pipprev4_7, R.drawable.pipprev4_8,
			R.drawable.pipprev4_9};
	/**
	 * The four mask arrays and pipIds are parallel: entry k of each holds the layer mask or frame
	 * for layout k. LoadImagesTask indexes them with imagePosition, so all must keep nine entries
	 * in the same order as the thumbnails.
	 */
	private int[] maskIds1 = {R.drawable.pipmask4grid_1_1, R.drawable.pipmask4grid_2_1, R.drawable.pipmask4grid_3_1,
			R.drawable.pipmask4grid_4_1, R.drawable.pipmask4grid_5_1, R.drawable.pipmask4grid_6_1,
			R.drawable.pipmask4grid_7_1, R.drawable.pipmask4grid_8_1, R.drawable.pipmask4grid_9_1};
	private int[] maskIds2 = {R.drawable.pipmask4grid_1_2, R.drawable.pipmask4grid_2_2, R.drawable.pipmask4grid_3_2,
			R.drawable.pipmask4grid_4_2, R.drawable.pipmask4grid_5_2, R.drawable.pipmask4grid_6_2,
			R.drawable.pipmask4grid_7_2, R.drawable.pipmask4grid_8_2, R.drawable.pipmask4grid_9_2};
	private int[] maskIds3 = {R.drawable.pipmask4grid_1_3, R.drawable.pipmask4grid_2_3, R.drawable.pipmask4grid_3_3,
			R.drawable.pipmask4grid_4_3, R.drawable.pipmask4grid_5_3, R.drawable.pipmask4grid_6_3,
			R.drawable.pipmask4grid_7_3, R.drawable.pipmask4grid_8_3, R.drawable.pipmask4grid_9_3};
	private int[] maskIds4 = {R.drawable.pipmask4grid_1_4, R.drawable.pipmask4grid_2_4, R.drawable.pipmask4grid_3_4,
			R.drawable.pipmask4grid_4_4, R.drawable.pipmask4grid_5_4, R.drawable.pipmask4grid_6_4,
			R.drawable.pipmask4grid_7_4, R.drawable.pipmask4grid_8_4, R.drawable.pipmask4grid_9_4};
	private int[] pipIds = {R.drawable.pip4grid_1_1, R.drawable.pip4grid_2_1,
			R.drawable.pip4grid_3_1, R.drawable.pip4grid_4_1, R.drawable.pip4grid_5_1,
			R.drawable.pip4grid_6_1, R.drawable.pip4grid_7_1, R.drawable.pip4grid_8_1,
			R.drawable.pip4grid_9_1};
	/**
	 * Entry 0 is the gallery tile that opens the image picker; entries 1 to 15 are small gradient
	 * previews whose clicks load the matching large gradient in populateBackgroundGallery.
	 */
	private int[] backgroundIds = {R.drawable.backgroundgallery,
			R.drawable.gradiantsmall1, R.drawable.gradiantsmall2, R.drawable.gradiantsmall3, R.drawable.gradiantsmall4,
			R.drawable.gradiantsmall5, R.drawable.gradiantsmall6, R.drawable.gradiantsmall7, R.drawable.gradiantsmall8,
			R.drawable.gradiantsmall9, R.drawable.gradiantsmall10, R.drawable.gradiantsmall11, R.drawable.gradiantsmall12,
			R.drawable.gradiantsmall13, R.drawable.gradiantsmall14, R.drawable.gradiantsmall15};


	/**
	 * Each added ClipArt takes this value as its view id and then increments it, so successive
	 * clip arts get 1000, 1001 and so on.
	 */
	private int nextClipArtId = 1000;

	//////////for mirroring the frame horizontally///////////////////
	private int mirrorState = 0;

	//////////for avoiding more than one Save request
	private long lastSaveTime = 0;

	/**
	 * Set from the saved PNG in SaveImageTask.onPostExecute and passed as the intent data to the
	 * share screen.
	 */
	private Uri savedImageUri;

	/////////////////////for ad////////////////////
	private InterstitialAd interstitialAd;
	/**
	 * Holds the inflated native ad view while the popup is open; its visibility is what
	 * onBackPressed checks to decide whether Back closes the popup or leaves the editor.
	 */
	LinearLayout adContainer;
	/**
	 * Pulsing button that appears once a native ad loads; clicking it opens the ad popup.
	 */
	private LinearLayout popupButtonLayout;
	/**
	 * Set to true in the native ad load callback; the popup click inflates an ad view only when it
	 * is true.
	 */
	boolean adLoaded;
	ImageView adPopupImage;
	Animation scaleAnimation;
	/**
	 * Created in onCreate and used here only to receive checkadVisibility with the current
	 * adShowing value whenever the popup opens or closes.
	 */
	ClipArt clipArt;

	/**
	 * Latest loaded native ad, stored by the load callback and bound to a fresh view in
	 * populateNativeAd.
	 */
	private UnifiedNativeAd nativeAd;
	/**
	 * True while the ad popup is open; SandboxView touches, clip art clicks, gallery clicks and
	 * toolbar clicks all return early while it holds.
	 */
	private boolean adShowing = false;

	/**
	 * View ids assigned to the four SandboxViews in LoadImagesTask; SandboxView.onTouch compares
	 * the touched view's id with them to choose which mask to test.
	 */
	private int sandboxId1, sandboxId2, sandboxId3, sandboxId4;

	//<editor-fold desc="Memory Allocations">
	private Bitmap blurredBitmap = null;
	/**
	 * croppedBitmap and blurredBitmap are written on the background thread of BlurImageTask and
	 * read in its onPostExecute.
	 */
	private Bitmap croppedBitmap = null;
	/**
	 * The four user photos loaded by LoadImagesTask, each scaled for gridSize and drawn by its own
	 * SandboxView.
	 */
	private Bitmap sourceBitmap1 = null;
	private Bitmap sourceBitmap2 = null;
	private Bitmap sourceBitmap3 = null;
	private Bitmap sourceBitmap4 = null;
	/**
	 * Photo chosen from the picker through the background gallery, loaded in onActivityResult and
	 * then blurred into the background.
	 */
	private Bitmap pickedBitmap = null;
	/**
	 * Masks currently installed on the four mask frames; each is paired with a previousMask field
	 * that holds the same bitmap until the next layout replaces it.
	 */
	private Bitmap maskBitmap1 = null;
	private Bitmap maskBitmap2 = null;
	private Bitmap maskBitmap3 = null;
	private Bitmap maskBitmap4 = null;
	private Bitmap pipBitmap = null;
	/**
	 * After a layout change these still point at the old mask and frame bitmaps until they are
	 * recycled and pointed at the new ones, so the set on screen is never the one recycled.
	 */
	private Bitmap previousMask1 = null;
	private Bitmap previousMask2 = null;
	private Bitmap previousMask3 = null;
	private Bitmap previousMask4 = null;
	private Bitmap previousPip = null;
	/**
	 * Current gradient background; previousBackground keeps the one it replaced so that it can be
	 * recycled after the swap.
	 */
	private Bitmap backgroundBitmap = null;
	private Bitmap previousBackground = null;
	/**
	 * Latest snapshot returned by saveLayoutToFile; previousDrawing keeps the earlier one so it
	 * can be recycled once a newer snapshot exists.
	 */
	private Bitmap savedDrawing = null;
	private Bitmap previousDrawing = null;
	/**
	 * Last bitmap rendered by renderTextBitmap, kept so that onBackPressed can recycle it.
	 */
	private Bitmap textBitmap = null;

	//</editor-fold>
	public class SandboxView extends View implements View.OnTouchListener
	{
		/**
		 * Bitmap drawn by this layer; its width and height fix the pivot, since onDraw moves the
		 * bitmap's centre to the origin before rotating and scaling.
		 */
		private final Bitmap bitmap;
		private final int bitmapWidth;
		private final int bitmapHeight;

		/**
		 * Rebuilt from scratch on every onDraw from center, scale and rotation, so it never builds
		 * up drift between frames.
		 */
		private Matrix matrix = new Matrix();
		/**
		 * Position of the bitmap's centre in view coordinates; set to the view's middle on the
		 * first draw and then moved by one-finger drags.
		 */
		private TouchPoint center = new TouchPoint();
		/**
		 * Multiplied on each two-finger move by the ratio of the new to the old finger distance.
		 */
		private float scale = 1.0f;
		/**
		 * Rotation in radians, changed by two-finger twists and converted to degrees only when the
		 * matrix is built.
		 */
		private float rotation = 0.0f;

		/**
		 * Converts radians to degrees for Matrix.postRotate; for example, PI/2 gives 90.
		 */
		private float toDegrees(float radians)
		{
			return (float) (180.0 * radians / Math.PI);
		}

		/**
		 * The view registers itself as its own touch listener, so each layer handles its own
		 * gestures; the paint enables filtering, anti-aliasing and dithering so that scaled and
		 * rotated bitmaps draw smoothly.
		 */
		public SandboxView(Context context, Bitmap bitmap)
		{
			super(context);
			this.bitmap = bitmap;
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			setOnTouchListener(this);

			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);

		}

		/**
		 * Fed every accepted touch event in onTouch; its pointer count decides between a drag with
		 * one pointer and a pinch or twist with two.
		 */
		public PointerTracker tracker = new PointerTracker(2);
		/**
		 * Stays false until the first draw, because the view's width and height are known only
		 * after layout.
		 */
		private boolean centered = false;

		/**
		 * Draws the bitmap centred on center. For a 400x300 bitmap in a 1080x1080 view, the matrix
		 * first shifts it by (-200, -150) so its middle sits at the origin, then rotates and
		 * scales about that point, and finally shifts it to (540, 540).
		 */
		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			if (!centered)
			{
				int w = getWidth();
				int h = getHeight();
				center.set(w / 2, h / 2);
				centered = true;
			}
			matrix.reset();
			matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
			matrix.postRotate(this.toDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(center.getX(), center.getY());
			canvas.drawBitmap(bitmap, matrix, paint);
		}

		/**
		 * Shared by every draw of this layer; set up once in the constructor.
		 */
		Paint paint;

		/**
		 * Previous and current positions of the first two pointers, cleared and filled again on
		 * each accepted event.
		 */
		private TouchPoint firstDown = null;
		private TouchPoint secondDown = null;
		private TouchPoint firstCurrent = null;
		private TouchPoint secondCurrent = null;

		/**
		 * Handles a touch on one layer. While the ad popup is open it takes the event without
		 * acting on it, and otherwise it closes any active clip art. It then returns false when
		 * the touch lies outside the view or on a fully transparent pixel of this layer's mask,
		 * leaving the event to other views. Accepted events update position, scale or rotation and
		 * redraw.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{

			if (adShowing)
			{
				return true;
			}

			// Any touch that reaches a photo layer ends editing on every clip art by calling
			// disableAll on each one.
			disableAllClipArts();

			//Ignore touches outside the visible part of this layer's mask
			if (view.getId() == sandboxId4)
			{
				// The bounds test uses the view's own size before reading the mask pixel at the
				// same coordinates, because getPixel throws when a coordinate falls outside the
				// bitmap.
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight())
				{
					// A fully transparent mask pixel means the touch lies outside this layer's
					// visible shape, so the event is left unconsumed.
					int pixel = maskFrame4.getMaskBitmap().getPixel(touchX, touchY);
					if (pixel == Color.TRANSPARENT)
					{
						return false;
					}
				}
				else
					return false;
			}

			// Same mask test as above, for the third layer and its own mask frame.
			if (view.getId() == sandboxId3)
			{
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight())
				{
					int pixel = maskFrame3.getMaskBitmap().getPixel(touchX, touchY);
					if (pixel == Color.TRANSPARENT)
					{
						return false;
					}
				}
				else
					return false;
			}

			// Same mask test for the second layer; it reads the coordinates into locals instead of
			// the shared touchX and touchY fields.
			if (view.getId() == sandboxId2)
			{
				int localX = (int) event.getX();
				int localY = (int) event.getY();

				if (localX > 0 && localY > 0 && localX < view.getWidth() && localY < view.getHeight())
				{
					int pixel = maskFrame2.getMaskBitmap().getPixel(localX, localY);
					if (pixel == Color.TRANSPARENT)
					{
						return false;
					}
				}
				else
					return false;
			}

			// Same mask test for the first layer.
			if (view.getId() == sandboxId1)
			{
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				if (touchX > 0 && touchY > 0 && touchX < view.getWidth() && touchY < view.getHeight())
				{
					int pixel = maskFrame1.getMaskBitmap().getPixel(touchX, touchY);
					if (pixel == Color.TRANSPARENT)
					{
						return false;
					}
				}
				else
					return false;
			}

			// Cleared before each update so that values from an earlier gesture never carry over.
			firstDown = null;
			secondDown = null;
			firstCurrent = null;
			secondCurrent = null;

			try
			{
				// The tracker is updated first, and the current and previous points below are read
				// from it afterwards.
				tracker.update(event);
				// With one pointer down, the layer moves by that pointer's delta since the last
				// event.
				if (tracker.getPointerCount() == 1)
				{
					firstDown = tracker.getPreviousPoint(0);
					firstCurrent = tracker.getCurrentPoint(0);
					center.add(tracker.getMoveDelta(0));
				}
				else if (tracker.getPointerCount() == 2)
				{
					firstDown = tracker.getPreviousPoint(0);
					firstCurrent = tracker.getCurrentPoint(0);
					secondDown = tracker.getPreviousPoint(1);
					secondCurrent = tracker.getCurrentPoint(1);

					// Vectors from pointer 0 to pointer 1 now and at the previous event; their
					// lengths give the zoom and the angle between them gives the twist.
					TouchPoint currentVector = tracker.getCurrentVector(0, 1);
					TouchPoint previousVector = tracker.getPreviousVector(0, 1);

					// Apply the scaling.
					float scaleFactor = currentVector.length() / previousVector.length();
					if (previousVector.length() != 0)
					{
						scale *= scaleFactor;
					}

					// Apply the rotation
					rotation -= TouchPoint.angleBetween(currentVector, previousVector);
				}
				// Requests onDraw so that the new center, scale and rotation become visible.
				invalidate();
				// Returning true claims the gesture, so the following move and up events also come
				// to this listener.
				return true;
			} catch (Throwable t) {}

			// Reached only when tracking throws; the event still counts as handled.
			return true;
		}
	}

	///////////////////////CENTER-CROPS A BITMAP TO A SQUARE .....

	public static Bitmap cropToSquare(Bitmap bitmap)
	{
		// Keeps the shorter side as both dimensions and centres the crop on the longer axis. For
		// 1200x800, newWidth and newHeight are both 800, cropX is 200, and cropY is clamped from
		// -200 to 0; for 800x1200 the offsets swap, giving cropX 0 and cropY 200.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = (height > width) ? width : height;
		int newHeight = (height > width) ? height - (height - width) : height;
		int cropX = (width - height) / 2;
		cropX = (cropX < 0) ? 0 : cropX;
		int cropY = (height - width) / 2;
		cropY = (cropY < 0) ? 0 : cropY;

		return Bitmap.createBitmap(bitmap, cropX, cropY, newWidth, newHeight);
	}

	///////////////////////FUNCTION FOR RECYCLING VIEWS /////////////////////////////////////////

	private void recycleViewTree(View view)
	{
		// Clears the background drawable's callback so the drawable no longer points at the view.
		// It then walks the children before emptying each group, because removeAllViews would
		// leave nothing to visit.
		if (view.getBackground() != null)
		{
			view.getBackground().setCallback(null);
		}

		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View child = ((ViewGroup) view).getChildAt(i);
				recycleViewTree(child);
			}

			// Some ViewGroup subclasses, such as AdapterView, throw UnsupportedOperationException
			// from removeAllViews; that case is ignored so the walk over the rest of the tree goes
			// on.
			try
			{
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException ex) { }
		}
	}

	/////////////FRAGMENT INTERFACE FOR STICKER //////////////////////////////

	@Override
	public void onStickerSelected(int stickerId)
	{
		// The chosen sticker resource becomes a new clip art in mainFrame; the sticker button
		// returns to its plain state and the save button is enabled.
		addClipArt(this, BitmapFactory.decodeResource(getResources(), stickerId));
		stickerButton.setBackgroundResource(R.drawable.sticker);
		findViewById(R.id.save).setEnabled(true);
	}

	/////////////FUNCTION FOR CLIP ART//////////////////////////
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addClipArt(Context context, Bitmap imageBitmap)
	{
		// A null bitmap, for instance from a failed decode or text render, adds nothing.
		if (imageBitmap != null)
		{
			int w = 0, h = 0;

			// On API 17 and above, the bounds passed to ClipArt are the grid width and the display
			// height. Older versions read the raw display size through reflection, and on any
			// reflection failure w and h stay 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				w = gridSize;
				h = display.getHeight();

			}
			else
			{
				try
				{
					Method getRawHeight = Display.class.getMethod("getRawHeight");
					Method getRawWidth = Display.class.getMethod("getRawWidth");
					w = (Integer) getRawWidth.invoke(display);
					h = (Integer) getRawHeight.invoke(display);
				} catch (NoSuchMethodException e){
					e.printStackTrace();
				} catch (IllegalArgumentException e){
					e.printStackTrace();
				} catch (InvocationTargetException e){
					e.printStackTrace();
				} catch (IllegalAccessException e){
					e.printStackTrace();
				}
			}

			// The clip art goes into mainFrame, so it is part of the snapshot that
			// saveLayoutToFile captures, and disableAllClipArts finds it there.
			ClipArt newClipArt = new ClipArt(context, imageBitmap, w, h);
			mainFrame.addView(newClipArt);
			newClipArt.setId(nextClipArtId++);
			// Clicking a clip art clears the active state of every clip art unless the ad popup is
			// open.
			newClipArt.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (adShowing)
					{
						return;
					}
					disableAllClipArts();
				}
			});
		}
	}

	private void openImagePicker()
	{
		// The picker returns the chosen path in the NewImagePath extra, which onActivityResult
		// reads under pickImageRequestCode.
		Intent intent = new Intent(this, MyImagePickerActivity.class);
		startActivityForResult(intent, pickImageRequestCode);
	}

	private void openPhotoShare()
	{
		// The saved image URI goes as intent data; when the share screen returns, onActivityResult
		// resets the save throttle and the save button.
		Intent shareKitIntent = new Intent(this, Photoshare.class);
		shareKitIntent.setData(savedImageUri);
		shareKitIntent.putExtra("NativeAdId", "YOUR_SHAREKIT_NATIVE_AD_ID");
		startActivityForResult(shareKitIntent, photoShareRequestCode);
	}

	private void loadInterstitialAd()
	{
		// Called once in onCreate and again from onAdClosed, so a fresh interstitial is requested
		// after each one is dismissed.
		AdRequest adRequest = new AdRequest.Builder()
		   .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
		   .build();
		interstitialAd.loadAd(adRequest);
	}

	/////////////////////CHECK NETWORK CONNECTED OR NOT /////////////
	private boolean isNetworkConnected()
	{
		// Returns true as soon as any network reports CONNECTED. It returns false when none does,
		// when the service or list is null, or when any call throws.
		try
		{
			final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null)
			{
				final NetworkInfo infos[] = cm.getAllNetworkInfo();
				if (infos != null)
				{
					for (final NetworkInfo info : infos)
						if (info.getState() == NetworkInfo.State.CONNECTED) { return true; }
				}
			}
		} catch (Exception e) {}
		return false;
	}

	//////////////NATIVE ADS FUNCTION ////////////////////
	private void loadNativeAd()
	{
		// Without a network no request is made and no retry is scheduled; a later call, such as
		// closing the popup or pressing Back, tries again.
		if (!isNetworkConnected())
		{
			return;
		}

		AdLoader.Builder                              builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
		{
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
			{
				// Picks the popup button image. A BitmapDrawable icon supplies its bitmap, an icon
				// without a drawable gives no image, and a missing icon or any exception, such as
				// a drawable of another type failing the cast, falls back to a bundled resource.
				adLoaded = true;
				Bitmap popupImage;
				try
				{
					if (unifiedNativeAd.getIcon() != null)
					{
						if (unifiedNativeAd.getIcon().getDrawable() != null)
						{
							BitmapDrawable icon =  (BitmapDrawable)unifiedNativeAd.getIcon().getDrawable();
							popupImage = icon.getBitmap();
						}
						else
						{
							popupImage = null;
						}
					}
					else
					{
						popupImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}

				}catch (Exception e)
				{
					popupImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
				}

				adPopupImage.setImageBitmap(popupImage);
				// Stored so that a later popup click can bind this ad through populateNativeAd.
				nativeAd = unifiedNativeAd;
				// The popup button is shown and enabled only here, so the user can open the popup
				// only after at least one ad has loaded.
				popupButtonLayout.setVisibility(View.VISIBLE);
				popupButtonLayout.setEnabled(true);
				popupButtonLayout.startAnimation(scaleAnimation);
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

		// A failed load starts a new load at once; the network check at the top ends that chain
		// when no network is connected.
		AdLoader adLoader = builder.withAdListener(new AdListener()
		{
			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				loadNativeAd();
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Renders the frame through its drawing cache and writes it as PNG to the given path. The only
	 * directory created is "Collage maker" under external storage, so the path has to lie inside
	 * it. A failed write leaves no file; callers check whether the file exists.
	 */
	public Bitmap saveLayoutToFile(FrameLayout frameLayout, String path)
	{
		// The drawing cache renders the whole frame, including layers, background and clip arts,
		// into one bitmap.
		frameLayout.setDrawingCacheEnabled(true);
		frameLayout.buildDrawingCache();

		// The earlier snapshot is kept so it can be recycled after the new one has replaced it.
		previousDrawing = savedDrawing;

		savedDrawing = frameLayout.getDrawingCache();
		try
		{
			String folderPath = Environment.getExternalStorageDirectory() + File.separator
				+ "Collage maker" + File.separator;

			// mkdirs returns false when the folder already exists; that result is ignored and the
			// write goes ahead.
			new File(folderPath).mkdirs();

			// The stream is closed in the inner finally even when compress fails, and the outer
			// catch then removes the file.
			FileOutputStream fileOutputStream = new FileOutputStream(path);
			try
			{
				// compress reports a failed write by returning false.
				if (!savedDrawing.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
					throw new IOException("The PNG was not written");
				fileOutputStream.flush();
			} finally
			{
				fileOutputStream.close();
			}

		} catch (Exception ex)
		{
			// A failed write leaves no partial file behind.
			new File(path).delete();
		} finally
		{
			// The cache is released whether or not the write succeeded.
			frameLayout.destroyDrawingCache();
		}

		// The old snapshot is recycled only when it is a different bitmap from the new one, so the
		// bitmap being returned is never recycled here.
		if (previousDrawing != null)
		{
			if (previousDrawing != savedDrawing)
			{
				if (!previousDrawing.isRecycled())
				{
					previousDrawing.recycle();
					previousDrawing = null;
				}
			}
		}

		System.gc();

		return savedDrawing;
	}

	///////////////// FUNCTION FOR TEXT STICKER //////////////////////

	public Bitmap renderTextBitmap(String text, float textSize, int textColor, Typeface typeface)
	{
		// Builds a detached TextView of gridSize by gridSize; it is never attached to a window and
		// exists only to draw the text.
		TextView textView = new TextView(this);
		textView.setTextColor(Color.WHITE);
		textView.setLayoutParams(new LinearLayout.LayoutParams(gridSize, gridSize));
		textView.setText(text);

		textView.setTypeface(typeface);

		textView.setTextSize(textSize);
		// A colour of 0, which is fully transparent, is replaced by white so the text never
		// renders invisible.
		textColor = (textColor == 0) ? Color.WHITE : textColor;
		textView.setTextColor(textColor);

		Bitmap canvasBitmap = Bitmap.createBitmap(gridSize, gridSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasBitmap);
		// A detached view has no size until it is laid out by hand; without this call the draw and
		// the drawing cache would be empty.
		textView.layout(0, 0, gridSize, gridSize);
		textView.draw(canvas);
		textView.setDrawingCacheEnabled(true);
		// The drawing cache of the laid-out TextView is what gets returned and kept in textBitmap.
		textBitmap = textView.getDrawingCache();

		return textBitmap;
	}

	/**
	 * Must run after setContentView, because the lookups below search the content view; it also
	 * has to run before setMaskDrawables, onTouch or the galleries use any frame.
	 */
	void bindViews()
	{
		inflatedFrame = findViewById(R.id.Inflatelayout);
		pipFrameGallery = findViewById(R.id.Pipframe_gallery);
		backgroundGallery = findViewById(R.id.BackgroundGallery);
		mainFrame = findViewById(R.id.mainframelayout);
		mainImageView = findViewById(R.id.squareImageview);

		saveButton = findViewById(R.id.save);

		pipFrameButton = findViewById(R.id.Pipframe_image);
		changeBackgroundButton = findViewById(R.id.ChangeBackground_image);
		stickerButton = findViewById(R.id.Sticker_image);
		mirrorButton = findViewById(R.id.Mirror_image);
		textButton = findViewById(R.id.Text_image);

		// The mask frames and centre frame exist only inside this inflated layout, so they must be
		// looked up from frameView rather than from the activity.
		View frameView = getLayoutInflater().inflate(R.layout.frameinflate_for4grid, mainFrame, false);
		// The inflated frame goes into inflatedFrame, which is also the view the mirror button
		// flips.
		inflatedFrame.addView(frameView);

		maskFrame1 = frameView.findViewById(R.id.four_maskedframelayout1);
		maskFrame2 = frameView.findViewById(R.id.four_maskedframelayout2);
		maskFrame3 = frameView.findViewById(R.id.four_maskedframelayout3);
		maskFrame4 = frameView.findViewById(R.id.four_maskedframelayout4);
		centerFrame = frameView.findViewById(R.id.four_framelayout5);

		// The starting state matches the Pipframe button case in onClick: frame gallery shown,
		// background gallery hidden, and frame button highlighted.
		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);

		pipFrameButton.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
		stickerButton.setBackgroundResource(R.drawable.sticker);
		mirrorButton.setBackgroundResource(R.drawable.mirror);
		textButton.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
	}

	/**
	 * Requires that all four SandboxViews exist, so it is called only after LoadImagesTask has
	 * created them. Each mask frame gets its new mask and then its SandboxView as the only child;
	 * removeAllViews comes first because adding a view that still has a parent throws
	 * IllegalStateException.
	 */
	void setMaskDrawables(Drawable maskDrawable1, Drawable maskDrawable2, Drawable maskDrawable3, Drawable maskDrawable4, Drawable frameDrawable)
	{
		maskFrame1.setmDrawableMask(maskDrawable1);
		maskFrame2.setmDrawableMask(maskDrawable2);
		maskFrame3.setmDrawableMask(maskDrawable3);
		maskFrame4.setmDrawableMask(maskDrawable4);
		// The frame drawable is set as the background of the centre frame.
		centerFrame.setBackgroundDrawable(frameDrawable);

		maskFrame1.removeAllViews();
		maskFrame1.addView(sandboxView1);

		maskFrame2.removeAllViews();
		maskFrame2.addView(sandboxView2);

		maskFrame3.removeAllViews();
		maskFrame3.addView(sandboxView3);

		maskFrame4.removeAllViews();
		maskFrame4.addView(sandboxView4);
	}

	/**
	 * Fills an inflated ad view from the native ad. A video ad shows in the MediaView and other
	 * ads show their first image, the text and icon views are bound, and the close button
	 * dismisses the popup and requests a new ad.
	 */
	public void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
	{
		VideoController videoController = nativeAd.getVideoController();

		videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
		{
			@Override
			public void onVideoEnd()
			{
				super.onVideoEnd();
			}
		});

		// The media area takes a third of the screen height; for example, 1920 px gives 640 px.
		float screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
		mediaParams.height = (int) (screenHeight / 3);

		ImageView imageView = adView.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
		imageParams.height = mediaParams.height;

		// Exactly one of the media view and the image view stays visible: video content uses the
		// MediaView, and any other ad hides it and uses the image view.
		if (videoController.hasVideoContent())
		{
			mediaView.setLayoutParams(mediaParams);
			adView.setMediaView(mediaView);
			imageView.setVisibility(View.GONE);
		}
		else
		{
			imageView.setLayoutParams(imageParams);
			adView.setImageView(imageView);
			mediaView.setVisibility(View.GONE);

			List<NativeAd.Image> images = nativeAd.getImages();

			// With an empty image list the image view is left without content.
			if (images.size() > 0)
			{
				((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
			}
		}

		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		// Closing the popup mirrors the Back handling in onBackPressed: it empties and hides the
		// container, clears adShowing, tells clipArt, and starts loading the next native ad.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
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

		// A missing icon hides the icon view, and a present one is shown again, since the view may
		// come from an earlier state.
		if (nativeAd.getIcon() == null)
		{
			adView.getIconView().setVisibility(View.GONE);
		}
		else
		{
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		// Binding the ad to the view comes last, after all asset views are registered and filled.
		adView.setNativeAd(nativeAd);
	}

	void startLoadingImages()
	{
		// Called from onCreate only when all four image paths are present.
		new LoadImagesTask().execute();
	}



	void populateFrameGallery()
	{
		// Each thumbnail's view id is set to its index, and the click switch uses that id to
		// choose the layout; for example, the third thumbnail has id 2 and loads set 3.
		for (int index = 0; index < frameThumbnailIds.length; index++)
		{
			View currentView = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView thumbnailView = currentView.findViewById(R.id.lookup_img);
			thumbnailView.setId(index);
			thumbnailView.setImageResource(frameThumbnailIds[index]);
			thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																	   LinearLayout.LayoutParams.WRAP_CONTENT));
			pipFrameGallery.addView(currentView);

			thumbnailView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (adShowing)
					{
						return;
					}
					// A decode or view failure is caught so that a bad resource does not close the
					// editor; the recycling below still runs.
					try
					{
						switch (v.getId())
						{
							case 0:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_1_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_1_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_1_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_1_4);
								pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_1_1);
								// New drawables are installed before the old bitmaps are recycled,
								// so the views never draw a recycled bitmap.
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
												 new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
												 new BitmapDrawable(resources, pipBitmap));
								break;
							case 1:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_2_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_2_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_2_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_2_4);
								pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_2_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
												 new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
												 new BitmapDrawable(resources, pipBitmap));
								break;
							case 2:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_3_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_3_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_3_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_3_4);
								pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_3_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
												 new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
												 new BitmapDrawable(resources, pipBitmap));
								break;
							case 3:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_4_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_4_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_4_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_4_4);
								pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_4_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
												 new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
												 new BitmapDrawable(resources, pipBitmap));
								break;
							case 4:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_5_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_5_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_5_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_5_4);
								pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_5_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
												 new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
												 new BitmapDrawable(resources, pipBitmap));
								break;

							case 5:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_6_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_6_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_6_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_6_4);
								pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_6_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
												 new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
												 new BitmapDrawable(resources, pipBitmap));
								break;
							case 6:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_7_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_7_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_7_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_7_4);
								pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_7_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
												 new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
												 new BitmapDrawable(resources, pipBitmap));
								break;
							case 7:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_8_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_8_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_8_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_8_4);
								pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_8_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
												 new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
												 new BitmapDrawable(resources, pipBitmap));
								break;
							case 8:
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_9_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_9_2);
								maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_9_3);
								maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.pipmask4grid_9_4);
								pipBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip4grid_9_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
												 new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
												 new BitmapDrawable(resources, pipBitmap));
								break;
							default:
								break;
						}
					}
					catch (Exception e)
					{
						System.gc();
						e.printStackTrace();
					}

					// Recycles the masks of the layout being replaced and then records the new
					// ones. On the first change, previousMask1 holds the masks set by
					// LoadImagesTask, so those are freed here.
					if (previousMask1 != null)
					{
						if (!previousMask1.isRecycled())
						{
							previousMask1.recycle();
							previousMask1 = null;
						}
					}

					previousMask1 = maskBitmap1;

					if (previousMask2 != null)
					{
						if (!previousMask2.isRecycled())
						{
							previousMask2.recycle();
							previousMask2 = null;
						}
					}

					previousMask2 = maskBitmap2;

					if (previousMask3 != null)
					{
						if (!previousMask3.isRecycled())
						{
							previousMask3.recycle();
							previousMask3 = null;
						}
					}

					previousMask3 = maskBitmap3;

					if (previousMask4 != null)
					{
						if (!previousMask4.isRecycled())
						{
							previousMask4.recycle();
							previousMask4 = null;
						}
					}

					previousMask4 = maskBitmap4;

					// The frame bitmap follows the same rule as the masks: the old one is recycled
					// and the new one recorded.
					if (previousPip != null)
					{
						if (!previousPip.isRecycled())
						{
							previousPip.recycle();
							previousPip = null;
						}
					}

					previousPip = pipBitmap;
				}
			});
		}
	}

	void populateBackgroundGallery()
	{
		// Each thumbnail's id is its index in backgroundIds, and the click switch maps index k
		// from 1 to 15 to the matching large gradient.
		for (int index = 0; index < backgroundIds.length; index++)
		{
			View currentView = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView thumbnailView = currentView.findViewById(R.id.lookup_img);
			thumbnailView.setId(index);
			thumbnailView.setImageResource(backgroundIds[index]);
			thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																	   LinearLayout.LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(currentView);

			thumbnailView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (adShowing)
					{
						return;
					}
					// Remembers the background on screen before the switch replaces it.
					previousBackground = backgroundBitmap;

					switch (v.getId())
					{
						// Id 0 opens the picker and leaves backgroundBitmap unchanged, so
						// previousBackground equals backgroundBitmap and the check below keeps it.
						case 0:
							openImagePicker();
							break;
						case 1:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 2:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 3:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 4:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 5:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 6:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 7:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 8:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 9:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 10:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 11:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 12:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 13:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 14:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						case 15:
							backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
							mainImageView.setImageBitmap(backgroundBitmap);
							break;
						default:
							break;
					}

					// The old gradient is recycled only when a different bitmap now fills the
					// image view.
					if (previousBackground != null)
					{
						if (previousBackground != backgroundBitmap)
						{
							if (!previousBackground.isRecycled())
							{
								previousBackground.recycle();
								previousBackground = null;
							}
						}
					}


				}
			});
		}
	}

	void applyTextSticker()
	{
		// Reads the text, size, colour and typeface that TextActivity stores in its static fields
		// before returning RESULT_OK.
		Bitmap textSticker = renderTextBitmap(TextActivity.text, TextActivity.textSize, TextActivity.textColor,
												  TextActivity.typeface);
		if (textSticker != null)
		{
			addClipArt(this, textSticker);
		}

	}

	//shows the interstitial ad before opening the share screen
	public void showInterstitialThenShare()
	{
		// If an interstitial is ready it is shown, and its onAdClosed listener opens the share
		// screen; otherwise the share screen opens at once.
		if (interstitialAd.isLoaded())
		{
			interstitialAd.show();
		}
		else
		{
			openPhotoShare();
		}
	}

	/**
	 * Calls disableAll on every ClipArt in mainFrame and skips its other children.
	 */
	public void disableAllClipArts()
	{
		for (int i = 0; i < mainFrame.getChildCount(); i++)
		{
			if (mainFrame.getChildAt(i) instanceof ClipArt)
			{
				((ClipArt) mainFrame.getChildAt(i)).disableAll();
			}
		}
	}

	/**
	 * Sends the event straight to the frame's SandboxView, which runs its own mask test and
	 * gesture handling, and sends it to the frame itself when child 0 is not a SandboxView.
	 */
	private void dispatchTouchToLayer(FrameLayout frame, MotionEvent event)
	{
		View child = frame.getChildAt(0);    //Sandbox view is only child of frame layer

		if (child instanceof SandboxView)
		{
			child.dispatchTouchEvent(event);
		}
		else
		{
			frame.dispatchTouchEvent(event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image is loaded at gridSize and then cropped and blurred into the new
		// background; an image that cannot be loaded only shows a toast.
		if (requestCode == pickImageRequestCode && resultCode == RESULT_OK)
		{

			String imagePath = data.getStringExtra("NewImagePath");

			BitmapLoader bitmapLoader = new BitmapLoader(getApplicationContext());

			pickedBitmap = bitmapLoader.loadBitmap(imagePath, gridSize);
			if (pickedBitmap != null)
			{
				new BlurImageTask().execute(pickedBitmap);
			}
			else
			{
				Toast.makeText(context,
							   getResources().getString(R.string.image_not_supported),
							   Toast.LENGTH_SHORT).show();
			}
		}
		// The text button returns to its plain state whatever the result, but a sticker is added
		// only on RESULT_OK.
		if (requestCode == textRequestCode)
		{
			textButton.setBackgroundResource(R.drawable.text);
			if (resultCode == RESULT_OK)
			{
				applyTextSticker();
			}
		}
		if (requestCode == photoShareRequestCode)
		{
			// Returning from the share screen clears the ten-second save throttle, so the next
			// save tap runs at once.
			lastSaveTime = 0;
			saveButton.setBackgroundResource(R.drawable.save);
		}
	}

	//<editor-fold desc="Asynchronous Tasks">
	//////////////////////////////BLUR ASYNCTASK//////////////////////////////////////////////////////////////

	private class BlurImageTask extends AsyncTask<Bitmap, String, String>
	{

		/**
		 * The dialog cannot be cancelled, which keeps the user from editing while the blur runs.
		 */
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_4GridPip.this);

		@Override
		protected void onPreExecute()
		{
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Bitmap... params)
		{
			// Runs off the UI thread; the results are written to fields and shown in
			// onPostExecute.
			croppedBitmap = cropToSquare(params[0]);
			BitmapBlurrer blurrer = new BitmapBlurrer();
			// The cropped square is blurred with the value 35 passed to blur.
			blurredBitmap = blurrer.blur(croppedBitmap, 35);

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{

			progressDialog.dismiss();
			// The blurred square becomes the background behind all four layers.
			mainImageView.setImageBitmap(blurredBitmap);

			new ActivityHelper().run(EditorActivity_4GridPip.this);

		}
	}
	//</editor-fold>

	//<editor-fold desc="Asynchronous Tasks">
	/////////////////////////////SAVE DIALOG ASYNC START//////////////////////////////////////////////////////

	private class SaveImageTask extends AsyncTask<String, String, String>
	{

		/**
		 * The dialog is shown for the whole save, from capture through the media scan.
		 */
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_4GridPip.this);
		/**
		 * Path of the PNG written in onPreExecute, read later by the scan and by the existence
		 * check.
		 */
		File savedFile;

		@Override
		protected void onPreExecute()
		{

			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving your image...");
			progressDialog.show();

			// The frame is captured here, on the UI thread that draws it. A random UUID name means
			// each save creates a new file instead of overwriting an earlier one. The same path is
			// rebuilt below, so both expressions must stay identical.
			String fileName = UUID.randomUUID().toString() + ".png";
			saveLayoutToFile(mainFrame, Environment.getExternalStorageDirectory() + "/Collage maker/" +
				fileName);

			savedFile = new File(Environment.getExternalStorageDirectory() + "/Collage maker/" + fileName);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Asks the media scanner to index the new PNG so that gallery apps can list it;
			// scanFile returns without waiting, and the empty callback ignores the result.
			MediaScannerConnection.scanFile(context, new String[]{savedFile.toString()}, null,
											new MediaScannerConnection.OnScanCompletedListener()
											{

												@Override
												public void onScanCompleted(String path, Uri uri)
												{

												}
											});
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The dialog closes first, and then the result of the write decides between sharing
			// and the error toast.
			progressDialog.dismiss();
			System.gc();
			// A failed write in saveLayoutToFile leaves no file, so sharing is offered only if the
			// file actually exists; else the failure is reported.
			if (savedFile.exists())
			{
				savedImageUri = Uri.fromFile(savedFile);
				if (savedImageUri != null)
				{
					showInterstitialThenShare();
				}
			} else
			{
				Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
			}
		}
	}
	//</editor-fold>

	/////////////////////// FOR USING BACK BUTTONS IN ANDROID MOBILE PHONES /////////////////////////////

	@Override
	public void onBackPressed()
	{
		// While the ad popup is showing, Back only closes it, in the same way as the close button,
		// and stays in the editor.
		if (adContainer.getVisibility() == View.VISIBLE)
		{
			loadNativeAd();
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
			adShowing = false;
			clipArt.checkadVisibility(adShowing);
		}
		else
		{
			// Leaving the editor first finishes the activity and then recycles every bitmap field
			// that is set and not yet recycled.
			super.onBackPressed();

			if (blurredBitmap != null)
			{
				if (!blurredBitmap.isRecycled())
				{
					blurredBitmap.recycle();
					blurredBitmap = null;
				}
			}
			if (croppedBitmap != null)
			{
				if (!croppedBitmap.isRecycled())
				{
					croppedBitmap.recycle();
					croppedBitmap = null;
				}
			}

			if (sourceBitmap1 != null)
			{
				if (!sourceBitmap1.isRecycled())
				{
					sourceBitmap1.recycle();
					sourceBitmap1 = null;
				}
			}

			if (sourceBitmap2 != null)
			{
				if (!sourceBitmap2.isRecycled())
				{
					sourceBitmap2.recycle();
					sourceBitmap2 = null;
				}
			}

			if (sourceBitmap3 != null)
			{
				if (!sourceBitmap3.isRecycled())
				{
					sourceBitmap3.recycle();
					sourceBitmap3 = null;
				}
			}

			if (sourceBitmap4 != null)
			{
				if (!sourceBitmap4.isRecycled())
				{
					sourceBitmap4.recycle();
					sourceBitmap4 = null;
				}
			}

			if (maskBitmap1 != null)
			{
				if (!maskBitmap1.isRecycled())
				{
					maskBitmap1.recycle();
					maskBitmap1 = null;
				}
			}

			if (maskBitmap2 != null)
			{
				if (!maskBitmap2.isRecycled())
				{
					maskBitmap2.recycle();
					maskBitmap2 = null;
				}
			}

			if (maskBitmap3 != null)
			{
				if (!maskBitmap3.isRecycled())
				{
					maskBitmap3.recycle();
					maskBitmap3 = null;
				}
			}

			if (maskBitmap4 != null)
			{
				if (!maskBitmap4.isRecycled())
				{
					maskBitmap4.recycle();
					maskBitmap4 = null;
				}
			}

			if (pipBitmap != null)
			{
				if (!pipBitmap.isRecycled())
				{
					pipBitmap.recycle();
					pipBitmap = null;
				}
			}

			if (previousMask1 != null)
			{
				if (!previousMask1.isRecycled())
				{
					previousMask1.recycle();
					previousMask1 = null;
				}
			}

			if (previousMask2 != null)
			{
				if (!previousMask2.isRecycled())
				{
					previousMask2.recycle();
					previousMask2 = null;
				}
			}

			if (previousMask3 != null)
			{
				if (!previousMask3.isRecycled())
				{
					previousMask3.recycle();
					previousMask3 = null;
				}
			}

			if (previousMask4 != null)
			{
				if (!previousMask4.isRecycled())
				{
					previousMask4.recycle();
					previousMask4 = null;
				}
			}

			if (previousPip != null)
			{
				if (!previousPip.isRecycled())
				{
					previousPip.recycle();
					previousPip = null;
				}
			}

			if (backgroundBitmap != null)
			{
				if (!backgroundBitmap.isRecycled())
				{
					backgroundBitmap.recycle();
					backgroundBitmap = null;
				}
			}

			if (previousBackground != null)
			{
				if (!previousBackground.isRecycled())
				{
					previousBackground.recycle();
					previousBackground = null;
				}
			}

			if (savedDrawing != null)
			{
				if (!savedDrawing.isRecycled())
				{
					savedDrawing.recycle();
					savedDrawing = null;
				}
			}

			if (previousDrawing != null)
			{
				if (!previousDrawing.isRecycled())
				{
					previousDrawing.recycle();
					previousDrawing = null;
				}
			}

			if (textBitmap != null)
			{
				if (!textBitmap.isRecycled())
				{
					textBitmap.recycle();
					textBitmap = null;
					// Garbage collection is requested here after the text bitmap is freed and once
					// more after the view tree has been walked.
					System.gc();
				}
			}

			if (pickedBitmap != null)
			{
				if (!pickedBitmap.isRecycled())
				{
					pickedBitmap.recycle();
					pickedBitmap = null;
				}
			}

			// Dropping the layer references lets their bitmaps and views be collected after the
			// tree below is taken apart.
			sandboxView1 = null;
			sandboxView2 = null;
			sandboxView3 = null;
			sandboxView4 = null;

			// Takes apart the whole layout from its root view, clearing drawable callbacks and
			// removing all children.
			recycleViewTree(findViewById(R.id.parent));

			System.gc();
		}
	}

	@Override
	public void onClick(View v)
	{
		// While the sticker picker fragment is visible, all toolbar clicks are ignored.
		if (getFragmentManager().findFragmentByTag("stickerFragment") != null &&
			getFragmentManager().findFragmentByTag("stickerFragment").isVisible())
		{
			return;
		}

		if (adShowing)
		{
			return;
		}
		switch (v.getId())
		{
			// Only the four cases that end in break reach the shared tail, which resets the text
			// and save buttons; the others return early.
			case R.id.Pipframe_btn:
				disableAllClipArts();
				pipFrameGallery.setVisibility(View.VISIBLE);
				backgroundGallery.setVisibility(View.GONE);
				pipFrameButton.setBackgroundResource(R.drawable.pipframegreen);
				changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
				stickerButton.setBackgroundResource(R.drawable.sticker);
				mirrorButton.setBackgroundResource(R.drawable.mirror);
				break;
			// Shows the background gallery in place of the frame gallery and highlights its
			// button.
			case R.id.ChangeBackground_btn:
				disableAllClipArts();
				pipFrameGallery.setVisibility(View.GONE);
				backgroundGallery.setVisibility(View.VISIBLE);
				pipFrameButton.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundButton.setBackgroundResource(R.drawable.changebackgroundgreen);
				stickerButton.setBackgroundResource(R.drawable.sticker);
				mirrorButton.setBackgroundResource(R.drawable.mirror);
				break;
			// Replaces whatever is in the sticker holder with a new picker that reports back
			// through onStickerSelected.
			case R.id.Sticker_btn:
				disableAllClipArts();
				StickerFragment fragment = new StickerFragment();
				fragment.setListener(this);
				getFragmentManager()
					.beginTransaction()
					.replace(R.id.stickerFragmentHolder, fragment,
							 "stickerFragment")
					.commit();
				pipFrameButton.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
				stickerButton.setBackgroundResource(R.drawable.stickergreen);
				mirrorButton.setBackgroundResource(R.drawable.mirror);
				break;
			// Flips the inflated frame horizontally with a scale of -1 and back with 1;
			// mirrorState toggles between 0 and 1 to track which way it faces.
			case R.id.Mirror_btn:
				if (mirrorState == 0)
				{
					inflatedFrame.setScaleX(-1);
					mirrorState++;
				}
				else
				{
					inflatedFrame.setScaleX(1);
					mirrorState--;
				}

				pipFrameButton.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
				stickerButton.setBackgroundResource(R.drawable.sticker);
				mirrorButton.setBackgroundResource(R.drawable.mirrorgreen);
				break;
			// Returns early so that the shared tail does not reset the text button, which stays
			// highlighted until onActivityResult handles the text result.
			case R.id.Text_btn:
				pipFrameButton.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
				stickerButton.setBackgroundResource(R.drawable.sticker);
				mirrorButton.setBackgroundResource(R.drawable.mirror);
				textButton.setBackgroundResource(R.drawable.textgreen);
				saveButton.setBackgroundResource(R.drawable.save);

				disableAllClipArts();

				startActivityForResult(new Intent(this, TextActivity.class), textRequestCode);
				return;
			case R.id.save:
				pipFrameButton.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundButton.setBackgroundResource(R.drawable.changebackground);
				stickerButton.setBackgroundResource(R.drawable.sticker);
				mirrorButton.setBackgroundResource(R.drawable.mirror);
				textButton.setBackgroundResource(R.drawable.text);
				saveButton.setBackgroundResource(R.drawable.savegreen);

				// Taps within 10000 ms of the last save are ignored; for example, a second tap 4
				// seconds after a save does nothing unless the share screen has returned and
				// cleared lastSaveTime.
				if (SystemClock.elapsedRealtime() - lastSaveTime < 10000)
				{
					return;
				}
				lastSaveTime = SystemClock.elapsedRealtime();

				// Active clip arts are cleared before the snapshot, so they are captured in their
				// plain state.
				disableAllClipArts();
				new SaveImageTask().execute();
				return;
			// Stops and hides the pulsing popup button, then opens the ad container.
			case R.id.popupButton_pip:
				scaleAnimation.cancel();
				scaleAnimation.reset();
				popupButtonLayout.clearAnimation();
				popupButtonLayout.setVisibility(View.INVISIBLE);
				popupButtonLayout.setEnabled(false);
				// adShowing blocks the layers, clip arts and toolbar while the popup is open, and
				// the same flag is passed to clipArt. If no ad has loaded, the container opens
				// empty.
				adContainer.setVisibility(View.VISIBLE);
				adShowing = true;
				clipArt.checkadVisibility(adShowing);
				if (adContainer.getVisibility() == View.VISIBLE)
				{
					if (adLoaded)
					{
						// A fresh ad view is inflated and bound on each opening and replaces
						// whatever the container held.
						UnifiedNativeAdView adView
							= (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
						populateNativeAd(nativeAd, adView);

						adContainer.removeAllViews();
						adContainer.addView(adView);
					}
				}
				return;
			// Ids not listed here, such as the mask layers, return without changing any button.
			default:
				return;
		}

		textButton.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
	}

	/////////////////////  ON_CREATE METHOD /////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editorpip);
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		popupButtonLayout = findViewById(R.id.popupButton_pip);
		adContainer = findViewById(R.id.layoutContainer_pip);
		scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
		adPopupImage = findViewById(R.id.popUpImageView_pip);

		context = this;
		resources = context.getResources();

		// The editor needs exactly four paths; any other count leaves the paths null, and the
		// check further down shows a toast and finishes.
		imagePathList = getIntent().getStringArrayListExtra("imagePathList");
		imagePosition = getIntent().getIntExtra("positionOfImageInGrid", 0);

		if (imagePathList != null && imagePathList.size() == 4)
		{
			imagePath1 = imagePathList.get(0);
			imagePath2 = imagePathList.get(1);
			imagePath3 = imagePathList.get(2);
			imagePath4 = imagePathList.get(3);

			Log.i("Editor4", "image path 1 :" + imagePath1);
			Log.i("Editor4", "image path 2 :" + imagePath2);
			Log.i("Editor4", "image path 3 :" + imagePath3);
			Log.i("Editor4", "image path 4 :" + imagePath4);
		}

		display = getWindowManager().getDefaultDisplay();
		// The display width in pixels becomes the side of the square editing area.
		gridSize = display.getWidth();

		// bindViews needs the content view set above and must come before mainFrame is resized
		// below.
		bindViews();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		//Loading Interstitial Ad for first time...

		loadInterstitialAd();

		// After each interstitial closes, the next one is requested and the share screen opens, so
		// closing an ad shown after a save always leads to sharing.
		interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				loadInterstitialAd();
				openPhotoShare();
			}
		});

		// The cast assumes mainFrame's parent is a RelativeLayout; the frame is then sized
		// gridSize by gridSize, for example 1080 by 1080 on a 1080-pixel-wide display.
		RelativeLayout.LayoutParams mainFrameLayoutParams
			= (RelativeLayout.LayoutParams)mainFrame.getLayoutParams();

		mainFrameLayoutParams.width = gridSize;
		mainFrameLayoutParams.height = gridSize;
		mainFrame.setLayoutParams(mainFrameLayoutParams);

		if ((imagePath1 != null) && (imagePath2 != null)
				&& (imagePath3 != null) && (imagePath4 != null))
		{
			startLoadingImages();
		}
		else
		{
			Toast.makeText(getApplicationContext(),
						   getResources().getString(R.string.image_not_supported),
						   Toast.LENGTH_SHORT).show();
			// finish does not end onCreate, so the setup below still runs before the activity
			// closes.
			this.finish();
		}

		clipArt = new ClipArt(context);

		// The popup image is sized from the save icon, at 80 percent of its width in both
		// directions; a 100-pixel icon gives an 80 by 80 image.
		Bitmap saveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.save);

		LinearLayout.LayoutParams popupImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupImageParams.width = (int) (saveIcon.getWidth() * 0.8);
		popupImageParams.height = (int) (saveIcon.getWidth() * 0.8);
		adPopupImage.setLayoutParams(popupImageParams);

		// The ad container stays hidden until the popup button is clicked.
		adContainer.setVisibility(View.INVISIBLE);

		popupButtonLayout.setOnClickListener(this);

		scaleAnimation.setRepeatCount(Animation.INFINITE);
		// The first native ad request is made last, after the popup button, image and animation
		// are ready for the load callback.
		loadNativeAd();



	}

	// ASYNC TASK CLASS FOR LOADING IMAGE DYNAMICALLY

	class LoadImagesTask extends AsyncTask<String, String, String>
	{
		/**
		 * The dialog cannot be cancelled while the four photos load.
		 */
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_4GridPip.this);

		@Override
		protected void onPreExecute()
		{
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params)
		{
			// A new loader is made for each photo, and each photo is loaded for gridSize on the
			// background thread.
			BitmapLoader bitmapLoader = new BitmapLoader(context);
			sourceBitmap1 = bitmapLoader.loadBitmap(imagePath1, gridSize);
			bitmapLoader = new BitmapLoader(context);
			sourceBitmap2 = bitmapLoader.loadBitmap(imagePath2, gridSize);
			bitmapLoader = new BitmapLoader(context);
			sourceBitmap3 = bitmapLoader.loadBitmap(imagePath3, gridSize);
			bitmapLoader = new BitmapLoader(context);
			sourceBitmap4 = bitmapLoader.loadBitmap(imagePath4, gridSize);

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.dismiss();

			// All four photos must load; if any is null, the editor shows a toast and closes
			// instead of building the layers.
			if (sourceBitmap1 != null && sourceBitmap2 != null
				&& sourceBitmap3 != null && sourceBitmap4 != null)
			{
				sandboxView1 = new SandboxView(context, sourceBitmap1);
				sandboxView2 = new SandboxView(context, sourceBitmap2);
				sandboxView3 = new SandboxView(context, sourceBitmap3);
				sandboxView4 = new SandboxView(context, sourceBitmap4);

				// generateViewId exists from API 17; older versions fall back to the fixed ids 1
				// to 4, which SandboxView.onTouch compares against.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					sandboxId1 = View.generateViewId();
					sandboxView1.setId(sandboxId1);

					sandboxId2 = View.generateViewId();
					sandboxView2.setId(sandboxId2);

					sandboxId3 = View.generateViewId();
					sandboxView3.setId(sandboxId3);

					sandboxId4 = View.generateViewId();
					sandboxView4.setId(sandboxId4);
				}
				else
				{
					sandboxView1.setId(1);
					sandboxId1 = 1;

					sandboxView2.setId(2);
					sandboxId2 = 2;

					sandboxView3.setId(3);
					sandboxId3 = 3;

					sandboxView4.setId(4);
					sandboxId4 = 4;
				}

				// imagePosition chooses the starting layout from the parallel mask and frame
				// arrays.
				maskBitmap1 = BitmapFactory.decodeResource(resources, maskIds1[imagePosition]);
				maskBitmap2 = BitmapFactory.decodeResource(resources, maskIds2[imagePosition]);
				maskBitmap3 = BitmapFactory.decodeResource(resources, maskIds3[imagePosition]);
				maskBitmap4 = BitmapFactory.decodeResource(resources, maskIds4[imagePosition]);
				pipBitmap = BitmapFactory.decodeResource(resources, pipIds[imagePosition]);

				setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2),
								 new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4),
								 new BitmapDrawable(resources, pipBitmap));

				// On this first setup the previous* fields are still null, so nothing is recycled,
				// and they are then set to the current set for the gallery to free later.
				if (previousMask1 != null)
				{
					if (!previousMask1.isRecycled())
					{
						previousMask1.recycle();
						previousMask1 = null;
					}
				}

				previousMask1 = maskBitmap1;

				if (previousMask2 != null)
				{
					if (!previousMask2.isRecycled())
					{
						previousMask2.recycle();
						previousMask2 = null;
					}
				}

				previousMask2 = maskBitmap2;

				if (previousMask3 != null)
				{
					if (!previousMask3.isRecycled())
					{
						previousMask3.recycle();
						previousMask3 = null;
					}
				}

				previousMask3 = maskBitmap3;

				if (previousMask4 != null)
				{
					if (!previousMask4.isRecycled())
					{
						previousMask4.recycle();
						previousMask4 = null;
					}
				}

				previousMask4 = maskBitmap4;

				if (previousPip != null)
				{
					if (!previousPip.isRecycled())
					{
						previousPip.recycle();
						previousPip = null;
					}
				}

				previousPip = pipBitmap;

				// The galleries are filled only now, because their click handlers attach sandboxView1
				// to sandboxView4, which exist only after this point.
				populateFrameGallery();
				populateBackgroundGallery();
				// The first photo, cropped and blurred, becomes the starting background.
				if (sourceBitmap1 != null)
				{
					new BlurImageTask().execute(sourceBitmap1);
				}
			}
			else
			{
				Toast.makeText(context,
							   getResources().getString(R.string.image_not_supported),
							   Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	//////////////////////////ON_TOUCH FUNCTION TO CALL ON_TOUCH METHODS OF TOUCH VIEW////////////////////////
	private int touchX, touchY;

	/**
	 * Looks for a SandboxView as child 0 of maskFrame4, then maskFrame3, then maskFrame2, and
	 * sends the event to the frame one below the first match: maskFrame3, maskFrame2 or
	 * maskFrame1. With no match it does nothing, and in every case it returns false, so this
	 * listener never consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		FrameLayout targetFrame = null;

		if (maskFrame4.getChildCount() > 0 && maskFrame4.getChildAt(0) instanceof SandboxView)
			targetFrame = maskFrame3;
		else if (maskFrame3.getChildCount() > 0 && maskFrame3.getChildAt(0) instanceof SandboxView)
			targetFrame = maskFrame2;
		else if (maskFrame2.getChildCount() > 0 && maskFrame2.getChildAt(0) instanceof SandboxView)
			targetFrame = maskFrame1;
		else
			return false;

		dispatchTouchToLayer(targetFrame, event);
		return false;
	}

}
