/*
 * Runs a two-photo poster editor: each picked photo is shown in a pan, zoom and rotate
 * SandboxView, clipped by one of two mask bitmaps inside a MaskFrameLayout, and covered by a
 * poster frame over a square background that is either a gradient or a blurred photo. Start-up
 * reads two image paths and a template index from the Intent, and LoadSourcesTask decodes both
 * photos off the UI thread. It then builds the views, applies the template and fills the template
 * and background galleries. Stickers and rendered text become ClipArt children of mainFrame.
 * Saving captures mainFrame to a PNG, media-scans it and opens the share screen, showing an
 * interstitial first when one is loaded. Many bitmaps are kept in current and previous field
 * pairs, so a replaced bitmap is recycled only after its successor is in place, and most handlers
 * do nothing while the native ad popup is open.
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
import android.view.ViewGroup.LayoutParams;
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
 * Serves as the click listener for the toolbar buttons, which onClick tells apart by view id. It
 * also receives sticker picks from the StickerFragment that the Sticker button attaches, and the
 * onTouch forwarding between the two masked cells.
 */
public class EditorActivity_2GridPoster extends Activity implements OnClickListener, OnTouchListener, StickerFragment.StickerSelectListener {	
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the picker, text and share
	 * screens apart only by these values, so the three must stay distinct.
	 */
	private static int pickImageRequest=123;
	private static int textRequest=1;
	private static int shareRequest=3;	
	/**
	 * Pulse animation for the native ad popup button. onCreate sets it to repeat without end, and
	 * opening the popup cancels and resets it.
	 */
	Animation scaleAnimation;
	private ImageView changeBackgroundImage,stickerImage,textImage;
	LinearLayout popupButton,adContainer;
	ImageView popUpImage;
	/**
	 * Latest native ad delivered by the loader callback. populateNativeAd binds this object into
	 * the popup view.
	 */
	private UnifiedNativeAd nativeAd;
	private InterstitialAd interstitialAd;
	/**
	 * Set to true by the first successful native ad load and never cleared here. From then on,
	 * opening the popup inflates and fills an ad view from nativeAd.
	 */
	boolean adLoaded;
	ClipArt clipArt;
	/**
	 * Stay null unless the Intent list holds exactly two paths. A null imagePath1 makes onCreate
	 * show a toast and finish.
	 */
	private String imagePath1, imagePath2;
	private LinearLayout pipFrameGallery,backgroundGallery;
	/**
	 * Square background behind the poster. The gradient gallery and BlurImageTask both draw into
	 * this view.
	 */
	private SquareImageView squareImage;
	private FrameLayout mainFrame,frameLayout3,inflateLayout;	
	/**
	 * Created by LoadSourcesTask once both photos decode, re-attached to the mask layouts by
	 * setMaskDrawables on every template change, and set to null on back.
	 */
	private View sandboxView1, sandboxView2;	
	private ImageView pipFrameImage;	
	/**
	 * Most recently added text overlay. The edit dialog writes only into this view, even when
	 * older overlays still sit hidden in mainFrame.
	 */
	private AutofitTextView textView;
	private ImageButton saveButton;
	private Display display;		 
	private Resources resources;
	private Context context;	
	private ArrayList<String> imagePathList;  
	/**
	 * True while the native ad popup is open. SandboxView touches, gallery clicks, clip-art clicks
	 * and onClick all return early while it is set.
	 */
	private boolean adShowing=false;
	
	/**
	 * Ten template thumbnails. Gallery position i becomes view id i, which the click switch in
	 * populatePosterGallery maps to template i.
	 */
	private int[] previewIds={R.drawable.posterprev2_1,R.drawable.posterprev2_2
			,R.drawable.posterprev2_3,R.drawable.posterprev2_4,R.drawable.posterprev2_5,R.drawable.posterprev2_6,
			R.drawable.posterprev2_7,R.drawable.posterprev2_8,R.drawable.posterprev2_9,R.drawable.posterprev2_10};
	/**
	 * Left-cell masks, parallel to previewIds and indexed by gridIndex. Valid indices are 0 to 9,
	 * and LoadSourcesTask reads entry gridIndex directly.
	 */
	private int[] maskIds1={R.drawable.postermask2grid_1_1,R.drawable.postermask2grid_2_1,R.drawable.postermask2grid_3_1,R.drawable.postermask2grid_4_1,
			R.drawable.postermask2grid_5_1,R.drawable.postermask2grid_6_1,R.drawable.postermask2grid_7_1,R.drawable.postermask2grid_8_1,
			R.drawable.postermask2grid_9_1,R.drawable.postermask2grid_10_1};

	/**
	 * Right-cell masks, with the same ten-entry indexing as maskIds1.
	 */
	private int[] maskIds2={R.drawable.postermask2grid_1_2,R.drawable.postermask2grid_2_2,R.drawable.postermask2grid_3_2,R.drawable.postermask2grid_4_2,
			R.drawable.postermask2grid_5_2,R.drawable.postermask2grid_6_2,R.drawable.postermask2grid_7_2,R.drawable.postermask2grid_8_2,
			R.drawable.postermask2grid_9_2,R.drawable.postermask2grid_10_2};

	/**
	 * Poster overlays, set as the background of frameLayout3 above the masked cells and indexed
	 * like the mask arrays.
	 */
	private int[] posterIds={R.drawable.poster2grid_1_1,R.drawable.poster2grid_2_1,R.drawable.poster2grid_3_1,R.drawable.poster2grid_4_1,
			R.drawable.poster2grid_5_1,R.drawable.poster2grid_6_1,R.drawable.poster2grid_7_1,R.drawable.poster2grid_8_1,
			R.drawable.poster2grid_9_1,R.drawable.poster2grid_10_1};


	/**
	 * Sixteen background tiles. Index 0 opens the photo picker for a blurred photo background, and
	 * indices 1 to 15 load gradiantbig1 to gradiantbig15.
	 */
	private int[] backgroundIds={R.drawable.backgroundgallery,R.drawable.gradiantsmall1,R.drawable.gradiantsmall2,R.drawable.gradiantsmall3,R.drawable.gradiantsmall4
			,R.drawable.gradiantsmall5,R.drawable.gradiantsmall6,R.drawable.gradiantsmall7,R.drawable.gradiantsmall8,R.drawable.gradiantsmall9,
			R.drawable.gradiantsmall10,R.drawable.gradiantsmall11,R.drawable.gradiantsmall12,R.drawable.gradiantsmall13,R.drawable.gradiantsmall14
			,R.drawable.gradiantsmall15};
	
	/**
	 * Hold the clipped photo cells. SandboxView.onTouch also reads their getMaskBitmap to test
	 * whether a touch lands inside a cell.
	 */
	private MaskFrameLayout maskLayout1, maskLayout2;
	/**
	 * View ids of the two sandbox views. SandboxView.onTouch compares its view id against them to
	 * choose which mask to test.
	 */
	private int sandboxId1, sandboxId2;
 	/**
 	 * nextViewId starts at 1000 and is incremented for each ClipArt, so clip arts get distinct
 	 * ids. touchX and touchY keep the last coordinates checked by SandboxView.
 	 */
 	private int touchX, touchY ,nextViewId = 1000,unusedCounter = 0;
 	/**
 	 * elapsedRealtime of the last accepted save, used to debounce the save button. It is reset to
 	 * 0 after the share screen returns.
 	 */
 	private long lastSaveTime = 0;
 	
	private Uri savedUri;
	private int screenWidth;	
	/**
	 * Every decoded bitmap is held in a field so onBackPressed can recycle it. Each previous*
	 * field keeps the bitmap being replaced until its successor is on screen.
	 */
	private Bitmap blurredBitmap = null, croppedBitmap = null, sourceBitmap1 = null;
	private Bitmap sourceBitmap2 = null, pickedBitmap = null, maskBitmap1 = null;
	private Bitmap maskBitmap2 = null, posterBitmap = null, previousMaskBitmap1 = null;
	private Bitmap previousMaskBitmap2 = null, previousPosterBitmap = null;
	private Bitmap gradientBitmap = null, previousGradientBitmap = null;
	private Bitmap layoutBitmap = null , previousLayoutBitmap = null ,textBitmap = null;
	
	/**
	 * Current template index, 0 to 9. Values 1 and 2 also decide where addTextOverlay places its
	 * default caption.
	 */
	private int gridIndex;
	
	/**
	 * Cuts a centred square whose side is the shorter edge. For 400x600 the side is 400,
	 * offsetHeight is (600-400)/2 = 100 and the negative offsetWidth clamps to 0, giving a 400x400
	 * bitmap from (0,100). For 600x400 the offsets swap to (100,0).
	 */
	public static Bitmap cropToSquare(Bitmap srcBmp){
		int cropWidth = srcBmp.getHeight() > srcBmp.getWidth() ? srcBmp.getWidth() :  srcBmp.getHeight() ; 
	    int cropHeight = srcBmp.getHeight() > srcBmp.getWidth() ? srcBmp.getHeight() - (srcBmp.getHeight() -  srcBmp.getWidth()) :  srcBmp.getHeight();
	    int offsetHeight = (srcBmp.getHeight() - srcBmp.getWidth()) / 2;
	    int offsetWidth = (srcBmp.getWidth() - srcBmp.getHeight()) / 2;
	    offsetWidth = offsetWidth < 0? 0 : offsetWidth;
	    offsetHeight = offsetHeight < 0? 0 : offsetHeight;
	    return Bitmap.createBitmap(srcBmp, offsetWidth, offsetHeight, cropWidth, cropHeight);
	}

	/**
	 * Walks the view tree depth first, detaching background drawables and emptying each ViewGroup
	 * after its children are handled. onBackPressed calls it on the root layout.
	 */
	private void clearViewTree(View view){		
		// Clearing the callback unhooks the background drawable from the view, so the drawable no
		// longer holds a reference back to it.
		if (view.getBackground()!=null)
			view.getBackground().setCallback(null);
		
		if (view instanceof ViewGroup){			
			for (int i=0 ; i<((ViewGroup)view).getChildCount() ; i++){
				clearViewTree((((ViewGroup)view).getChildAt(i)));
			}
			// AdapterView subclasses throw UnsupportedOperationException from removeAllViews, so
			// the exception is caught and the walk continues for the other groups.
			try {			    
			    ((ViewGroup)view).removeAllViews();			    
			}
			catch ( UnsupportedOperationException e ) {	
				
			}			
		}
	}

	/**
	 * Fades the view's background between two ARGB colours with ArgbEvaluator. For example,
	 * addTextOverlay passes yellow to transparent over 2000 ms to flash a new caption.
	 */
	public static void animateBackground(final View view, int colorFrom, int colorTo, int duration) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// One ColorDrawable is recoloured and re-set on every frame instead of creating a
			// drawable per update.
			final ColorDrawable drawable = new ColorDrawable(colorFrom);

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				drawable.setColor((int) animator.getAnimatedValue());
				view.setBackgroundDrawable(drawable);
			}
		});
		// A negative duration leaves the ValueAnimator default in place.
		if (duration >= 0)
			colorAnimation.setDuration(duration);
		colorAnimation.start();
	}

	/**
	 * Sends the event to the frame's first child when that child is a SandboxView, so the photo
	 * reacts; otherwise the frame itself handles it.
	 */
	private void dispatchTouch(FrameLayout frameLayout,MotionEvent motionEvent){
		if (frameLayout.getChildAt(0) instanceof SandboxView){				
			(frameLayout.getChildAt(0)).dispatchTouchEvent(motionEvent);
		}
		else frameLayout.dispatchTouchEvent(motionEvent);
	}
	
	/**
	 * The chosen path comes back in onActivityResult under pickImageRequest and becomes the
	 * blurred background.
	 */
	private void pickImage(){
		
		Intent intent = new Intent(this,MyImagePickerActivity.class);		
		startActivityForResult(intent,pickImageRequest);
	}

	/**
	 * Passes the saved file's Uri as the intent data. When the share screen returns,
	 * onActivityResult resets the save debounce and the save icon.
	 */
	private void openSharePage() {
		Intent shareIntent = new Intent(this, Photoshare.class);
		shareIntent.setData(savedUri);
		shareIntent.putExtra("NativeAdId", "YOUR_SHARE_NATIVE_AD_ID");
		startActivityForResult(shareIntent, shareRequest);
	}

	/**
	 * Called at start-up and again from onAdClosed, so a fresh interstitial can be ready for the
	 * next save.
	 */
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest
				.Builder()
				.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
				.build();

		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED. A null manager, a null array or
	 * any thrown exception all give false.
	 */
	private boolean isNetworkConnected() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)
					getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
				if (allNetworkInfo != null) {
					for (NetworkInfo networkInfo : allNetworkInfo) {
						if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private static final String DEFAULT_NATIVE_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";
	/**
	 * Requests one unified native ad for the popup button, with video starting muted.
	 */
	private void loadNativeAd() {

		// Offline, nothing is requested. This check also stops the retry chain started in
		// onAdFailedToLoad.
		if (!isNetworkConnected())
			return;

		AdLoader.Builder builder = new AdLoader.Builder(context, DEFAULT_NATIVE_AD_UNIT_ID);
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
				// Picks an icon for the popup button. With no icon the bundled ads icon is used,
				// and a non-bitmap drawable throws ClassCastException and falls back to it too. An
				// icon whose drawable is null leaves the image empty.
				adLoaded = true;
				Bitmap bitmap = null;
				try {
					if (nativeAd.getIcon() != null) {
						if (nativeAd.getIcon().getDrawable() != null)
							bitmap = ((BitmapDrawable) nativeAd.getIcon().getDrawable()).getBitmap();
					} else {
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
				} catch (Exception ex) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
				}
				popUpImage.setImageBitmap(bitmap);
				EditorActivity_2GridPoster.this.nativeAd = nativeAd;
				// The button is shown, enabled and pulsed only after an ad is stored, so a tap can
				// bind nativeAd straight away.
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
				popupButton.startAnimation(scaleAnimation);
			}
		});
		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
		NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

		builder.withNativeAdOptions(adOptions);
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Each failure starts another load, so attempts repeat until one succeeds or
				// isNetworkConnected returns false.
				loadNativeAd();
			}
		}).build();
		adLoader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Captures the view's drawing cache and writes it as PNG to filePath. The directory created is
	 * the "Collage maker" folder that SaveCollageTask uses for filePath. A failed write is
	 * swallowed and leaves no file, and the caller checks that the file exists before sharing.
	 */
	public Bitmap captureLayout(FrameLayout frame, String filePath){
		frame.setDrawingCacheEnabled(true);
		frame.buildDrawingCache();		
		// The old cache bitmap is kept so it can be recycled below, once the new capture is held
		// in layoutBitmap.
		previousLayoutBitmap = layoutBitmap;
		layoutBitmap = frame.getDrawingCache();
		try{
			// mkdirs makes sure the target folder exists before the stream opens, because
			// FileOutputStream fails when the parent directory is missing.
			String folderPath = Environment.getExternalStorageDirectory() + File.separator + "Collage maker" + File.separator;
			File folder = new File(folderPath);
			folder.mkdirs();
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);
			try {
				// compress reports a failed write by returning false.
				if (!layoutBitmap.compress(Bitmap.CompressFormat.PNG,100, fileOutputStream))
					throw new IOException("The PNG was not written");
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
		}
		catch(Exception e){
			// A failed write leaves no partial file behind.
			new File(filePath).delete();
		}
		finally{
		    frame.destroyDrawingCache();
		}
		// Recycles the previous capture only if it differs from the new one and is still live, so
		// the returned bitmap is never the one recycled.
		if(previousLayoutBitmap != null  && previousLayoutBitmap != layoutBitmap && !previousLayoutBitmap.isRecycled()){
			previousLayoutBitmap.recycle();
			previousLayoutBitmap = null;
		}		
		System.gc();
		return layoutBitmap;
	}
	
	/**
	 * Draws the text into a screenWidth square TextView, using the font, size and colour that
	 * TextActivity exposes. The result, taken from the view's drawing cache, is kept in textBitmap
	 * so onBackPressed can recycle it.
	 */
	public Bitmap renderTextBitmap(String text, float size, int color, Typeface font){
		TextView textView = new TextView(this);
		textView.setTextColor(Color.WHITE);
		textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        textView.setText(text);
        textView.setTypeface(font);
        textView.setTextSize(size);
		// A colour of 0, the value of Color.TRANSPARENT, would make the text invisible, so it is
		// replaced with white.
		textView.setTextColor(color == 0 ? Color.WHITE : color);
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
	    Canvas textCanvas = new Canvas(bitmap);
	    textView.layout(0, 0, screenWidth, screenWidth);
	    textView.draw(textCanvas);
	    textView.setDrawingCacheEnabled(true);	
	    textBitmap = textView.getDrawingCache();
	    return textBitmap;
	}
	
	/**
	 * Looks up the toolbar and gallery views and inflates the two-cell poster layout into
	 * inflateLayout. It then sets the start state: template gallery visible and its tool icon
	 * highlighted.
	 */
	void bindViews(){			
		inflateLayout = findViewById(R.id.Inflatelayout);
		pipFrameGallery = findViewById(R.id.Pipframe_gallery);
		backgroundGallery = findViewById(R.id.BackgroundGallery);
		mainFrame = findViewById(R.id.mainframelayout);
		squareImage =  findViewById(R.id.squareImageview);
		saveButton = findViewById(R.id.save);
		pipFrameImage = findViewById(R.id.Pipframe_image);		
		changeBackgroundImage=findViewById(R.id.ChangeBackground_image);
		stickerImage=findViewById(R.id.Sticker_image);
		textImage=findViewById(R.id.Text_image);
		
		LayoutInflater layoutInflater=getLayoutInflater();
		
		// Inflating with mainFrame as parent but attachToRoot false gives the view layout params
		// without attaching it there. It is then added to inflateLayout.
		View view=layoutInflater.inflate(R.layout.frameinflate_for2grid, mainFrame,false);		
		inflateLayout.addView(view);
		maskLayout1 = view.findViewById(R.id.two_maskedframelayout1);
		maskLayout2 = view.findViewById(R.id.two_maskedframelayout2);
		frameLayout3 = view.findViewById(R.id.two_framelayout3);
		pipFrameGallery.setVisibility(View.VISIBLE);
		backgroundGallery.setVisibility(View.GONE);
		pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
		changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
		stickerImage.setBackgroundResource(R.drawable.sticker);
		textImage.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
	}

	/**
	 * Decodes the chosen sticker resource into a movable ClipArt and restores the sticker icon.
	 * Save is enabled because the poster now has new content.
	 */
	@Override
	public void onStickerSelected(int id) {

		addClipArt(this, BitmapFactory.decodeResource(this.getResources(), id));

		stickerImage.setBackgroundResource(R.drawable.sticker);
		findViewById(R.id.save).setEnabled(true);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void addClipArt(Context context, Bitmap bitmap) {
		if (bitmap != null) {
			int displayWidth = 0, displayHeight = 0;
			try {
				// API 17 and up use screenWidth and display.getHeight. Older versions call
				// getRawWidth and getRawHeight through reflection, and if that fails both sizes
				// stay 0.
				if (Build.VERSION.SDK_INT >= 17) {
					displayWidth = screenWidth;
					displayHeight = display.getHeight();
				} else {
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
			ClipArt clipArt = new ClipArt(context, bitmap, displayWidth, displayHeight);
			mainFrame.addView(clipArt);
			// Ids count up from 1000, so each clip art added in this activity gets a distinct id.
			clipArt.setId(nextViewId++);
			// A tap on any clip art clears the selection state of all of them, unless the ad popup
			// is open.
			clipArt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (adShowing) return;
					disableAllClipArts();
				}
			});
		}
	}

	/**
	 * Swaps the masks and poster for a template and re-attaches the same sandbox views, so the
	 * photos keep their pan, zoom and rotation across templates.
	 */
	void setMaskDrawables(Drawable mask1,Drawable mask2,Drawable posterDrawable){
		maskLayout1.setmDrawableMask(mask1);
		maskLayout2.setmDrawableMask(mask2);
		frameLayout3.setBackgroundDrawable(posterDrawable);
		// A view can have only one parent, so each cell is emptied before the sandbox view is
		// added again. Adding a view that is still attached throws IllegalStateException.
		maskLayout1.removeAllViews();
		maskLayout1.addView(sandboxView1);
		maskLayout2.removeAllViews();
		maskLayout2.addView(sandboxView2);
	}

	/**
	 * Fills the popup ad view from nativeAd and wires its close button. The media area is one
	 * third of the screen height, for example 640 px on a 1920 px tall screen.
	 */
	public void populateNativeAd(final UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView) {
		VideoController videoController = nativeAd.getVideoController();
		videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});
		int height = context.getResources().getDisplayMetrics().heightPixels;
		MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
		int mediaHeight = (int) (height / 3f);
		mediaParams.height = mediaHeight;
		ImageView imageView = adView.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
		imageParams.height = mediaHeight;
		// Video ads use the MediaView and hide the image. Otherwise the image view shows the first
		// ad image, and an empty image list leaves it blank.
		if (videoController.hasVideoContent()) {
			mediaView.setLayoutParams(mediaParams);
			adView.setMediaView(mediaView);
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setLayoutParams(imageParams);
			adView.setImageView(imageView);
			mediaView.setVisibility(View.GONE);
			List<NativeAd.Image> images = nativeAd.getImages();
			if (images.size() > 0)
				((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}

		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		// Closing hides and empties the container, clears adShowing, passes the new state through
		// clipArt and starts loading the next ad.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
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
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}

		// Registers the ad with its populated view; the headline, body, button and icon assets are
		// bound before this call.
		adView.setNativeAd(nativeAd);

	}

	/**
	 * Opens a title-less dialog pre-filled with the text. Confirming writes the edit back into
	 * textView, the latest overlay.
	 */
	protected void showTextEditDialog(String text) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoglayout);

		final EditText editText = dialog.findViewById(R.id.editText1);
		editText.setText(text);
		Button button=dialog.findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				textView.setText(editText.getText().toString());
			}
		});
		dialog.show();
	}
	
	/**
	 * LoadSourcesTask receives no arguments; it reads imagePath1, imagePath2 and screenWidth from
	 * the activity fields.
	 */
	void loadSources() {
		new LoadSourcesTask().execute(new String[0]);
	}

	/**
	 * Adds an auto-fitting one-line caption to mainFrame, at most half the screen wide, that opens
	 * the edit dialog when tapped.
	 */
	void addTextOverlay(String text, float size, int color, Typeface font){
		textView = new AutofitTextView(this);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTextEditDialog(textView.getEditableText().toString());
			}
		});
		textView.setText(text);
		textView.setTextSize(size);
		textView.setTextColor(color);
		textView.setTypeface(font);
	    textView.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
	    FrameLayout.LayoutParams params = null; 
	    // Template 1 puts the caption at bottom left with a 10 px left and 5 px bottom margin.
	    // Template 2 puts it at top right, 100 px down. The callers here pass only these two
	    // indices.
	    if (gridIndex == 1) {
			params = new FrameLayout.LayoutParams(screenWidth/2, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
			params.setMargins(10, 0 , 0, 5);
		}
		else if (gridIndex == 2){
			params = new FrameLayout.LayoutParams(screenWidth/2, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
			params.setMargins(0, 100 , 0, 0);
		}	    
	    textView.setLayoutParams(params);
	    textView.setMaxWidth(screenWidth/2);
	    textView.setMaxLines(1);
	    textView.setSizeToFit();
	    textView.setBackgroundColor(Color.TRANSPARENT);
	    
	    mainFrame.addView(textView);
	    // The yellow flash fading to transparent over two seconds shows where the new caption
	    // sits.
	    animateBackground(textView, Color.YELLOW, Color.TRANSPARENT,2000);
	}


	/**
	 * Inflates one thumbnail per template. A tap hides any old captions, loads the matching mask
	 * pair and poster, applies them, and adds a default caption for templates 1 and 2.
	 */
	void populatePosterGallery(){
		for (int i=0;i<previewIds.length;i++){
			View view= getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView imageView=view.findViewById(R.id.lookup_img);
			// The gallery index is stored as the view id, so v.getId() in the handler is the
			// template index 0 to 9.
			imageView.setId(i);
			imageView.setImageResource(previewIds[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			pipFrameGallery.addView(view);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Nothing changes while the ad popup is open.
					if (adShowing)
					return ;
					try {
						switch (v.getId()) {
							case 0:
								// Captions are hidden, not removed, so every template change
								// leaves a GONE AutofitTextView in mainFrame.
								hideTextViews();
								gridIndex = 0 ;
								maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_1_1);
								maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_1_2);
								posterBitmap=BitmapFactory.decodeResource(resources,R.drawable.poster2grid_1_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),new BitmapDrawable(resources, maskBitmap2),new BitmapDrawable(resources, posterBitmap));
								break;
							case 1:
								hideTextViews();
								gridIndex = 1 ;
								maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_2_1);
								maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_2_2);
								posterBitmap=BitmapFactory.decodeResource(resources,R.drawable.poster2grid_2_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),new BitmapDrawable(resources, maskBitmap2),new BitmapDrawable(resources, posterBitmap));
								addTextOverlay("God made match", 15, Color.BLACK, Typeface.DEFAULT);
								break;
							case 2:
								hideTextViews();
								gridIndex = 2 ;
								maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_3_1);
								maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask2grid_3_2);
								posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster2grid_3_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, posterBitmap));
							    addTextOverlay("Live.Laugh.Love", 15, Color.BLACK, Typeface.DEFAULT);
								break;
							case 3:
								hideTextViews();
								gridIndex = 3 ;
								maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_4_1);
								maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_4_2);
								posterBitmap=BitmapFactory.decodeResource(resources,R.drawable.poster2grid_4_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),new BitmapDrawable(resources, maskBitmap2),new BitmapDrawable(resources, posterBitmap));
								break;
							case 4:
								hideTextViews();
								gridIndex = 4 ; 
								maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_5_1);
								maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_5_2);
								posterBitmap=BitmapFactory.decodeResource(resources,R.drawable.poster2grid_5_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),new BitmapDrawable(resources, maskBitmap2),new BitmapDrawable(resources, posterBitmap));
								break;
							case 5:
								hideTextViews();
								gridIndex = 5 ;
								maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_6_1);
								maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_6_2);
								posterBitmap=BitmapFactory.decodeResource(resources,R.drawable.poster2grid_6_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),new BitmapDrawable(resources, maskBitmap2),new BitmapDrawable(resources, posterBitmap));
								break;
							case 6:
								hideTextViews();
								gridIndex = 6 ;
								maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_7_1);
								maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_7_2);
								posterBitmap=BitmapFactory.decodeResource(resources,R.drawable.poster2grid_7_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),new BitmapDrawable(resources, maskBitmap2),new BitmapDrawable(resources, posterBitmap));
								break;
							case 7:
								hideTextViews();
								gridIndex = 7 ;
								maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_8_1);
								maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_8_2);
								posterBitmap=BitmapFactory.decodeResource(resources,R.drawable.poster2grid_8_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),new BitmapDrawable(resources, maskBitmap2),new BitmapDrawable(resources, posterBitmap));
								break;
							case 8:
								hideTextViews();
								gridIndex = 8 ;
								maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_9_1);
								maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_9_2);
								posterBitmap=BitmapFactory.decodeResource(resources,R.drawable.poster2grid_9_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),new BitmapDrawable(resources, maskBitmap2),new BitmapDrawable(resources, posterBitmap));
								break;
							case 9:
								hideTextViews();
								gridIndex = 9 ;
								maskBitmap1=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_10_1);
								maskBitmap2=BitmapFactory.decodeResource(resources,R.drawable.postermask2grid_10_2);
								posterBitmap=BitmapFactory.decodeResource(resources,R.drawable.poster2grid_10_1);
								setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),new BitmapDrawable(resources, maskBitmap2),new BitmapDrawable(resources, posterBitmap));
								break;
							default:
								break;
						}
					}catch (Exception e){
						System.gc();
						e.printStackTrace();
					}
					// Each previous bitmap is recycled before the current one takes its place.
					// Picking template 3 and then 5 recycles template 3's bitmaps only once
					// template 5's are applied.
					if (previousMaskBitmap1 != null && !previousMaskBitmap1.isRecycled()){
						previousMaskBitmap1.recycle();
						previousMaskBitmap1 = null;
					}
					previousMaskBitmap1 = maskBitmap1;
					if (previousMaskBitmap2 != null && !previousMaskBitmap2.isRecycled()){
						previousMaskBitmap2.recycle();
						previousMaskBitmap2 = null;
					}
					previousMaskBitmap2 = maskBitmap2;
					if (previousPosterBitmap != null && !previousPosterBitmap.isRecycled()){
						previousPosterBitmap.recycle();
						previousPosterBitmap = null;
					}
					previousPosterBitmap = posterBitmap;
				}
			});
		}
	}	
	
	/**
	 * Inflates the sixteen background tiles. Tile 0 opens the photo picker, and tiles 1 to 15
	 * decode a full-size gradient into squareImage.
	 */
	void populateGradientGallery(){
		for (int i=0;i<backgroundIds.length;i++){
			View view= getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
			ImageView imageView=view.findViewById(R.id.lookup_img);
			imageView.setId(i);
			imageView.setImageResource(backgroundIds[i]);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			backgroundGallery.addView(view);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adShowing)
					return ;
					// The outgoing gradient is saved before the switch so it can be recycled once
					// the new one is shown.
					previousGradientBitmap = gradientBitmap;
	
					switch(v.getId()){
					case 0:
						// The picker branch leaves gradientBitmap unchanged, so the check below
						// skips recycling. The blurred result arrives later through BlurImageTask.
						pickImage();

						break;
						
					case 1:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
						squareImage.setImageBitmap(gradientBitmap);
						break;

					case 2:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
						squareImage.setImageBitmap(gradientBitmap);
						break;
						
					case 3:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 4:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 5:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 6:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 7:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 8:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 9:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 10:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 11:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 12:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 13:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 14:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					case 15:
						gradientBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
						squareImage.setImageBitmap(gradientBitmap);
						break;
					}
					// Recycles only when a new gradient replaced a different live bitmap. Tile 0
					// and a same-object result recycle nothing.
					if(previousGradientBitmap != null  && previousGradientBitmap != gradientBitmap && !previousGradientBitmap.isRecycled()){
						previousGradientBitmap.recycle();
						previousGradientBitmap = null;
					}
				}
			});

		}
	}

	/**
	 * Reads the static text, size, colour and typeface left on TextActivity and adds them as a
	 * ClipArt, so TextActivity must have set them before returning RESULT_OK.
	 */
	void applyTextFromActivity(){
			addClipArt(this, renderTextBitmap(TextActivity.text, TextActivity.textSize, TextActivity.textColor, TextActivity.typeface));
	}

	/**
	 * When an interstitial is ready it is shown, and its onAdClosed opens the share page.
	 * Otherwise the share page opens at once, so both paths reach sharing.
	 */
	public void showInterstitialOrShare() {
		if (interstitialAd.isLoaded())
			interstitialAd.show();
		else
			openSharePage();
	}

	/**
	 * Only direct children of mainFrame are checked, so every ClipArt added by addClipArt is
	 * reached.
	 */
	public void disableAllClipArts(){
		for (int i =0 ; i < mainFrame.getChildCount() ; i++){
			if (mainFrame.getChildAt(i) instanceof ClipArt)
				((ClipArt)mainFrame.getChildAt(i)).disableAll();
		}
	}

	/**
	 * Hides, without removing, every caption directly in mainFrame before a template change.
	 */
	public void hideTextViews(){
		for (int i =0 ; i < mainFrame.getChildCount() ; i++){
			if (mainFrame.getChildAt(i) instanceof AutofitTextView)
				mainFrame.getChildAt(i).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==pickImageRequest && resultCode==RESULT_OK) {

			String newPath = data.getStringExtra("NewImagePath");
			// The picked photo is loaded at screenWidth. A null bitmap, for example an unsupported
			// format, shows a toast instead of starting the blur.
			pickedBitmap = new BitmapLoader(getApplicationContext()).loadBitmap(newPath,screenWidth);
			if (pickedBitmap != null)
				new BlurImageTask().execute(new Bitmap[] { pickedBitmap });
			else
				Toast.makeText(context, "Image format not supported", Toast.LENGTH_SHORT).show();

		}

		else if (requestCode==textRequest){
			// The text icon is reset whatever the result, so cancelling TextActivity also clears
			// its highlight.
			textImage.setBackgroundResource(R.drawable.text);
			if (resultCode==RESULT_OK){
				applyTextFromActivity();
			}
		}
		else if(requestCode==shareRequest){
			// Resetting to 0 lifts the ten-second debounce, so the user can save again at once
			// after sharing.
			lastSaveTime = 0 ;
			saveButton.setBackgroundResource(R.drawable.save);
		}
	}

	@Override
	public void onBackPressed() {
		if (adContainer.getVisibility() == View.VISIBLE){
			loadNativeAd();
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
			adShowing = false;
			clipArt.checkadVisibility(adShowing);
			return ;
		}
		// The null and isRecycled checks below let each bitmap be recycled once, even when a
		// current and a previous field point at the same object.
		super.onBackPressed();

		if (blurredBitmap != null && !blurredBitmap.isRecycled()){
			blurredBitmap.recycle();
			blurredBitmap = null;
		}
		if (croppedBitmap != null && !croppedBitmap.isRecycled()){
			croppedBitmap.recycle();
			croppedBitmap = null;
		}
		if (sourceBitmap1 != null && !sourceBitmap1.isRecycled()){
			sourceBitmap1.recycle();
			sourceBitmap1 = null;
		}
		if (sourceBitmap2 != null && !sourceBitmap2.isRecycled()){
			sourceBitmap2.recycle();
			sourceBitmap2 = null;
		}
		if (maskBitmap1 != null && !maskBitmap1.isRecycled()){
			maskBitmap1.recycle();
			maskBitmap1 = null;
		}
		if (maskBitmap2 != null && !maskBitmap2.isRecycled()){
			maskBitmap2.recycle();
			maskBitmap2 = null;
		}
		if (posterBitmap != null && !posterBitmap.isRecycled()){
			posterBitmap.recycle();
			posterBitmap = null;
		}
		if (previousMaskBitmap1 != null && !previousMaskBitmap1.isRecycled()){
			previousMaskBitmap1.recycle();
			previousMaskBitmap1 = null;
		}
		if (previousMaskBitmap2 != null && !previousMaskBitmap2.isRecycled()){
			previousMaskBitmap2.recycle();
			previousMaskBitmap2 = null;
		}
		if (previousPosterBitmap != null && !previousPosterBitmap.isRecycled()){
			previousPosterBitmap.recycle();
			previousPosterBitmap = null;
		}
		if (gradientBitmap != null && !gradientBitmap.isRecycled()){
			gradientBitmap.recycle();
			gradientBitmap = null;
		}
		if (previousGradientBitmap != null && !previousGradientBitmap.isRecycled()){
			previousGradientBitmap.recycle();
			previousGradientBitmap = null;
		}
		if(layoutBitmap != null &&  !layoutBitmap.isRecycled()){
			layoutBitmap.recycle();
			layoutBitmap = null;
		}
		if(previousLayoutBitmap != null  && !previousLayoutBitmap.isRecycled()){
			previousLayoutBitmap.recycle();
			previousLayoutBitmap = null;
		}
		if (textBitmap != null && !textBitmap.isRecycled()){
			textBitmap.recycle();
			textBitmap = null;
			System.gc();
		}
		if (pickedBitmap != null && !pickedBitmap.isRecycled()){
			pickedBitmap.recycle();
			pickedBitmap = null;
		}		
		// Dropping the sandbox views and emptying the view tree releases the references that hold
		// the photo bitmaps.
		sandboxView1 = null;
		sandboxView2 = null;
		clearViewTree(findViewById(R.id.parent));
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// While the sticker picker is visible, all toolbar taps are ignored until it closes.
		if (getFragmentManager().findFragmentByTag("stickerFragment")!= null &&
				getFragmentManager().findFragmentByTag("stickerFragment").isVisible())
		{
			return;
		}
		if (adShowing)
		return ;
		switch(v.getId()){

			// Opens the ad popup. The ad view is inflated and filled only when an ad has loaded;
			// otherwise the container is shown empty.
			case R.id.popupButton_mag:
				scaleAnimation.cancel();
				scaleAnimation.reset();
				popupButton.clearAnimation();
				popupButton.setVisibility(View.INVISIBLE);
				popupButton.setEnabled(false);
				// adShowing is set even if no ad has loaded yet. The popup then stays empty until
				// closed with back.
				adContainer.setVisibility(View.VISIBLE);
				adShowing = true;
				clipArt.checkadVisibility(adShowing);
				if (adContainer.getVisibility() == View.VISIBLE && adLoaded) {
					UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
							.inflate(R.layout.ad_unified, null);
					populateNativeAd(nativeAd, adView);
					adContainer.removeAllViews();
					adContainer.addView(adView);
				}
				return;

			case R.id.save:		

				pipFrameImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
				stickerImage.setBackgroundResource(R.drawable.sticker);
				textImage.setBackgroundResource(R.drawable.text);
				saveButton.setBackgroundResource(R.drawable.savegreen);
				// Saves less than 10000 ms apart are ignored. A save at 5000 ms followed by a tap
				// at 12000 ms gives 7000, so nothing happens, though the save icon still turns
				// green.
				long thisSaveTime = SystemClock.elapsedRealtime();
				if (thisSaveTime - lastSaveTime < 10000){
					return ;
				}
				lastSaveTime = thisSaveTime ;
				// Clip-art selection state is cleared first, so it does not appear in the captured
				// PNG.
				disableAllClipArts();
				new SaveCollageTask().execute(new String[0]);
				return;

			// Shows the template gallery and hides the background gallery, moving the highlight to
			// the template icon.
			case R.id.Pipframe_btn:
				disableAllClipArts();

				pipFrameGallery.setVisibility(View.VISIBLE);
				backgroundGallery.setVisibility(View.GONE);
				pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
				
				changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
				stickerImage.setBackgroundResource(R.drawable.sticker);
				break;

			case R.id.ChangeBackground_btn:
				disableAllClipArts();

				pipFrameGallery.setVisibility(View.GONE);
				backgroundGallery.setVisibility(View.VISIBLE);
				pipFrameImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundImage.setBackgroundResource(R.drawable.changebackgroundgreen);
				stickerImage.setBackgroundResource(R.drawable.sticker);
				break;

			// Attaches a new StickerFragment under the stickerFragment tag. The tag lets the guard
			// at the top of onClick find it, and the listener routes picks to onStickerSelected.
			case R.id.Sticker_btn:
				{
					disableAllClipArts();
					StickerFragment stickerFragment = new StickerFragment();
					stickerFragment.setListener(this);
					getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
				}

				pipFrameImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
				stickerImage.setBackgroundResource(R.drawable.stickergreen);

				break;

			// The chosen text comes back in onActivityResult under textRequest and is added by
			// applyTextFromActivity.
			case R.id.Text_btn:
				pipFrameImage.setBackgroundResource(R.drawable.pipframe);
				changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
				stickerImage.setBackgroundResource(R.drawable.sticker);
				textImage.setBackgroundResource(R.drawable.textgreen);
				saveButton.setBackgroundResource(R.drawable.save);
				disableAllClipArts();

				Intent intent = new Intent(this, TextActivity.class);
				startActivityForResult(intent, textRequest);
				return;

			default:
				return;
		}

		// Reached only by the cases that break: the template, background and sticker tools.
		textImage.setBackgroundResource(R.drawable.text);
		saveButton.setBackgroundResource(R.drawable.save);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		popupButton = findViewById(R.id.popupButton_mag);
		adContainer = findViewById(R.id.layoutContainer_mag);
		scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.scale);
		popUpImage = findViewById(R.id.popUpImageView_mag);

		context = this;
		resources = context.getResources();

		imagePathList = getIntent().getStringArrayListExtra("imagePathList");
		// Defaults to template 0. The value indexes the ten-entry mask and poster arrays in
		// LoadSourcesTask.
		gridIndex = getIntent().getIntExtra("positionOfImageInGrid", 0);
		if(imagePathList != null && imagePathList.size() == 2){
			imagePath1 = imagePathList.get(0);
			imagePath2 = imagePathList.get(1);
		}

		display=getWindowManager().getDefaultDisplay();

		// The screen width sets the size of the square canvas, the decode size for photos and the
		// rendered text.
		screenWidth=display.getWidth();
		bindViews();

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		loadInterstitialAd();
		// After an interstitial closes, the next one is requested and the share page opens, so the
		// saved image always moves on to sharing.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitialAd();
				openSharePage();
			}
		});

		// Width and height are both set to screenWidth, so the poster and its PNG capture are
		// square.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();		
		params.width = screenWidth;
		params.height = screenWidth;
		mainFrame.setLayoutParams(params);		
		
		if (imagePath1 != null)			
			loadSources();
		else {
			Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		// This instance is not added to the layout. It is used only to pass the adShowing state
		// through checkadVisibility.
		clipArt = new ClipArt(context);
		
		// The popup icon is 0.8 times the save icon's width on both sides. For example, a 100 px
		// save icon gives an 80x80 popup icon.
		Bitmap saveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
		LinearLayout.LayoutParams popupImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupImageParams.width = (int) (saveIcon.getWidth() * 0.8);
		popupImageParams.height = (int) (saveIcon.getWidth() * 0.8);
		popUpImage.setLayoutParams(popupImageParams);
		adContainer.setVisibility(View.INVISIBLE);

		popupButton.setOnClickListener(this);
		// The pulse repeats without end until the popup is opened.
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAd();
	}

	// Forwards touches to the first masked frame once the second one holds a sandbox view
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (maskLayout2.getChildCount() > 0 && maskLayout2.getChildAt(0) instanceof SandboxView) {
			dispatchTouch(maskLayout1, event);
		}
		return false;
	}

	/**
	 * Saves the poster from onPreExecute. doInBackground does no work, so onPostExecute then
	 * checks the file and starts sharing.
	 */
	private class SaveCollageTask extends AsyncTask {
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_2GridPoster.this);
		File savedFile;

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving your image...");
			progressDialog.show();
			super.onPreExecute();
			// The layout is captured here, on the UI thread that draws it.
			saveImageToGallery();
		}

		protected String saveImageToGallery(String... params) {
			// A random UUID name stops a new save from overwriting an earlier file in the same
			// folder.
			final String fileName = UUID.randomUUID().toString()+".png";
			captureLayout(mainFrame, Environment.getExternalStorageDirectory() + "/Collage maker/" + fileName);
			savedFile = new File(Environment.getExternalStorageDirectory() + "/Collage maker/" + fileName);
			// The media scan adds the PNG to the device gallery. The scan callback ignores its
			// result.
			MediaScannerConnection.scanFile(context, new String[]{savedFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {}
			});
			return null;
		}


		/**
		 * Closes the progress dialog. The share flow starts only when the file exists, otherwise
		 * an error toast is shown.
		 */
		protected void onSaveFinished(String result) {
			progressDialog.dismiss();
			System.gc();
			// The share flow starts only if captureLayout actually wrote the file; else the failure
			// is reported.
			if (savedFile.exists()) {
				savedUri = Uri.fromFile(savedFile);
				if (savedUri != null) {
					showInterstitialOrShare();
				}
			} else {
				Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
			}

		}


		@Override
		protected Object doInBackground(Object[] params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			onSaveFinished((String) result);
		}
	}

	/**
	 * Crops the picked photo to a square and blurs it off the UI thread, then shows the result in
	 * squareImage.
	 */
	private class BlurImageTask extends AsyncTask {
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_2GridPoster.this);

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			super.onPreExecute();
		}


		/**
		 * Runs in doInBackground. The cropped square and its blur are kept in fields that
		 * onBackPressed recycles, and 35 is passed straight to BitmapBlurrer.blur.
		 */
		protected String processBitmap(Bitmap... bitmaps) {
			croppedBitmap = cropToSquare(bitmaps[0]);
			BitmapBlurrer blurrer = new BitmapBlurrer();
			blurredBitmap = blurrer.blur(croppedBitmap, 35);
			return null;
		}


		/**
		 * Runs on the UI thread after processBitmap, so blurredBitmap is already set.
		 */
		protected void onProcessed(String result) {
			progressDialog.dismiss();
			squareImage.setImageBitmap(blurredBitmap);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return processBitmap((Bitmap[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onProcessed((String) result);
		}
	}

	/**
	 * Decodes both photos in the background at screenWidth, then on the UI thread builds the
	 * cells, applies the start template and fills both galleries.
	 */
	class LoadSourcesTask extends AsyncTask {
		ProgressDialog progressDialog = new ProgressDialog(EditorActivity_2GridPoster.this);

		@Override
		protected void onPreExecute() {
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			super.onPreExecute();
		}

		protected String loadBitmaps(String... params) {
			sourceBitmap1 = new BitmapLoader(context).loadBitmap(imagePath1, screenWidth);
			sourceBitmap2 = new BitmapLoader(context).loadBitmap(imagePath2, screenWidth);
			return null;
		}

		protected void onBitmapsLoaded(String result) {
			progressDialog.dismiss();
			// Both photos must decode. If either fails, the activity shows a toast and finishes
			// before any view or gallery is built.
			if (sourceBitmap1 != null && sourceBitmap2 != null) {
				sandboxView1 = new SandboxView(context, sourceBitmap1);
				sandboxView2 = new SandboxView(context, sourceBitmap2);
				// generateViewId is used from API 17; older versions fall back to the fixed ids 1
				// and 2. SandboxView.onTouch matches on these ids.
				if (Build.VERSION.SDK_INT >= 17) {
					sandboxId1 = View.generateViewId();
					sandboxView1.setId(sandboxId1);
					sandboxId2 = View.generateViewId();
					sandboxView2.setId(sandboxId2);
				} else {
					sandboxId1 = 1;
					sandboxView1.setId(sandboxId1);
					sandboxId2 = 2;
					sandboxView2.setId(sandboxId2);
				}

				// The start template comes from the Intent's gridIndex, which must be within the
				// ten entries of each array.
				maskBitmap1 = BitmapFactory.decodeResource(resources, maskIds1[gridIndex]);
				maskBitmap2 = BitmapFactory.decodeResource(resources, maskIds2[gridIndex]);
				posterBitmap = BitmapFactory.decodeResource(resources, posterIds[gridIndex]);
				setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, posterBitmap));

				// Matches the default captions that the template gallery adds for templates 1 and
				// 2.
				if (gridIndex == 1)
					addTextOverlay("God made match" , 15, Color.BLACK, Typeface.DEFAULT);
				else if (gridIndex == 2)
					addTextOverlay("Live Laugh Love" , 15, Color.BLACK, Typeface.DEFAULT);

				// Same recycle-then-store step as in the template gallery. Here the previous
				// fields are still null, so it only seeds them.
				if (previousMaskBitmap1 != null && !previousMaskBitmap1.isRecycled()) {
					previousMaskBitmap1.recycle();
					previousMaskBitmap1 = null;
				}
				previousMaskBitmap1 = maskBitmap1;
				if (previousMaskBitmap2 != null && !previousMaskBitmap2.isRecycled()) {
					previousMaskBitmap2.recycle();
					previousMaskBitmap2 = null;
				}
				previousMaskBitmap2 = maskBitmap2;
				if (previousPosterBitmap != null && !previousPosterBitmap.isRecycled()) {
					previousPosterBitmap.recycle();
					previousPosterBitmap = null;
				}
				previousPosterBitmap = posterBitmap;

				// The galleries are filled only after the sandbox views exist, because a template
				// tap re-attaches them through setMaskDrawables.
				populatePosterGallery();
				populateGradientGallery();
				// Gradient 11 is set as the view's background resource, so a later gallery image
				// is drawn over it rather than replacing it.
				squareImage.setBackgroundResource(R.drawable.gradiantbig11);
			} else {
				Toast.makeText(context, "Image format not supported", Toast.LENGTH_SHORT).show();
				EditorActivity_2GridPoster.this.finish();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBitmaps((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onBitmapsLoaded((String) result);
		}
	}

	/**
	 * Draws one photo with pan, pinch zoom and two-finger rotation, ignoring touches on
	 * transparent mask pixels of its cell.
	 */
	public class SandboxView extends View implements OnTouchListener {

		private final Bitmap bitmap;
		private final int bitmapWidth;
		private Matrix matrix = new Matrix();
		private TouchPoint translation = new TouchPoint();
		private float scale = 1;
		private float rotation = 0;
		/**
		 * Pointer tracker built with 2. onTouch reads the current and previous positions of
		 * pointers 0 and 1 from it.
		 */
		public PointerTracker touchTracker = new PointerTracker(2);
		private boolean initialized = false;
		final private int bitmapHeight;
		private TouchPoint downPoint1 = null;
		private TouchPoint downPoint2 = null;
		private TouchPoint movePoint1 = null;
		private TouchPoint movePoint2 = null;
		Paint paint;

		public SandboxView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			this.bitmapWidth = bitmap.getWidth();
			this.bitmapHeight = bitmap.getHeight();
			setOnTouchListener(this);
			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
			
		}

		/**
		 * Converts radians to degrees as radians * 360 / 2π. For example, π/2 becomes 90.
		 */
		private float toDegrees(float radians) {
			return (float) (radians * 360 / (Math.PI * 2));
		}

		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Centres the photo on the first draw, once the view has its measured size.
			if (!initialized) {
				int width = getWidth();
				int height = getHeight();
				translation.set(width / 2, height / 2);
				initialized = true;
			}
			// Pivots on the bitmap centre: shift by minus half its size, rotate, scale, then move
			// to translation. A 200x100 bitmap at (150,150), scale 1 and rotation 0 has its
			// top-left at (50,100).
			matrix.reset();
			matrix.postTranslate(-this.bitmapWidth / 2.0f, -this.bitmapHeight / 2.0f);
			matrix.postRotate(toDegrees(rotation));
			matrix.postScale(scale, scale);
			matrix.postTranslate(translation.getX(), translation.getY());
			canvas.drawBitmap(bitmap, matrix, paint);
		}


		public boolean onTouch(View view, MotionEvent event) {
			// Returning true while the ad popup is open consumes the touch, so the photo stays
			// still.
			if (adShowing) return true;
			disableAllClipArts();
			if (view.getId() == sandboxId2) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				// Touches on or beyond the view edges are refused. x = 0 counts as outside because
				// the test uses <= 0.
				if (touchX <= 0 || touchY <= 0 || touchX >= view.getWidth()
						|| touchY >= view.getHeight()) {
					return false;
				}
				// A touch on a transparent mask pixel lands outside this cell's visible shape, so
				// it is left for the other cell.
				if (maskLayout2.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
					return false;
				}
			}

			if (view.getId() == sandboxId1) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				if (touchX <= 0 || touchY <= 0 || touchX >= view.getWidth()
						|| touchY >= view.getHeight()) {
					return false;
				}
				if (maskLayout1.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
					return false;
				}
			}

			// The saved points are cleared on every event, so they only hold values from the
			// current update.
			downPoint1 = null;
			downPoint2 = null;
			movePoint1 = null;
			movePoint2 = null;
			
			try {
				touchTracker.update(event);
				// With one pointer, translation takes the pointer's previous position, so the
				// photo centre follows the finger.
				if (touchTracker.getPointerCount() == 1) {
					downPoint1 = touchTracker.getPreviousPoint(0);
					movePoint1 = touchTracker.getCurrentPoint(0);
					translation.setFrom(touchTracker.getPreviousPoint(0));
				} else if (touchTracker.getPointerCount() == 2) {
					downPoint1 = touchTracker.getPreviousPoint(0);
					movePoint1 = touchTracker.getCurrentPoint(0);
					downPoint2 = touchTracker.getPreviousPoint(1);
					movePoint2 = touchTracker.getCurrentPoint(1);
					TouchPoint currentVector = touchTracker.getCurrentVector(0, 1);
					TouchPoint previousVector = touchTracker.getPreviousVector(0, 1);
					float currentLength = currentVector.length();
					float previousLength = previousVector.length();
					if(previousLength != 0) scale *= currentLength / previousLength;
					// The rotation angle shrinks by the angle between the previous and current
					// finger vectors, and onDraw turns it from radians into degrees.
					rotation -= TouchPoint.angleBetween(currentVector, previousVector);
				}
				invalidate();
			}
			catch (Throwable e){
				
			}
			
			// After the mask checks pass, the touch is always consumed, even if the tracker threw.
			return true;
		}

	}
}
