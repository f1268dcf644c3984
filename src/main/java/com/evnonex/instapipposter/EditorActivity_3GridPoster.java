/*
 * Edits a poster made from three photos. The three images sit in touch-movable views, each inside
 * its own masked frame, under a poster overlay. The user can switch among ten layouts, change the
 * square background, add stickers and rendered text as ClipArt views, and save the square frame as
 * a PNG that is scanned and shared. onCreate reads the paths and layout index from the intent,
 * sizes the frame, and starts LoadImagesTask, which builds the views and galleries once all three
 * bitmaps decode. Replaced bitmaps are recycled through current/previous field pairs. While the
 * native ad container is open, the adShowing flag makes input handlers return early.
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
 * Acts as the click listener for the toolbar and ad popup, as a touch listener, and as the sticker
 * picker's callback, so one instance routes all of these through its shared fields.
 */
public class EditorActivity_3GridPoster extends Activity implements OnClickListener, OnTouchListener,
        StickerFragment.StickerSelectListener {

    /**
     * Request codes for startActivityForResult; onActivityResult matches on them, so they must
     * stay distinct for each result to reach its own branch.
     */
    private static int requestText = 1;
    private static int requestShare = 3;
    private static int requestPickImage = 123;
    private ImageView pipFrameImage;
    private ImageView changeBackgroundImage;
    private ImageView stickerImage;
    private ImageView textImage;
    /**
     * Id handed to the next ClipArt that addClipArt creates; it starts at 1000 and rises by one
     * per added ClipArt.
     */
    private int nextViewId = 1000;
    private MaskFrameLayout maskLayout1, maskLayout2, maskLayout3;
    private ImageButton saveButton;
    private LinearLayout pipFrameGallery, backgroundGallery;
    private SquareImageView squareImage;
    /**
     * True while the full-screen native ad container is open; gallery taps, ClipArt taps,
     * SandboxView touches and onClick all return early while it is set, and back or the close
     * button clears it.
     */
    private boolean adShowing = false;
    private AutofitTextView overlayText;
    /**
     * Paths of the three photos from the launching intent; they are only assigned when exactly
     * three paths arrive.
     */
    private String imagePath1, imagePath2, imagePath3;
    /**
     * Blurred square version of a picked background photo, produced by ImageProcessTask and
     * recycled on back.
     */
    private Bitmap blurredBitmap = null;
    private Bitmap croppedBitmap = null;
    /**
     * Decoded photos for the three frames, loaded by LoadImagesTask at screen width and recycled
     * on back.
     */
    private Bitmap sourceBitmap1 = null;
    private Bitmap sourceBitmap2 = null;
    private Bitmap sourceBitmap3 = null;
    private Bitmap pickedBitmap = null;
    /**
     * Each current bitmap has a previous* partner: after a new mask, poster, background or drawing
     * cache is in place, the one remembered from the step before is recycled, so the bitmap still
     * on screen is kept.
     */
    private Bitmap maskBitmap1 = null, maskBitmap2 = null, maskBitmap3 = null, posterBitmap = null, previousMask1 = null, previousMask2 = null,
            previousMask3 = null, previousPoster = null, backgroundBitmap = null, previousBackground = null, drawingCacheBitmap = null,
            previousDrawing = null, textBitmap = null;
    /**
     * Scale animation played on the ad popup button each time a native ad loads; onCreate makes it
     * repeat without end, and tapping the popup cancels it.
     */
    Animation scaleAnimation;
    ImageView popupImage;
    /**
     * Most recent native ad delivered by the loader; onClick shows it when the popup button is
     * tapped.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Set once any native ad has loaded and not cleared in this class; onClick only fills the ad
     * container when it is true.
     */
    boolean nativeAdLoaded;
    private LinearLayout popupButton;
    LinearLayout adContainer;
    /**
     * The three image views, one per mask frame; setMaskDrawables moves them back into their
     * frames on every layout change.
     */
    private View sandboxView1, sandboxView2, sandboxView3;
    private Context context;
    private Resources resources;
    private ArrayList<String> imagePaths;
    /**
     * Ten layout thumbnails; index i here lines up with index i of mask1Ids, mask2Ids, mask3Ids
     * and posterIds, and posterIndex selects into all five arrays.
     */
    private int[] previewIds = {R.drawable.posterprev3_1, R.drawable.posterprev3_2, R.drawable.posterprev3_3, R.drawable.posterprev3_4,
            R.drawable.posterprev3_5, R.drawable.posterprev3_6, R.drawable.posterprev3_7, R.drawable.posterprev3_8,
            R.drawable.posterprev3_9, R.drawable.posterprev3_10};
    /**
     * First, second and third mask drawable of each layout, in the same order as previewIds;
     * LoadImagesTask indexes them with posterIndex.
     */
    private int[] mask1Ids = {R.drawable.postermask3grid_1_1, R.drawable.postermask3grid_2_1, R.drawable.postermask3grid_3_1,
            R.drawable.postermask3grid_4_1, R.drawable.postermask3grid_5_1, R.drawable.postermask3grid_6_1, R.drawable.postermask3grid_7_1,
            R.drawable.postermask3grid_8_1, R.drawable.postermask3grid_9_1, R.drawable.postermask3grid_10_1};
    private int[] mask2Ids = {R.drawable.postermask3grid_1_2, R.drawable.postermask3grid_2_2, R.drawable.postermask3grid_3_2,
            R.drawable.postermask3grid_4_2, R.drawable.postermask3grid_5_2, R.drawable.postermask3grid_6_2, R.drawable.postermask3grid_7_2,
            R.drawable.postermask3grid_8_2, R.drawable.postermask3grid_9_2, R.drawable.postermask3grid_10_2};
    private int[] mask3Ids = {R.drawable.postermask3grid_1_3, R.drawable.postermask3grid_2_3, R.drawable.postermask3grid_3_3,
            R.drawable.postermask3grid_4_3, R.drawable.postermask3grid_5_3, R.drawable.postermask3grid_6_3, R.drawable.postermask3grid_7_3,
            R.drawable.postermask3grid_8_3, R.drawable.postermask3grid_9_3, R.drawable.postermask3grid_10_3};
    /**
     * Overlay drawable of each layout, set as the background of fourthFrame above the masked
     * photos.
     */
    private int[] posterIds = {R.drawable.poster3grid_1_1, R.drawable.poster3grid_2_1, R.drawable.poster3grid_3_1, R.drawable.poster3grid_4_1,
            R.drawable.poster3grid_5_1, R.drawable.poster3grid_6_1, R.drawable.poster3grid_7_1, R.drawable.poster3grid_8_1,
            R.drawable.poster3grid_9_1, R.drawable.poster3grid_10_1};
    /**
     * Sixteen background thumbnails; entry 0 opens the image picker, and entries 1 to 15 map to
     * the large gradient drawables in buildBackgroundGallery's switch.
     */
    private int[] backgroundIds = {R.drawable.backgroundgallery, R.drawable.gradiantsmall1, R.drawable.gradiantsmall2, R.drawable.gradiantsmall3,
            R.drawable.gradiantsmall4, R.drawable.gradiantsmall5, R.drawable.gradiantsmall6, R.drawable.gradiantsmall7, R.drawable.gradiantsmall8,
            R.drawable.gradiantsmall9, R.drawable.gradiantsmall10, R.drawable.gradiantsmall11, R.drawable.gradiantsmall12,
            R.drawable.gradiantsmall13, R.drawable.gradiantsmall14, R.drawable.gradiantsmall15};
    private Display display;
    /**
     * fourthFrame carries the poster overlay as its background; mainFrame is the square that gets
     * captured on save and holds ClipArts and captions.
     */
    private FrameLayout inflateContainer, mainFrame, fourthFrame;
    /**
     * Ids given to the three SandboxViews; SandboxView.onTouch compares the touched view's id with
     * them to choose which mask to hit-test.
     */
    private int sandboxId1, sandboxId2, sandboxId3;
    /**
     * File Uri of the last saved PNG, passed to the share page.
     */
    private Uri savedUri;
    private int spareCounter = 0;
    /**
     * Index of the active layout, 0 to 9. It is read from the intent (default 0), then set by the
     * layout gallery; addTextView uses it to place the caption.
     */
    private int posterIndex;
    /**
     * Display width in pixels. It is the side of the square main frame, the side of rendered text
     * bitmaps, and the size argument when loading photos.
     */
    private int screenWidth;
    private InterstitialAd interstitialAd;
    /**
     * elapsedRealtime when the last save started; save taps within 10000 ms of it are ignored, and
     * returning from the share page resets it to 0.
     */
    private long lastSaveTime = 0;
    /**
     * Touch position of the latest SandboxView event, in that view's coordinates, used to read the
     * mask pixel under the finger.
     */
    private int touchX;
    private int touchY;
    /**
     * ClipArt created in onCreate only to pass ad visibility through checkadVisibility; this class
     * never adds it to mainFrame.
     */
    ClipArt clipArt;
    /**
     * Cuts the largest centred square from bitmap, whose side is the shorter edge. For 1200x800
     * the side is 800, offsetX is (1200-800)/2 = 200 and offsetY is 0, giving an 800x800 result.
     */
    public static Bitmap centerCropSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int cropWidth = width;
        int cropHeight = height;

        if (cropWidth > cropHeight) {
            cropWidth = cropHeight;
        } else {
            cropHeight = cropWidth;
        }
        int offsetX = (width - cropWidth) / 2;
        offsetX = offsetX < 0 ? 0 : offsetX;
        int offsetY = (height - cropHeight) / 2;
        offsetY = offsetY < 0 ? 0 : offsetY;
        return Bitmap.createBitmap(
                bitmap,
                offsetX, offsetY,
                cropWidth, cropHeight);
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback and emptying
     * each ViewGroup after its children are done. Some ViewGroup subclasses such as AdapterView
     * throw UnsupportedOperationException from removeAllViews, and that is swallowed.
     */
    private void releaseView(View v) {
        if (v.getBackground() != null)
            v.getBackground().setCallback(null);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                releaseView(((ViewGroup) v).getChildAt(i));
            }
            try {
                ((ViewGroup) v).removeAllViews();
            } catch (UnsupportedOperationException e) {

            }
        }
    }

    /**
     * Fades a view's background from fromColor to toColor by interpolating each ARGB channel. One
     * ColorDrawable is reused and recoloured every frame; a negative duration keeps the animator's
     * default length.
     */
    public static void animateBackground(final View view, final int fromColor, final int toColor, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            final ColorDrawable colorDrawable = new ColorDrawable(fromColor);

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                colorDrawable.setColor((Integer) animator.getAnimatedValue());
                view.setBackgroundDrawable(colorDrawable);
            }
        });
        if (duration >= 0) {
            valueAnimator.setDuration(duration);
        }
        valueAnimator.start();
    }

    /**
     * Sends a touch to the SandboxView that is parent's first child if there is one, otherwise to
     * parent itself.
     */
    private void dispatchTouch(FrameLayout parent, MotionEvent event) {
        if (parent.getChildAt(0) instanceof SandboxView)
            parent.getChildAt(0).dispatchTouchEvent(event);
        else
            parent.dispatchTouchEvent(event);
    }

    /**
     * The picker's result comes back to onActivityResult under requestPickImage, with the chosen
     * path in the NewImagePath extra.
     */
    private void openImagePicker() {
        Intent intent = new Intent(this, MyImagePickerActivity.class);
        startActivityForResult(intent, requestPickImage);
    }

    /**
     * Opens the share screen for savedUri; when it returns, onActivityResult resets the save
     * throttle and the save icon.
     */
    private void openSharePage() {
        Intent shareIntent = new Intent(this, Photoshare.class);
        shareIntent.setData(savedUri);
        shareIntent.putExtra("NativeAdId", "YOUR_NATIVE_AD_PLACEMENT_ID");
        startActivityForResult(shareIntent, requestShare);
    }

    /**
     * Starts loading the next interstitial; onCreate calls it once, and onAdClosed calls it again
     * after each showing so one may be ready for the next save.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * True if any network known to the connectivity service is CONNECTED; a null manager, a null
     * list or any exception gives false.
     */
    private boolean isNetworkConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo[] infos = manager.getAllNetworkInfo();
                if (infos != null) {
                    for (NetworkInfo info : infos)
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Requests one native ad, but only while some network is connected. On success it shows the
     * popup button with the ad's icon and starts the scale animation. On failure the listener
     * calls this method again at once, so retries continue while a connection exists and stop when
     * isNetworkConnected returns false.
     */
    private void loadNativeAd() {

        if (!isNetworkConnected())
            return;

        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeAdLoaded = true;
                Bitmap iconBitmap = null;
                try {
                    // With no icon the bundled ads icon is used. An icon with no drawable yields
                    // null, which clears the popup image. A drawable that is not a BitmapDrawable
                    // throws and also falls back to the bundled icon.
                    iconBitmap = (unifiedNativeAd.getIcon() != null)
                            ? (unifiedNativeAd.getIcon().getDrawable() != null)
                            ? ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap()
                            : null
                            : BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                } catch (Exception e) {
                    iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                }
                popupImage.setImageBitmap(iconBitmap);
                nativeAd = unifiedNativeAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
                popupButton.startAnimation(scaleAnimation);
            }
        });

        // Video creatives start muted.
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
     * The directory is always the fixed one under external storage. destinationPath must lie
     * inside it for mkdirs to help. A failed write leaves no file, and the captured bitmap is
     * returned either way.
     */
    public Bitmap saveCollage(FrameLayout collageFrame, String destinationPath) {
        // The drawing cache must be enabled and built before getDrawingCache returns the frame's
        // current rendering.
        collageFrame.setDrawingCacheEnabled(true);
        collageFrame.buildDrawingCache();
        // The capture from the last save is remembered so it can be recycled once the new one
        // exists.
        previousDrawing = drawingCacheBitmap;
        drawingCacheBitmap = collageFrame.getDrawingCache();
        try {
            // Creates the folder that SaveCollageTask builds its destination path under.
            String folderPath = Environment.getExternalStorageDirectory() + File.separator + "Collage maker" + File.separator;
            File folder = new File(folderPath);
            folder.mkdirs();
            FileOutputStream output = new FileOutputStream(destinationPath);
            try {
                // compress reports a failed write by returning false.
                if (!drawingCacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
                    throw new IOException("The PNG was not written");
                output.flush();
            } finally {
                output.close();
            }
        } catch (Exception e) {
            // A failed write leaves no partial file behind.
            new File(destinationPath).delete();
        } finally {
            // Runs whether or not the write succeeded, so the frame does not keep a cache between
            // saves.
            collageFrame.destroyDrawingCache();
        }
        // The identity check skips recycling when getDrawingCache handed back the same bitmap as
        // last time.
        if (previousDrawing != null && previousDrawing != drawingCacheBitmap) {
            if (!previousDrawing.isRecycled()) {
                previousDrawing.recycle();
                previousDrawing = null;
            }
        }
        System.gc();
        return drawingCacheBitmap;
    }

    /**
     * Lays out an off-screen TextView on a screenWidth square, draws it onto a canvas, and returns
     * that TextView's drawing cache, stored in textBitmap so back can recycle it. A textColor of
     * 0, which equals Color.TRANSPARENT, becomes white so the text is visible.
     */
    public Bitmap renderTextBitmap(String textToRender, float textSize, int textColor, Typeface typeface) {
        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        textView.setText(textToRender);
        textView.setTypeface(typeface);
        textView.setTextSize(textSize);
        textView.setTextColor(textColor == 0 ? Color.WHITE : textColor);
        Bitmap canvasBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        textView.layout(0, 0, screenWidth, screenWidth);
        textView.draw(canvas);
        textView.setDrawingCacheEnabled(true);
        textBitmap = textView.getDrawingCache();
        return textBitmap;
    }

    /**
     * Looks up the toolbar views, inflates the three-grid frame into inflateContainer, and finds
     * its three mask frames and the poster frame. It must run before anything uses maskLayout1 to
     * maskLayout3, fourthFrame or mainFrame. The layout gallery starts visible with its icon
     * highlighted.
     */
    void bindViews() {
        inflateContainer = findViewById(R.id.Inflatelayout);
        pipFrameGallery = findViewById(R.id.Pipframe_gallery);
        backgroundGallery = findViewById(R.id.BackgroundGallery);
        mainFrame = findViewById(R.id.mainframelayout);
        squareImage = findViewById(R.id.squareImageview);
        saveButton = findViewById(R.id.save);
        pipFrameImage = findViewById(R.id.Pipframe_image);
        changeBackgroundImage = findViewById(R.id.ChangeBackground_image);
        stickerImage = findViewById(R.id.Sticker_image);
        textImage = findViewById(R.id.Text_image);
        // mainFrame only supplies layout params here; attachToRoot is false and the view is added
        // to inflateContainer on the next line.
        View frameView = getLayoutInflater().inflate(R.layout.frameinflate_for3grid, mainFrame, false);
        inflateContainer.addView(frameView);
        maskLayout1 = frameView.findViewById(R.id.three_maskedframelayout1);
        maskLayout2 = frameView.findViewById(R.id.three_maskedframelayout2);
        maskLayout3 = frameView.findViewById(R.id.three_maskedframelayout3);
        fourthFrame = frameView.findViewById(R.id.three_framelayout4);
        pipFrameGallery.setVisibility(View.VISIBLE);
        backgroundGallery.setVisibility(View.GONE);
        pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
        changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
        stickerImage.setBackgroundResource(R.drawable.sticker);
        textImage.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);
    }

    /**
     * StickerFragment calls this with a drawable id. The decoded bitmap becomes a new ClipArt on
     * mainFrame, the sticker icon is reset, and the save button is enabled.
     */
    @Override
    public void onStickerSelected(int resId) {
        addClipArt(this, BitmapFactory.decodeResource(getResources(), resId));
        stickerImage.setBackgroundResource(R.drawable.sticker);
        findViewById(R.id.save).setEnabled(true);
    }

    /**
     * Shows a long, centred toast with a custom layout telling the user that photos can be moved
     * with their fingers; LoadImagesTask calls it once the photos appear.
     */
    public void showHint(Context context) {
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.designtoast,
                (ViewGroup) activity.findViewById(R.id.toastcustom));
        TextView textView = layout.findViewById(R.id.texttoast);
        textView.setText("Use fingers to adjust image");
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Adds clipArtBitmap as a new ClipArt on top of mainFrame, sized with the display size. On API
     * 17 and up that is screenWidth and display.getHeight(); below that, getRawWidth and
     * getRawHeight are called by reflection, and both stay 0 if they are missing or fail. A null
     * bitmap adds nothing.
     */
    @TargetApi(17)
    public void addClipArt(Context context, Bitmap clipArtBitmap) {
        if (clipArtBitmap != null) {
            int displayWidth = 0;
            int displayHeight = 0;
            try {
                if (Build.VERSION.SDK_INT >= 17) {
                    displayWidth = screenWidth;
                    displayHeight = display.getHeight();
                } else {
                    Method getRawHeight = Display.class.getMethod("getRawHeight");
                    Method getRawWidth = Display.class.getMethod("getRawWidth");
                    // The height is only read when the width could be read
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
            ClipArt newClipArt = new ClipArt(context, clipArtBitmap, displayWidth, displayHeight);

            // Added after existing children, so it draws above the poster frames, captions and
            // earlier clip art.
            mainFrame.addView(newClipArt);
            newClipArt.setId(nextViewId++);
            newClipArt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping any ClipArt calls disableAllClipArts unless the ad container is
                    // open.
                    if (adShowing)
                        return;
                    disableAllClipArts();

                }
            });
        }
    }

    /**
     * Applies a layout. Each mask drawable goes to its MaskFrameLayout, the poster drawable
     * becomes fourthFrame's background, and each SandboxView is put back into its frame. A view
     * can have only one parent, so each frame is emptied before its view is re-added; without
     * that, re-adding would throw. Requires the SandboxViews built in LoadImagesTask.
     */
    void setMaskDrawables(Drawable maskDrawable1, Drawable maskDrawable2, Drawable maskDrawable3, Drawable posterDrawable) {
        maskLayout1.setmDrawableMask(maskDrawable1);
        maskLayout2.setmDrawableMask(maskDrawable2);
        maskLayout3.setmDrawableMask(maskDrawable3);
        fourthFrame.setBackgroundDrawable(posterDrawable);
        maskLayout1.removeAllViews();
        maskLayout1.addView(sandboxView1);
        maskLayout2.removeAllViews();
        maskLayout2.addView(sandboxView2);
        maskLayout3.removeAllViews();
        maskLayout3.addView(sandboxView3);
    }

    /**
     * Fills adView from nativeAd and assigns each asset view. The media area is a third of the
     * screen height, e.g. 1920 px gives 640. Video ads use the MediaView and hide the image view;
     * others show the first image, if any, and hide the MediaView. setNativeAd runs last, after
     * every asset view is assigned and filled.
     */
    public void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController videoController = nativeAd.getVideoController();

        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Integer division after the float cast truncates the third of the screen height to whole
        // pixels.
        final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int mediaHeight = (int) (screenHeight / 3f);

        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
        mediaParams.height = mediaHeight;
        ImageView imageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.height = mediaHeight;

        if (videoController.hasVideoContent()) {
            mediaView.setLayoutParams(mediaParams);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setLayoutParams(imageParams);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();

            // An ad with no images leaves the image view empty but still visible.
            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        // Closing empties and hides the container, tells the helper ClipArt, and asks for a fresh
        // ad, since each ad is shown once.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                // Closing the ad clears adShowing so other handlers respond again, then requests
                // the next ad.
                adShowing = false;
                clipArt.checkadVisibility(adShowing);

                loadNativeAd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon view is hidden when the ad has no icon and shown again otherwise, because ad
        // views may be reused.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(nativeAd);
    }

    /**
     * Opens a dialog prefilled with the current caption; OK dismisses it and copies the edited
     * text into overlayText, the newest caption.
     */
    protected void showTextEditDialog(String prevText) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialoglayout);
        final EditText editText = dialog.findViewById(R.id.editText1);
        editText.setText(prevText);
        Button okButton = dialog.findViewById(R.id.button1);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                overlayText.setText(editText.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * Starts the async load of the three photos; onCreate calls it only when imagePath1 is set.
     */
    void loadImages() {
        new LoadImagesTask().execute();
    }

    /**
     * Creates a caption over mainFrame and flashes its background from yellow to transparent over
     * 2000 ms. For layouts 2, 3, 4, 8 and 9 it is half the screen wide, with a layout-specific
     * corner and margin. overlayText always points at the newest caption; older ones are hidden by
     * hideTextViews before a new layout is applied.
     */
    void addTextView(String initText, float textSize, int textColor, Typeface typeFace) {
        overlayText = new AutofitTextView(this);
        overlayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showTextEditDialog(overlayText.getEditableText().toString());
            }
        });
        overlayText.setText(initText);
        overlayText.setTextSize(textSize);
        overlayText.setTextColor(textColor);
        overlayText.setTypeface(typeFace);
        overlayText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        // Any other posterIndex leaves layoutParams null, but both callers only reach here for 2,
        // 3, 4, 8 and 9.
        FrameLayout.LayoutParams layoutParams = null;
        if (posterIndex == 2) {
            layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(10, 0, 0, 5);
        } else if (posterIndex == 3) {
            layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, 10, 0, 0);
        } else if (posterIndex == 4) {
            layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
            layoutParams.setMargins(0, 0, 0, 10);
        } else if (posterIndex == 8) {
            layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, 0, 10);
        } else if (posterIndex == 9) {
            layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(0, 0, 0, 10);
        }
        overlayText.setLayoutParams(layoutParams);
        // Kept to one line at half the screen width; setSizeToFit lets AutofitTextView shrink the
        // font until the text fits.
        overlayText.setMaxWidth(screenWidth / 2);
        overlayText.setMaxLines(1);
        overlayText.setSizeToFit();
        overlayText.setBackgroundColor(Color.TRANSPARENT);
        mainFrame.addView(overlayText);
        animateBackground(overlayText, Color.YELLOW, Color.TRANSPARENT, 2000);
    }

    /**
     * Adds one thumbnail per previewIds entry to pipFrameGallery. Tapping one hides the captions,
     * sets posterIndex, decodes that layout's three masks and poster, applies them, and adds a
     * caption when the layout has one. A failed decode is caught and printed.
     */
    void buildPosterGallery() {
        for (int i = 0; i < previewIds.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            final ImageView galleryImage = view.findViewById(R.id.lookup_img);
            // The loop index, 0 to 9, becomes the view id, so the click switch can read the chosen
            // layout back with v.getId().
            galleryImage.setId(i);
            galleryImage.setImageResource(previewIds[i]);
            galleryImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            pipFrameGallery.addView(view);
            galleryImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adShowing)
                        return;
                    try {
                        switch (v.getId()) {
                            case 0:
                                hideTextViews();
                                posterIndex = 0;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_1_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_1_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_1_3);
                                posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_1_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                                break;
                            case 1:
                                hideTextViews();
                                posterIndex = 1;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_2_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_2_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_2_3);
                                posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_2_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                                break;
                            case 2:
                                hideTextViews();
                                posterIndex = 2;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_3_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_3_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_3_3);
                                posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_3_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                                addTextView("Friends are the sunshine of life", 15, Color.BLACK, Typeface.DEFAULT);
                                break;
                            case 3:
                                hideTextViews();
                                posterIndex = 3;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_4_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_4_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_4_3);
                                posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_4_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                                addTextView("Love is being stupid together", 15, Color.BLACK, Typeface.DEFAULT);
                                break;
                            case 4:
                                hideTextViews();
                                posterIndex = 4;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_5_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_5_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_5_3);
                                posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_5_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                                addTextView("Friends make you smile", 15, Color.BLACK, Typeface.DEFAULT);
                                break;
                            case 5:
                                hideTextViews();
                                posterIndex = 5;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_6_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_6_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_6_3);
                                posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_6_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                                break;
                            case 6:
                                hideTextViews();
                                posterIndex = 6;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_7_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_7_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_7_3);
                                posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_7_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                                break;
                            case 7:
                                hideTextViews();
                                posterIndex = 7;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_8_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_8_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_8_3);
                                posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_8_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                                break;
                            case 8:
                                hideTextViews();
                                posterIndex = 8;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_9_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_9_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_9_3);
                                posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_9_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                                addTextView("Friends make you smile", 15, Color.BLACK, Typeface.DEFAULT);
                                break;
                            case 9:
                                hideTextViews();
                                posterIndex = 9;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_10_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_10_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask3grid_10_3);
                                posterBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster3grid_10_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                                addTextView("Life's a party, invite yourself", 15, Color.BLACK, Typeface.DEFAULT);
                                break;
                        }

                    } catch (Exception e) {
                        System.gc();
                        e.printStackTrace();
                    }
                    // Once the new drawables are applied, the bitmaps remembered from the layout
                    // before are recycled and the new ones are remembered. Switching from layout 0
                    // to 1 recycles layout 0's masks and poster and keeps layout 1's for the next
                    // switch.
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
                    if (previousPoster != null && !previousPoster.isRecycled()) {
                        previousPoster.recycle();
                        previousPoster = null;
                    }
                    previousPoster = posterBitmap;
                }
            });
        }
    }

    /**
     * Adds sixteen background thumbnails. Tile 0 opens the image picker, whose result later shows
     * a blurred photo; tiles 1 to 15 decode gradiantbig1 to gradiantbig15 into squareImage. For
     * tile 0 backgroundBitmap is unchanged, so the identity check below keeps the shown bitmap.
     */
    void buildBackgroundGallery() {
        for (int i = 0; i < backgroundIds.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            final ImageView galleryImage = view.findViewById(R.id.lookup_img);
            galleryImage.setId(i);
            galleryImage.setImageResource(backgroundIds[i]);
            galleryImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            backgroundGallery.addView(view);
            galleryImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adShowing)
                        return;
                    // The bitmap shown before the tap is remembered so it can be recycled once a
                    // different one replaces it.
                    previousBackground = backgroundBitmap;
                    switch (v.getId()) {
                        case 0:
                            openImagePicker();
                            break;
                        case 1:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 2:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 3:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 4:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 5:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 6:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 7:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 8:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 9:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 10:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 11:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 12:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 13:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 14:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 15:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
                            squareImage.setImageBitmap(backgroundBitmap);
                            break;
                    }
                    // Recycles only when a new bitmap took over; tapping tile 0 leaves both
                    // references equal, so nothing is recycled.
                    if (previousBackground != null && previousBackground != backgroundBitmap) {
                        if (!previousBackground.isRecycled()) {
                            previousBackground.recycle();
                            previousBackground = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the static text, size, colour and typeface left by TextActivity and adds the rendered
     * text as a ClipArt; onActivityResult only calls this after TextActivity returns RESULT_OK.
     */
    void applyTextOverlay() {
        addClipArt(this, renderTextBitmap(TextActivity.text, TextActivity.textSize,
                TextActivity.textColor, TextActivity.typeface));
    }

    /**
     * If an interstitial is ready it is shown and its onAdClosed opens the share page; otherwise
     * sharing opens at once.
     */
    public void showInterstitialOrShare() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openSharePage();
        }
    }

    /**
     * Calls disableAll on every ClipArt child of mainFrame. This happens on tool switches, before
     * saves, on ClipArt taps and on every SandboxView touch.
     */
    public void disableAllClipArts() {
        for (int i = 0; i < mainFrame.getChildCount(); i++)
            if (mainFrame.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) mainFrame.getChildAt(i)).disableAll();
            }
    }

    /**
     * Hides captions rather than removing them, so they stay in mainFrame but are neither drawn
     * nor captured on save.
     */
    public void hideTextViews() {
        for (int i = 0; i < mainFrame.getChildCount(); i++)
            if (mainFrame.getChildAt(i) instanceof AutofitTextView)
                mainFrame.getChildAt(i).setVisibility(View.GONE);
    }

    /**
     * Handles three request codes. A picked photo is loaded at screen width and handed to
     * ImageProcessTask, or an error toast appears if it fails to load. Returning from TextActivity
     * resets the text icon and adds the text on RESULT_OK. Returning from sharing, with any
     * result, resets lastSaveTime so the next save is not throttled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestPickImage && resultCode == RESULT_OK) {
            String resultImagePath = data.getStringExtra("NewImagePath");
            pickedBitmap = new BitmapLoader(getApplicationContext()).loadBitmap(resultImagePath, screenWidth);
            if (pickedBitmap != null) {
                new ImageProcessTask().execute(pickedBitmap);
            } else
                Toast.makeText(context, "Image format not supported", Toast.LENGTH_SHORT).show();
        }
        if (requestCode == requestText) {
            textImage.setBackgroundResource(R.drawable.text);
            if (resultCode == RESULT_OK) {
                applyTextOverlay();
            }
        }
        if (requestCode == requestShare) {
            lastSaveTime = 0;
            saveButton.setBackgroundResource(R.drawable.save);
        }
    }

    /**
     * Back first closes an open ad container, clears adShowing and requests a new native ad.
     * Otherwise it finishes through super, recycles every bitmap field, drops the SandboxViews and
     * strips the view tree with releaseView.
     */
    @Override
    public void onBackPressed() {
        if (adContainer.getVisibility() == View.VISIBLE) {

            loadNativeAd();

            adContainer.removeAllViews();

            adContainer.setVisibility(View.GONE);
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
            if (posterBitmap != null && !posterBitmap.isRecycled()) {
                posterBitmap.recycle();
                posterBitmap = null;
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
            if (previousPoster != null && !previousPoster.isRecycled()) {
                previousPoster.recycle();
                previousPoster = null;
            }
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            if (previousBackground != null && !previousBackground.isRecycled()) {
                previousBackground.recycle();
                previousBackground = null;
            }
            if (drawingCacheBitmap != null && !drawingCacheBitmap.isRecycled()) {
                drawingCacheBitmap.recycle();
                drawingCacheBitmap = null;
            }
            if (previousDrawing != null && !previousDrawing.isRecycled()) {
                previousDrawing.recycle();
                previousDrawing = null;
            }
            if (textBitmap != null && !textBitmap.isRecycled()) {
                textBitmap.recycle();
                textBitmap = null;
                // An extra collection request is made right after the text bitmap is recycled.
                System.gc();
            }
            if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
                pickedBitmap.recycle();
                pickedBitmap = null;
            }
            // Dropping the three image views lets their photo bitmaps, recycled above, become
            // unreachable along with them.
            sandboxView1 = null;
            sandboxView2 = null;
            sandboxView3 = null;
            // Clears background callbacks and empties every layout under the root so the tree no
            // longer holds views or drawables.
            releaseView(findViewById(R.id.parent));
            System.gc();
        }
    }

    /**
     * Click handler for the toolbar and popup button. Clicks are ignored while the sticker
     * fragment is visible or an ad is open. Cases that break end by resetting the text and save
     * icons; cases that return set their icons themselves.
     */
    @Override
    public void onClick(View v) {
        if (getFragmentManager().findFragmentByTag("stickerFragment") != null && getFragmentManager().findFragmentByTag("stickerFragment").isVisible())
            return;
        if (adShowing)
            return;
        switch (v.getId()) {
            case R.id.popupButton_mag:

                // The popup is single use: its animation is stopped and it stays hidden and
                // disabled until loadNativeAd delivers the next ad.
                scaleAnimation.cancel();
                scaleAnimation.reset();
                popupButton.clearAnimation();

                popupButton.setVisibility(View.INVISIBLE);
                popupButton.setEnabled(false);

                // Show layout container - Full screen with ad
                adContainer.setVisibility(View.VISIBLE);
                // From here on the other handlers ignore input until back or the ad's close button
                // clears the flag.
                adShowing = true;
                clipArt.checkadVisibility(adShowing);

                // If no ad has loaded yet the container opens empty, and back closes it.
                if (adContainer.getVisibility() == View.VISIBLE && nativeAdLoaded) {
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
                // Taps within 10 seconds of the last save start only change the icons. With a save
                // at 0 ms, a tap at 5000 ms returns here and one at 12000 ms saves again.
                if (SystemClock.elapsedRealtime() - lastSaveTime < 10000)
                    return;
                lastSaveTime = SystemClock.elapsedRealtime();
                // Runs before SaveCollageTask, whose onPreExecute captures the frame.
                disableAllClipArts();
                new SaveCollageTask().execute();
                return;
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
            case R.id.Sticker_btn:
                disableAllClipArts();
                StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setListener(this);
                // Uses the tag stickerFragment, the same tag the start of onClick checks to block
                // other clicks while the sticker picker is visible.
                getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.stickergreen);
                break;
            case R.id.Text_btn:
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                textImage.setBackgroundResource(R.drawable.textgreen);
                saveButton.setBackgroundResource(R.drawable.save);
                disableAllClipArts();
                // The result arrives under requestText; the highlighted text icon is reset there.
                startActivityForResult(new Intent(this, TextActivity.class), requestText);
                return;
            default:
                return;
        }
        textImage.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);
    }

    /**
     * Order matters. The intent extras and screenWidth are read and bindViews runs before
     * mainFrame is sized and LoadImagesTask starts, because the task needs the paths, screenWidth
     * and the mask frames. Without a first path the activity shows an error and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~APP_ID");


        popupButton = findViewById(R.id.popupButton_mag);
        adContainer = findViewById(R.id.layoutContainer_mag);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popupImage = findViewById(R.id.popUpImageView_mag);

        context = this;
        resources = context.getResources();
        // Either extra may be missing: a missing list leaves the paths null, and a missing index
        // gives layout 0.
        imagePaths = getIntent().getStringArrayListExtra("imagePathList");
        posterIndex = getIntent().getIntExtra("positionOfImageInGrid", 0);
        // The paths are taken only when exactly three arrive; otherwise imagePath1 stays null and
        // the activity finishes below.
        if (imagePaths != null && imagePaths.size() == 3) {
            imagePath1 = imagePaths.get(0);
            imagePath2 = imagePaths.get(1);
            imagePath3 = imagePaths.get(2);
        }
        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        bindViews();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
        loadInterstitial();
        // After each interstitial is closed, the next one is loaded and the share page opens for
        // the file just saved.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                loadInterstitial();
                openSharePage();
            }
        });

        // Makes the captured area a square of screen width, so a 1080 px wide screen saves
        // 1080x1080 images.
        RelativeLayout.LayoutParams mainFrameParams = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
        mainFrameParams.width = screenWidth;
        mainFrameParams.height = screenWidth;
        mainFrame.setLayoutParams(mainFrameParams);
        if (imagePath1 != null)
            loadImages();
        else {
            Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
            finish();
        }
        clipArt = new ClipArt(context);
        // The save icon is decoded only for its width, which sizes the popup image.
        Bitmap saveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.save);

        LinearLayout.LayoutParams popupImageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The popup image is 80 percent of the save icon's width on both sides, so a 100 px icon
        // gives an 80x80 image.
        popupImageParams.width = (int) (saveIcon.getWidth() * 0.8);
        popupImageParams.height = (int) (saveIcon.getWidth() * 0.8);
        popupImage.setLayoutParams(popupImageParams);

        // INVISIBLE keeps the container hidden until the popup is tapped; onClick makes it
        // VISIBLE.
        adContainer.setVisibility(View.INVISIBLE);

        popupButton.setOnClickListener(this);

        scaleAnimation.setRepeatCount(Animation.INFINITE);

        // The first native ad request; later requests come from the failure listener, the ad close
        // button and back.
        loadNativeAd();

    }

    /**
     * Sends the event to maskLayout2's child when maskLayout3 holds a SandboxView, otherwise to
     * maskLayout1's when maskLayout2 holds one. It returns false, so the event is never consumed
     * here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (maskLayout3.getChildCount() > 0 && maskLayout3.getChildAt(0) instanceof SandboxView)
            dispatchTouch(maskLayout2, event);
        else if (maskLayout2.getChildCount() > 0 && maskLayout2.getChildAt(0) instanceof SandboxView)
            dispatchTouch(maskLayout1, event);
        return false;
    }

    /**
     * Decodes the three photos off the UI thread. Back on the UI thread it builds the
     * SandboxViews, applies the layout at posterIndex, builds both galleries and sets the default
     * background. If any photo fails to load, the activity shows an error and finishes.
     */
    class LoadImagesTask extends AsyncTask<String, String, String> {

        /**
         * Not cancelable, so the user waits until all three photos have decoded or failed.
         */
        ProgressDialog progressDialog = new ProgressDialog(EditorActivity_3GridPoster.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Each photo is loaded with screenWidth as the size argument; a null result for any of
            // them takes the error branch in onPostExecute.
            sourceBitmap1 = new BitmapLoader(context).loadBitmap(imagePath1, screenWidth);
            sourceBitmap2 = new BitmapLoader(context).loadBitmap(imagePath2, screenWidth);
            sourceBitmap3 = new BitmapLoader(context).loadBitmap(imagePath3, screenWidth);
            return null;
        }

        @Override
        protected void onPostExecute(String param) {
            progressDialog.dismiss();
            if (sourceBitmap1 != null && sourceBitmap2 != null && sourceBitmap3 != null) {
                sandboxView1 = new SandboxView(context, sourceBitmap1);
                sandboxView2 = new SandboxView(context, sourceBitmap2);
                sandboxView3 = new SandboxView(context, sourceBitmap3);
                // generateViewId needs API 17; below it the fixed ids 1 to 3 are used. In both
                // cases the ids are kept for the mask checks in SandboxView.onTouch.
                if (Build.VERSION.SDK_INT >= 17) {
                    sandboxId1 = View.generateViewId();
                    sandboxView1.setId(sandboxId1);
                    sandboxId2 = View.generateViewId();
                    sandboxView2.setId(sandboxId2);
                    sandboxId3 = View.generateViewId();
                    sandboxView3.setId(sandboxId3);
                } else {
                    sandboxId1 = 1;
                    sandboxView1.setId(sandboxId1);
                    sandboxId2 = 2;
                    sandboxView2.setId(sandboxId2);
                    sandboxId3 = 3;
                    sandboxView3.setId(sandboxId3);
                }
                // posterIndex comes from the intent and must be 0 to 9, the length of these
                // arrays, or decoding throws ArrayIndexOutOfBoundsException.
                maskBitmap1 = BitmapFactory.decodeResource(resources, mask1Ids[posterIndex]);
                maskBitmap2 = BitmapFactory.decodeResource(resources, mask2Ids[posterIndex]);
                maskBitmap3 = BitmapFactory.decodeResource(resources, mask3Ids[posterIndex]);
                posterBitmap = BitmapFactory.decodeResource(resources, posterIds[posterIndex]);
                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, posterBitmap));
                // The same layouts and captions as the gallery's switch, so starting on a layout
                // matches picking it later.
                if (posterIndex == 2)
                    addTextView("Friends are the sunshine of life", 15, Color.BLACK, Typeface.DEFAULT);
                else if (posterIndex == 3)
                    addTextView("Love is being stupid together", 15, Color.BLACK, Typeface.DEFAULT);
                else if (posterIndex == 4 || posterIndex == 8)
                    addTextView("Friends make you smile", 15, Color.BLACK, Typeface.DEFAULT);
                else if (posterIndex == 9)
                    addTextView("Life's a party, invite yourself", 15, Color.BLACK, Typeface.DEFAULT);
                // The previous fields are normally still null on this first run; remembering the
                // current bitmaps lets the gallery recycle them on the next switch.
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
                if (previousPoster != null && !previousPoster.isRecycled()) {
                    previousPoster.recycle();
                    previousPoster = null;
                }
                previousPoster = posterBitmap;
                // The galleries are built only after the photos exist, since their click handlers
                // call setMaskDrawables with the SandboxViews.
                buildPosterGallery();
                buildBackgroundGallery();
                // The default gradient is the view's background, not its image, so a background
                // chosen later in squareImage draws over it.
                squareImage.setBackgroundResource(R.drawable.gradiantbig13);
                showHint(context);
            } else {
                Toast.makeText(context, "Image format not supported", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private class SaveCollageTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(EditorActivity_3GridPoster.this);
        File savedFile;

        public SaveCollageTask() {

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving your image...");
            progressDialog.show();
            // The collage is captured here, on the UI thread that draws it. A random UUID name
            // means saves never overwrite each other.
            String fileName = UUID.randomUUID().toString() + ".png";
            // Both paths must match, because onPostExecute checks savedFile to see whether the
            // write succeeded.
            saveCollage(mainFrame, Environment.getExternalStorageDirectory() + "/Collage maker/" + fileName);
            savedFile = new File(Environment.getExternalStorageDirectory() + "/Collage maker/" + fileName);
        }

        @Override
        protected String doInBackground(String... params) {
            // Asks the media scanner to index the new file so gallery apps list it; the completion
            // callback does nothing and the task does not wait for it.
            MediaScannerConnection.scanFile(context, new String[]{savedFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String param) {
            progressDialog.dismiss();
            System.gc();
            // Sharing starts only if the file now exists, else the failure is reported. When an
            // interstitial is ready it is shown first, and its onAdClosed opens the share page.
            if (savedFile.exists()) {
                savedUri = Uri.fromFile(savedFile);
                if (savedUri != null) {
                    showInterstitialOrShare();
                }
            } else {
                Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Draws one bitmap centred on touchCenter with a scale and rotation set by touch. One finger
     * drags the centre, and two fingers scale by the change in their distance and rotate by the
     * change in their angle. Touches outside the frame's opaque mask area are refused.
     */
    public class SandboxView extends View implements View.OnTouchListener {
        private final Bitmap bitmap;
        private final int bitmapWidth;
        private final int bitmapHeight;
        /**
         * Rebuilt from scratch on every draw from touchCenter, scale and rotation, so nothing
         * builds up in it.
         */
        private Matrix matrix = new Matrix();
        private TouchPoint touchCenter = new TouchPoint();
        /**
         * Multiplicative zoom factor, starting at 1, changed only by two-finger moves.
         */
        private float scale = 1f;
        /**
         * Angle in radians; onDraw converts it to degrees for the matrix.
         */
        private float rotation = 0.0f;
        Paint paint;

        /**
         * Built with 2; the touch handler reads at most pointers 0 and 1 from it.
         */
        public PointerTracker pointerTracker = new PointerTracker(2);
        /**
         * False until the first draw, when the view's size is known and touchCenter is placed at
         * its middle.
         */
        private boolean initialized = false;
        /**
         * Cleared at the start of every accepted touch and filled from the tracker's current and
         * previous points.
         */
        private TouchPoint activePoint1 = null;
        private TouchPoint activePoint2 = null;
        private TouchPoint activePoint3 = null;
        private TouchPoint activePoint4 = null;

        public SandboxView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            this.setOnTouchListener(this);
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        private float radiansToDegrees(float angle) {
            return (float) (angle * 180.0 / Math.PI);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The size is only known after layout, so the first draw centres the bitmap in the
            // view; later draws keep the centre wherever touch moved it.
            if (!initialized) {
                int viewWidth = getWidth();
                int viewHeight = getHeight();
                touchCenter.set(viewWidth / 2, viewHeight / 2);
                initialized = true;
            }

            // Transform order: move the bitmap's centre to the origin, rotate, scale, then move to
            // touchCenter. A 400x300 bitmap at scale 1 with no rotation and centre (540, 540)
            // draws its top-left at (340, 390).
            matrix.reset();
            matrix.postTranslate(-bitmapWidth / 2.0F, -bitmapHeight / 2.0F);
            matrix.postRotate(radiansToDegrees(rotation));
            matrix.postScale(scale, scale);
            matrix.postTranslate(touchCenter.getX(), touchCenter.getY());
            canvas.drawBitmap(bitmap, matrix, paint);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While an ad is open, touches are consumed and ignored.
            if (adShowing)
                return true;
            disableAllClipArts();
            // For each of the three views, the touch must fall strictly inside the view and on a
            // non-transparent pixel of its frame's mask, or it is refused with false. This is
            // checked on every event, so a drag that leaves the opaque area stops moving the
            // photo. The mask is read with view coordinates, which holds while the mask bitmap is
            // at least the view's size.
            if (v.getId() == sandboxId3) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {
                    if (maskLayout3.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT)
                        return false;
                } else
                    return false;
            }
            if (v.getId() == sandboxId2) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {
                    if (maskLayout2.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT)
                        return false;
                } else
                    return false;
            }
            if (v.getId() == sandboxId1) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {
                    if (maskLayout1.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT)
                        return false;
                } else
                    return false;
            }
            activePoint1 = null;
            activePoint2 = null;
            activePoint3 = null;
            activePoint4 = null;
            try {
                // The tracker is updated before being read, so current and previous points
                // describe this event and the one before.
                pointerTracker.update(event);
                // With one finger the centre takes the finger's position itself, not an offset
                // from where the drag started.
                if (pointerTracker.getPointerCount() == 1) {
                    activePoint1 = pointerTracker.getCurrentPoint(0);
                    activePoint3 = pointerTracker.getPreviousPoint(0);
                    touchCenter.setFrom(pointerTracker.getCurrentPoint(0));
                } else if (pointerTracker.getPointerCount() == 2) {
                    activePoint1 = pointerTracker.getCurrentPoint(0);
                    activePoint3 = pointerTracker.getPreviousPoint(0);
                    activePoint2 = pointerTracker.getCurrentPoint(1);
                    activePoint4 = pointerTracker.getPreviousPoint(1);
                    TouchPoint currentVector = pointerTracker.getCurrentVector(0, 1);
                    TouchPoint previousVector = pointerTracker.getPreviousVector(0, 1);

                    float currentLength = currentVector.length();
                    float previousLength = previousVector.length();

                    // Scale is multiplied by the ratio of finger distances: fingers going from 200
                    // px apart to 300 px apart turn scale 1.0 into 1.5. A previous distance of
                    // zero is skipped to avoid dividing by zero.
                    if (previousLength != 0.0f) {
                        scale *= currentLength / previousLength;
                    }

                    // Rotation changes by the angle TouchPoint.angleBetween reports between the
                    // current and previous finger vectors.
                    rotation -= TouchPoint.angleBetween(currentVector, previousVector);
                }
                // Requests a redraw so onDraw rebuilds the matrix from the new values; any error
                // from the tracker is swallowed and the event still counts as consumed.
                invalidate();
            } catch (Throwable e) {
            }
            return true;
        }
    }

    /**
     * Turns a picked photo into a background. In the background thread it takes a centred square
     * crop and passes it with 35 to BitmapBlurrer.blur; the result is then shown in squareImage.
     */
    private class ImageProcessTask extends AsyncTask<Bitmap, String, String> {

        ProgressDialog progressDialog = new ProgressDialog(EditorActivity_3GridPoster.this);

        public ImageProcessTask() {

        }

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // The crop and the blurred result are kept in fields so onBackPressed can recycle
            // them.
            croppedBitmap = centerCropSquare(params[0]);
            BitmapBlurrer blurrer = new BitmapBlurrer();
            blurredBitmap = blurrer.blur(croppedBitmap, 35);
            return null;
        }

        @Override
        protected void onPostExecute(String param) {
            progressDialog.dismiss();
            // Set as the image, it draws over the default gradient background set in
            // LoadImagesTask.
            squareImage.setImageBitmap(blurredBitmap);
        }
    }
}
