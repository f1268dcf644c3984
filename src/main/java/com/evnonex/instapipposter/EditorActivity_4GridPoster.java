/*
 * Builds a square four-photo poster: four image paths from the starting intent are loaded, each
 * into a view the user can drag, pinch-scale and twist, and each view sits in a frame clipped by a
 * mask from one of six layouts. onCreate binds views and starts ImageLoadTask, whose success
 * applies masks and fills the layout and background galleries; gallery taps then swap masks, text
 * or background. Saving writes mainFrame to a PNG, then shows a loaded interstitial or opens
 * sharing. While the native ad panel is open, adShowing blocks touches and taps, and replaced
 * bitmaps are recycled on the next swap.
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
import android.text.InputType;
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
 * The activity is its own click listener for the popup and toolbar buttons and receives sticker
 * picks from StickerFragment through onStickerSelected.
 */
public class EditorActivity_4GridPoster extends Activity implements OnClickListener, OnTouchListener,StickerFragment.StickerSelectListener {

	/**
	 * Most bitmaps come in current/previous pairs: before a swap the old one is kept in the
	 * previous field and recycled once the new one is in place, so only one generation of masks,
	 * frame, background and capture stays alive between swaps.
	 */
	private Bitmap blurredBitmap= null,croppedSource=null, sourceBitmap1=null,sourceBitmap2=null,sourceBitmap3=null,sourceBitmap4=null,pickedBitmap=null, 
			maskBitmap1=null,maskBitmap2=null,maskBitmap3=null,maskBitmap4=null,frameBitmap=null,
			previousMask1=null,previousMask2=null,previousMask3=null,previousMask4=null,previousFrame=null,
			backgroundBitmap=null,previousBackground=null,
			captureBitmap=null, previousCapture =null, textBitmap=null;
	private ImageView popUpImageView;
	private LinearLayout popupButton;
	private ImageButton saveButton;
	ClipArt clipArt;
	private UnifiedNativeAd nativeAd;

	Animation scaleAnimation;
	private ImageView pipFrameImage,changeBackgroundImage,stickerImage,textImage;

	private SquareImageView posterImage;
	private boolean adShowing = false;
	/**
	 * posterIndex picks the layout and must lie in 0..5, since it indexes the six-entry mask and
	 * preview arrays; sandboxId1..4 are the view ids that SandboxView.onTouch compares against to
	 * learn which cell was touched.
	 */
	private int posterIndex,screenWidth, touchX,touchY, sandboxId1,sandboxId2,sandboxId3,sandboxId4;
	/**
	 * Holds SystemClock.elapsedRealtime() in milliseconds of the last accepted save; onClick
	 * ignores a save within 10000 ms of it and onActivityResult resets it to 0 after sharing.
	 */
	private long lastSaveTime = 0;

	/**
	 * The preview, mask1..mask4 arrays are parallel: entry i of each belongs to layout i, so all
	 * five must keep the same length and order.
	 */
	private int[] posterPreviewIds={R.drawable.posterprev4_1,R.drawable.posterprev4_2,R.drawable.posterprev4_3,R.drawable.posterprev4_4,
			R.drawable.posterprev4_5,R.drawable.posterprev4_6};
	private int[] mask1Ids={R.drawable.postermask4grid_1_1,R.drawable.postermask4grid_2_1,R.drawable.postermask4grid_3_1,R.drawable.postermask4grid_4_1,
			R.drawable.postermask4grid_5_1,R.drawable.postermask4grid_6_1};

	private int[] mask2Ids={R.drawable.postermask4grid_1_2,R.drawable.postermask4grid_2_2,R.drawable.postermask4grid_3_2,R.drawable.postermask4grid_4_2,
			R.drawable.postermask4grid_5_2,R.drawable.postermask4grid_6_2};

	private int[] mask3Ids={R.drawable.postermask4grid_1_3,R.drawable.postermask4grid_2_3,R.drawable.postermask4grid_3_3,R.drawable.postermask4grid_4_3,
			R.drawable.postermask4grid_5_3,R.drawable.postermask4grid_6_3};

	private int[] mask4Ids={R.drawable.postermask4grid_1_4,R.drawable.postermask4grid_2_4,R.drawable.postermask4grid_3_4,R.drawable.postermask4grid_4_4,
			R.drawable.postermask4grid_5_4,R.drawable.postermask4grid_6_4};

	/**
	 * Entry 0 is the decorative frame used only by layout 0; every other layout uses entry 1.
	 */
	private int[] frameIds={R.drawable.poster4grid_1_1,R.drawable.transparent};

	/**
	 * Entry 0 opens the image picker instead of setting a gradient; entries 1..15 match the
	 * gradiantbig resources decoded in populateBackgroundGallery, keyed by the same position.
	 */
	private int[] backgroundIds={R.drawable.backgroundgallery,R.drawable.gradiantsmall1,R.drawable.gradiantsmall2,R.drawable.gradiantsmall3,R.drawable.gradiantsmall4,R.drawable.gradiantsmall5,
			R.drawable.gradiantsmall6,R.drawable.gradiantsmall7,R.drawable.gradiantsmall8,R.drawable.gradiantsmall9,R.drawable.gradiantsmall10,R.drawable.gradiantsmall11,
			R.drawable.gradiantsmall12,R.drawable.gradiantsmall13,R.drawable.gradiantsmall14,R.drawable.gradiantsmall15};

	LinearLayout adContainer;
	
	private String imagePath1 ,imagePath2 ,imagePath3 ,imagePath4;

	private ArrayList<String> imagePaths;

	private Display display;
	private Resources resources;
	private Context context;
	private LinearLayout pipFrameGallery, backgroundGallery;
	private MaskFrameLayout maskFrame1,maskFrame2,maskFrame3,maskFrame4;
	private AutofitTextView textView;
	private FrameLayout mainFrame,inflateLayout,fifthFrame;
	/**
	 * Request codes that onActivityResult uses to tell the picker, share and text screens apart.
	 */
	private static int REQUEST_PICK_IMAGE=123,REQUEST_SHARE=3,REQUEST_TEXT=1;
	private Uri savedUri;
	/**
	 * Starting point for clip art view ids; each addClipArt takes the next value, so ids stay
	 * distinct from the small gallery ids 0..15.
	 */
	private int nextViewId=1000;
	private InterstitialAd interstitialAd;

/***** declare view objects *****/
	private View sandboxView1,sandboxView2,sandboxView3,sandboxView4;

	/************ get square center crop **************/
	public static Bitmap centerSquareCrop(Bitmap source)
	{
		// Both sides end up as the shorter edge: when height > width, sizeHeight = height -
		// (height - width) = width; otherwise it is height. For a 400x300 source, size = 300,
		// sizeHeight = 300, x = 50 and y = -50, clamped to 0, giving the middle 300x300 square.
		int width = source.getWidth(), height=source.getHeight(), size=height>width?width:height;
		int sizeHeight=height>width?height-(height-width):height;
		int x= (width - height) / 2;
		// Only one of x and y can be positive; the negative one means that axis is already the
		// short side and starts at 0.
		if (x < 0) x = 0;
		int y= (height - width) / 2;
		if (y < 0) y = 0;
		return Bitmap.createBitmap(source, x, y, size, sizeHeight);
	}

	/*********** remove views ****************/
	private void releaseViews(View v){

		// Detaching the background's callback stops the drawable from holding a reference back to
		// the view after it is torn down.
		if(v.getBackground()!=null){

			v.getBackground().setCallback(null);
		}
		// Children are released depth first before their parent is emptied, so every view in the
		// tree gets its background callback cleared.
		if(v instanceof ViewGroup){

			for(int index=0;index<((ViewGroup)v).getChildCount();index++){

				releaseViews(((ViewGroup) v).getChildAt(index));
			}
			// AdapterView subclasses throw UnsupportedOperationException from removeAllViews; that
			// case is skipped so the walk can finish.
			try{
				((ViewGroup) v).removeAllViews();
			}
			catch(UnsupportedOperationException err){
			}
		}

	}
	/*********** animate view ****************/
	
	public static void animateBackgroundColor(final View view, final int startColor,final int endColor, int duration){
	    // ArgbEvaluator blends alpha, red, green and blue separately, so a yellow-to-transparent
	    // run fades smoothly rather than shifting hue through unrelated colours.
	    ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
	    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	      
	    // One ColorDrawable is reused for every frame and only its colour changes, so no new
	    // drawable is made per animation step.
	    private ColorDrawable background = new ColorDrawable(startColor);
	      
	      @Override
	      public void onAnimationUpdate(ValueAnimator animator) {
	        background.setColor((Integer) animator.getAnimatedValue());
	        
	        view.setBackgroundDrawable(background);
	      }
	    });
	    // A negative duration leaves the animator's default duration in place.
	    if(duration >= 0)
	      anim.setDuration(duration);
	    
	    anim.start();
	  }

	/**
	 * A cell holding a SandboxView as its first child gets the event on that view directly; any
	 * other cell gets it through its own dispatch.
	 */
	private void dispatchTouchToSandbox(FrameLayout currentFrame, MotionEvent ev){

		if(currentFrame.getChildAt(0) instanceof SandboxView){

			currentFrame.getChildAt(0).dispatchTouchEvent(ev);
		}
		else{

			currentFrame.dispatchTouchEvent(ev);

		}
	}

	private void openImagePicker() {
		Intent intent = new Intent(this, MyImagePickerActivity.class);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}	

	private void openShareActivity(){

		Intent intent = new Intent(this, Photoshare.class);
		intent.setData(savedUri);
		// The Photoshare screen reads the "NativeAdId" extra for its own ad slot; savedUri must
		// already point to the saved PNG, which SaveImageTask sets before this is reached.
		intent.putExtra("NativeAdId", "YOUR_FACEBOOK_NATIVE_AD_ID");
		startActivityForResult(intent, REQUEST_SHARE);

	}
	/************************ load interstitial *************/
	private void loadInterstitial() {
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
		
		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);
	}

	/********  network connection checkup  *********/
	private boolean isNetworkConnected() {
		// Reports true as soon as any network reports CONNECTED; a missing service, a null array
		// or any exception yields false.
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
				if (networkInfos != null) {
					for (NetworkInfo ni : networkInfos) {
						if (ni.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception ex) {}
		return false;
	}

	/**
	 * Set once a native ad has arrived; onClick inflates the ad panel only when this is true.
	 */
	boolean adLoaded;

	/************ load native ad ******************/
	private void loadNativeAd() {

		// With no connection nothing is requested and no retry is scheduled, so the popup button
		// stays hidden until a later call finds a network.
		if (!isNetworkConnected()) {

			return;
		}
		AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_AD_UNIT_ID");
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

				adLoaded=true;
				Bitmap icon = null;
				try{

					// No icon at all falls back to the bundled ad icon; an icon without a drawable
					// gives a null image; a drawable that is not a BitmapDrawable throws on the
					// cast and the catch below falls back to the bundled icon.
					icon = ad.getIcon()!=null?(ad.getIcon().getDrawable()!=null?((BitmapDrawable)ad.getIcon().getDrawable()).getBitmap():null):
						BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
				}
				catch(Exception err){

					icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
				}
				popUpImageView.setImageBitmap(icon);
				// Stored for onClick, which passes it to populateNativeAdView when the user opens
				// the popup.
				nativeAd=ad;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(scaleAnimation);
			}
		});
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
		builder.withNativeAdOptions(adOptions);

		// Each failure starts a new load at once, so the chain ends only when a load succeeds or
		// isNetworkConnected turns false.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {

				loadNativeAd();
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());

	}


	/************ view to png ***************/
	public Bitmap saveLayoutAsPng(FrameLayout layout, String fileName){

		// The drawing cache renders the layout with all its children (background, masked cells,
		// frame, clip arts and text) into one bitmap, which is what gets written out.
		layout.setDrawingCacheEnabled(true);
		layout.buildDrawingCache();
		// The last capture is kept so it can be recycled after this one is taken, unless both
		// refer to the same bitmap.
		previousCapture = captureBitmap;
		captureBitmap = layout.getDrawingCache();
		try {

			// The folder is created before the stream opens because FileOutputStream fails when
			// the parent directory is missing; the caller's fileName is expected to lie in this
			// folder.
			File folder =new File(Environment.getExternalStorageDirectory()+File.separator+"Collage maker"+File.separator);
			folder.mkdirs();

			// Any failure while writing is swallowed and leaves no file. Callers detect it by
			// checking whether the file exists.
			FileOutputStream fout = new FileOutputStream(fileName);
			try {
				// compress reports a failed write by returning false.
				if (!captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout))
					throw new IOException("The PNG was not written");

				fout.flush();
			} finally {
				fout.close();
			}

		} catch (Exception e) {
			// A partly written file is removed here, which is what lets SaveImageTask treat a
			// missing file as a failed save.
			new File(fileName).delete();
		} 
		finally
		{
			layout.destroyDrawingCache();
		}

		if(previousCapture!=null && previousCapture!=captureBitmap){ if(!previousCapture.isRecycled()){previousCapture.recycle();previousCapture=null;}}
		System.gc();

		return captureBitmap;

	}
	/********* render text to bitmap ************/
	public Bitmap renderTextToBitmap(String text,float textSize, int textColor, Typeface typeface){
		TextView renderView = new TextView(this);
		// A textColor of 0, which equals Color.TRANSPARENT, is replaced by white, so text is never
		// rendered invisible.
		renderView.setTextColor(Color.WHITE);
		// The view is laid out to a screenWidth square by hand because it is never attached to a
		// window and would otherwise have no size to draw into.
		renderView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
		renderView.setText(text);
		renderView.setTypeface(typeface);
		renderView.setTextSize(textSize);
		textColor=textColor==0?Color.WHITE:textColor;
		renderView.setTextColor(textColor);    
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap); 
		renderView.layout(0, 0, screenWidth, screenWidth);
		renderView.draw(canvas);
		renderView.setDrawingCacheEnabled(true);
		// The drawing cache of the laid-out view is what is returned, and it is also kept in
		// textBitmap so onBackPressed can recycle it.
		textBitmap = renderView.getDrawingCache();
		return textBitmap ;
	}


	/*********** innerclasses *************/
	public class SandboxView extends View implements OnTouchListener {

		/**
		 * Renders one source photo inside its masked cell and turns one- and two-finger gestures
		 * into translation, scale and rotation of that photo.
		 */
		private final Bitmap bitmap;
		private final int bitmapWidth;
		private final int bitmapHeight;
		private Matrix matrix = new Matrix();
		/**
		 * Position of the bitmap centre in view coordinates; scale is a multiplier and rotation is
		 * kept in radians.
		 */
		private TouchPoint position = new TouchPoint();
		private float scale = 1.0f;
		private float rotation = 0.0f;

		public PointerTracker touchTracker = new PointerTracker(2);

		/**
		 * The first draw places the bitmap centre at the view centre; the view has no size before
		 * layout, so this cannot be done in the constructor.
		 */
		private boolean centered = false;

		private TouchPoint firstStart = null;
		private TouchPoint secondStart = null;
		private TouchPoint firstEnd = null;
		private TouchPoint secondEnd = null;

		private float radiansToDegrees(float angle) {
			return (float) (180.0 * angle / Math.PI);
		}

		public SandboxView(Context context, Bitmap bitmap) {

			super(context);
			this.bitmap = bitmap;
			this.bitmapWidth = bitmap.getWidth();
			this.bitmapHeight = bitmap.getHeight();
			this.setOnTouchListener(this);
			paint = new Paint();
			// Filtering and antialiasing keep the photo smooth when it is scaled or rotated by a
			// non-right angle.
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
		}
		Paint paint ;
		@Override
		protected void onDraw(Canvas canvas) {

			super.onDraw(canvas);
			if (!centered) {
				int width = getWidth();
				int height = getHeight();
				position.set(width / 2, height / 2);
				centered = true;
			}

			// The matrix is rebuilt every draw from the four stored values, so nothing accumulates
			// in it between frames.
			matrix.reset();
			// The bitmap centre is moved to the origin first so rotation and scaling pivot around
			// it. For a 200x100 bitmap in a 400x400 view, the centre goes to (0,0), is turned and
			// scaled, then moved to (200,200) on the first draw.
			matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
			matrix.postRotate(radiansToDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(position.getX(), position.getY());
			canvas.drawBitmap(bitmap, matrix, paint);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Returning true while the ad panel is open consumes the touch so the photo cannot
			// move behind it.
			if(adShowing){

				return true;
			}
			// clip arts
			disableAllClipArts();	

			////////////// interaction with a specific view ///////////////

			if(v.getId()==sandboxId4){

				// Each cell's view covers its whole frame, so the touch is tested against the
				// cell's mask: it must lie strictly inside the view bounds and land on a
				// non-transparent mask pixel. getPixel throws if the coordinate falls outside the
				// mask bitmap, so the mask must be at least the view's size.
				touchX=(int) event.getX();
				touchY=(int) event.getY();
				if(touchX>0 && touchY>0 && touchX<v.getWidth() && touchY<v.getHeight()){

					// A fully transparent mask pixel means the touch lies outside this
					// cell's visible shape. Returning false leaves the event unconsumed so it can
					// reach whatever lies beneath.
					if(maskFrame4.getMaskBitmap().getPixel(touchX,touchY)==Color.TRANSPARENT){

						return false;
					}

				}
				else{
					return false;

				}
			}

			// Same hit test for cell three against its own mask.
			if(v.getId()==sandboxId3){

				touchX=(int) event.getX();
				touchY=(int) event.getY();
				if(touchX>0 && touchY>0 && touchX<v.getWidth() && touchY<v.getHeight()){

					if(maskFrame3.getMaskBitmap().getPixel(touchX,touchY)==Color.TRANSPARENT){

						return false;
					}
				}
				else{
					return false;

				}


			}

			// Same hit test for cell two, using local coordinates instead of the shared touchX and
			// touchY fields.
			if(v.getId()==sandboxId2){

				int x=(int) event.getX();
				int y=(int) event.getY();
				if(x>0 && y>0 && x<v.getWidth() && y<v.getHeight()){

					if(maskFrame2.getMaskBitmap().getPixel(x,y)==Color.TRANSPARENT){

						return false;
					}
				}
				else{
					return false;

				}


			}

			// Same hit test for cell one.
			if(v.getId()==sandboxId1){

				touchX=(int) event.getX();
				touchY=(int) event.getY();
				if(touchX>0 && touchY>0 && touchX<v.getWidth() && touchY<v.getHeight()){

					if(maskFrame1.getMaskBitmap().getPixel(touchX,touchY)==Color.TRANSPARENT){

						return false;
					}

				}
				else{
					return false;

				}
			}
			///////////// done interaction with a specific view /////////////////

			firstStart = null;
			secondStart = null;
			firstEnd = null;
			secondEnd = null;
			/*gesture listners*/
			try
			{
				// The tracker is updated first, so the current and previous points read below
				// describe this event and the one before it.
				touchTracker.update(event);
				if (touchTracker.getPointerCount() == 1) {
					firstStart = touchTracker.getCurrentPoint(0);
					firstEnd = touchTracker.getPreviousPoint(0);
					// One finger drags: the centre moves by the finger's movement since the last
					// event.
					position.add(touchTracker.getMoveDelta(0));
				} else if (touchTracker.getPointerCount() == 2) {
					firstStart = touchTracker.getCurrentPoint(0);
					firstEnd = touchTracker.getPreviousPoint(0);
					secondStart = touchTracker.getCurrentPoint(1);
					secondEnd = touchTracker.getPreviousPoint(1);
					TouchPoint currentVector = touchTracker.getCurrentVector(0, 1);
					TouchPoint previousVector = touchTracker.getPreviousVector(0, 1);

					// Two fingers scale by the change in their distance: from 100 px apart to 150
					// px apart multiplies scale by 1.5. A previous length of 0 is skipped to avoid
					// dividing by zero.
					float currentLength = currentVector.length();
					float previousLength = previousVector.length();
					if (previousLength != 0.0f) {
						scale *= currentLength / previousLength;
					}
					// Rotation follows the change in direction of the vector between the two
					// fingers.
					rotation -= TouchPoint.angleBetween(currentVector, previousVector);
				}
				invalidate();
			}
			catch(Throwable err){

			}
			// Consuming the event keeps the gesture's later move and up events coming to this
			// view.
			return true;
		}
	}


	/******** task image processing  ************/
	private class BitmapProcessTask extends AsyncTask<Bitmap,String,String> {

		ProgressDialog progressDialog;

		public BitmapProcessTask() {

			progressDialog= new ProgressDialog(EditorActivity_4GridPoster.this);
		}

		@Override
		protected void onPreExecute() {

			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Bitmap... bitmaps) {

			// The result is cropped to a square first so it fills the square poster without
			// stretching; both bitmaps are stored in fields so onBackPressed can recycle them.
			croppedSource=centerSquareCrop(bitmaps[0]);
			BitmapBlurrer blurrer = new BitmapBlurrer();
			blurredBitmap=blurrer.blur(croppedSource, 35);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			progressDialog.dismiss();
			// AsyncTask runs this on the UI thread after doInBackground, so blurredBitmap is fully
			// written before it is shown.
			posterImage.setImageBitmap(blurredBitmap);
		}
	}

	/******** task save image  ************/
	private class SaveImageTask extends AsyncTask<String,String,String> {

		ProgressDialog progressDialog;
		File savedFile;

		public SaveImageTask() {

			progressDialog= new ProgressDialog(EditorActivity_4GridPoster.this);
		}

		@Override
		protected void onPreExecute() {

			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving your image...");
			progressDialog.show();
			// The frame is captured here, on the UI thread that draws it. A random UUID name makes
			// each save a new file rather than an overwrite. The same path is rebuilt below and
			// must stay identical.
			String fileName=UUID.randomUUID().toString()+".png";
			saveLayoutAsPng(mainFrame, Environment.getExternalStorageDirectory()+"/Collage maker/"+fileName);
			savedFile = new File(Environment.getExternalStorageDirectory()+"/Collage maker/"+fileName);
		}

		@Override
		protected String doInBackground(String... params) {

			// Scanning is only requested here; the file's existence is checked afterwards in
			// onPostExecute, which decides between the error toast and sharing.
			MediaScannerConnection.scanFile(context,
					new String[]{savedFile.toString()}, null,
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

			// A missing file means the write failed, so it is reported and no share or
			// interstitial follows.
			if(!savedFile.exists()){
				Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
				return;
			}
			else{

				savedUri= Uri.fromFile(savedFile);
			}
			if(savedUri!=null){

				showInterstitialOrShare();

			}
		}
	}
	/******** task load sources  ************/

	class ImageLoadTask extends AsyncTask<String,String,String>{

		ProgressDialog progressDialog;
		public ImageLoadTask() {

			progressDialog= new ProgressDialog(EditorActivity_4GridPoster.this);
		}

		@Override
		protected void onPreExecute() {

			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			BitmapLoader loader = new BitmapLoader(context);
			// Each photo is loaded at screenWidth, which the poster frame uses for both width and
			// height.
			sourceBitmap1= loader.loadBitmap(imagePath1, screenWidth);
			sourceBitmap2= new BitmapLoader(context).loadBitmap(imagePath2, screenWidth);
			sourceBitmap3= new BitmapLoader(context).loadBitmap(imagePath3, screenWidth);
			sourceBitmap4= new BitmapLoader(context).loadBitmap(imagePath4, screenWidth);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			progressDialog.dismiss();

			// Any photo that fails to decode closes the editor, since every cell needs a photo.
			if(sourceBitmap1==null||sourceBitmap2==null||sourceBitmap3==null||sourceBitmap4==null){

				Toast.makeText(context, "Image format not supported", Toast.LENGTH_SHORT).show();
				finish();

			}
			else{

				sandboxView1 = new SandboxView(context,sourceBitmap1);
				sandboxView2 = new SandboxView(context, sourceBitmap2);
				sandboxView3 = new SandboxView(context, sourceBitmap3);
				sandboxView4 = new SandboxView(context, sourceBitmap4);

				// The ids must differ from each other, because SandboxView.onTouch picks which
				// mask to test by comparing them; generateViewId exists from API 17, so older
				// devices get the fixed ids 1..4.
				if(Build.VERSION.SDK_INT>=17){
					sandboxId1= View.generateViewId();
					sandboxView1.setId(sandboxId1);
					sandboxId2= View.generateViewId();
					sandboxView2.setId(sandboxId2);
					sandboxId3= View.generateViewId();
					sandboxView3.setId(sandboxId3);
					sandboxId4= View.generateViewId();
					sandboxView4.setId(sandboxId4);
				}
				else{

					sandboxView1.setId(1);
					sandboxId1=1;
					sandboxView2.setId(2);
					sandboxId2=2;
					sandboxView3.setId(3);
					sandboxId3=3;
					sandboxView4.setId(4);
					sandboxId4=4;
				}

				maskBitmap1 = BitmapFactory.decodeResource(resources, mask1Ids[posterIndex]);
				maskBitmap2 = BitmapFactory.decodeResource(resources, mask2Ids[posterIndex]);
				maskBitmap3 = BitmapFactory.decodeResource(resources, mask3Ids[posterIndex]);
				maskBitmap4 = BitmapFactory.decodeResource(resources, mask4Ids[posterIndex]);
				// Layout 0 is the only one with a decorative frame; every other index gets the
				// transparent frame in frameIds[1].
				frameBitmap = posterIndex>0?BitmapFactory.decodeResource(resources,frameIds[1]):BitmapFactory.decodeResource(resources,frameIds[posterIndex]);
				// applyMasks also puts the four new SandboxViews into their frames, so this must
				// follow their creation above.
				applyMasks(new BitmapDrawable(resources,maskBitmap1), new BitmapDrawable(resources,maskBitmap2), new BitmapDrawable(resources,maskBitmap3),
						new BitmapDrawable(resources,maskBitmap4), new BitmapDrawable(resources,frameBitmap));

				// Layouts 1..5 each start with a caption; layout 0 has none.
				if(posterIndex==1){

					addAutofitText("Love can only end in indifference", 15, Color.BLACK, Typeface.DEFAULT);
				}
				else if(posterIndex==2){

					addAutofitText("Friends forever", 15, Color.BLACK, Typeface.DEFAULT);
				}
				else if(posterIndex==3){

					addAutofitText("Life is surprise party", 15, Color.BLACK, Typeface.DEFAULT);
				}
				else if(posterIndex==4){

					addAutofitText("Love is an ocean of emotions", 15, Color.BLACK, Typeface.DEFAULT);
				}
				else if(posterIndex==5){

					addAutofitText("Friendship is like the holly-tree", 15, Color.BLACK, Typeface.DEFAULT);
				}

				// release the previous masks and remember the current ones
				if(previousMask1!=null){if(!previousMask1.isRecycled()){previousMask1.recycle();previousMask1=null;}}
				previousMask1 = maskBitmap1;
				if(previousMask2!=null){if(!previousMask2.isRecycled()){previousMask2.recycle();previousMask2=null;}}
				previousMask2 = maskBitmap2;
				if(previousMask3!=null){if(!previousMask3.isRecycled()){previousMask3.recycle();previousMask3=null;}}
				previousMask3 = maskBitmap3;
				if(previousMask4!=null){if(!previousMask4.isRecycled()){previousMask4.recycle();previousMask4=null;}}
				previousMask4 = maskBitmap4;
				if(previousFrame!=null){if(!previousFrame.isRecycled()){previousFrame.recycle();previousFrame=null;}}
				previousFrame = frameBitmap;

				// The galleries are filled only here, after the cells exist, so no gallery tap can
				// reach applyMasks before the SandboxViews are created.
				populateFrameGallery();
				populateBackgroundGallery();
				posterImage.setBackgroundResource(R.drawable.gradiantbig6);
				showDesignToast(context);
			}
		}
	}

	/********** methods inflate frames *********/
	void bindViews(){

		// bind
		inflateLayout = findViewById(R.id.Inflatelayout);
		// Finds the toolbar, galleries and frames, and inflates the four-cell layout; must run
		// before ImageLoadTask finishes, since applyMasks uses the frames found here.
		pipFrameGallery = findViewById(R.id.Pipframe_gallery);
		backgroundGallery = findViewById(R.id.BackgroundGallery);
		mainFrame = findViewById(R.id.mainframelayout);
		posterImage= findViewById(R.id.squareImageview);
		saveButton=findViewById(R.id.save);
		pipFrameImage=findViewById(R.id.Pipframe_image);
		changeBackgroundImage=findViewById(R.id.ChangeBackground_image);
		stickerImage=findViewById(R.id.Sticker_image);
		textImage=findViewById(R.id.Text_image);

		// Inflated with mainFrame as the layout-params parent but not attached to it, then added
		// to inflateLayout instead.
		View view = getLayoutInflater().inflate(R.layout.frameinflate_for4grid, mainFrame, false);
		inflateLayout.addView(view);
		maskFrame1= view.findViewById(R.id.four_maskedframelayout1);
		maskFrame2= view.findViewById(R.id.four_maskedframelayout2);
		maskFrame3= view.findViewById(R.id.four_maskedframelayout3);
		maskFrame4= view.findViewById(R.id.four_maskedframelayout4);
		fifthFrame= view.findViewById(R.id.four_framelayout5);

		// default view settings
		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);
		pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		textImage.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
	}


	/************ apply masks *****************/
	void applyMasks(Drawable mask1,Drawable mask2,Drawable mask3,Drawable mask4,Drawable frame){

		// Sets each cell's clipping mask and the top frame image, then puts exactly one
		// SandboxView in each cell; dispatchTouchToSandbox and the activity's onTouch rely on it
		// being child 0.
		maskFrame1.setmDrawableMask(mask1);
		maskFrame2.setmDrawableMask(mask2);
		maskFrame3.setmDrawableMask(mask3);
		maskFrame4.setmDrawableMask(mask4);
		/*************** place views inside respective frames ***************/
		fifthFrame.setBackgroundDrawable(frame);
		// Clearing first keeps a repeat call from adding a second photo view to the same cell, and
		// detaches the view if it is already there.
		maskFrame1.removeAllViews();
		maskFrame1.addView(sandboxView1);
		maskFrame2.removeAllViews();
		maskFrame2.addView(sandboxView2);
		maskFrame3.removeAllViews();
		maskFrame3.addView(sandboxView3);
		maskFrame4.removeAllViews();
		maskFrame4.addView(sandboxView4);
	}

	/********* inflate native ad **************/
	public void populateNativeAdView(final UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

		// Fills the ad layout from the loaded ad: video ads use the MediaView and image ads the
		// ImageView, each one third of the screen height tall.
		VideoController videoController = nativeAd.getVideoController();
		videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

			@Override
			public void onVideoEnd() {

				super.onVideoEnd();
			}
		});

		int screenHeight=context.getResources().getDisplayMetrics().heightPixels;
		MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams mediaParams=mediaView.getLayoutParams();
		// For a 1920 px tall screen this gives 640 px.
		mediaParams.height=(int) (screenHeight / 3.0f);
		ImageView imageView=adView.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams imageParams=imageView.getLayoutParams();
		imageParams.height=mediaParams.height;
		// Only one of the two media views stays visible, and only that one is registered with the
		// ad view.
		if (videoController.hasVideoContent()) {

			mediaView.setLayoutParams(mediaParams);
			adView.setMediaView(mediaView);
			imageView.setVisibility(View.GONE);
		} else {

			imageView.setLayoutParams(imageParams);
			adView.setImageView(imageView);
			mediaView.setVisibility(View.GONE);
			List<NativeAd.Image> images = nativeAd.getImages();

			// simply display the first one in the images list.
			if (images.size() > 0) {

				NativeAd.Image image = images.get(0);
				imageView.setImageDrawable(image.getDrawable());
			}
		}

		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Closing the panel clears it, lifts the adShowing block, tells the clip art
				// helper, and starts loading the next ad.
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
				adShowing=false;
				clipArt.checkadVisibility(adShowing);
				loadNativeAd();
			}
		});

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		// A missing icon hides the icon view rather than leaving an empty slot.
		if (nativeAd.getIcon() == null) {

			adView.getIconView().setVisibility(View.GONE);
		} else {

			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeAd);
	}


	/******** show edit text dialog **********/
	protected void showEditTextDialog(String startText) {

		// Opens a small dialog seeded with the caption's current text and writes the edited text
		// back when its button is pressed.
		final Dialog dialog = new Dialog(EditorActivity_4GridPoster.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoglayout);
		final EditText editText=dialog.findViewById(R.id.editText1);
		editText.setText(startText);
		Button button=dialog.findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// textView is the field holding the most recently added caption, so this edits
				// that view.
				textView.setText(editText.getText().toString());

			}
		});
		dialog.show();
	}


	/***** load images *****/
	void startImageLoading(){

		// Only entry point to the image load; onCreate calls it once paths are known.
		new ImageLoadTask().execute();
	}

	/***** add auto fit text ***********/
	void addAutofitText(String text,float textSize,int textColor,Typeface typeface) {

		// Creates a caption view on top of the poster; the field keeps the newest one, and older
		// captions stay in mainFrame.
		textView=new AutofitTextView(EditorActivity_4GridPoster.this);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The click listener reads the textView field, not this particular view, when it
				// opens the edit dialog.
				showEditTextDialog(textView.getEditableText().toString());
			}
		});
		textView.setText(text);
		textView.setTextSize(textSize);
		textView.setTextColor(textColor);

		textView.setTypeface(typeface);
		textView.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		FrameLayout.LayoutParams params=null;
		// Layouts 1..3 put the caption top-left, 4 and 5 top-centre, each half the poster width;
		// for a 1080 px screen the caption box is 540 px wide.
		if(posterIndex==1){
			params=new FrameLayout.LayoutParams(screenWidth/2,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.LEFT);
			params.setMargins(10,10,0,0);
		}
		else if(posterIndex==2){
			params=new FrameLayout.LayoutParams(screenWidth/2,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.LEFT);
			params.setMargins(10,10,0,0);
		}
		else if(posterIndex==3){
			params=new FrameLayout.LayoutParams(screenWidth/2,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.LEFT);
			params.setMargins(5,10,0,0);
		}
		else if(posterIndex==4){
			params=new FrameLayout.LayoutParams(screenWidth/2,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER);
			params.setMargins(0,10,0,0);
		}
		else if(posterIndex==5){
			params=new FrameLayout.LayoutParams(screenWidth/2,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER);
			params.setMargins(0,10,0,0);
		}

		textView.setLayoutParams(params);
		textView.setMaxWidth(screenWidth/2);
		// With one line and size-to-fit, a long caption shrinks its font to fit the half-width box
		// instead of wrapping.
		textView.setMaxLines(1);
		textView.setSizeToFit();
		textView.setBackgroundColor(Color.TRANSPARENT);
		mainFrame.addView(textView);
		// The background fades from yellow to transparent over two seconds to show where the new
		// caption landed.
		animateBackgroundColor(textView, Color.YELLOW, Color.TRANSPARENT, 2000);
	}

	/*******************  populate the frame gallery ***************/

	void populateFrameGallery(){

		// One preview per layout; the image view id is set to its index, and the click switch
		// below uses that id to pick the layout.
		for(int i=0;i<posterPreviewIds.length;i++){

			View view=getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView imageView = view.findViewById(R.id.lookup_img);
			imageView.setId(i);
			imageView.setImageResource(posterPreviewIds[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			pipFrameGallery.addView(view);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Taps are ignored while the ad panel is open.
					if(adShowing){

						return;
					}
					try{

						switch (v.getId()) {

						case 0:

							//default frame
							hideAutofitTexts();
							// Layout 0 uses the decorative frame and has no caption.
							posterIndex=0;
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_1_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_1_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_1_3);
							maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_1_4);
							frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster4grid_1_1);

							applyMasks(new BitmapDrawable(resources,maskBitmap1), new BitmapDrawable(resources,maskBitmap2), new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),
									new BitmapDrawable(resources,frameBitmap));
							break;
						case 1:

							hideAutofitTexts();
							posterIndex=1;
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_2_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_2_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_2_3);
							maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_2_4);
							frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparent);
							applyMasks(new BitmapDrawable(resources,maskBitmap1), new BitmapDrawable(resources,maskBitmap2), new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),
									new BitmapDrawable(resources,frameBitmap));
							addAutofitText("Love can only end in indifference.", 15, Color.BLACK, Typeface.DEFAULT);
							break;


						case 2:
							hideAutofitTexts();
							posterIndex=2;
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_3_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_3_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_3_3);
							maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_3_4);
							frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparent);
							applyMasks(new BitmapDrawable(resources,maskBitmap1), new BitmapDrawable(resources,maskBitmap2), new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),
									new BitmapDrawable(resources,frameBitmap));
							addAutofitText("Friends forever.", 15, Color.BLACK, Typeface.DEFAULT);
							break;
						case 3:
							hideAutofitTexts();
							posterIndex=3;
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_4_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_4_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_4_3);
							maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_4_4);
							frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparent);
							applyMasks(new BitmapDrawable(resources,maskBitmap1), new BitmapDrawable(resources,maskBitmap2), new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),
									new BitmapDrawable(resources,frameBitmap));
							addAutofitText("Life is surprise party.", 15, Color.BLACK, Typeface.DEFAULT);
							break;
						case 4:
							hideAutofitTexts();
							posterIndex=4;
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_5_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_5_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_5_3);
							maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_5_4);
							frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparent);
							applyMasks(new BitmapDrawable(resources,maskBitmap1), new BitmapDrawable(resources,maskBitmap2), new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),
									new BitmapDrawable(resources,frameBitmap));
							addAutofitText("Love is an ocean of emotions.", 15, Color.BLACK, Typeface.DEFAULT);

							break;
						case 5:
							hideAutofitTexts();
							posterIndex=5;
							maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_6_1);
							maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_6_2);
							maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_6_3);
							maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask4grid_6_4);
							frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparent);
							applyMasks(new BitmapDrawable(resources,maskBitmap1), new BitmapDrawable(resources,maskBitmap2), new BitmapDrawable(resources,maskBitmap3),new BitmapDrawable(resources,maskBitmap4),
									new BitmapDrawable(resources,frameBitmap));
							addAutofitText("Friendship is like the holly-tree.", 15, Color.BLACK, Typeface.DEFAULT);

							break;

						default:
							break;

						}
					}
					catch(Exception err){
						System.gc();
						err.printStackTrace();

					}
					// release the previous masks and remember the current ones
					if(previousMask1!=null){if(!previousMask1.isRecycled()){previousMask1.recycle();previousMask1=null;}}
					previousMask1 = maskBitmap1;
					if(previousMask2!=null){if(!previousMask2.isRecycled()){previousMask2.recycle();previousMask2=null;}}
					previousMask2 = maskBitmap2;
					if(previousMask3!=null){if(!previousMask3.isRecycled()){previousMask3.recycle();previousMask3=null;}}
					previousMask3 = maskBitmap3;
					if(previousMask4!=null){if(!previousMask4.isRecycled()){previousMask4.recycle();previousMask4=null;}}
					previousMask4 = maskBitmap4;
					if(previousFrame!=null){if(!previousFrame.isRecycled()){previousFrame.recycle();previousFrame=null;}}
					previousFrame = frameBitmap;

				}
			});
		}
	}
	/**************** hide autofit texts ********************/
	public void hideAutofitTexts(){

		// Captions are hidden, not removed, so every layout switch leaves the old AutofitTextViews
		// in mainFrame as GONE children.
		for(int i=0;i<mainFrame.getChildCount();i++){

			if(mainFrame.getChildAt(i) instanceof AutofitTextView){

				mainFrame.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}
	/*****************     populate background gallery ******************/

	void populateBackgroundGallery(){

		// One thumbnail per background; the id is the thumbnail's index and picks the case below.
		for(int i=0;i<backgroundIds.length;i++){

			View view=getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView imageView = view.findViewById(R.id.lookup_img);
			imageView.setId(i);
			imageView.setImageResource(backgroundIds[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(view);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if(adShowing){

						return;
					}
					// The current background is remembered first so it can be recycled once a new
					// one replaces it.
					previousBackground = backgroundBitmap;
					switch (v.getId()) {
					case 0:
						// The picker's result arrives later in onActivityResult, which blurs it
						// into the poster through BitmapProcessTask; backgroundBitmap is not
						// changed here.
						openImagePicker();
						break;
					case 1:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 2:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 3:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 4:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 5:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 6:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 7:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 8:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 9:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 10:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 11:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 12:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 13:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 14:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
						posterImage.setImageBitmap(backgroundBitmap);
						break;
					case 15:
						backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
						posterImage.setImageBitmap(backgroundBitmap);
						break;

					default:
						break;
					}
					// Recycled only when a different bitmap replaced it: tapping gradient 3 then 5
					// frees the bitmap from 3, while tapping the gallery entry leaves both fields
					// equal and frees nothing.
					if(previousBackground!=null && previousBackground!=backgroundBitmap){
						if(!previousBackground.isRecycled()){

							previousBackground.recycle();
							previousBackground=null;
						}
					}
				}
			});
		}
	}
	/*****  sticker select interface callback*****/

	@Override
	public void onStickerSelected(int stickerId) {

		// The sticker is decoded from its resource and placed as a movable clip art; the sticker
		// icon returns to its normal look and saving is allowed.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),stickerId);
		addClipArt(EditorActivity_4GridPoster.this, bitmap);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		findViewById(R.id.save).setEnabled(true);

	}
	/*****  add text overlay ****************/


	void addTextOverlay(){

		// TextActivity leaves the text, size, colour and typeface in static fields, which are read
		// here after it returns RESULT_OK.
		Bitmap bitmap = renderTextToBitmap(TextActivity.text,TextActivity.textSize,TextActivity.textColor, TextActivity.typeface);
		addClipArt(this, bitmap);	
	}

	public void showInterstitialOrShare(){

		// Both paths end at the share screen: after a shown interstitial the onAdClosed listener
		// set in onCreate opens it.
		if(interstitialAd.isLoaded()){

			interstitialAd.show();

		}
		else{

			openShareActivity();
		}
	}

	/*********** disable all clipArts ************/
	public void disableAllClipArts(){

		// Calls disableAll on each ClipArt in the poster; it runs before saving and before other
		// tools open.
		for(int i=0;i<mainFrame.getChildCount();i++){

			if(mainFrame.getChildAt(i) instanceof ClipArt){

				((ClipArt) mainFrame.getChildAt(i)).disableAll();
			}
		}
	}

	/**********  add clipArts ****************/

	@TargetApi(17)
	public void addClipArt(final Context context, final Bitmap bitmap) 
	{		
		// A sticker or text bitmap that failed to decode is ignored.
		if(bitmap==null){

			return;
		}

		int rawHeight = 0;
		int rawWidth = 0;

		try
		{
			// From API 17 the screen width already read in onCreate and the display height are
			// passed; older systems are queried through getRawWidth and getRawHeight by
			// reflection.
			if (Build.VERSION.SDK_INT >= 17)
			{
				rawWidth = screenWidth;
				rawHeight = display.getHeight();
			}
			else
			{
				Method getRawHeight = Display.class.getMethod("getRawHeight");
				Method getRawWidth = Display.class.getMethod("getRawWidth");

				// the height is only read once the width was read
				try 
				{
					rawWidth = (Integer) getRawWidth.invoke(display);
					rawHeight = (Integer) getRawHeight.invoke(display);
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				} catch (IllegalAccessException e) 
				{
					e.printStackTrace();
				} catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (NoSuchMethodException e) 
		{
			// When either raw size cannot be read, both values stay 0 and ClipArt gets 0 for the
			// missing size.
			e.printStackTrace();
		}

		final ClipArt clipart	= new ClipArt(context,bitmap,rawWidth,rawHeight);
		mainFrame.addView(clipart);
		// Each clip art gets the next id from nextViewId, starting at 1000.
		clipart.setId(nextViewId++);
		clipart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// While the ad panel is open a tap on a clip art does nothing; otherwise it
				// disables all clip arts.
				if(adShowing){

					return;
				}
				disableAllClipArts();
			}
		});
	}

	/******** show hint toast **********/
	public void showDesignToast(Context context){

		// The context must be an Activity, because its inflater and toast container are used.
		Activity activity=(Activity) context;
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.designtoast,
				(ViewGroup)activity.findViewById(R.id.toastcustom));

		// set a message
		TextView textMessage = layout.findViewById(R.id.texttoast);
		textMessage.setText("Use fingers to adjust image");

		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
	}

	/**************************** on activity result ******************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode==REQUEST_PICK_IMAGE && resultCode==RESULT_OK){

			// The picker must return an intent carrying "NewImagePath"; the photo is decoded at
			// screen width before the blur task starts.
			String filePath=data.getStringExtra("NewImagePath");
			pickedBitmap = new BitmapLoader(getApplicationContext()).loadBitmap(filePath, screenWidth);

			if(pickedBitmap!=null){

				new BitmapProcessTask().execute(pickedBitmap);
			}
			else{

				Toast.makeText(context, "Image format not supported", Toast.LENGTH_SHORT).show();
			}
		}
		// The text icon is reset whatever the outcome, but an overlay is added only when
		// TextActivity returned RESULT_OK.
		if(requestCode==REQUEST_TEXT){

			textImage.setBackgroundResource(R.drawable.text);
			if(resultCode==RESULT_OK){

				addTextOverlay();
			}
		}
		if(requestCode==REQUEST_SHARE ){

			// Returning from sharing clears the save throttle so the next save is not blocked for
			// ten seconds.
			lastSaveTime=0;
			saveButton.setBackgroundResource(R.drawable.save);
		}
	}

	@Override
	public void onBackPressed() {

		// Back first closes an open ad panel and reloads the ad, without leaving the editor.
		if(adContainer.getVisibility()==View.VISIBLE){

			loadNativeAd();
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
			adShowing=false;
			clipArt.checkadVisibility(adShowing);
			return;
		}
		// Once the activity is finishing, every bitmap it owns is recycled and the view tree is
		// released.
		super.onBackPressed();

		if(blurredBitmap!=null){ if(!blurredBitmap.isRecycled()){blurredBitmap.recycle();blurredBitmap=null;}}
		if(croppedSource!=null){ if(!croppedSource.isRecycled()){croppedSource.recycle();croppedSource=null;}}
		if(sourceBitmap1!=null){ if(!sourceBitmap1.isRecycled()){sourceBitmap1.recycle();sourceBitmap1=null;}}
		if(sourceBitmap2!=null){ if(!sourceBitmap2.isRecycled()){sourceBitmap2.recycle();sourceBitmap2=null;}}
		if(sourceBitmap3!=null){ if(!sourceBitmap3.isRecycled()){sourceBitmap3.recycle();sourceBitmap3=null;}}
		if(sourceBitmap4!=null){ if(!sourceBitmap4.isRecycled()){sourceBitmap4.recycle();sourceBitmap4=null;}}

		if(maskBitmap1!=null){ if(!maskBitmap1.isRecycled()){maskBitmap1.recycle();maskBitmap1=null;}}
		if(maskBitmap2!=null){ if(!maskBitmap2.isRecycled()){maskBitmap2.recycle();maskBitmap2=null;}}
		if(maskBitmap3!=null){ if(!maskBitmap3.isRecycled()){maskBitmap3.recycle();maskBitmap3=null;}}
		if(maskBitmap4!=null){ if(!maskBitmap4.isRecycled()){maskBitmap4.recycle();maskBitmap4=null;}}
		if(frameBitmap!=null){ if(!frameBitmap.isRecycled()){frameBitmap.recycle();frameBitmap=null;}}

		if(previousMask1!=null){ if(!previousMask1.isRecycled()){previousMask1.recycle();previousMask1=null;}}
		if(previousMask2!=null){ if(!previousMask2.isRecycled()){previousMask2.recycle();previousMask2=null;}}
		if(previousMask3!=null){ if(!previousMask3.isRecycled()){previousMask3.recycle();previousMask3=null;}}
		if(previousMask4!=null){ if(!previousMask4.isRecycled()){previousMask4.recycle();previousMask4=null;}}
		if(previousFrame!=null){ if(!previousFrame.isRecycled()){previousFrame.recycle();previousFrame=null;}}

		if(backgroundBitmap!=null){ if(!backgroundBitmap.isRecycled()){backgroundBitmap.recycle();backgroundBitmap=null;}}
		if(previousBackground!=null){ if(!previousBackground.isRecycled()){previousBackground.recycle();previousBackground=null;}}

		if(captureBitmap!=null){ if(!captureBitmap.isRecycled()){captureBitmap.recycle();captureBitmap=null;}}
		if(previousCapture!=null){ if(!previousCapture.isRecycled()){previousCapture.recycle();previousCapture=null;}}
		if(textBitmap!=null){ if(!textBitmap.isRecycled()){textBitmap.recycle();textBitmap=null;System.gc();}}
		if(pickedBitmap!=null && !pickedBitmap.isRecycled()){pickedBitmap.recycle();pickedBitmap=null;}


		sandboxView1=null;sandboxView2=null;sandboxView3=null;sandboxView4=null;

		releaseViews(findViewById(R.id.parent));
		System.gc();
	}

	/**************** on create *****************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: the popup views, context and resources are set before anything that
		// uses them, and the intent is read before bindViews and the image load.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editor);

		// Initialize the MobileAds SDK with the App ID.
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~ADMOB_APP_ID");

		popupButton = findViewById(R.id.popupButton_mag);
		adContainer=findViewById(R.id.layoutContainer_mag);
		scaleAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale); 
		popUpImageView=findViewById(R.id.popUpImageView_mag);

		context=this;
		resources=context.getResources();

		// populate imagePaths
		imagePaths=getIntent().getStringArrayListExtra("imagePathList");
		// posterIndex defaults to layout 0 when the intent carries no position.
		posterIndex = getIntent().getIntExtra("positionOfImageInGrid", 0);

		// Paths are taken only when exactly four are given; otherwise imagePath1 stays null and
		// the editor closes below.
		if(imagePaths!=null && imagePaths.size()==4){
			imagePath1 = imagePaths.get(0);
			imagePath2 = imagePaths.get(1);
			imagePath3 = imagePaths.get(2);
			imagePath4 = imagePaths.get(3);
		}

		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

	// bind main views
		bindViews();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
		loadInterstitial();
		// After the interstitial is closed a new one is requested and the share screen opens,
		// completing the save flow.
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {

				loadInterstitial();
				openShareActivity();
			}
		});

		// The poster frame is set to screenWidth by screenWidth, which is also the size the photos
		// and captions are built for.
		RelativeLayout.LayoutParams relparams = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
		// make the frame square
		relparams.width = screenWidth;
		relparams.height = screenWidth;
		mainFrame.setLayoutParams(relparams);

		// start loading images
		if(imagePath1!=null){

			startImageLoading();
		}
		else{
			Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
			// finish() does not end this method, so the setup after this branch still runs.
			finish();
		}
		
		clipArt=new ClipArt(context);
		Bitmap saveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
		LinearLayout.LayoutParams popupImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The popup icon is sized to 80% of the save icon's width in both directions: a 100 px
		// save icon gives an 80x80 popup image.
		popupImageParams.width=(int) (saveIcon.getWidth()*0.8);
		popupImageParams.height=(int) (saveIcon.getWidth()*0.8);
		popUpImageView.setLayoutParams(popupImageParams);
		// The ad panel starts hidden; the popup button appears only once loadNativeAd receives an
		// ad.
		adContainer.setVisibility(View.INVISIBLE);
		popupButton.setOnClickListener(this);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAd();
	}
	
	/***************** on click *******************/
	@Override
	public void onClick(View v)
	{

		// While the sticker picker is visible, toolbar taps are ignored, and the same holds while
		// the ad panel is open.
		if(getFragmentManager().findFragmentByTag("stickerFragment")!=null && getFragmentManager().findFragmentByTag("stickerFragment").isVisible()){

			return;
		}

		if(adShowing){
		
			return;
		}

		switch (v.getId()) {

		case R.id.popupButton_mag:

			// Opening the ad stops the pulsing button, shows the panel, sets adShowing and tells
			// the clip art helper, so touches elsewhere are ignored until the panel closes.
			scaleAnimation.cancel();
			scaleAnimation.reset();
			popupButton.clearAnimation();
			popupButton.setVisibility(View.INVISIBLE);
			popupButton.setEnabled(false);
			adContainer.setVisibility(View.VISIBLE);
			adShowing=true;
			clipArt.checkadVisibility(adShowing);
			// The panel is filled only if an ad arrived; otherwise it is shown empty.
			if(adContainer.getVisibility()==View.VISIBLE && adLoaded){

				UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
				populateNativeAdView(nativeAd, adView);
				adContainer.removeAllViews();
				adContainer.addView(adView);
			}
			break;

		case R.id.save:

			pipFrameImage.setBackgroundResource(R.drawable.pipframe);
			changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
			stickerImage.setBackgroundResource(R.drawable.sticker);
			textImage.setBackgroundResource(R.drawable.text);
			saveButton.setBackgroundResource(R.drawable.savegreen);

			// Saves within 10 seconds of the last accepted one are dropped: a save accepted at
			// 5000 ms blocks a tap at 12000 ms, while a tap at 15000 ms goes through.
			if ((SystemClock.elapsedRealtime() - lastSaveTime) < 10000) {
				return;
			}
			lastSaveTime = SystemClock.elapsedRealtime();
			// Clip arts are disabled before the capture so the saved image shows each one in its
			// disabled state.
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
			StickerFragment sticker = new StickerFragment();
			sticker.setListener(this);
			// The fragment is added under the tag "stickerFragment", which the check at the top of
			// this method looks up.
			getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, sticker,"stickerFragment").commit();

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
			// The result returns through onActivityResult with REQUEST_TEXT.
			Intent intent = new Intent(this,TextActivity.class);
			startActivityForResult(intent, REQUEST_TEXT);
			break;
		default:
			break;
		}

	}

	/*************** touch listners ***********/

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Sends the touch on to a cell chosen by which frames hold a SandboxView, checking frame 4
		// first: when frame 4 has one the event goes to frame 3, when frame 3 has one to frame 2,
		// when frame 2 has one to frame 1.
		MaskFrameLayout currentFrame = null;

		if(maskFrame4.getChildCount()>0 && maskFrame4.getChildAt(0) instanceof SandboxView ){

			currentFrame=maskFrame3;
			dispatchTouchToSandbox(currentFrame,event);
		}
		else if(maskFrame3.getChildCount()>0 && maskFrame3.getChildAt(0) instanceof SandboxView ){

			currentFrame=maskFrame2;
			dispatchTouchToSandbox(currentFrame,event);
		}
		else if(maskFrame2.getChildCount()>0 && maskFrame2.getChildAt(0) instanceof SandboxView ){

			currentFrame=maskFrame1;
			dispatchTouchToSandbox(currentFrame,event);

		}
		else{

			return false;
		}
		// Every branch returns false, so the touched view never consumes the event through this
		// listener.
		return false;
	}
}
