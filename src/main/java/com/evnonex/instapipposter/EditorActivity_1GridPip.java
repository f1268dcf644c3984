/*
 * Builds a one-photo picture-in-picture poster. The chosen photo is drawn in a SandboxView that
 * the user can move, pinch and turn, clipped by a MaskFrameLayout, over a square backdrop showing
 * either a blurred square crop of the same photo or a chosen gradient. Stickers and text are added
 * as ClipArt views. onCreate reads the path and binds the views, then LoadImageTask loads the
 * photo, applies the mask and frame for the grid position, fills both galleries and starts
 * BlurTask. Gallery clicks swap bitmaps and recycle the ones replaced through the previous*
 * fields. Saving writes mainFrame to a PNG and hands it to Photoshare, and an open native-ad popup
 * sets adShowing, which blocks editing.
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
 * Implements View.OnClickListener for the toolbar buttons and the popup button, and
 * StickerSelectListener so that StickerFragment reports the chosen drawable back through
 * onStickerSelected.
 */
public class EditorActivity_1GridPip extends Activity implements View.OnClickListener, StickerFragment.StickerSelectListener{
	private Context context;
	private Resources resources;

	private ImageButton saveButton;
	private ImageView pipFrameImage, changeBackgroundImage, stickerImage, mirrorImage,
	textImage;
	private FrameLayout inflateLayout, mainFrame, innerFrame;
	private LinearLayout pipFrameGallery, backgroundGallery;
	private MaskFrameLayout maskFrame;
	private SquareImageView squareImage;

	/**
	 * Thumbnails for the frame gallery. Index i must match maskIds[i] and pipIds[i], and the
	 * gallery click handler decodes the same resources in cases 0 to 14, so all three stay in step
	 * at 15 entries.
	 */
	private int[] previewIds = { R.drawable.pipprev1, R.drawable.pipprev2,
			R.drawable.pipprev3, R.drawable.pipprev4,
			R.drawable.pipprev5, R.drawable.pipprev6, R.drawable.pipprev7,
			R.drawable.pipprev8, R.drawable.pipprev9, R.drawable.pipprev10,
			R.drawable.pipprev11, R.drawable.pipprev12, R.drawable.pipprev13,
			R.drawable.pipprev14, R.drawable.pipprev15 };

	/**
	 * Indexed by imagePosition in LoadImageTask, so a grid position outside 0 to 14 throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	private int[] maskIds = { R.drawable.pipmask1grid_1, R.drawable.pipmask1grid_2,
			R.drawable.pipmask1grid_3, R.drawable.pipmask1grid_4,
			R.drawable.pipmask1grid_5, R.drawable.pipmask1grid_6, R.drawable.pipmask1grid_7,
			R.drawable.pipmask1grid_8, R.drawable.pipmask1grid_9, R.drawable.pipmask1grid_10,
			R.drawable.pipmask1grid_11, R.drawable.pipmask1grid_12, R.drawable.pipmask1grid_13,
			R.drawable.pipmask1grid_14, R.drawable.pipmask1grid_15 };

	private int[] pipIds = { R.drawable.pip1grid_1,
			R.drawable.pip1grid_2, R.drawable.pip1grid_3,
			R.drawable.pip1grid_4, R.drawable.pip1grid_5,
			R.drawable.pip1grid_6, R.drawable.pip1grid_7,
			R.drawable.pip1grid_8, R.drawable.pip1grid_9, R.drawable.pip1grid_10,
			R.drawable.pip1grid_11, R.drawable.pip1grid_12, R.drawable.pip1grid_13,
			R.drawable.pip1grid_14, R.drawable.pip1grid_15};
	/**
	 * Entry 0 is the thumbnail that opens the image picker, and entries 1 to 15 map to
	 * gradiantbig1 to gradiantbig15 in populateBackgroundGallery, giving 16 entries in all.
	 */
	private int[] backgroundIds = { R.drawable.backgroundgallery,R.drawable.gradiantsmall1,R.drawable.gradiantsmall2,
			R.drawable.gradiantsmall3,R.drawable.gradiantsmall4,R.drawable.gradiantsmall5,
			R.drawable.gradiantsmall6,R.drawable.gradiantsmall7,R.drawable.gradiantsmall8,
			R.drawable.gradiantsmall9,R.drawable.gradiantsmall10,R.drawable.gradiantsmall11,
			R.drawable.gradiantsmall12,R.drawable.gradiantsmall13,R.drawable.gradiantsmall14,
			R.drawable.gradiantsmall15};	

	/**
	 * Display width in pixels. It is the side of the square mainFrame, the target size passed to
	 * BitmapLoader and the side of the rendered text bitmap.
	 */
	private int screenWidth;

	private ArrayList<String> imagePathList;
	private String imagePath;
	/**
	 * Read from the intent extra positionOfImageInGrid, default 0. It selects the starting mask
	 * and frame.
	 */
	private int imagePosition; 

	/**
	 * Each new ClipArt takes this id and then increments it, so the ids count up from 1000.
	 */
	private int nextClipArtId = 1000;

	private Display display;
	/**
	 * These codes tell apart the results that arrive in onActivityResult.
	 */
	private static int REQUEST_PICK_IMAGE = 123;
	private static int REQUEST_PHOTOSHARE = 3;
	private static int REQUEST_TEXT = 1;

	/**
	 * Toggles between 0 and 1. A value of 1 means inflateLayout is flipped horizontally by scaleX
	 * -1.
	 */
	private int mirrorState = 0;
	private View sandboxView;
	/**
	 * onTouch compares the touched view's id with this value to apply the mask test only to the
	 * photo view.
	 */
	private int sandboxViewId;
	/**
	 * File URI of the most recently saved PNG, passed as intent data to Photoshare.
	 */
	private Uri imageUri;

	/**
	 * Draws one bitmap under a translation, scale and rotation that one- and two-finger gestures
	 * change. The matrix is rebuilt from these three values on every draw.
	 */
	public class SandboxView extends View implements View.OnTouchListener {
		private Matrix matrix;
		/**
		 * Where the bitmap's centre sits in view coordinates.
		 */
		private TouchPoint translation;
		private float scale;
		/**
		 * Rotation in radians, converted to degrees only when the matrix is built.
		 */
		private float rotation;
		private final Bitmap bitmap;
		private final int bitmapWidth, bitmapHeight;

		public PointerTracker pointerTracker;
		/**
		 * Stays false until the first onDraw, because the view's size is unknown in the
		 * constructor.
		 */
		private boolean initialized;
		private TouchPoint downPoint1, downPoint2;
		private TouchPoint currentPoint1, currentPoint2;
		Paint paint;

		public SandboxView(Context context, Bitmap bitmap) {
			super(context);
			matrix = new Matrix();

			translation = new TouchPoint();
			scale = 1;
			rotation = 0;

			pointerTracker = new PointerTracker(2);

			initialized = false;
			downPoint1 = downPoint2 = null;
			currentPoint1 = currentPoint2 = null;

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
		 * For example, a value of PI/2 radians returns 90.
		 */
		private float toDegrees(float rads) {
			return (float) (rads * 180.0 / Math.PI);
		}

		@Override
		protected void onDraw(Canvas c) {
			super.onDraw(c);

			// On the first draw the centre is placed mid-view, for example at (540, 540) in a 1080
			// by 1080 view.
			if (!initialized) {
				int width = getWidth();
				int height = getHeight();

				translation.set(width / 2, height / 2);
				initialized = true;
			}

			// The order makes the bitmap's centre the pivot: shift the centre to the origin,
			// rotate, scale, then move it to translation. A 400 by 300 bitmap at scale 2 and
			// translation (540, 540) is drawn 800 by 600, centred on (540, 540).
			matrix.reset();
			matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
			matrix.postRotate(toDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(translation.getX(), translation.getY());

			c.drawBitmap(bitmap, matrix, paint);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While the native-ad popup is open, touches are consumed and ignored.
			if (adShowing) {
				return true;
			}
			// Any touch on the photo first deselects every clip art.
			disableAllClipArts();
			
			// Ignore touches outside the view or on transparent parts of the mask
			if (v.getId() == sandboxViewId) {
				// The coordinates are stored in activity fields touchX and touchY, relative to
				// this view.
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				// Returning false leaves the event unconsumed, so this view gets no further events
				// of that gesture. A mask pixel of 0 is fully transparent.
				if (touchX <= 0 || touchY <= 0
						|| touchX >= v.getWidth()
						|| touchY >= v.getHeight()
						|| maskFrame.getMaskBitmap().getPixel(touchX, touchY) == 0) {
					return false;
				}
			}

			// The point fields are cleared on every event and refilled only for one or two
			// pointers.
			downPoint1 = downPoint2 = null;
			currentPoint1 = currentPoint2 = null;

			// With one finger the bitmap follows the finger's move delta. With two fingers it
			// scales by the ratio of the new and old finger distances and turns by the angle
			// between the two finger vectors. Anything thrown here is caught and ignored, and the
			// event still counts as handled.
			try {
				pointerTracker.update(event);
				if (pointerTracker.getPointerCount() == 1) {
					downPoint1 = pointerTracker.getPreviousPoint(0);
					currentPoint1 = pointerTracker.getCurrentPoint(0);
					translation.add(pointerTracker.getMoveDelta(0));
				} else if (pointerTracker.getPointerCount() == 2) {
					downPoint1 = pointerTracker.getPreviousPoint(0);
					currentPoint1 = pointerTracker.getCurrentPoint(0);
					downPoint2 = pointerTracker.getPreviousPoint(1);
					currentPoint2 = pointerTracker.getCurrentPoint(1);
					TouchPoint previousVector = pointerTracker.getPreviousVector(0, 1);
					TouchPoint currentVector = pointerTracker.getCurrentVector(0, 1);

					float previousLength = previousVector.length();
					float currentLength = currentVector.length();
					// This guard skips a division by zero. Float division would otherwise make
					// scale infinite or NaN. With previousLength 100 and currentLength 200, scale is
					// multiplied by 2.
					if (previousLength != 0)
						scale *= currentLength / previousLength;

					// The rotation accumulates the turn of the line joining the two fingers since
					// the previous event.
					rotation -= TouchPoint.angleBetween(currentVector, previousVector);
				}

				// Triggers onDraw, which rebuilds the matrix from the new values.
				invalidate();
			} catch (Throwable t) {
			}
			// Consuming the event keeps the move events of this gesture coming to this view.
			return true;
		}

	}

	/**
	 * Each previous* field holds the bitmap being replaced, so that it is recycled only after its
	 * successor is in place.
	 */
	private Bitmap blurredBitmap = null, croppedBitmap = null, sourceBitmap = null, pickedBitmap = null,
			maskBitmap = null, pipBitmap = null, previousMaskBitmap = null, previousPipBitmap = null,
			backgroundBitmap = null, previousBackgroundBitmap = null, captureBitmap = null,
			previousCaptureBitmap = null,textBitmap=null;
	/**
	 * Returns a centred square whose side is the smaller dimension. For 1200 by 800, the side is
	 * 800, cropX is (1200-800)/2 = 200 and cropY is -200 clamped to 0. For 800 by 1200 the result
	 * is the mirror case: cropX 0, cropY 200.
	 */
	public static Bitmap cropToSquare(Bitmap bitmap) {
		int width  = bitmap.getWidth(); 
		int height = bitmap.getHeight(); 
		int newWidth = (height > width) ? width : height; 
		// When height exceeds width this reduces to width, and otherwise to height, so both sides
		// equal min(width, height).
		int newHeight = (height > width)? height - ( height - width) : height; 
		int cropX = (width - height) / 2;
		cropX = (cropX < 0)? 0: cropX; 
		int cropY = (height - width) / 2;
		cropY = (cropY < 0)? 0: cropY; 

		return Bitmap.createBitmap(bitmap, cropX, cropY, newWidth, newHeight); 
	}

	/**
	 * Crops and blurs a bitmap off the UI thread, then shows the result in squareImage as the
	 * backdrop. It runs for the loaded photo and again for a background picked from the gallery.
	 */
	private class BlurTask extends AsyncTask<Bitmap, String, String> {
		ProgressDialog progressDialog;

		public BlurTask() {
			progressDialog = new ProgressDialog(EditorActivity_1GridPip.this);
		}

		@Override
		protected String doInBackground(Bitmap... params) {
			croppedBitmap = cropToSquare(params[0]);
			BitmapBlurrer blurrer = new BitmapBlurrer();
			// Both results are stored in fields, so onPostExecute and the recycling in
			// onBackPressed can reach them.
			blurredBitmap = blurrer.blur(croppedBitmap, 35);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			squareImage.setImageBitmap(blurredBitmap);
			new ActivityHelper().run(EditorActivity_1GridPip.this);
		}

		@Override
		protected void onPreExecute() {
			// A non-cancelable dialog keeps the user from editing while the backdrop is still
			// being built.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	/**
	 * Walks the tree depth first, detaching each background drawable's callback and emptying every
	 * ViewGroup. Children are visited before removeAllViews, because removing them first would
	 * leave nothing to recurse into.
	 */
	private void recycleViewTree(View v) {
		Drawable bg = v.getBackground();

		if (bg != null) {
			bg.setCallback(null);
		}

		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				recycleViewTree(((ViewGroup) v).getChildAt(i));
			}
			// AdapterView subclasses throw UnsupportedOperationException from removeAllViews, and
			// those views are left as they are.
			try {
				((ViewGroup) v).removeAllViews();
			} catch (UnsupportedOperationException ex) {
			}
		}
	}

	/**
	 * The picker returns the chosen path in the extra NewImagePath, handled under
	 * REQUEST_PICK_IMAGE.
	 */
	private void openImagePicker() {
		Intent intent = new Intent(this, MyImagePickerActivity.class);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	/**
	 * Photoshare gets the saved file's URI as data, plus a native-ad id extra. Its return resets
	 * the save throttle in onActivityResult.
	 */
	private void openPhotoshare() {
		Intent i = new Intent(this, Photoshare.class);
		i.setData(imageUri);
		i.putExtra("NativeAdId","YOUR_NATIVE_AD_PLACEMENT_ID");
		startActivityForResult(i, REQUEST_PHOTOSHARE);
	}

	private InterstitialAd interstitialAd;
	/**
	 * Called once in onCreate and again after each interstitial closes, so a fresh ad can be ready
	 * for the next save.
	 */
	private void requestInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
		.build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * True while the native-ad popup is open. Touch, toolbar, gallery and clip-art handlers check
	 * it, and the popup's close button and back reset it.
	 */
	private boolean adShowing = false;
	//Native Ad
	private boolean isNetworkConnected(){
		// Returns true if any network reports CONNECTED. A missing service, a null list or any
		// exception gives false.
		boolean connected = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
				if (netInfo != null) {
					for (NetworkInfo ni: netInfo) {
						if (ni.getState() == NetworkInfo.State.CONNECTED){
							connected = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {}
		return connected;
	}

	/**
	 * Set once the first native ad arrives, and never cleared in this class.
	 */
	boolean nativeAdLoaded;
	ImageView popUpImage;
	Animation scaleAnimation;
	private LinearLayout popupButton;
	private UnifiedNativeAd nativeAd;
	LinearLayout popupContainer;
	/**
	 * Created in onCreate from the context alone. Here it is used only to pass the ad state
	 * through checkadVisibility.
	 */
	ClipArt clipArt;
	
	/**
	 * Makes no request when offline. On success it shows the ad's icon on the popup button and
	 * makes the button visible, enabled and pulsing. A failed load starts a new load at once.
	 */
	private void loadNativeAd() {
		if(!isNetworkConnected()){
			return;
		}
		AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
		builder.forUnifiedNativeAd(
				new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
					@Override
					public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
						nativeAdLoaded = true;
						Bitmap bitmap = null;
						try{
							// Uses the ad icon's bitmap when there is one, and the local fallback
							// icon when the ad has none or the cast fails. If the icon exists but
							// its drawable is null, the bitmap stays null.
							if(unifiedNativeAd.getIcon()!=null){
								BitmapDrawable drawable = (BitmapDrawable) unifiedNativeAd.getIcon().getDrawable(); 
								if(drawable != null){
									bitmap = drawable.getBitmap();
								}
							}else{
								bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
							}
						}catch(Exception e){
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
						}
						popUpImage.setImageBitmap(bitmap);
						nativeAd = unifiedNativeAd;
						popupButton.setVisibility(View.VISIBLE);
						popupButton.setEnabled(true);
						popupButton.startAnimation(scaleAnimation);
					}
				});
		//Video Options
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
		builder.withNativeAdOptions(adOptions);
		//Ad Listener

		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				loadNativeAd();
			}
		}).build();
		adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Fills the inflated ad layout and binds it to the ad. The media area is one third of the
	 * screen height; for example, 1920 pixels gives 640. When the ad has video, the MediaView
	 * shows it and the image view is hidden. Otherwise the first ad image is shown, if there is
	 * any.
	 */
	public void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		//Video controller
		VideoController videoController = nativeAd.getVideoController();
		videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});
		//Video image
		int mediaHeight = context.getResources().getDisplayMetrics().heightPixels/3;
		MediaView videoMedia = adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams mediaParams = videoMedia.getLayoutParams();
		mediaParams.height = mediaHeight;
		ImageView imageView = adView.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
		imageParams.height = mediaParams.height;
		if (videoController.hasVideoContent()) {
			videoMedia.setLayoutParams(mediaParams);
			adView.setMediaView(videoMedia);
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setLayoutParams(imageParams);
			adView.setImageView(imageView);
			videoMedia.setVisibility(View.GONE);
			List<NativeAd.Image> images = nativeAd.getImages();
			if(images.size()>0){
				imageView.setImageDrawable(images.get(0).getDrawable());
			}
		}
		//Normal contents
		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
		//Close button
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupContainer.removeAllViews();
				popupContainer.setVisibility(View.GONE);
				adShowing = false;
				clipArt.checkadVisibility(adShowing);
				loadNativeAd();
			}
		});
		// Populate the Native Ad View
		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		// attach the Ad to the adView
		adView.setNativeAd(nativeAd);
	}

	/**
	 * In both branches Photoshare follows: directly when no interstitial is ready, or from
	 * onAdClosed after the shown ad is dismissed.
	 */
	public void showAdThenPhotoshare() {
		if(interstitialAd.isLoaded()){
			interstitialAd.show();
		}else{
			openPhotoshare();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A picked image is scaled by BitmapLoader to screenWidth, then blurred by BlurTask into
		// the new backdrop. A null result means the file could not be decoded.
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				String path = data.getStringExtra("NewImagePath");

				pickedBitmap = new BitmapLoader(getApplicationContext()).loadBitmap(path, screenWidth);

				if (pickedBitmap != null) {
					new BlurTask().execute(pickedBitmap);
				} else {
					Toast.makeText(context, getResources().getString(R.string.image_not_supported),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		if (requestCode == REQUEST_TEXT) {
			// The text icon is reset whatever the result, but text is added only on RESULT_OK.
			textImage.setBackgroundResource(R.drawable.text);
			if (resultCode == Activity.RESULT_OK) {
				addTextClipArt();
			}
		}
		if (requestCode == REQUEST_PHOTOSHARE) {
			// Clearing lastSaveTime lets the next save run at once instead of waiting out the
			// 10-second throttle.
			lastSaveTime = 0;
			saveButton.setBackgroundResource(R.drawable.save);
		}
	}
	/**
	 * The capture comes from the view's drawing cache, which is destroyed in finally. A failed
	 * write is swallowed and leaves no file, so callers check whether the file exists.
	 */
	public Bitmap saveCollage(FrameLayout layout,String path) {
		// Building the cache makes getDrawingCache return the layout's current rendering,
		// including every clip art.
		layout.setDrawingCacheEnabled(true);
		layout.buildDrawingCache();

		// The old capture is kept so it can be recycled after the new one is taken.
		previousCaptureBitmap = captureBitmap;
		captureBitmap = layout.getDrawingCache();

		try {
			// Only the Collage maker folder is created, so path must point inside it, as
			// SaveImageTask's paths do.
			String folderPath = Environment.getExternalStorageDirectory() + File.separator + "Collage maker" + File.separator;
			File folder = new File(folderPath);
			folder.mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			try {
				// compress reports a failed write by returning false.
				if (!captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
					throw new IOException("The PNG was not written");
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write leaves no partial file behind.
			new File(path).delete();
		} finally {
			layout.destroyDrawingCache();
		}

		// The old capture is recycled only if it is a different object, so the bitmap being
		// returned is never recycled here.
		if (previousCaptureBitmap != null && previousCaptureBitmap != captureBitmap
				&& !previousCaptureBitmap.isRecycled()) {
			previousCaptureBitmap.recycle();
			previousCaptureBitmap = null;
		}

		System.gc();

		return captureBitmap;
	}
	/**
	 * Renders text into a square screenWidth by screenWidth bitmap and stores it in textBitmap,
	 * which onBackPressed recycles. A color of 0 falls back to white.
	 */
	public Bitmap renderTextBitmap(String text , float size, int color, Typeface typeface){
		TextView view = new TextView(this);
		view.setTextColor(Color.WHITE);
		view.setLayoutParams(new LinearLayout.LayoutParams
				(screenWidth,screenWidth));
		view.setText(text);
		view.setTypeface(typeface);
		view.setTextSize(size);
		view.setTextColor(color==0?Color.WHITE : color);
		Bitmap b = Bitmap.createBitmap
				(screenWidth, screenWidth, 
						Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// The TextView is never attached to a window, so it must be laid out by hand to get a size
		// before drawing.
		view.layout(0, 0, 
				screenWidth,screenWidth);
		view.draw(c);
		view.setDrawingCacheEnabled(true);
		textBitmap = view.getDrawingCache();
		return textBitmap;
	}
	/**
	 * Time of the last accepted save, in elapsedRealtime milliseconds. A tap within 10000 ms of it
	 * is ignored.
	 */
	private long lastSaveTime = 0;

	@Override
	public void onBackPressed() {
		if (popupContainer.getVisibility() == View.VISIBLE) {
			loadNativeAd();
			popupContainer.removeAllViews();
			popupContainer.setVisibility(View.GONE);
			adShowing = false;
			clipArt.checkadVisibility(adShowing);
		} else {
			super.onBackPressed();
			if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}

			if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
				croppedBitmap.recycle();
				croppedBitmap = null;
			}

			if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
				sourceBitmap.recycle();
				sourceBitmap = null;
			}

			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
				maskBitmap = null;
			}

			if (pipBitmap != null && !pipBitmap.isRecycled()) {
				pipBitmap.recycle();
				pipBitmap = null;
			}

			if (previousMaskBitmap != null && !previousMaskBitmap.isRecycled()) {
				previousMaskBitmap.recycle();
				previousMaskBitmap = null;
			}

			if (previousPipBitmap != null && !previousPipBitmap.isRecycled()) {
				previousPipBitmap.recycle();
				previousPipBitmap = null;
			}

			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}

			if (previousBackgroundBitmap != null && !previousBackgroundBitmap.isRecycled()) {
				previousBackgroundBitmap.recycle();
				previousBackgroundBitmap = null;
			}

			if (captureBitmap != null && !captureBitmap.isRecycled()) {
				captureBitmap.recycle();
				captureBitmap = null;
			}

			if (previousCaptureBitmap != null && !previousCaptureBitmap.isRecycled()) {
				previousCaptureBitmap.recycle();
				previousCaptureBitmap = null;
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

			// Dropping the reference lets the photo view be collected once recycleViewTree
			// detaches it.
			sandboxView = null;

			recycleViewTree(findViewById(R.id.parent));

			System.gc();
		}
	}

	/**
	 * Deselects each ClipArt child of mainFrame and skips other children.
	 */
	public void disableAllClipArts(){
		for (int i=0;i<mainFrame.getChildCount();i++) {
			if(mainFrame.getChildAt(i) instanceof ClipArt)
				((ClipArt) mainFrame.getChildAt(i)).disableAll();
		}
	}
	@Override
	public void onClick(View v) {
		if(getFragmentManager().findFragmentByTag("stickerFragment")!=null) {
			if(getFragmentManager().findFragmentByTag("stickerFragment").isVisible())
				return;
		}
		if(adShowing)return;
		switch(v.getId()){
		case R.id.save:
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage
			.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.savegreen);

			// The icons change even when the save is throttled. For example, a second tap 4000 ms
			// after the first returns here.
			if (SystemClock.elapsedRealtime() - lastSaveTime < 10000)
				return;

			lastSaveTime = SystemClock.elapsedRealtime();

			// No clip art is left selected when mainFrame is captured.
			disableAllClipArts();

			// SaveImageTask captures and writes the image in onPreExecute, then scans the file and
			// opens the share flow.
			new SaveImageTask().execute();

			return ;
		case R.id.Pipframe_btn:
			disableAllClipArts();

			pipFrameGallery.setVisibility(View.VISIBLE);
			backgroundGallery.setVisibility(View.GONE);

			pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
			changeBackgroundImage
			.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);

			break;
		case R.id.ChangeBackground_btn:
			disableAllClipArts();

			pipFrameGallery.setVisibility(View.GONE);
			backgroundGallery.setVisibility(View.VISIBLE);

			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage
			.setBackgroundResource(R.drawable.changebackgroundgreen);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);

			break;
		case R.id.Sticker_btn:
			disableAllClipArts();
			StickerFragment stickerFragment = new StickerFragment();
			stickerFragment.setListener(this);
			getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment,"stickerFragment").
			commit();
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage
			.setBackgroundResource(R.drawable.stickergreen);
			mirrorImage.setBackgroundResource(R.drawable.mirror);

			break;
		case R.id.Text_btn:

			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage
			.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirror);
			textImage.setBackgroundResource(R.drawable.textgreen);
			saveButton.setBackgroundResource(R.drawable.save);

			disableAllClipArts();

			Intent i = new Intent(this,TextActivity.class);
			startActivityForResult(i, REQUEST_TEXT);
			return ;
		// Hides the pulsing button and opens the popup container. The ad view is inflated only
		// once an ad has loaded; otherwise the container opens empty, with editing blocked until
		// back is pressed.
		case R.id.popupButton_pip:
			scaleAnimation.cancel();
			scaleAnimation.reset();
			popupButton.clearAnimation();
			popupButton.setVisibility(View.INVISIBLE);
			popupButton.setEnabled(false);
			// if the ad is loaded, show the layout & view the ad
			popupContainer.setVisibility(View.VISIBLE);
			adShowing = true;
			clipArt.checkadVisibility(adShowing);
			if (popupContainer.getVisibility() == View.VISIBLE && nativeAdLoaded) {
				UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
						.inflate(R.layout.ad_unified, null);
				populateNativeAdView(nativeAd, adView);
				popupContainer.removeAllViews();
				popupContainer.addView(adView);
			}
			return;
		case R.id.Mirror_btn:
			// Each tap flips the state. From 0, scaleX becomes -1 and the state becomes 1; the
			// next tap restores both.
			if (mirrorState == 0) {
				inflateLayout.setScaleX(-1);
				mirrorState += 1;
			} else {
				inflateLayout.setScaleX(1);
				mirrorState -= 1;
			}

			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage
			.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			mirrorImage.setBackgroundResource(R.drawable.mirrorgreen);

			break;
		default:
			return;
		}
		// Reached only by the cases that end in break.
		textImage.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
	}

	/**
	 * Last touch position inside the photo view, used for the mask pixel test.
	 */
	private int touchX, touchY;

	/**
	 * Loads imagePath scaled to screenWidth off the UI thread. On the UI thread it builds the
	 * photo view, applies the starting mask and frame, fills both galleries and starts BlurTask on
	 * the same photo. If loading fails, it shows a toast and finishes.
	 */
	class LoadImageTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;

		public LoadImageTask() {
			progressDialog = new ProgressDialog(EditorActivity_1GridPip.this);
		}

		@Override
		protected String doInBackground(String... params) {
			sourceBitmap = new BitmapLoader(context).loadBitmap(imagePath, screenWidth);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();

			if (sourceBitmap != null) {
				sandboxView = new SandboxView(context, sourceBitmap);

				// View.generateViewId exists from API 17. Older systems get the fixed id 1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					sandboxViewId = View.generateViewId();
					sandboxView.setId(sandboxViewId);
				} else {
					sandboxView.setId(1);
					sandboxViewId = 1;
				}

				// imagePosition picks the starting design. Position 2, for example, uses
				// pipmask1grid_3 and pip1grid_3.
				maskBitmap = BitmapFactory.decodeResource(resources,
						maskIds[imagePosition]);

				pipBitmap = BitmapFactory.decodeResource(resources,
						pipIds[imagePosition]);

				applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),new BitmapDrawable(resources, pipBitmap));

				// The new bitmaps are applied before the old ones are recycled, so the frame never
				// draws a recycled bitmap. The new pair then becomes the previous pair for the
				// next swap.
				if (previousMaskBitmap != null && !previousMaskBitmap.isRecycled()) {
					previousMaskBitmap.recycle();
					previousMaskBitmap = null;
				}

				previousMaskBitmap = maskBitmap;

				if (previousPipBitmap != null && !previousPipBitmap.isRecycled()) {
					previousPipBitmap.recycle();
					previousPipBitmap = null;
				}

				previousPipBitmap = pipBitmap;

				// The galleries are filled here, once per load, and LoadImageTask is started only
				// from loadSourceImage.
				populatePipGallery();
				populateBackgroundGallery();

				if (sourceBitmap != null)
					new BlurTask().execute(sourceBitmap);
			} else {
				Toast.makeText(context, getResources().getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();

				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editorpip);
		// The ads SDK is initialised before any ad is created or requested below.
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		
		popupButton = findViewById(R.id.popupButton_pip);
		popupContainer = findViewById(R.id.layoutContainer_pip);
		scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
		popUpImage = findViewById(R.id.popUpImageView_pip);
		context = this;
		resources = context.getResources();
		// imagePath is set only when exactly one path was passed; otherwise the activity finishes
		// below.
		imagePathList = getIntent().getStringArrayListExtra("imagePathList");
		imagePosition = getIntent().getIntExtra("positionOfImageInGrid", 0);
		if (imagePathList != null) {
			if (imagePathList.size() == 1)
				imagePath = imagePathList.get(0);
		}

		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

		bindViews();

		// When the interstitial closes, the next one is requested and Photoshare opens with the
		// saved image.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		requestInterstitialAd();
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestInterstitialAd();
				openPhotoshare();
			}
		});
		// mainFrame is sized to a screenWidth square, which is also the size of the saved PNG.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainFrame
				.getLayoutParams();
		layoutParams.width = screenWidth;
		layoutParams.height = screenWidth;
		mainFrame.setLayoutParams(layoutParams);
		// Without a single usable path, the editor cannot start and finishes at once.
		if (imagePath != null) {
			loadSourceImage();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.image_not_supported),
					Toast.LENGTH_SHORT).show();
			finish();
		}
		clipArt = new ClipArt(context);
		//Ad image click setup
		Bitmap saveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
		LinearLayout.LayoutParams popupImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupImageParams.width = (int)(saveIcon.getWidth() *0.8);
		popupImageParams.height =(int) (saveIcon.getWidth() *0.8);
		popUpImage.setLayoutParams(popupImageParams);
		// The container stays hidden until the popup button is tapped.
		popupContainer.setVisibility(View.INVISIBLE);
		popupButton.setOnClickListener(this);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAd();
	}

	/**
	 * Finds the toolbar and frame views and inflates the one-grid frame into inflateLayout. The
	 * frame is inflated against mainFrame for its layout params but attached to inflateLayout. The
	 * frame gallery starts as the active tab.
	 */
	void bindViews() {
		inflateLayout = findViewById(R.id.Inflatelayout);

		pipFrameGallery = findViewById(R.id.Pipframe_gallery);
		backgroundGallery = findViewById(R.id.BackgroundGallery);

		mainFrame = findViewById(R.id.mainframelayout);
		squareImage = findViewById(R.id.squareImageview);

		saveButton = findViewById(R.id.save);

		pipFrameImage = findViewById(R.id.Pipframe_image);
		changeBackgroundImage = findViewById(R.id.ChangeBackground_image);
		stickerImage = findViewById(R.id.Sticker_image);
		mirrorImage = findViewById(R.id.Mirror_image);
		textImage = findViewById(R.id.Text_image);

		View frameView = getLayoutInflater().inflate(R.layout.frameinflate_for1grid, mainFrame,
				false);

		inflateLayout.addView(frameView);

		maskFrame = frameView.findViewById(R.id.one_maskedframelayout1);
		innerFrame = frameView.findViewById(R.id.one_framelayout2);

		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);

		pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundImage
		.setBackgroundResource(R.drawable.changebackground);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		mirrorImage.setBackgroundResource(R.drawable.mirror);
		textImage.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
	}

	/**
	 * The activity's path into LoadImageTask, called from onCreate when a path is present.
	 */
	void loadSourceImage() {
		new LoadImageTask().execute();
	}

	/**
	 * sandboxView must already exist; LoadImageTask creates it before the first call. The same
	 * view is re-added, so the photo's position, scale and rotation carry over to a new frame.
	 */
	void applyMaskAndBackground(Drawable mask, Drawable background) {
		maskFrame.setmDrawableMask(mask);

		innerFrame.setBackgroundDrawable(background);

		maskFrame.removeAllViews();
		maskFrame.addView(sandboxView);
	}


	/**
	 * Each thumbnail's id is set to its index i, so the click switch can map it to the mask and
	 * frame resources. After any switch, the previous pair is recycled and the current pair
	 * becomes the previous pair.
	 */
	void populatePipGallery() {
		for (int i = 0; i < previewIds.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);

			ImageView iv = view.findViewById(R.id.lookup_img);

			// These ids 0 to 14 are only for the switch in the click handler.
			iv.setId(i);

			iv.setImageResource(previewIds[i]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			iv.setLayoutParams(params);

			pipFrameGallery.addView(view);

			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (adShowing)
						return;

					try {
						switch (v.getId()) {

						case 0:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_1);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_1);
							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));
							break;

						case 1:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_2);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_2);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 2:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_3);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_3);
							
							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 3:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_4);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_4);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 4:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_5);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_5);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 5:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_6);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_6);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 6:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_7);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_7);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 7:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_8);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_8);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 8:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_9);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_9);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 9:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_10);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_10);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 10:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_11);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_11);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 11:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_12);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_12);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 12:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_13);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_13);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 13:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_14);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_14);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						case 14:

							maskBitmap = BitmapFactory.decodeResource(
									resources, R.drawable.pipmask1grid_15);

							pipBitmap = BitmapFactory.decodeResource(resources,
									R.drawable.pip1grid_15);

							applyMaskAndBackground(new BitmapDrawable(resources, maskBitmap),
									new BitmapDrawable(resources, pipBitmap));

							break;

						}

					} catch (Exception ex) {
						System.gc();
						ex.printStackTrace();
					}

					if (previousMaskBitmap != null && !previousMaskBitmap.isRecycled()) {
						previousMaskBitmap.recycle();
						previousMaskBitmap = null;
					}

					previousMaskBitmap = maskBitmap;

					if (previousPipBitmap != null && !previousPipBitmap.isRecycled()) {
						previousPipBitmap.recycle();
						previousPipBitmap = null;
					}

					previousPipBitmap = pipBitmap;
				}
			});
		}
	}

	/**
	 * Each thumbnail's id is its index. Index 0 opens the image picker and leaves backgroundBitmap
	 * unchanged. Indexes 1 to 15 decode the matching large gradient into squareImage.
	 */
	void populateBackgroundGallery() {
		for (int i = 0; i < backgroundIds.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);

			ImageView iv = view.findViewById(R.id.lookup_img);

			iv.setId(i);

			iv.setImageResource(backgroundIds[i]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			iv.setLayoutParams(params);

			backgroundGallery.addView(view);

			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (adShowing)
						return;
					// The current background is saved first. After a picker tap it equals
					// backgroundBitmap, so the recycling test below leaves it alone.
					previousBackgroundBitmap = backgroundBitmap;
					switch (v.getId()) {
					case 0:
						openImagePicker();
						break;
					case 1:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig1);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 2:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig2);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 3:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig3);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 4:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig4);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 5:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig5);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 6:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig6);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 7:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig7);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 8:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig8);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 9:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig9);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 10:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig10);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 11:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig11);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 12:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig12);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 13:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig13);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 14:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig14);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					case 15:
						backgroundBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gradiantbig15);
						squareImage.setImageBitmap(backgroundBitmap);
						break;
					}

					// The replaced gradient is recycled only if it is a different object from the
					// new one.
					if (previousBackgroundBitmap != null && previousBackgroundBitmap != backgroundBitmap
							&& !previousBackgroundBitmap.isRecycled()) {
						previousBackgroundBitmap.recycle();
						previousBackgroundBitmap = null;
					}
				}
			});
		}
	}

	/**
	 * Saves the collage. onPreExecute captures and writes the file on the UI thread,
	 * doInBackground asks the media scanner to index it, and onPostExecute either starts the
	 * ad-then-share flow or reports that the image could not be saved.
	 */
	private class SaveImageTask extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;
		File savedFile;
		public SaveImageTask() {
			progressDialog = new ProgressDialog(EditorActivity_1GridPip.this);
		}
		@Override
		protected String doInBackground(String... params) {

			// Scanning makes the new PNG visible to gallery apps. The completion callback does
			// nothing.
			MediaScannerConnection.scanFile(context, new String[] { savedFile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
				}
			});
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			System.gc();

			// The file's existence is the success test, because saveCollage deletes the file on
			// any failure.
			if (savedFile.exists()) {
				imageUri = Uri.fromFile(savedFile);

				if (imageUri != null) {
					showAdThenPhotoshare();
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
			// gives each save a new file instead of overwriting an earlier one.
			String imageFileName = UUID.randomUUID().toString() + ".png";

			saveCollage(mainFrame, Environment.getExternalStorageDirectory() + "/Collage maker/"
					+ imageFileName);
			savedFile = new File(Environment.getExternalStorageDirectory() + "/Collage maker/" + imageFileName);
		}
	}
	/**
	 * Reads the text, size, color and typeface that TextActivity leaves in its static fields.
	 */
	void addTextClipArt() {
		addClipArt(this,renderTextBitmap(TextActivity.text, TextActivity.textSize, TextActivity.textColor, TextActivity.typeface));
	}
	@Override
	public void onStickerSelected(int drawableId) {
		addClipArt(this,BitmapFactory.decodeResource(getResources(), drawableId));
		stickerImage.setBackgroundResource(R.drawable.sticker);
		findViewById(R.id.save).setEnabled(true);
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addClipArt(Context context,Bitmap clipArtBitmap){
		if(clipArtBitmap != null) {
			int displayHeight = 0;
			int displayWidth = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				displayWidth = screenWidth;
				displayHeight = display.getHeight();
			} else {
				try {
					Method getRawHeight = Display.class.getMethod("getRawHeight");
					Method getRawWidth = Display.class.getMethod("getRawWidth");

					try {
						displayWidth = (Integer) getRawWidth.invoke(display);
						displayHeight = (Integer) getRawHeight.invoke(display);
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					} catch (IllegalAccessException ex) {
						ex.printStackTrace();
					} catch (InvocationTargetException ex) {
						ex.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
			ClipArt clipArt = new ClipArt(context,clipArtBitmap,displayWidth,displayHeight);
			mainFrame.addView(clipArt);
			clipArt.setId(nextClipArtId++);
			clipArt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adShowing)
						return;
					disableAllClipArts();
				}
			});
		}
	}
}
