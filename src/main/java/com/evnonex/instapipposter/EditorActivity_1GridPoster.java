/*
 * Builds a one-photo poster: the user's picture sits inside a frame mask, where it can be dragged,
 * pinched and rotated. The user can switch between ten frames and sixteen backgrounds, add
 * stickers and text, save the square result as a PNG and hand it to a share screen, with ad popups
 * around these steps. onCreate reads the image path and frame index, binds views, sizes the main
 * frame to the screen width and starts LoadImageTask. That task builds the touchable SandboxView,
 * applies the mask and frame, adds the preset caption and fills both galleries. gridIndex, the
 * paired current/previous bitmap fields and the adShowing flag are shared by the listeners and
 * tasks. Saving captures mainFrame on the UI thread, scans the file in the background, then shows
 * an interstitial or opens sharing directly.
 */
package com.evnonex.instapipposter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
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
import android.graphics.drawable.ColorDrawable;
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
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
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

import me.grantland.widget.AutofitTextView;

/**
 * Acts as the click listener for the toolbar buttons and the ad popup button, and as the sticker
 * listener for StickerFragment, so both input paths land in this activity.
 */
@SuppressWarnings("deprecation")
public class EditorActivity_1GridPoster extends FragmentActivity implements OnClickListener,StickerFragment.StickerSelectListener{



	/**
	 * Loaded in onCreate and shown between a finished save and the share screen; its close
	 * listener reloads it and then opens sharing.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Set by the native ad load callback and read when the popup button is tapped to fill the ad
	 * view.
	 */
	private UnifiedNativeAd nativeAd;
	private LinearLayout popupButton;
	LinearLayout adContainer;
	Animation scaleAnimation;
	ImageView popUpImage;
	/**
	 * True while the native ad popup is open; the touch handler, gallery listeners, clip art click
	 * listener and toolbar onClick all return early while it is set.
	 */
	private boolean adShowing=false;
	/**
	 * Set to true only in the native ad load callback; the popup fills the ad view only when it is
	 * set.
	 */
	boolean adLoaded;
	ClipArt clipArt;

	/**
	 * The three request codes are distinct and select the branch in onActivityResult.
	 */
	private static int PICK_IMAGE_REQUEST = 123;
	private static int TEXT_REQUEST = 1;
	private static int SHARE_REQUEST = 3;
	/**
	 * touchX and touchY hold the last touch inside the sandbox view, in view pixels, for the mask
	 * hit test. frameSize is the display width in pixels and serves as the side of the square main
	 * frame, the decode target size and the base for text overlay widths.
	 */
	private int touchX,touchY,frameSize;
	/**
	 * Index into posterFrames and posterMasks (0 to 9); it also picks the preset caption and that
	 * caption's placement.
	 */
	private int gridIndex;
	private Context context;
	private Display display;
	private Uri imageUri;
	private MaskFrameLayout maskFrame;
	private FrameLayout innerFrame,inflateLayout,mainFrame;
	private SquareImageView mainImage;
	private String imagePath;
	private ArrayList<String> imagePathList;
	private AutofitTextView textView;
	private LinearLayout pipFrameGallery, backgroundGallery;
	private ImageButton saveButton;
	private ImageView pipFrameImage,changeBackgroundImage,stickerImage,textImage;
	private Resources resources;
	/**
	 * posterFrames, posterMasks and posterPreviews are parallel: entry i of each belongs to the
	 * same poster, and the gallery switch hard-codes the same order.
	 */
	private int posterFrames[] = {
			R.drawable.poster1grid_1, R.drawable.poster1grid_2,R.drawable.poster1grid_3, R.drawable.poster1grid_4,
			R.drawable.poster1grid_5,R.drawable.poster1grid_6,R.drawable.poster1grid_7,R.drawable.poster1grid_8,
			R.drawable.poster1grid_9,R.drawable.poster1grid_10
	};
	private int posterMasks[] = {
			R.drawable.postermask1grid_1, R.drawable.postermask1grid_2,R.drawable.postermask1grid_3, R.drawable.postermask1grid_4,
			R.drawable.postermask1grid_5,R.drawable.postermask1grid_6,R.drawable.postermask1grid_7,R.drawable.postermask1grid_8,
			R.drawable.postermask1grid_9,R.drawable.postermask1grid_10
	};
	private int posterPreviews[] = {
			R.drawable.posterprev1, R.drawable.posterprev2, R.drawable.posterprev3, R.drawable.posterprev4,
			R.drawable.posterprev5, R.drawable.posterprev6, R.drawable.posterprev7, R.drawable.posterprev8,
			R.drawable.posterprev9, R.drawable.posterprev10
	};
	/**
	 * Entry 0 is the thumbnail that opens the image picker; entries 1 to 15 are small thumbnails
	 * whose full-size gradiantbig drawables are decoded on click.
	 */
	private int backgroundGradients[] = {
			R.drawable.backgroundgallery, R.drawable.gradiantsmall1,R.drawable.gradiantsmall2, R.drawable.gradiantsmall3,
			R.drawable.gradiantsmall4,R.drawable.gradiantsmall5,R.drawable.gradiantsmall6,R.drawable.gradiantsmall7,
			R.drawable.gradiantsmall8,R.drawable.gradiantsmall9,R.drawable.gradiantsmall10,R.drawable.gradiantsmall11,
			R.drawable.gradiantsmall12,R.drawable.gradiantsmall13,R.drawable.gradiantsmall14,R.drawable.gradiantsmall15
	};
	private View sandboxView;
	/**
	 * sandboxViewId is the id given to the current SandboxView, compared in onTouch. nextViewId
	 * numbers clip arts from 1000 upward so they stay clear of the gallery ids 0 to 15.
	 */
	private int sandboxViewId,nextViewId=1000;
	private int spareCounter = 0;
	/**
	 * Elapsed-realtime stamp of the last accepted save. Setting it back to 0 lets the next save
	 * tap through at once.
	 */
	private long lastSaveTime = 0;
	/**
	 * Bitmaps come in current/previous pairs so a replaced bitmap can be recycled after its
	 * successor is on screen; onBackPressed recycles every one still alive.
	 */
	private Bitmap 
			blurredBitmap=null, 
			squareBitmap=null, 
			sourceBitmap=null,
			pickedBitmap=null,
			maskBitmap=null,
			posterBitmap=null,
			previousMask=null,
			previousPoster=null,
			backgroundBitmap=null,
			previousBackground=null,
			savedBitmap=null,
			previousSaved=null,
			textBitmap=null;

	/**
	 * Centre-crops to a square whose side is the shorter dimension. For example, 400x300 gives dim
	 * 300 and a horizontal offset (400-300)/2 = 50, so columns 50 to 349 are kept.
	 */
	public static Bitmap cropToSquare(Bitmap srcBmp){
		Bitmap dstBmp = null;
		int dim = 0;
		if(srcBmp.getWidth() >= srcBmp.getHeight()){
			dim = srcBmp.getHeight();
			dstBmp = Bitmap.createBitmap(
					srcBmp,
					(srcBmp.getWidth() - srcBmp.getHeight())/2,
					0,
					dim,
					dim
			);		
		}else{
			dim = srcBmp.getWidth();
			dstBmp = Bitmap.createBitmap(
					srcBmp,
					0,
					(srcBmp.getHeight() - srcBmp.getWidth())/2,
					dim,
					dim
			);   
		}
		return dstBmp;

	}
	/**
	 * Walks the tree depth-first. It detaches each background drawable's callback so the drawable
	 * no longer refers back to its view, clears the children first, then removes them from their
	 * parent group.
	 */
	private void clearViewTree(View view) 
	{
	    if (view.getBackground() != null) 
	    {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) 
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {
	            clearViewTree(((ViewGroup) view).getChildAt(i));
	        }
	        // AdapterView subclasses throw UnsupportedOperationException from removeAllViews, so
	        // such groups are left with their children attached instead of aborting the walk.
	        try {
	        	((ViewGroup) view).removeAllViews();
	        }catch(UnsupportedOperationException e) {
	        	
	        }
	    }
	}
	
	/**
	 * Animates the background color of a view from one color to another.
	 *
	 * @param target The affected view.
	 * @param startColor The color to start from.
	 * @param endColor The color to end with.
	 * @param duration The animation duration in milliseconds; ignored if negative.
	 */
	public static void animateBackgroundColor(final View  target, int startColor, int endColor, int duration)
	{
	    // ArgbEvaluator interpolates each colour channel separately, and the animated value
	    // arrives as an Integer.
	    ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
	    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        // One drawable is reused and recoloured on every frame instead of allocating a new one
	        // per update.
	        private ColorDrawable mColorDrawable = new ColorDrawable(startColor);

	        @SuppressWarnings("deprecation")
			@Override
	        public void onAnimationUpdate(ValueAnimator animator) {
	            mColorDrawable.setColor((Integer) animator.getAnimatedValue());
	            target.setBackgroundDrawable(mColorDrawable);
	        }
	    });

	    // A negative duration keeps the animator's default length.
	    if (duration >= 0)
	    {
	        animator.setDuration(duration);
	    }

	    animator.start();
	}
	/**
	 * Draws one bitmap at a centre point with a scale and a rotation in radians, and updates those
	 * three values from one- and two-finger touches. Each touch ends in invalidate, so onDraw
	 * rebuilds the matrix from the new values.
	 */
	public class SandboxView extends View implements OnTouchListener {

		private Matrix matrix = new Matrix();
		/**
		 * Screen position of the bitmap's middle in view coordinates; it is set lazily in onDraw
		 * because the view has no size in the constructor.
		 */
		private TouchPoint center = new TouchPoint();


		private float scale = 1.0f;
		private float rotation = 0.0f;



		/**
		 * Supplies the previous and current point of each pointer that onTouch reads; update must
		 * run before those reads.
		 */
		public PointerTracker touchTracker = new PointerTracker(2);

		private final Bitmap bitmap;
		private final int bitmapW;
		private final int bitmapH;


		/**
		 * Ensures the view's centre is taken only on the first draw, so later draws keep the
		 * position the user moved it to.
		 */
		private boolean centered = false;
		/**
		 * These four hold the points of the event being handled and are cleared at the start of
		 * every touch.
		 */
		private TouchPoint primaryDown = null;
		private TouchPoint secondaryDown = null;
		private TouchPoint primaryMove = null;
		private TouchPoint secondaryMove = null;
		Paint paint;

		public SandboxView(Context context, Bitmap bitmap) {
			super(context);

			this.bitmap = bitmap;
			bitmapW = bitmap.getWidth();
			bitmapH = bitmap.getHeight();

			setOnTouchListener(this);

			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
		}

		/**
		 * Radians to degrees; for example, PI/2 gives 90.
		 */
		private float toDegrees(float angle) {
			return (float) (angle * 180.0 / Math.PI);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);


			if (!centered) {
				int w = getWidth();
				int h = getHeight();
				center.set(w/2, h/2);
				centered = true;
			}

			// The order matters: move the bitmap middle to the origin, rotate and scale about that
			// point, then move it to center. For example, a 200x100 bitmap at scale 1, rotation 0
			// and center (540,540) gets its top-left corner at (440,490).
			matrix.reset();
			matrix.postTranslate(-bitmapW/2.0f, -bitmapH/2.0f);
			matrix.postRotate(toDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(center.getX(), center.getY());

			canvas.drawBitmap(bitmap, matrix, paint);		
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {


			// The touch is consumed without changing the image while the ad popup is open.
			if (adShowing)return true;
			
			// Any touch on the photo deselects every sticker and text clip art.
			disableAllClipArts();
			// The mask hit test runs only when the touched view carries the current sandbox id.
			if(v.getId()==sandboxViewId){

				// The mask pixel is read at the same x,y as the touch, so the hit test uses view
				// coordinates directly.
				touchX =(int)event.getX();
				touchY =(int)event.getY();

				// ignore touches outside the view or on transparent parts of the mask
				if(touchX>0 && touchY>0 && touchX<v.getWidth() && touchY<v.getHeight() && maskFrame.getMaskBitmap().getPixel(touchX, touchY)!=Color.TRANSPARENT) {

				}else{
					// Returning false leaves the event unconsumed; when this happens on a down
					// event, the rest of that gesture does not reach this listener.
					return false;
				}
			}

			// Clears the previous event's points so nothing from an earlier gesture leaks into
			// this one.
			primaryDown = null;
			secondaryDown = null;
			primaryMove = null;
			secondaryMove = null;

			try{
				touchTracker.update(event);
				// With one pointer the image's middle jumps to the finger, not by a drag offset.
				// With two pointers the scale is multiplied by currentLength/previousLength. For
				// example, previousLength 50 and currentLength 100 multiply it by 2. A zero
				// previousLength skips scaling so the division can't produce infinity.
				if (touchTracker.getPointerCount() == 1) {
					primaryDown = touchTracker.getPreviousPoint(0);
					primaryMove = touchTracker.getCurrentPoint(0);
					center.setFrom(touchTracker.getCurrentPoint(0));

				} else if (touchTracker.getPointerCount() == 2) {
					primaryDown = touchTracker.getPreviousPoint(0);
					primaryMove = touchTracker.getCurrentPoint(0);
					secondaryDown = touchTracker.getPreviousPoint(1);
					secondaryMove = touchTracker.getCurrentPoint(1);

					TouchPoint previousVector = touchTracker.getPreviousVector(0, 1);
					TouchPoint currentVector = touchTracker.getCurrentVector(0, 1);

					float previousLength = previousVector.length();
					float currentLength = currentVector.length();

					if (previousLength != 0.0) {
						scale *= (currentLength / previousLength);
					}

					// Rotation accumulates in radians from the angle between the previous and
					// current finger vectors; onDraw converts it to degrees.
					rotation -= TouchPoint.angleBetween(currentVector, previousVector);
				}

				// Requests a redraw so onDraw rebuilds the matrix from the updated centre, scale
				// and rotation.
				invalidate();
			}
			catch(Throwable t){}

			// Consuming the event keeps move and up events coming for the rest of the gesture.
			return true;
		}
	}
	/**
	 * Captures the frame through its drawing cache, writes that image as a lossless PNG at the
	 * given path and returns the captured bitmap. It must run on the UI thread, which is why
	 * SaveImageTask calls it from onPreExecute.
	 */
	public Bitmap saveFrameAsPng(FrameLayout frame, String fullFilePath) {

		// The cache must be enabled and built before getDrawingCache returns the current contents.
		frame.setDrawingCacheEnabled(true);
		frame.buildDrawingCache();

		// Keeps the last capture so it can be recycled after the new one is taken.
		previousSaved=savedBitmap;
		savedBitmap = frame.getDrawingCache();
		

		try{
			// Builds the app's folder under the external storage root; mkdirs does nothing when it
			// already exists.
			String dirpath = Environment.getExternalStorageDirectory()
					+ File.separator + "Collage maker" + File.separator;
			File file = new File(dirpath);
			file.mkdirs();
			// The directory created above is fixed, while the file path comes from the caller.
			// Callers must pass a path inside that directory or the write fails. A failed write
			// leaves no file, and the bitmap is still returned.
			FileOutputStream fos = new FileOutputStream(fullFilePath);
			try {
				// compress reports a failed write by returning false.
				if (!savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos))
					throw new IOException("The PNG was not written");
				fos.flush();
			} finally {
				fos.close();
			}
		}catch(Exception e){
			// Removes any partly written file so a failed save never leaves a broken PNG behind.
			new File(fullFilePath).delete();
		}
		finally
		{
			// The cache is released whether the write worked or failed.
			frame.destroyDrawingCache();  
		}
		// The earlier capture is recycled only if it is a different object from the new one and
		// not yet recycled.
		if(previousSaved!=null && previousSaved!=savedBitmap && !previousSaved.isRecycled()) {
			previousSaved.recycle();
			previousSaved=null;
		}
		System.gc();
		return savedBitmap;
	}
	/**
	 * Centre-crops the picked background photo and blurs it off the UI thread, then shows the
	 * result in mainImage. A non-cancelable progress dialog blocks the UI while it runs.
	 */
	private class BlurImageTask extends AsyncTask<Bitmap, String, String> {

		ProgressDialog progressDialog;

		public BlurImageTask() {
			progressDialog = new ProgressDialog(EditorActivity_1GridPoster.this);
		}

		@Override
		protected String doInBackground(Bitmap... bitmaps) {

			// Cropping first makes the blurred result square, matching the square main image.
			squareBitmap = cropToSquare(bitmaps[0]);

			BitmapBlurrer blurrer = new BitmapBlurrer();

			// The blurred copy, not the crop, is what onPostExecute displays; 35 is passed to the
			// blurrer as its strength.
			blurredBitmap = blurrer.blur(squareBitmap, 35);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			progressDialog.dismiss();

			mainImage.setImageBitmap(blurredBitmap);
		}

		@Override
		protected void onPreExecute() {

			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}
	/**
	 * Three steps split across threads: onPreExecute captures and writes the PNG on the UI thread,
	 * doInBackground asks the media scanner to index it, and onPostExecute moves on to the ad or
	 * sharing.
	 */
	private class SaveImageTask extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;

		File savedFile;

		public SaveImageTask() {
			progressDialog = new ProgressDialog(EditorActivity_1GridPoster.this);
		}

		@Override
		protected String doInBackground(String... params) {
			// Registering the file with the media scanner makes it visible to gallery apps; the
			// completion callback does nothing.
			MediaScannerConnection.scanFile(context, new String[]{savedFile.toString()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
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
			// Sharing is offered only when the file really exists; a failed write is reported.
			if(savedFile.exists()){
				imageUri= Uri.fromFile(savedFile); 
				if(imageUri!= null){

					showInterstitialOrShare();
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
			// The frame is captured here, on the UI thread that draws it. A random file name means
			// each save creates a new file rather than overwriting an earlier one. The same path is
			// rebuilt on the next line and must stay identical.
			String fileName= UUID.randomUUID().toString()+".png";
			saveFrameAsPng(mainFrame, Environment.getExternalStorageDirectory()+"/Collage maker/"+fileName);
			savedFile = new File(Environment.getExternalStorageDirectory()+"/Collage maker/"+fileName); 
		}
	}
	/**
	 * Decodes the chosen photo at frameSize off the UI thread. On success onPostExecute builds the
	 * first editor state; on a failed decode it closes the activity with a message.
	 */
	class LoadImageTask extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;

		public LoadImageTask() {
			progressDialog = new ProgressDialog(EditorActivity_1GridPoster.this);
		}

		@Override
		protected String doInBackground(String... params) {

			BitmapLoader loader = new BitmapLoader(context);
			// frameSize is passed as the loader's target size, so the decode is sized to the
			// screen width.
			sourceBitmap = loader.loadBitmap(imagePath, frameSize);

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {

			// After the image is loaded, create and add a sandbox view

			progressDialog.dismiss();
			// A null bitmap means the loader could not decode the file; that branch ends the
			// activity.
			if(sourceBitmap!=null){

			sandboxView = new SandboxView(context, sourceBitmap);
			// View.generateViewId exists from API 17 only; older devices get the fixed id 1.
			// Either way sandboxViewId must equal the view's id, or the mask hit test in onTouch
			// is skipped.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				sandboxViewId =  View.generateViewId();
				
				sandboxView.setId(sandboxViewId);
				
			} else {
				sandboxView.setId(1);
				sandboxViewId =  1;
			}
			
			// gridIndex comes from the launching intent and must be 0 to 9, the length of both
			// arrays.
			maskBitmap = BitmapFactory.decodeResource(resources, posterMasks[gridIndex]);
			posterBitmap = BitmapFactory.decodeResource(resources, posterFrames[gridIndex]);
			
			// applyFrameDrawables also adds sandboxView to the mask frame, so the sandbox view
			// must be created first, as it is above.
			applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));
			
			// Only frames 1, 2, 3, 4, 6 and 7 get a preset caption. These indexes must match both
			// the gallery cases and the placement branches in addTextOverlay, which has no layout
			// for any other index.
			if(gridIndex==1) {
				addTextOverlay("It's just life Just live it", 15, Color.BLACK, Typeface.DEFAULT);
				
			}
			else if(gridIndex==2) {
				addTextOverlay("Live a colorful life", 15, Color.BLACK, Typeface.DEFAULT);
				
			}
			else if(gridIndex==3) {
				addTextOverlay("Love me and the world is mine", 15, Color.BLACK, Typeface.DEFAULT);
				
			}
			else if(gridIndex==4) {
				addTextOverlay("Life is a big messy graph", 15, Color.BLACK, Typeface.DEFAULT);
				
			}
			


			if(gridIndex==6) {
				addTextOverlay("Just the color red makes me smile", 15, Color.BLACK, Typeface.DEFAULT);
				
			}
			else if(gridIndex==7) {
				addTextOverlay("Life is a mixed blessing", 15, Color.BLACK, Typeface.DEFAULT);
				
			}
			
			
			// After this swap, previousMask and previousPoster point at the bitmaps now on screen,
			// so the next frame change recycles them once its own bitmaps are applied.
			if(previousMask!=null && !previousMask.isRecycled()) {
				
				previousMask.recycle();
				previousMask=null;
			}
			previousMask = maskBitmap;
			if(previousPoster!=null && !previousPoster.isRecycled()) {
				previousPoster.recycle();
				previousPoster=null;
			}
			previousPoster = posterBitmap;

			// Both galleries are filled once here, after the first successful load.
			populatePosterGallery();
			populateBackgroundGallery();
			// Starts with the same gradient that background thumbnail 6 selects.
			mainImage.setBackgroundResource(R.drawable.gradiantbig6);
			showHintToast(context);
			
			}
			else
			{
				Toast.makeText(context, "Image format not supported", Toast.LENGTH_SHORT).show();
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

	/**
	 * Decodes the chosen sticker resource, adds it to the poster as a movable clip art and
	 * re-enables the save button.
	 */
	@Override
	public void onStickerSelected(int resId) {
		addClipArt(EditorActivity_1GridPoster.this, BitmapFactory.decodeResource(getResources(), resId));
		stickerImage.setBackgroundResource(R.drawable.sticker);
		findViewById(R.id.save).setEnabled(true);
	}


	/**
	 * ctx must be an Activity, since it is cast to get the layout inflater; the hint uses a custom
	 * layout shown long and centred.
	 */
	public void showHintToast(Context ctx) {
		Activity activity = (Activity) ctx;
		LayoutInflater layoutInflater=activity.getLayoutInflater();

		//Inflating the Layout
		View layout= layoutInflater.inflate(R.layout.designtoast,(ViewGroup)  activity.findViewById(R.id.toastcustom));

		TextView text = layout.findViewById(R.id.texttoast);
		text.setText("Use fingers to adjust image");


		Toast toast=new Toast(ctx);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Wraps the image in a new ClipArt and adds it to mainFrame, so it is part of every later
	 * save. A null image adds nothing.
	 */
	@TargetApi(17)
	public void addClipArt(Context context, Bitmap clipImage){

		if(clipImage!=null) {

			int displayWidth =0 ;
			int displayHeight = 0;

			try {
				// here we use Java Reflection Techniques as 
				// Methods are available depending on API level
				if (Build.VERSION.SDK_INT >= 17) {
					// On API 17 and later the width passed on is the frame side and the height is
					// the display height.
					displayWidth= frameSize;
					displayHeight = display.getHeight();
				}
				else 
				{
					// Before API 17 the raw display size is read through reflection. If any
					// reflective call fails, the dimensions left at 0 are still passed to ClipArt.
					Method getRawHeight = Display.class.getMethod("getRawHeight");
					Method getRawWidth = Display.class.getMethod("getRawWidth");
					displayWidth= (Integer) getRawWidth.invoke(display);
					displayHeight = (Integer) getRawHeight.invoke(display);

				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			ClipArt newClipArt = new ClipArt(context,clipImage, displayWidth,displayHeight);
			mainFrame.addView(newClipArt);
			// Each clip art gets the next id from 1000 upward.
			newClipArt.setId(nextViewId++);
			
			// A tap on any clip art deselects all of them unless the ad popup is open.
			newClipArt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adShowing) return;
					disableAllClipArts();
				}
			});
		}
	}
	/**
	 * Puts the mask on the masked layout and the frame picture behind the inner layout. It then
	 * re-adds the same sandboxView as the mask frame's only child, so the photo keeps its
	 * position, scale and rotation across frame changes.
	 */
	void applyFrameDrawables(Drawable mask, Drawable poster) {
		maskFrame.setmDrawableMask(mask);
		
		innerFrame.setBackgroundDrawable(poster);
		maskFrame.removeAllViews();
		maskFrame.addView(sandboxView);
	}
	
	/**
	 * The picker's result arrives in onActivityResult under PICK_IMAGE_REQUEST with the path in
	 * the NewImagePath extra.
	 */
	private void pickImage() {
		Intent intent = new Intent(EditorActivity_1GridPoster.this, MyImagePickerActivity.class);
		startActivityForResult(intent, PICK_IMAGE_REQUEST);

	}

	/**
	 * Populates a {@link UnifiedNativeAdView} object with data from a given
	 * {@link UnifiedNativeAd}.
	 *
	 * @param nativeAd the object containing the ad's assets
	 * @param adView          the view to be populated
	 */
	public void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		// Fills the ad view from the loaded native ad: a media view for video ads or an image view
		// otherwise, plus headline, body, call to action and an optional icon, then binds the ad
		// to the view.
		VideoController videoController = nativeAd.getVideoController();

		videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});
		
		// Media and image views take a third of the screen height.
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int height = displayMetrics.heightPixels;
        // For example, a 1920-pixel-tall screen gives 640-pixel media and image views.
        int mediaHeight=(int) (height/3f);
		MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
		mediaParams.height = mediaHeight;
		ImageView imageView = adView.findViewById(R.id.popup_content_image);
			ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
			imageParams.height = mediaHeight;
			// Exactly one of the two views is used; the other is hidden so it takes no space.
			if (videoController.hasVideoContent()) {
				mediaView.setLayoutParams(mediaParams);
				adView.setMediaView(mediaView);
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setLayoutParams(imageParams);
				adView.setImageView(imageView);
				mediaView.setVisibility(View.GONE);

				List<NativeAd.Image> images = nativeAd.getImages();
				
				// Only the first image is shown; an empty list leaves the image view blank.
				if (images.size() > 0) {
					((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
				}			
			}
			
			adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
			


			adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
			adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
			adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
			
			View close = adView.findViewById(R.id.close_ad_popup);
			
			// Closing hides and empties the popup, clears adShowing, passes that state to clipArt
			// and requests a fresh ad.
			close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					adContainer.removeAllViews();
					adContainer.setVisibility(View.GONE);
					adShowing=false;
					clipArt.checkadVisibility(adShowing);
					loadNativeAd();
				}
			});

			((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
			((TextView) adView.getBodyView()).setText(nativeAd.getBody());
			((Button) adView.getCallToActionView()).setText(
					nativeAd.getCallToAction());

			// The icon asset is optional, so its view is hidden when the ad has none.
			if (nativeAd.getIcon() == null) {
				adView.getIconView().setVisibility(View.GONE);
			} else {
				((ImageView) adView.getIconView()).setImageDrawable(
						nativeAd.getIcon().getDrawable());
				adView.getIconView().setVisibility(View.VISIBLE);
			}

		// This method tells the Google Mobile Ads SDK that you have finished populating your
		// native ad view with this native ad.
		adView.setNativeAd(nativeAd);
	}
	/**
	 * Opens a titleless dialog pre-filled with the given text; its button writes the edited text
	 * back into the textView field.
	 */
	protected void showTextEditDialog(String previousText) {
		final Dialog dialog= new Dialog(EditorActivity_1GridPoster.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoglayout);
		// get reference to the editText
		final EditText editText = dialog.findViewById(R.id.editText1);


		// set the text that was previously written
		editText.setText(previousText);

		Button btn= dialog.findViewById(R.id.button1);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//retrieve the text
				dialog.dismiss();
				// textView holds the most recent overlay made by addTextOverlay, so the edit goes
				// to that overlay.
				textView.setText(editText.getText().toString());
			}
		});
		dialog.show();
	}


	/**
	 * Each call starts a new LoadImageTask.
	 */
	void startLoadingImage() {
		new LoadImageTask().execute();
	}
	/**
	 * Creates a new caption view each call and adds it to mainFrame; earlier captions stay in the
	 * frame, hidden by hideTextViews. The placement depends on gridIndex and is defined only for
	 * 1, 2, 3, 4, 6 and 7. Width is half the frame, for example 540 px when frameSize is 1080.
	 */
	void addTextOverlay(String text, float fontSize, int textColor, Typeface typeface) {

		textView = new AutofitTextView(this);

		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				
				showTextEditDialog(textView.getEditableText().toString());
			}

		});

		textView.setText(text);

		textView.setTextSize(fontSize);

		textView.setTextColor(textColor);

		textView.setTypeface(typeface);

		textView.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

		FrameLayout.LayoutParams layoutParams = null;

		// Each branch anchors the caption to the bottom edge with its own side and margins to suit
		// that frame's artwork.
		if (gridIndex==1) {
			layoutParams = new FrameLayout.LayoutParams(frameSize/2,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
			layoutParams.setMargins(10, 0, 0, 5);

		} else if (gridIndex==2) {
			layoutParams = new FrameLayout.LayoutParams(frameSize/2,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
			layoutParams.setMargins(0, 0, 0, 5);
		} else if (gridIndex==3) {
			layoutParams = new FrameLayout.LayoutParams(frameSize/2,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
			layoutParams.setMargins(10, 0, 0, 5);
		} else if (gridIndex==4) {
			layoutParams = new FrameLayout.LayoutParams(frameSize/2,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
			layoutParams.setMargins(10, 0, 0, 5);
		}
		else if (gridIndex==6) {
			layoutParams = new FrameLayout.LayoutParams(frameSize/2,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
			layoutParams.setMargins(0, 0, 0, 10);	

		} else if (gridIndex==7) {
			layoutParams = new FrameLayout.LayoutParams(frameSize/2,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
			layoutParams.setMargins(0, 0, 0, 40);	
		}

		textView.setLayoutParams(layoutParams);

		
		// A single line capped at half the frame width makes the autofit view shrink the font
		// until the text fits.
		textView.setMaxWidth(frameSize/2);

		textView.setMaxLines(1);

		textView.setSizeToFit();
		
		textView.setBackgroundColor(Color.TRANSPARENT);
		
		
		mainFrame.addView(textView);
		// Flashes the new caption from yellow to transparent over 2000 ms so the user notices it.
		animateBackgroundColor(textView,Color.YELLOW,Color.TRANSPARENT,2000);
	}

	/**
	 * Adds one thumbnail per poster preview. Each click sets gridIndex, hides older captions,
	 * decodes and applies that poster's mask and frame, adds its caption, then recycles the
	 * bitmaps that were on screen before.
	 */
	void populatePosterGallery() {

		for (int i=0; i<posterPreviews.length; i++) {

			View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);

			ImageView imageView = view.findViewById(R.id.lookup_img);

			// The thumbnail's id is its index, which the click switch reads; these ids repeat the
			// values used in the background gallery.
			imageView.setId(i);

			imageView.setImageResource(posterPreviews[i]);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			imageView.setLayoutParams(layoutParams);

			pipFrameGallery.addView(view);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adShowing) return;
					try {
						switch (v.getId()) {
						// Each case must use the same mask, frame and caption as posterMasks,
						// posterFrames and LoadImageTask use for that index.
						case 0:
							gridIndex = 0;
							hideTextViews();
							maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.postermask1grid_1);
							posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster1grid_1);
							applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));

							break;

						case 1:
							gridIndex = 1;
							hideTextViews();
							maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.postermask1grid_2);
							posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster1grid_2);
							applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));
							addTextOverlay("It's just life Just live it", 15, Color.BLACK, Typeface.DEFAULT);
							break;
						case 2:
							gridIndex = 2;
							hideTextViews();
							maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.postermask1grid_3);
							posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster1grid_3);
							applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));
							addTextOverlay("Live a colorful life", 15, Color.BLACK, Typeface.DEFAULT);
							break;
						case 3:
							gridIndex = 3;
							hideTextViews();
							maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.postermask1grid_4);
							posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster1grid_4);
							applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));
							addTextOverlay("Love me and the world is mine", 15, Color.BLACK, Typeface.DEFAULT);
							break;

						case 4:
							gridIndex = 4;
							hideTextViews();
							maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.postermask1grid_5);
							posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster1grid_5);
							applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));
							addTextOverlay("Life is a big messy graph", 15, Color.BLACK, Typeface.DEFAULT);
							break;
							
						case 5:
							gridIndex = 5;
							hideTextViews();
							maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.postermask1grid_6);
							posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster1grid_6);
							applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));
							break;
							
						case 6:
							gridIndex = 6;
							hideTextViews();
							maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.postermask1grid_7);
							posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster1grid_7);
							applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));
							addTextOverlay("Just the color red makes me smile", 15, Color.BLACK, Typeface.DEFAULT);
							break;
							
						case 7:
							gridIndex = 7;
							hideTextViews();
							maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.postermask1grid_8);
							posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster1grid_8);
							applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));
							addTextOverlay("Life is a mixed blessing", 15, Color.BLACK, Typeface.DEFAULT);
							break;
							
						case 8:
							gridIndex = 8;
							hideTextViews();
							maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.postermask1grid_9);
							posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster1grid_9);
							applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));
							break;
							
						case 9:
							gridIndex = 9;
							hideTextViews();
							maskBitmap = BitmapFactory.decodeResource(resources, R.drawable.postermask1grid_10);
							posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster1grid_10);
							applyFrameDrawables(new BitmapDrawable(resources, maskBitmap), new BitmapDrawable(resources, posterBitmap));
							break;

						default:
							break;
						}
						
					}catch(Exception e) {
						System.gc();
						e.printStackTrace();
					}
					// The bitmaps shown before this click are recycled, and the newly decoded ones
					// become the previous pair for the next change.
					if (previousMask!=null && !previousMask.isRecycled()) {
						previousMask.recycle();
						previousMask = null;
					}
					previousMask = maskBitmap;
					if (previousPoster!=null && !previousPoster.isRecycled()) {
						previousPoster.recycle();
						previousPoster = null;
					}
					previousPoster = posterBitmap;
				}

			});
		}
	}

	/**
	 * Adds sixteen background thumbnails. Index 0 opens the image picker, whose result is blurred
	 * into the background, and 1 to 15 decode a full-size gradient into mainImage.
	 */
	void populateBackgroundGallery() {

		for (int i=0; i<backgroundGradients.length; i++) {

			View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);

			ImageView imageView = view.findViewById(R.id.lookup_img);

			imageView.setId(i);

			imageView.setImageResource(backgroundGradients[i]);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			imageView.setLayoutParams(layoutParams);

			backgroundGallery.addView(view);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adShowing) return;
					// A snapshot taken before the switch; case 0 leaves backgroundBitmap
					// unchanged, so the identity check below keeps the displayed bitmap from being
					// recycled.
					previousBackground=backgroundBitmap;
					switch (v.getId()) {
					case 0:
						pickImage();
						break;

					case 1:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
						mainImage.setImageBitmap(backgroundBitmap);
						break;
					case 2:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 3:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 4:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 5:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 6:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 7:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 8:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 9:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
						
					case 10:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
						
					case 11:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 12:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 13:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 14:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;
					case 15:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
						mainImage.setImageBitmap(backgroundBitmap);						
						break;

					default:
						break;
					}
					// Only a replaced background is recycled: here the old one is a different
					// object from the one now shown.
					if (previousBackground!=null && previousBackground!=backgroundBitmap && !previousBackground.isRecycled()) {
						previousBackground.recycle();
						previousBackground=null;
					}
				}
			});
		}
	}

	/**
	 * Lays out a detached TextView as a frameSize square with the given text, font, size and
	 * colour, draws it, and returns its drawing cache, which is also kept in textBitmap for
	 * release on back press.
	 */
	public Bitmap renderTextBitmap(String text, float fontSize, int color, Typeface typeface) {

		TextView textView = new TextView(this);

		textView.setTextColor(Color.WHITE);

		textView.setLayoutParams(new LinearLayout.LayoutParams(
				frameSize, frameSize));

		textView.setText(text);

		textView.setTypeface(typeface);

		textView.setTextSize(fontSize);

		// A colour of 0 is fully transparent, so it is swapped for white to keep the text visible.
		textView.setTextColor(color != 0 ? color : Color.WHITE);

		Bitmap bitmap = Bitmap.createBitmap(frameSize, frameSize, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		// The view is never attached to a window, so it has no size until this manual layout;
		// without it nothing would be drawn.
		textView.layout(0, 0, frameSize, frameSize);

		textView.draw(canvas);

		textView.setDrawingCacheEnabled(true);
		textBitmap = textView.getDrawingCache();

		return textBitmap;

	}

	/**
	 * Finds the editor's views, inflates the single-photo frame layout into its holder and sets
	 * the starting toolbar state with the frame gallery open. It must run before LoadImageTask,
	 * which uses maskFrame and innerFrame.
	 */
	void bindViews() {

		inflateLayout = findViewById(R.id.Inflatelayout);

		pipFrameGallery = findViewById(R.id.Pipframe_gallery);
		
		backgroundGallery = findViewById(R.id.BackgroundGallery);

		mainFrame = findViewById(R.id.mainframelayout);

		mainImage = findViewById(R.id.squareImageview);

		saveButton = findViewById(R.id.save);

		pipFrameImage = findViewById(R.id.Pipframe_image);

		changeBackgroundImage = findViewById(R.id.ChangeBackground_image);

		stickerImage = findViewById(R.id.Sticker_image);
		
		textImage = findViewById(R.id.Text_image);
		

		LayoutInflater inflater = getLayoutInflater();
		// mainFrame is given as parent only to build layout params; attachToRoot is false because
		// the view is added to inflateLayout instead.
		View inflateView = inflater.inflate(R.layout.frameinflate_for1grid, mainFrame, false);

		inflateLayout.addView(inflateView);

		maskFrame = inflateView.findViewById(R.id.one_maskedframelayout1);
		innerFrame = inflateView.findViewById(R.id.one_framelayout2);

		pipFrameGallery.setVisibility(View.VISIBLE);

		backgroundGallery.setVisibility(View.GONE);

		pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);

		changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);

		stickerImage.setBackgroundResource(R.drawable.sticker);

		textImage.setBackgroundResource(R.drawable.text);

		saveButton.setBackgroundResource(R.drawable.save);

	}

	/**
	 * Reads the text, size, colour and font that TextActivity left in its static fields, renders
	 * them to a bitmap and adds that as a movable clip art.
	 */
	void addTextFromEditor() {

		addClipArt(EditorActivity_1GridPoster.this, renderTextBitmap(TextActivity.text, TextActivity.textSize,TextActivity.textColor, TextActivity.typeface));

	}

	/**
	 * Sharing follows in both branches: directly when no interstitial is ready, or from the
	 * interstitial's onAdClosed listener.
	 */
	public void showInterstitialOrShare() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			
		}else{
			launchPhotoshare();
		}
		
	}
	
	/**
	 * The result comes back under SHARE_REQUEST, which resets the save throttle and the save icon.
	 */
	private void launchPhotoshare() {
		Intent share = new Intent(EditorActivity_1GridPoster.this,Photoshare.class);
		share.setData(imageUri);
		share.putExtra("NativeAdId", "YOUR_NATIVE_AD_ID");
		startActivityForResult(share, SHARE_REQUEST);
		
	}
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();
		interstitialAd.loadAd(adRequest);
	}
	/**
	 * Does nothing while offline. On success it fills the popup icon, keeps the ad and shows the
	 * pulsing popup button; on failure it calls itself again, and that call returns at once when
	 * the device is offline.
	 */
	private void loadNativeAd() {
		if (!isNetworkConnected()) return;
		AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
		builder.forUnifiedNativeAd(
      new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
          @Override
          public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
          	adLoaded=true;
          	Bitmap iconBitmap = null;
          	try {
          		// Falls back to the bundled ad icon when the ad has none or its drawable is not a
          		// BitmapDrawable, which throws on the cast; an icon whose drawable is null leaves
          		// iconBitmap null.
          		if (ad.getIcon()!=null) {
          			if (ad.getIcon().getDrawable()!=null) {
          				Drawable d = ad.getIcon().getDrawable();
          				iconBitmap = ((BitmapDrawable)d).getBitmap();
          			}
          		}
          		else {
          		iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
          		}
          	}catch(Exception e) {
          		iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
          	}
          	popUpImage.setImageBitmap(iconBitmap);
          	nativeAd=ad;
          	popupButton.setVisibility(View.VISIBLE);
          	popupButton.setEnabled(true);
          	popupButton.startAnimation(scaleAnimation);
              
          }
      });
		
		
		// Video ads start muted.
		VideoOptions videoOptions = new VideoOptions.
				Builder().setStartMuted(true).build();
		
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
	 * The three request checks are separate ifs, so each result is matched against every code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {


			// The picked photo is decoded here on the UI thread at frameSize; only the crop and
			// blur run in the background.
			String newPath = data.getStringExtra("NewImagePath");

			BitmapLoader loader = new BitmapLoader(getApplicationContext());

			pickedBitmap = loader.loadBitmap(newPath, frameSize);

			if(pickedBitmap!=null) {
				new BlurImageTask().execute(pickedBitmap);

			}
			else
			{
				Toast.makeText(context, "Image format not supported", Toast.LENGTH_SHORT).show();
			}


		}
		// The text tab icon is reset whether the text screen was confirmed or cancelled; only
		// RESULT_OK adds the text.
		if (requestCode ==TEXT_REQUEST) {
			textImage.setBackgroundResource(R.drawable.text) ;
			if (resultCode == RESULT_OK) {
				addTextFromEditor();
			}
		}
		
		if (requestCode==SHARE_REQUEST) {
			// Returning from sharing resets the throttle, so the next save is accepted at once.
			lastSaveTime=0;
			saveButton.setBackgroundResource(R.drawable.save);
		}
	}

	/**
	 * Checks only the direct children of mainFrame, where addClipArt puts every clip art.
	 */
	public void disableAllClipArts() {
		for(int c=0;c<mainFrame.getChildCount();c++){
			if(mainFrame.getChildAt(c) instanceof ClipArt) {

				((ClipArt) mainFrame.getChildAt(c)).disableAll();
			}
		}
	}
	/**
	 * Captions are hidden rather than removed; GONE views are not drawn, so they are left out of
	 * saved images.
	 */
	public void hideTextViews() {
		for(int c=0;c<mainFrame.getChildCount();c++){
			if(mainFrame.getChildAt(c) instanceof AutofitTextView) {

				mainFrame.getChildAt(c).setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Back first closes an open ad popup and stops there. Otherwise the activity finishes, every
	 * bitmap field still alive is recycled and nulled, and the view tree is cleared.
	 */
	@Override
	public void onBackPressed() {

		if (adContainer.getVisibility() == View.VISIBLE) {
			loadNativeAd();
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
			adShowing=false;
			clipArt.checkadVisibility(adShowing);
			return;
		}
		super.onBackPressed();
		
		if (blurredBitmap!=null && !blurredBitmap.isRecycled()) {
			blurredBitmap.recycle();
			blurredBitmap = null;
		}
		if (squareBitmap!=null && !squareBitmap.isRecycled()) {
			squareBitmap.recycle();
			squareBitmap = null;
		}
		if (sourceBitmap!=null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (maskBitmap!=null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if (posterBitmap!=null && !posterBitmap.isRecycled()) {
			posterBitmap.recycle();
			posterBitmap = null;
		}
		if (previousMask!=null && !previousMask.isRecycled()) {
			previousMask.recycle();
			previousMask = null;
		}
		if (previousPoster!=null && !previousPoster.isRecycled()) {
			previousPoster.recycle();
			previousPoster = null;
		}
		if (backgroundBitmap!=null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap=null;
		}
		if (previousBackground!=null && !previousBackground.isRecycled()) {
			previousBackground.recycle();
			previousBackground=null;
		}
		if (savedBitmap!=null && !savedBitmap.isRecycled()) {
			savedBitmap.recycle();
			savedBitmap=null;
		}
		if (previousSaved!=null && !previousSaved.isRecycled()) {
			previousSaved.recycle();
			previousSaved=null;
		}
		if (textBitmap!=null && !textBitmap.isRecycled()) {
			textBitmap.recycle();
			textBitmap=null;
			System.gc();
		}
		if (pickedBitmap!=null && !pickedBitmap.isRecycled()) {
			pickedBitmap.recycle();
			pickedBitmap = null;
		}
		sandboxView=null;
		clearViewTree(findViewById(R.id.parent));
		System.gc();
	}
	/**
	 * Toolbar and popup taps are ignored while the sticker fragment is visible or the ad popup is
	 * open. Each tab case highlights its own icon and resets the others.
	 */
	@Override
	public void onClick(View v) {
		if (getFragmentManager().findFragmentByTag("stickerFragment") != null && 
				getFragmentManager().findFragmentByTag("stickerFragment").isVisible()) {
			return;
		}
		if (adShowing) return;
		
		switch (v.getId()) {
		case R.id.Pipframe_btn:
			disableAllClipArts();
			pipFrameGallery.setVisibility(View.VISIBLE);
			backgroundGallery.setVisibility(View.GONE);
			pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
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
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
			break;

		case R.id.Sticker_btn:
			disableAllClipArts();
			StickerFragment stickerFragment = new StickerFragment();
	        stickerFragment.setListener(this);
	        // replace keeps at most one sticker fragment in the holder, tagged so the visibility
	        // check above can find it.
	        getFragmentManager().beginTransaction().
	                replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
	        pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.stickergreen);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.save);
			break;
		
		case R.id.Text_btn:
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			textImage.setBackgroundResource(R.drawable.textgreen);
			saveButton.setBackgroundResource(R.drawable.save);
			disableAllClipArts();
			Intent intent = new Intent(EditorActivity_1GridPoster.this, TextActivity.class);

			startActivityForResult(intent, TEXT_REQUEST);



			break;

		case R.id.save:
			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.savegreen);
			// ignore repeated saves within 10 seconds
			if ((SystemClock.elapsedRealtime() - lastSaveTime) < 10000)return;
			// The stamp is updated only when a save goes ahead, so ignored taps do not extend the
			// window. For example, a save at 50000 ms blocks a tap at 55000 (5000 < 10000) and
			// allows one at 61000.
			lastSaveTime = SystemClock.elapsedRealtime();
			disableAllClipArts();
			new SaveImageTask().execute();
			break;
			
		case R.id.popupButton_mag:
			// Stops the pulsing animation and hides the button before the ad container is shown.
			scaleAnimation.cancel();
			scaleAnimation.reset();
			popupButton.clearAnimation();
		    popupButton.setVisibility(View.INVISIBLE);
		    popupButton.setEnabled(false);
			adContainer.setVisibility(View.VISIBLE);
			adShowing=true;
			clipArt.checkadVisibility(adShowing);
    		if (adContainer.getVisibility() == View.VISIBLE) {
				if (adLoaded) {
				    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
				            .inflate(R.layout.ad_unified, null);
                 populateNativeAdView(nativeAd, adView);
                 adContainer.removeAllViews();
                 adContainer.addView(adView);
				}

			}

			break;

		default:
			break;
		}
	}
	
	/**
	 * The order matters: context and resources are set before any view or task uses them, and
	 * frameSize is read before mainFrame is sized. A photo path is taken only when exactly one
	 * path was passed; otherwise the activity finishes, but finish does not return, so the
	 * remaining setup lines still run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		popupButton = findViewById(R.id.popupButton_mag);
		adContainer = findViewById(R.id.layoutContainer_mag);  
  	  scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale); 
  	    popUpImage = findViewById(R.id.popUpImageView_mag);
		context = EditorActivity_1GridPoster.this;
		resources = context.getResources();

		// The launching screen supplies the path list and the frame index under these keys; the
		// index defaults to 0.
		imagePathList = getIntent().getStringArrayListExtra("imagePathList");
		gridIndex = getIntent().getIntExtra("positionOfImageInGrid", 0);
		if (imagePathList!=null && imagePathList.size()==1) {
			imagePath = imagePathList.get(0);
		}

		display = getWindowManager().getDefaultDisplay();
		// Display width in pixels; for example, 1080 makes mainFrame 1080x1080 below.
		frameSize = display.getWidth();

		bindViews();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		loadInterstitialAd();
		// After an interstitial closes, the next one is requested and sharing opens.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				launchPhotoshare();
				
			}
		});
		RelativeLayout.LayoutParams mainFrameParams = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
		mainFrameParams.width = frameSize;
		mainFrameParams.height = frameSize;
		mainFrame.setLayoutParams(mainFrameParams);
		
		if (imagePath != null) {
			startLoadingImage();
		} else {
			Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
			finish();
		}
		// This field instance is never added to the layout; addClipArt creates a new ClipArt for
		// each image. This one only receives checkadVisibility calls when the ad popup opens or
		// closes.
		clipArt = new ClipArt(context);
	      Bitmap saveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
	      LinearLayout.LayoutParams popupImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    // Both sides use the save icon's width, so the popup image is square at 80% of it; a
		    // 100-pixel icon gives 80x80.
		    popupImageParams.width = (int)(saveIcon.getWidth()*.8);
		    popupImageParams.height = (int)(saveIcon.getWidth()*.8);
		    popUpImage.setLayoutParams(popupImageParams);
		// Invisible until the popup button is tapped, but it still keeps its place in the layout.
		adContainer.setVisibility(View.INVISIBLE);
		popupButton.setOnClickListener(this);
		// The popup button pulses without end until it is tapped, which cancels the animation.
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAd();
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service, a null list or any
	 * exception gives false.
	 */
	private boolean isNetworkConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] infos = cm.getAllNetworkInfo();
				if (infos != null) {
					for (NetworkInfo ni : infos) {
						if (ni.getState() == NetworkInfo.State.CONNECTED)
							return true;
					}
				}
			}
		} catch (Exception e) {

		}
		return false;
	}
	}
