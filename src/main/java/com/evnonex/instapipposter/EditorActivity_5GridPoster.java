/*
 * Builds a square poster from five user-chosen photos. Each photo sits in its own SandboxView,
 * which the user can drag, pinch and rotate, inside a masked layout slot. One of six templates
 * picks the five masks and an overlay frame. The background can be a gradient or a blurred,
 * square-cropped photo. Stickers and text are added as ClipArt views on the main frame. Saving
 * captures the main frame to a PNG, optionally shows an interstitial ad, then opens the share
 * screen. Setup runs in order: onCreate binds the views, LoadImagesTask decodes the photos off the
 * UI thread, then builds the sandboxes, masks and galleries. Many bitmap fields are paired with
 * previous* slots, which are recycled when a newer bitmap replaces them. The adShowing flag blocks
 * editing input while the native ad popup is open.
 */
package com.evnonex.instapipposter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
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
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
 * The activity is its own click listener for the toolbar buttons and the ad popup button, and its
 * own sticker-selection callback. It also serves as a touch listener that forwards events between
 * the stacked mask slots.
 */
public class EditorActivity_5GridPoster extends Activity implements View.OnClickListener, View.OnTouchListener, StickerFragment.StickerSelectListener {
    /**
     * These hold the view ids given to the five SandboxViews in onImagesLoaded.
     * SandboxView.onTouch compares against them to pick which mask layout's bitmap to hit-test.
     */
    private int sandboxId1, sandboxId2, sandboxId3, sandboxId4, sandboxId5;
    /**
     * These request codes are matched in onActivityResult to tell the results apart: a background
     * photo pick (123), a return from the share screen (3) or a return from the text editor (1).
     */
    private static int requestPickImage = 123, requestShare = 3, requestText = 1;
    /**
     * screenWidth is the side length of the square main frame and the target size for decoding
     * photos. nextClipId is the id handed to each new ClipArt and goes up by one per clip: 1, 2, 3
     * and so on.
     */
    private int screenWidth, nextClipId = 1;
    /**
     * This is the last touch position in the touched sandbox's own coordinates, shared by all five
     * sandboxes. It is used to look up the mask pixel under the finger.
     */
    private int touchX, touchY;
    /**
     * The selected template, 0 to 5. It is one row index into every six-entry table below: the
     * previews, the five mask columns and the frames.
     */
    private int templateIndex;
    private int spareIndex = 0;
    private View sandboxView1, sandboxView2, sandboxView3, sandboxView4, sandboxView5;
    private Display display;
    private Resources resources;
    private Context context;
    private Uri shareUri;
    private ArrayList<String> imagePaths;
    /**
     * Each previous* field holds the bitmap that was last installed for the same role. When the
     * next template or background arrives, that older bitmap is recycled, so only one generation
     * of masks, frame and background stays in memory.
     */
    private Bitmap blurredBitmap = null, squareBitmap = null,
            sourceBitmap1 = null, sourceBitmap2 = null, sourceBitmap3 = null, sourceBitmap4 = null, sourceBitmap5 = null,
            pickedBitmap = null,
            maskBitmap1 = null, maskBitmap2 = null, maskBitmap3 = null, maskBitmap4 = null, maskBitmap5 = null, frameBitmap = null,
            previousMask1 = null, previousMask2 = null, previousMask3 = null, previousMask4 = null, previousMask5 = null, previousFrame = null,
            backgroundBitmap = null, previousBackground = null,
            screenshotBitmap = null, previousScreenshot = null,
            textBitmap = null;
    private String imagePath1, imagePath2, imagePath3, imagePath4, imagePath5;
    private MaskFrameLayout maskFrame1, maskFrame2, maskFrame3, maskFrame4, maskFrame5;
    private FrameLayout inflateContainer, mainFrame, bottomFrame;
    private LinearLayout pipFrameGallery, backgroundGallery;
    private SquareImageView squareImage;
    private ImageButton saveButton;
    private ImageView pipFrameImage, changeBackgroundImage, stickerImage, textImage;
    private AutofitTextView autofitText;
    private InterstitialAd interstitialAd;
    LinearLayout adContainer;
    Animation scaleAnimation;
    ImageView popUpImage;
    /**
     * Becomes true once a native ad has loaded. The popup button fills the ad container only when
     * this is set.
     */
    boolean nativeAdLoaded;
    ClipArt clipArt;
    private LinearLayout popupButton;
    /**
     * Every touch and click handler returns early while this is true, so the poster cannot be
     * edited while the ad popup covers it.
     */
    private boolean adShowing = false;
    private UnifiedNativeAd nativeAd;

    /**
     * These are the template thumbnails for the frame gallery. The position of each one becomes
     * its ImageView id and the templateIndex it selects.
     */
    private int[] pipPreviewIds = {
            R.drawable.posterprev5_1,
            R.drawable.posterprev5_2,
            R.drawable.posterprev5_3,
            R.drawable.posterprev5_4,
            R.drawable.posterprev5_5,
            R.drawable.posterprev5_6,
    };
    /**
     * There are five parallel mask tables, one per slot. Row templateIndex gives the mask for that
     * slot; for example, template 2 gives postermask5grid_3_1 through postermask5grid_3_5 across
     * maskIds1 to maskIds5.
     */
    private int[] maskIds1 = {
            R.drawable.postermask5grid_1_1,
            R.drawable.postermask5grid_2_1,
            R.drawable.postermask5grid_3_1,
            R.drawable.postermask5grid_4_1,
            R.drawable.postermask5grid_5_1,
            R.drawable.postermask5grid_6_1
    };
    private int[] maskIds2 = {
            R.drawable.postermask5grid_1_2,
            R.drawable.postermask5grid_2_2,
            R.drawable.postermask5grid_3_2,
            R.drawable.postermask5grid_4_2,
            R.drawable.postermask5grid_5_2,
            R.drawable.postermask5grid_6_2
    };
    private int[] maskIds3 = {
            R.drawable.postermask5grid_1_3,
            R.drawable.postermask5grid_2_3,
            R.drawable.postermask5grid_3_3,
            R.drawable.postermask5grid_4_3,
            R.drawable.postermask5grid_5_3,
            R.drawable.postermask5grid_6_3
    };
    private int[] maskIds4 = {
            R.drawable.postermask5grid_1_4,
            R.drawable.postermask5grid_2_4,
            R.drawable.postermask5grid_3_4,
            R.drawable.postermask5grid_4_4,
            R.drawable.postermask5grid_5_4,
            R.drawable.postermask5grid_6_4
    };
    private int[] maskIds5 = {
            R.drawable.postermask5grid_1_5,
            R.drawable.postermask5grid_2_5,
            R.drawable.postermask5grid_3_5,
            R.drawable.postermask5grid_4_5,
            R.drawable.postermask5grid_5_5,
            R.drawable.postermask5grid_6_5
    };
    /**
     * This is the overlay frame drawn on bottomFrame. Entries 0 and 4 are transparent, and those
     * are the two templates that get an editable AutofitTextView caption instead.
     */
    private int[] frameIds = {
            R.drawable.transparent,
            R.drawable.poster5grid_2_1,
            R.drawable.poster5grid_3_1,
            R.drawable.poster5grid_4_1,
            R.drawable.transparent,
            R.drawable.poster5grid_5_1
    };
    /**
     * These are the background gallery thumbnails. Index 0 opens the image picker for a blurred
     * photo background. Indices 1 to 15 load the matching gradiantbigN drawable in
     * populateBackgroundGallery.
     */
    private int[] backgroundIds = {
            R.drawable.backgroundgallery,
            R.drawable.gradiantsmall1,
            R.drawable.gradiantsmall2,
            R.drawable.gradiantsmall3,
            R.drawable.gradiantsmall4,
            R.drawable.gradiantsmall5,
            R.drawable.gradiantsmall6,
            R.drawable.gradiantsmall7,
            R.drawable.gradiantsmall8,
            R.drawable.gradiantsmall9,
            R.drawable.gradiantsmall10,
            R.drawable.gradiantsmall11,
            R.drawable.gradiantsmall12,
            R.drawable.gradiantsmall13,
            R.drawable.gradiantsmall14,
            R.drawable.gradiantsmall15
    };

    /**
     * Crops the centre square, with its side equal to the shorter edge. For 1080x1920 the negative
     * horizontal offset clamps to 0, cropY = 420 and the result is 1080x1080 from rows 420..1499.
     * For 1920x1080 cropX = 420 and cropY = 0. newHeight always reduces to min(width, height).
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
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

    /**
     * Walks the tree depth-first, detaching every background drawable's callback and then emptying
     * each ViewGroup. This breaks the drawable-to-view references before the activity is dropped.
     */
    private void clearViewTree(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            // Children are recursed into before the parent's removeAllViews. Removing first would
            // take them out of reach of getChildAt, and their backgrounds would keep their
            // callbacks.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearViewTree(((ViewGroup) view).getChildAt(i));
            }

            // Some ViewGroup subclasses, such as AdapterView, throw UnsupportedOperationException
            // from removeAllViews. That case is ignored so the rest of the tree is still
            // processed.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {
            }
        }
    }

    /**
     * Tweens the view's background colour through ArgbEvaluator, reusing a single ColorDrawable
     * for every frame. For example, addAutofitText passes YELLOW to TRANSPARENT over 2000 ms,
     * which fades a yellow flash out behind new text.
     */
    public static void animateBackground(View view, int startColor, int endColor, int time) {
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);

        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ColorDrawable colorDrawable = new ColorDrawable(startColor);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                colorDrawable.setColor((Integer) animation.getAnimatedValue());
                view.setBackgroundDrawable(colorDrawable);
            }
        });

        // A negative time leaves the animator's default duration in place. Zero or above is used
        // as milliseconds.
        if (time >= 0) {
            colorAnim.setDuration(time);
        }

        colorAnim.start();
    }

    /**
     * Hands the event to the slot's SandboxView when one is its first child, so mask hit-testing
     * and gestures apply. Otherwise the event goes to the frame layout itself.
     */
    private void dispatchTouch(FrameLayout frameLayout, MotionEvent motionEvent) {
        if (frameLayout.getChildAt(0) instanceof SandboxView) {
            frameLayout.getChildAt(0).dispatchTouchEvent(motionEvent);
        } else {
            frameLayout.dispatchTouchEvent(motionEvent);
        }
    }

    /**
     * The chosen path comes back in onActivityResult under requestPickImage as the "NewImagePath"
     * extra.
     */
    private void openImagePicker() {
        Intent intent = new Intent(this, MyImagePickerActivity.class);
        startActivityForResult(intent, requestPickImage);
    }

    /**
     * shareUri must already point at the saved PNG; SaveImageTask sets it before this is reached.
     * Returning from the share screen arrives as requestShare, which restores the plain save icon.
     */
    private void openPhotoShare() {
        Intent intent = new Intent(this, Photoshare.class);
        intent.setData(shareUri);
        intent.putExtra("NativeAdId", "YOUR_NATIVE_AD_PLACEMENT_ID");
        startActivityForResult(intent, requestShare);
    }

    /**
     * This is called once in onCreate and again after every interstitial is closed, so a fresh ad
     * is ready for the next save.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true if any reported network is in the CONNECTED state. It returns false when the
     * service is missing, the array is null or any exception is thrown.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();

                if (netInfo != null) {
                    for (NetworkInfo ni : netInfo) {
                        if (ni.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Requests one unified native ad, and does nothing when offline. On success it stores the ad,
     * shows its icon on the popup button and starts the pulsing animation. On failure the listener
     * calls this method again at once.
     */
    private void loadNativeAd() {
        if (!isNetworkAvailable()) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd result) {
                // The flag is set before the icon work, so the popup button can show the ad even
                // if the icon cannot be read.
                nativeAdLoaded = true;
                Bitmap icon = null;

                // There are three icon outcomes. With no icon asset, the bundled ic_action_ads is
                // used. With an asset whose drawable is not a BitmapDrawable, the
                // ClassCastException also falls back to ic_action_ads. With an asset whose
                // drawable is null, icon stays null and the popup image is cleared.
                try {
                    if (result.getIcon() != null) {
                        if (result.getIcon().getDrawable() != null) {
                            icon = ((BitmapDrawable) result.getIcon().getDrawable()).getBitmap();
                        }
                    } else {
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }
                } catch (Exception e) {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                }

                popUpImage.setImageBitmap(icon);
                // The ad is stored before the button is enabled, so a tap on the button in onClick
                // always finds it set.
                nativeAd = result;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
                popupButton.startAnimation(scaleAnimation);
            }

        });

        // Native video ads start muted.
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
     * Captures the frame through its drawing cache and writes it as PNG to path. The "Collage
     * maker" directory is created first, so path must lie inside it. Write errors are swallowed
     * and leave no file, so callers check whether the file exists instead of relying on this
     * return.
     */
    public Bitmap saveLayoutToFile(FrameLayout frameLayout, String path) {
        // The current drawing cache of the frame becomes the new screenshot. The earlier
        // screenshot moves to previousScreenshot so it can be recycled after the write.
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.buildDrawingCache();
        previousScreenshot = screenshotBitmap;
        screenshotBitmap = frameLayout.getDrawingCache();

        try {
            // The directory matches the "/Collage maker/" prefix that SaveImageTask builds into
            // the path.
            String folderPath = Environment.getExternalStorageDirectory() + File.separator + "Collage maker" + File.separator;
            new File(folderPath).mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            try {
                // compress reports a failed write by returning false.
                if (!screenshotBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream))
                    throw new IOException("The PNG was not written");
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception ex) {
            // A failed write leaves no partial file behind.
            new File(path).delete();
        } finally {
            frameLayout.destroyDrawingCache();
        }

        // The old screenshot is recycled only when it is a different object from the new one.
        // Recycling the bitmap that is about to be returned would make it unusable.
        if (previousScreenshot != null && previousScreenshot != screenshotBitmap) {
            if (!previousScreenshot.isRecycled()) {
                previousScreenshot.recycle();
                previousScreenshot = null;
            }
        }

        System.gc();
        return screenshotBitmap;
    }

    /**
     * Lays a TextView out at screenWidth x screenWidth with the given size, typeface and colour.
     * It returns the view's drawing cache, which is kept in textBitmap so onBackPressed can
     * recycle it. addTextOverlay turns the result into a ClipArt.
     */
    public Bitmap renderTextBitmap(String text, float textSize, int textColor, Typeface typeface) {
        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        textView.setText(text);
        textView.setTypeface(typeface);
        textView.setTextSize(textSize);
        // A colour of 0 (fully transparent black) is treated as "unset" and becomes white. For
        // example, textColor 0 gives white, and 0xFFFF0000 gives red.
        textView.setTextColor(textColor == 0 ? Color.WHITE : textColor);
        Bitmap renderedBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(renderedBitmap);
        textView.layout(0, 0, screenWidth, screenWidth);
        textView.draw(canvas);
        textView.setDrawingCacheEnabled(true);
        textBitmap = textView.getDrawingCache();
        return textBitmap;
    }

    /**
     * Draws one photo centred on a movable point, rotated by angle and scaled by zoom. One finger
     * moves the centre; two fingers pinch to scale and twist to rotate. Touches on transparent
     * parts of the slot's mask are not claimed, so they reach the views beneath.
     */
    public class SandboxView extends View implements View.OnTouchListener {
        private final Bitmap bitmap;
        private final int bitmapWidth, bitmapHeight;
        private Matrix matrix = new Matrix();
        /**
         * Set lazily to the view's middle on the first draw, because the width and height are
         * still 0 before layout.
         */
        private TouchPoint center = new TouchPoint();
        private float zoom = 1;
        private float angle = 0;
        /**
         * Created with 2. onTouch reads only pointers 0 and 1 from it.
         */
        private PointerTracker touchTracker = new PointerTracker(2);
        private boolean centered = false;
        /**
         * These hold the current and previous positions of pointers 0 and 1 for the latest handled
         * event. They are reset to null at the start of each event.
         */
        private TouchPoint touch11 = null;
        private TouchPoint touch12 = null;
        private TouchPoint touch21 = null;
        private TouchPoint touch22 = null;
        private Paint paint;

        public SandboxView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            this.setOnTouchListener(this);
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        /**
         * Converts radians to degrees for Matrix.postRotate. For example, PI/2 gives 90 and PI
         * gives 180.
         */
        private float toDegrees(float radians) {
            return (float) (radians * 180.0 / Math.PI);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Done here rather than in the constructor, because getWidth and getHeight are only
            // known once the view has been laid out.
            if (!centered) {
                int width = this.getWidth();
                int height = this.getHeight();
                center.set(width / 2, height / 2);
                centered = true;
            }

            // Transform order: move the bitmap's centre to the origin, rotate, scale, then move to
            // center. Example: a 400x300 bitmap with zoom 2, angle 0 and center (540,540) sends
            // its top-left corner to (-200,-150), then (-400,-300), then (140,240).
            matrix.reset();
            matrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
            matrix.postRotate(toDegrees(this.angle));
            matrix.postScale(this.zoom, this.zoom);
            matrix.postTranslate(this.center.getX(), this.center.getY());
            canvas.drawBitmap(this.bitmap, matrix, paint);
        }

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // Returning true swallows the event, so nothing beneath the ad popup reacts either.
            if (adShowing) {
                return true;
            }

            // Deselects every sticker and text clip before the photo is moved.
            disableClipArts();

            // Touches outside the view or on a transparent mask pixel are not consumed
            if (v.getId() == sandboxId5) {
                // Slot 5 check: the touch is rejected on the view's edge or outside it, or where
                // the mask pixel at the same coordinates is transparent. The mask bitmap is
                // addressed directly in the view's coordinates, so a touch at (100, 50) reads mask
                // pixel (100, 50).
                touchX = (int) motionEvent.getX();
                touchY = (int) motionEvent.getY();

                // Returning false leaves the event unclaimed, so it can fall through to the next
                // stacked slot. The bounds test also keeps getPixel from being called with
                // coordinates outside the view.
                if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()
                        || maskFrame5.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
                    return false;
                }
            }

            // The same test is repeated for slots 4, 3, 2 and 1. Each sandbox has a distinct id,
            // so at most one of the five blocks runs per event.
            if (v.getId() == sandboxId4) {
                touchX = (int) motionEvent.getX();
                touchY = (int) motionEvent.getY();

                if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()
                        || maskFrame4.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
                    return false;
                }
            }

            if (v.getId() == sandboxId3) {
                touchX = (int) motionEvent.getX();
                touchY = (int) motionEvent.getY();

                if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()
                        || maskFrame3.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
                    return false;
                }
            }

            if (v.getId() == sandboxId2) {
                touchX = (int) motionEvent.getX();
                touchY = (int) motionEvent.getY();

                if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()
                        || maskFrame2.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
                    return false;
                }
            }

            if (v.getId() == sandboxId1) {
                touchX = (int) motionEvent.getX();
                touchY = (int) motionEvent.getY();

                if (touchX <= 0 || touchY <= 0 || touchX >= v.getWidth() || touchY >= v.getHeight()
                        || maskFrame1.getMaskBitmap().getPixel(touchX, touchY) == Color.TRANSPARENT) {
                    return false;
                }
            }

            // Cleared first, so a pointer count other than 1 or 2 leaves all four null.
            touch11 = null;
            touch12 = null;
            touch21 = null;
            touch22 = null;

            try {
                // The tracker must see this event before any counts or points are read; all reads
                // below come from its state after this update.
                touchTracker.update(motionEvent);

                // With one finger, the image centre jumps to the finger's position rather than
                // moving by the drag distance. A touch at (300, 200) puts the photo's centre at
                // (300, 200).
                if (touchTracker.getPointerCount() == 1) {
                    touch11 = touchTracker.getCurrentPoint(0);
                    touch21 = touchTracker.getPreviousPoint(0);
                    center.setFrom(touchTracker.getCurrentPoint(0));
                } else if (touchTracker.getPointerCount() == 2) {
                    touch11 = touchTracker.getCurrentPoint(0);
                    touch21 = touchTracker.getPreviousPoint(0);
                    touch12 = touchTracker.getCurrentPoint(1);
                    touch22 = touchTracker.getPreviousPoint(1);
                    TouchPoint currentVector = touchTracker.getCurrentVector(0, 1);
                    TouchPoint previousVector = touchTracker.getPreviousVector(0, 1);
                    float currentLength = currentVector.length();
                    float previousLength = previousVector.length();

                    // The zoom factor is the ratio of the finger spacings. Example: fingers going
                    // from 200 px to 300 px apart multiply zoom by 1.5. A previous spacing of 0 is
                    // skipped to avoid dividing by zero.
                    if (previousLength != 0) {
                        zoom *= currentLength / previousLength;
                    }

                    // The rotation change is subtracted from angle, which is kept in radians
                    // because onDraw converts it with toDegrees.
                    angle -= TouchPoint.angleBetween(currentVector, previousVector);
                }

                // Any error from the tracker or vector maths skips the redraw, but the event is
                // still claimed below.
                invalidate();
            } catch (Throwable e) {
            }

            // Claiming the event makes the view the target for the rest of the gesture, so later
            // MOVE and second-pointer events keep arriving here.
            return true;
        }
    }

    /**
     * Finds the toolbar and gallery views and inflates the five-slot layout into inflateContainer.
     * It starts with the frame gallery showing and its icon highlighted.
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
        // mainFrame is passed only so that layout params are generated; attachToRoot is false
        // because the view is added to inflateContainer instead.
        View inflateView = getLayoutInflater().inflate(R.layout.frameinflate_for5grid, mainFrame, false);
        inflateContainer.addView(inflateView);
        maskFrame1 = inflateView.findViewById(R.id.five_maskedframelayout1);
        maskFrame2 = inflateView.findViewById(R.id.five_maskedframelayout2);
        maskFrame3 = inflateView.findViewById(R.id.five_maskedframelayout3);
        maskFrame4 = inflateView.findViewById(R.id.five_maskedframelayout4);
        maskFrame5 = inflateView.findViewById(R.id.five_maskedframelayout5);
        // bottomFrame shows the template's overlay frame through its background, which
        // setMaskDrawables sets.
        bottomFrame = inflateView.findViewById(R.id.five_framelayout6);
        pipFrameGallery.setVisibility(View.VISIBLE);
        backgroundGallery.setVisibility(View.GONE);
        pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
        changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
        stickerImage.setBackgroundResource(R.drawable.sticker);
        textImage.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);
    }

    /**
     * Decodes the five chosen photos on a worker thread. Back on the UI thread, it builds the
     * sandboxes, installs the first template's masks and fills both galleries. A ProgressDialog
     * that cannot be cancelled blocks the screen meanwhile.
     */
    class LoadImagesTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        public LoadImagesTask() {
            progressDialog = new ProgressDialog(EditorActivity_5GridPoster.this);
        }

        /**
         * Each photo is decoded with screenWidth as its size target by a new BitmapLoader. A null
         * result means that file could not be decoded.
         */
        protected String loadAllImages(String... args) {
            BitmapLoader bitmapLoader = new BitmapLoader(context);
            sourceBitmap1 = bitmapLoader.loadBitmap(imagePath1, screenWidth);
            bitmapLoader = new BitmapLoader(context);
            sourceBitmap2 = bitmapLoader.loadBitmap(imagePath2, screenWidth);
            bitmapLoader = new BitmapLoader(context);
            sourceBitmap3 = bitmapLoader.loadBitmap(imagePath3, screenWidth);
            bitmapLoader = new BitmapLoader(context);
            sourceBitmap4 = bitmapLoader.loadBitmap(imagePath4, screenWidth);
            bitmapLoader = new BitmapLoader(context);
            sourceBitmap5 = bitmapLoader.loadBitmap(imagePath5, screenWidth);
            return null;
        }

        protected void onImagesLoaded(String result) {
            progressDialog.dismiss();

            // If any of the five photos failed to decode, the poster cannot be built, and the
            // activity closes after a toast.
            if (sourceBitmap1 == null
                    || sourceBitmap2 == null
                    || sourceBitmap3 == null
                    || sourceBitmap4 == null
                    || sourceBitmap5 == null) {
                Toast.makeText(context, "Image format not supported", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                sandboxView1 = new SandboxView(context, sourceBitmap1);
                sandboxView2 = new SandboxView(context, sourceBitmap2);
                sandboxView3 = new SandboxView(context, sourceBitmap3);
                sandboxView4 = new SandboxView(context, sourceBitmap4);
                sandboxView5 = new SandboxView(context, sourceBitmap5);

                // View.generateViewId needs API 17. Below that, the fixed ids 1 to 5 are used
                // instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sandboxView1.setId(1);
                    sandboxId1 = 1;
                    sandboxView2.setId(2);
                    sandboxId2 = 2;
                    sandboxView3.setId(3);
                    sandboxId3 = 3;
                    sandboxView4.setId(4);
                    sandboxId4 = 4;
                    sandboxView5.setId(5);
                    sandboxId5 = 5;
                } else {
                    sandboxId1 = View.generateViewId();
                    sandboxView1.setId(sandboxId1);
                    sandboxId2 = View.generateViewId();
                    sandboxView2.setId(sandboxId2);
                    sandboxId3 = View.generateViewId();
                    sandboxView3.setId(sandboxId3);
                    sandboxId4 = View.generateViewId();
                    sandboxView4.setId(sandboxId4);
                    sandboxId5 = View.generateViewId();
                    sandboxView5.setId(sandboxId5);
                }

                // The masks and frame come from templateIndex, which was read from the launching
                // intent. That index must be 0 to 5, or these array reads throw.
                maskBitmap1 = BitmapFactory.decodeResource(resources, maskIds1[templateIndex]);
                maskBitmap2 = BitmapFactory.decodeResource(resources, maskIds2[templateIndex]);
                maskBitmap3 = BitmapFactory.decodeResource(resources, maskIds3[templateIndex]);
                maskBitmap4 = BitmapFactory.decodeResource(resources, maskIds4[templateIndex]);
                maskBitmap5 = BitmapFactory.decodeResource(resources, maskIds5[templateIndex]);
                frameBitmap = BitmapFactory.decodeResource(resources, frameIds[templateIndex]);
                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                        new BitmapDrawable(resources, maskBitmap2),
                        new BitmapDrawable(resources, maskBitmap3),
                        new BitmapDrawable(resources, maskBitmap4),
                        new BitmapDrawable(resources, maskBitmap5),
                        new BitmapDrawable(resources, frameBitmap));

                // Only templates 0 and 4 get a default caption. These match the transparent
                // entries in frameIds.
                if (templateIndex == 0) {
                    addAutofitText("Friends make you smile", 15.0f, Color.BLACK, Typeface.DEFAULT);
                } else if (templateIndex == 4) {
                    addAutofitText("Life is a surprise party", 15.0f, Color.BLACK, Typeface.DEFAULT);
                }

                // On this first load the previous* slots are still null, so nothing is recycled.
                // Each slot then takes the newly installed bitmap, ready to be recycled by the
                // next template switch.
                if (previousMask1 != null) {
                    if (!previousMask1.isRecycled()) {
                        previousMask1.recycle();
                        previousMask1 = null;
                    }
                }

                previousMask1 = maskBitmap1;

                if (previousMask2 != null) {
                    if (!previousMask2.isRecycled()) {
                        previousMask2.recycle();
                        previousMask2 = null;
                    }
                }

                previousMask2 = maskBitmap2;

                if (previousMask3 != null) {
                    if (!previousMask3.isRecycled()) {
                        previousMask3.recycle();
                        previousMask3 = null;
                    }
                }

                previousMask3 = maskBitmap3;

                if (previousMask4 != null) {
                    if (!previousMask4.isRecycled()) {
                        previousMask4.recycle();
                        previousMask4 = null;
                    }
                }

                previousMask4 = maskBitmap4;

                if (previousMask5 != null) {
                    if (!previousMask5.isRecycled()) {
                        previousMask5.recycle();
                        previousMask5 = null;
                    }
                }

                previousMask5 = maskBitmap5;

                if (previousFrame != null) {
                    if (!previousFrame.isRecycled()) {
                        previousFrame.recycle();
                        previousFrame = null;
                    }
                }

                previousFrame = frameBitmap;
                // The galleries are filled only after the sandboxes exist, because template clicks
                // re-parent sandboxView1 to sandboxView5.
                populatePipGallery();
                populateBackgroundGallery();
                // This is the starting background, the same image as gallery entry 13.
                squareImage.setBackgroundResource(R.drawable.gradiantbig13);
                showHint(context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return loadAllImages(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            onImagesLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    /**
     * Turns a picked photo into a background: it crops the centre square, then blurs it with a
     * radius of 35. The work runs on a worker thread, and the result goes into squareImage on the
     * UI thread.
     */
    private class ProcessBitmapTask extends AsyncTask<Bitmap, Void, String> {
        ProgressDialog progressDialog;

        public ProcessBitmapTask() {
            progressDialog = new ProgressDialog(EditorActivity_5GridPoster.this);
        }

        protected String processBitmap(Bitmap... bitmaps) {
            // For example, a 1080x1920 pick becomes 1080x1080 before blurring, so the blur works
            // on the square area only.
            squareBitmap = cropToSquare(bitmaps[0]);
            BitmapBlurrer blurrer = new BitmapBlurrer();
            blurredBitmap = blurrer.blur(squareBitmap, 35);
            return null;
        }

        protected void onBitmapProcessed(String result) {
            progressDialog.dismiss();
            squareImage.setImageBitmap(blurredBitmap);
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            return processBitmap(bitmaps);
        }

        @Override
        protected void onPostExecute(String result) {
            onBitmapProcessed(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    /**
     * Starts the background decode of the five photos; see LoadImagesTask.
     */
    void loadImages() {
        new LoadImagesTask().execute();
    }

    /**
     * Decodes the chosen sticker at its resource size, adds it as a new ClipArt on the main frame,
     * resets the sticker icon and re-enables saving.
     */
    @Override
    public void onStickerSelected(int stickerResourceId) {
        Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), stickerResourceId);
        addClipArt(EditorActivity_5GridPoster.this, stickerBitmap);
        stickerImage.setBackgroundResource(R.drawable.sticker);
        findViewById(R.id.save).setEnabled(true);
    }

    /**
     * The context must be an Activity, because of the cast. The custom layout shows a centred,
     * long-duration hint.
     */
    public void showHint(Context context) {
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.designtoast, (ViewGroup) activity.findViewById(R.id.toastcustom));
        TextView textView = layout.findViewById(R.id.texttoast);
        textView.setText("Use your fingers to adjust image");
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Works out the size bounds for a new ClipArt, then adds it to the main frame. On API 17 and
     * above, the width is screenWidth and the height is the display height. Earlier platforms use
     * reflection to call getRawWidth and getRawHeight. If a reflection step fails, the value it
     * should have set stays 0.
     */
    @TargetApi(17)
    public void addClipArt(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            int width = 0;
            int height = 0;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    width = screenWidth;
                    height = display.getHeight();
                } else {
                    // Older platforms expose the raw display size only through hidden methods
                    Method getRawHeight = Display.class.getMethod("getRawHeight");
                    Method getRawWidth = Display.class.getMethod("getRawWidth");

                    try {
                        width = (Integer) getRawWidth.invoke(display);
                        height = (Integer) getRawHeight.invoke(display);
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

            // The clip is added after the sandboxes and any caption, so it is drawn above them.
            ClipArt clipart = new ClipArt(context, bitmap, width, height);
            mainFrame.addView(clipart);
            // Clip ids count up from 1 for each clip added during the activity's life.
            clipart.setId(nextClipId++);
            // Tapping a clip deselects every clip, unless the ad popup is open.
            clipart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adShowing) {
                        return;
                    }

                    disableClipArts();
                }
            });
        }
    }

    /**
     * Installs one template. It sets the five mask drawables and the frame background, then moves
     * each sandbox into its mask layout. removeAllViews runs first, so every mask holds exactly
     * one child, the SandboxView that dispatchTouch expects at index 0. The same sandbox objects
     * are re-parented, so the user's pan, zoom and rotation survive a template change.
     */
    void setMaskDrawables(Drawable mask1, Drawable mask2, Drawable mask3, Drawable mask4, Drawable mask5, Drawable frame) {
        maskFrame1.setmDrawableMask(mask1);
        maskFrame2.setmDrawableMask(mask2);
        maskFrame3.setmDrawableMask(mask3);
        maskFrame4.setmDrawableMask(mask4);
        maskFrame5.setmDrawableMask(mask5);
        bottomFrame.setBackgroundDrawable(frame);
        maskFrame1.removeAllViews();
        maskFrame1.addView(sandboxView1);
        maskFrame2.removeAllViews();
        maskFrame2.addView(sandboxView2);
        maskFrame3.removeAllViews();
        maskFrame3.addView(sandboxView3);
        maskFrame4.removeAllViews();
        maskFrame4.addView(sandboxView4);
        maskFrame5.removeAllViews();
        maskFrame5.addView(sandboxView5);
    }

    /**
     * Fills the inflated ad layout from the loaded ad. Video ads use the MediaView, and other ads
     * use their first image. Either one is sized to a third of the screen height; for example,
     * 1920 px gives 640 px. The close button hides the popup and requests the next ad.
     */
    public void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController videoController = nativeAd.getVideoController();
        // The video end callback only defers to the default behaviour.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int mediaHeight = (int) (screenHeight / 3.0f);
        MediaView adMediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaParams = adMediaView.getLayoutParams();
        mediaParams.height = mediaHeight;
        ImageView adImageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageParams = adImageView.getLayoutParams();
        imageParams.height = mediaHeight;

        if (videoController.hasVideoContent()) {
            adMediaView.setLayoutParams(mediaParams);
            adView.setMediaView(adMediaView);
            adImageView.setVisibility(View.GONE);
        } else {
            adImageView.setLayoutParams(imageParams);
            adView.setImageView(adImageView);
            adMediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();

            // An image ad with an empty image list leaves the ImageView blank.
            if (images.size() > 0) {
                adImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        View closeView = adView.findViewById(R.id.close_ad_popup);

        // Closing clears adShowing so editing works again, tells clipArt the ad is gone and starts
        // loading a replacement ad.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The icon view is hidden for ads that have no icon asset.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // setNativeAd comes after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Opens a title-less dialog pre-filled with the caption. OK writes the edited text into
     * autofitText, which is the most recently created caption view.
     */
    protected void showTextEditDialog(String text) {
        final Dialog dialog = new Dialog(EditorActivity_5GridPoster.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialoglayout);
        final EditText editText = dialog.findViewById(R.id.editText1);
        editText.setText(text);
        Button button = dialog.findViewById(R.id.button1);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                autofitText.setText(editText.getText().toString());
            }
        });

        dialog.show();
    }

    /**
     * Adds a new tappable, single-line caption that auto-shrinks on the main frame, and briefly
     * flashes its background. Each call creates a fresh view; earlier captions are only hidden by
     * hideAutofitTexts and stay in the frame.
     */
    void addAutofitText(String text, float textSize, int textColor, Typeface typeface) {
        autofitText = new AutofitTextView(this);

        autofitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the caption opens the edit dialog with its current text.
                showTextEditDialog(autofitText.getEditableText().toString());
            }
        });

        autofitText.setText(text);
        autofitText.setTextSize(textSize);
        autofitText.setTextColor(textColor);
        autofitText.setTypeface(typeface);
        autofitText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

        FrameLayout.LayoutParams layoutParams = null;

        // Template 0 puts the caption at the top-left, and template 4 puts it at the top centre.
        // Both are half the screen wide; for example, 1080 px gives a 540 px box. Other template
        // values leave layoutParams null.
        if (templateIndex == 0) {
            layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
            layoutParams.setMargins(5, 10, 0, 0);
        } else if (templateIndex == 4) {
            layoutParams = new FrameLayout.LayoutParams(screenWidth / 2, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            layoutParams.setMargins(0, 0, 0, 10);
        }

        autofitText.setLayoutParams(layoutParams);
        autofitText.setMaxWidth(screenWidth / 2);
        autofitText.setMaxLines(1);
        autofitText.setSizeToFit();
        autofitText.setBackgroundColor(Color.TRANSPARENT);
        mainFrame.addView(autofitText);
        // Fades from yellow to transparent over two seconds after the caption appears.
        animateBackground(autofitText, Color.YELLOW, Color.TRANSPARENT, 2000);
    }

    /**
     * Adds one thumbnail per template. Each thumbnail's view id is its index, 0 to 5, and the
     * click handler switches on that id to install the template.
     */
    void populatePipGallery() {
        for (int i = 0; i < pipPreviewIds.length; i++) {
            View previewInflateView = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView previewImageView = previewInflateView.findViewById(R.id.lookup_img);
            // This id is the template number read back through v.getId() in the switch below.
            previewImageView.setId(i);
            previewImageView.setImageResource(pipPreviewIds[i]);
            previewImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            pipFrameGallery.addView(previewInflateView);

            previewImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adShowing) {
                        return;
                    }

                    try {
                        // Every case does the same steps for one row of the tables above. It hides
                        // the old captions, records templateIndex, decodes that row's five masks
                        // and frame, installs them, and for templates 0 and 4 adds the default
                        // caption.
                        switch (v.getId()) {
                            case 0:
                                hideAutofitTexts();
                                templateIndex = 0;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_1_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_1_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_1_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_1_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_1_5);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparent);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4), new BitmapDrawable(resources, maskBitmap5), new BitmapDrawable(resources, frameBitmap));
                                addAutofitText("Friends make you smile", 15.0f, Color.BLACK, Typeface.DEFAULT);
                                break;

                            case 1:
                                hideAutofitTexts();
                                templateIndex = 1;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_2_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_2_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_2_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_2_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_2_5);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster5grid_2_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4), new BitmapDrawable(resources, maskBitmap5), new BitmapDrawable(resources, frameBitmap));
                                break;

                            case 2:
                                hideAutofitTexts();
                                templateIndex = 2;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_3_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_3_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_3_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_3_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_3_5);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster5grid_3_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4), new BitmapDrawable(resources, maskBitmap5), new BitmapDrawable(resources, frameBitmap));
                                break;

                            case 3:
                                hideAutofitTexts();
                                templateIndex = 3;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_4_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_4_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_4_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_4_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_4_5);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster5grid_4_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4), new BitmapDrawable(resources, maskBitmap5), new BitmapDrawable(resources, frameBitmap));
                                break;

                            case 4:
                                hideAutofitTexts();
                                templateIndex = 4;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_5_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_5_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_5_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_5_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_5_5);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparent);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4), new BitmapDrawable(resources, maskBitmap5), new BitmapDrawable(resources, frameBitmap));
                                addAutofitText("Life is a surprise party", 15.0f, Color.BLACK, Typeface.DEFAULT);
                                break;

                            case 5:
                                hideAutofitTexts();
                                templateIndex = 5;
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_6_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_6_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_6_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_6_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources, R.drawable.postermask5grid_6_5);
                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.poster5grid_5_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1), new BitmapDrawable(resources, maskBitmap2), new BitmapDrawable(resources, maskBitmap3), new BitmapDrawable(resources, maskBitmap4), new BitmapDrawable(resources, maskBitmap5), new BitmapDrawable(resources, frameBitmap));
                                break;
                        }
                    } catch (Exception ex) {
                        // A failed decode or install is printed and skipped. The recycling below
                        // still runs.
                        System.gc();
                        ex.printStackTrace();
                    }

                    // The bitmaps in previous* were detached from the layouts when
                    // setMaskDrawables installed the new drawables. They are recycled here, and
                    // the new masks and frame become the next previous* set.
                    if (previousMask1 != null) {
                        if (!previousMask1.isRecycled()) {
                            previousMask1.recycle();
                            previousMask1 = null;
                        }
                    }

                    previousMask1 = maskBitmap1;

                    if (previousMask2 != null) {
                        if (!previousMask2.isRecycled()) {
                            previousMask2.recycle();
                            previousMask2 = null;
                        }
                    }

                    previousMask2 = maskBitmap2;

                    if (previousMask3 != null) {
                        if (!previousMask3.isRecycled()) {
                            previousMask3.recycle();
                            previousMask3 = null;
                        }
                    }

                    previousMask3 = maskBitmap3;

                    if (previousMask4 != null) {
                        if (!previousMask4.isRecycled()) {
                            previousMask4.recycle();
                            previousMask4 = null;
                        }
                    }

                    previousMask4 = maskBitmap4;

                    if (previousMask5 != null) {
                        if (!previousMask5.isRecycled()) {
                            previousMask5.recycle();
                            previousMask5 = null;
                        }
                    }

                    previousMask5 = maskBitmap5;

                    if (previousFrame != null) {
                        if (!previousFrame.isRecycled()) {
                            previousFrame.recycle();
                            previousFrame = null;
                        }
                    }

                    previousFrame = frameBitmap;
                }
            });
        }
    }

    /**
     * Adds one thumbnail per background, with the index as the view id. Entry 0 opens the photo
     * picker. Entries 1 to 15 decode gradiantbig1 through gradiantbig15 straight into squareImage.
     */
    void populateBackgroundGallery() {
        for (int i = 0; i < backgroundIds.length; i++) {
            View backgroundInflateView = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView backgroundImageView = backgroundInflateView.findViewById(R.id.lookup_img);
            backgroundImageView.setId(i);
            backgroundImageView.setImageResource(backgroundIds[i]);
            backgroundImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            backgroundGallery.addView(backgroundInflateView);

            backgroundImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adShowing) {
                        return;
                    }

                    // The current background is remembered before the switch, so it can be
                    // recycled once something replaces it.
                    previousBackground = backgroundBitmap;

                    switch (v.getId()) {
                        case 0:
                            // The picker result is handled asynchronously in onActivityResult and
                            // ProcessBitmapTask, so backgroundBitmap is unchanged here.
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

                    // The old background is recycled only when a different bitmap has replaced it.
                    // After case 0, previousBackground and backgroundBitmap are the same object,
                    // so nothing is recycled.
                    if (previousBackground != null) {
                        if (previousBackground != backgroundBitmap) {
                            if (!previousBackground.isRecycled()) {
                                previousBackground.recycle();
                                previousBackground = null;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the text, size, colour and typeface that TextActivity left in its static fields,
     * renders them to a bitmap and adds it as a movable ClipArt.
     */
    void addTextOverlay() {
        Bitmap bitmap = renderTextBitmap(TextActivity.text, TextActivity.textSize, TextActivity.textColor, TextActivity.typeface);
        addClipArt(EditorActivity_5GridPoster.this, bitmap);
    }

    /**
     * The share screen opens in either case: straight away when no interstitial is ready, or from
     * onAdClosed after the ad is dismissed.
     */
    public void showInterstitialThenShare() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openPhotoShare();
        }
    }

    /**
     * Calls disableAll on every ClipArt child of the main frame. Other children, such as sandboxes
     * and captions, are skipped.
     */
    public void disableClipArts() {
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            if (mainFrame.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) mainFrame.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Captions are made GONE rather than removed, so they stay in mainFrame's child list.
     */
    public void hideAutofitTexts() {
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            if (mainFrame.getChildAt(i) instanceof AutofitTextView) {
                mainFrame.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the poster. onPreExecute captures the main frame to a uniquely named PNG on the UI
     * thread. The worker thread only asks the media scanner to index it. onPostExecute checks that
     * the file exists before moving on to the ad and share steps.
     */
    private class SaveImageTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        File savedFile;

        public SaveImageTask() {
            progressDialog = new ProgressDialog(EditorActivity_5GridPoster.this);
        }

        protected String saveImageInBackground(String... args) {
            // Registers the new PNG with the media store so that gallery apps list it. The
            // completion callback does nothing.
            MediaScannerConnection.scanFile(context, new String[]{savedFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            return null;
        }

        protected void onSaveComplete(String result) {
            progressDialog.dismiss();
            System.gc();

            // saveLayoutToFile hides its own errors, so the file's existence is the only sign that
            // saving worked. Without it the failure is reported and sharing is skipped.
            if (savedFile.exists()) {
                // The file: URI is what openPhotoShare hands to the share screen.
                shareUri = Uri.fromFile(savedFile);
                if (shareUri != null) {
                    showInterstitialThenShare();
                }
            } else {
                Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return saveImageInBackground(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveComplete(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving your image...");
            progressDialog.show();
            // The poster is captured here, on the UI thread that draws it. A random UUID name
            // means repeated saves never overwrite an earlier poster.
            String imageName = UUID.randomUUID().toString() + ".png";
            saveLayoutToFile(mainFrame, (Environment.getExternalStorageDirectory() + "/Collage maker/" + imageName));
            // savedFile is built from the same path string that was written, so onSaveComplete
            // checks the exact file.
            savedFile = new File(Environment.getExternalStorageDirectory() + "/Collage maker/" + imageName);
        }
    }

    /**
     * Handles returns from three screens, told apart by request code: the background photo picker,
     * the text editor and the share screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked file is decoded here on the main thread, and only cropping and blurring go to
        // the background task.
        if (requestCode == requestPickImage) {
            if (resultCode == RESULT_OK) {
                // The picker returns its choice in the "NewImagePath" extra.
                final String newImagePath = data.getStringExtra("NewImagePath");
                BitmapLoader bitmapLoader = new BitmapLoader(getApplicationContext());
                pickedBitmap = bitmapLoader.loadBitmap(newImagePath, screenWidth);

                // A photo that decodes becomes a blurred square background in ProcessBitmapTask. A
                // null result means the format could not be decoded.
                if (pickedBitmap != null) {
                    new ProcessBitmapTask().execute(pickedBitmap);
                } else {
                    Toast.makeText(context, "Image format not supported", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // The text icon is un-highlighted whether the editor was confirmed or cancelled. Text is
        // added only on RESULT_OK.
        if (requestCode == requestText) {
            textImage.setBackgroundResource(R.drawable.text);

            if (resultCode == RESULT_OK) {
                addTextOverlay();
            }
        }

        if (requestCode == requestShare) {
            saveButton.setBackgroundResource(R.drawable.save);
        }
    }

    /**
     * Back has two meanings. If the ad popup is showing, it closes the popup and loads another ad.
     * Otherwise the activity finishes, every bitmap field is recycled, the sandboxes are dropped
     * and the view tree is cleared.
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
            // The activity is finished first. All the cleanup below runs after that call, on
            // objects the activity still holds.
            super.onBackPressed();

            if (blurredBitmap != null) {
                if (!blurredBitmap.isRecycled()) {
                    blurredBitmap.recycle();
                    blurredBitmap = null;
                }
            }

            if (squareBitmap != null) {
                if (!squareBitmap.isRecycled()) {
                    squareBitmap.recycle();
                    squareBitmap = null;
                }
            }

            if (sourceBitmap1 != null) {
                if (!sourceBitmap1.isRecycled()) {
                    sourceBitmap1.recycle();
                    sourceBitmap1 = null;
                }
            }

            if (sourceBitmap2 != null) {
                if (!sourceBitmap2.isRecycled()) {
                    sourceBitmap2.recycle();
                    sourceBitmap2 = null;
                }
            }

            if (sourceBitmap3 != null) {
                if (!sourceBitmap3.isRecycled()) {
                    sourceBitmap3.recycle();
                    sourceBitmap3 = null;
                }
            }

            if (sourceBitmap4 != null) {
                if (!sourceBitmap4.isRecycled()) {
                    sourceBitmap4.recycle();
                    sourceBitmap4 = null;
                }
            }

            if (sourceBitmap5 != null) {
                if (!sourceBitmap5.isRecycled()) {
                    sourceBitmap5.recycle();
                    sourceBitmap5 = null;
                }
            }

            if (maskBitmap1 != null) {
                if (!maskBitmap1.isRecycled()) {
                    maskBitmap1.recycle();
                    maskBitmap1 = null;
                }
            }

            if (maskBitmap2 != null) {
                if (!maskBitmap2.isRecycled()) {
                    maskBitmap2.recycle();
                    maskBitmap2 = null;
                }
            }

            if (maskBitmap3 != null) {
                if (!maskBitmap3.isRecycled()) {
                    maskBitmap3.recycle();
                    maskBitmap3 = null;
                }
            }

            if (maskBitmap4 != null) {
                if (!maskBitmap4.isRecycled()) {
                    maskBitmap4.recycle();
                    maskBitmap4 = null;
                }
            }

            if (maskBitmap5 != null) {
                if (!maskBitmap5.isRecycled()) {
                    maskBitmap5.recycle();
                    maskBitmap5 = null;
                }
            }

            if (frameBitmap != null) {
                if (!frameBitmap.isRecycled()) {
                    frameBitmap.recycle();
                    frameBitmap = null;
                }
            }

            if (previousMask1 != null) {
                if (!previousMask1.isRecycled()) {
                    previousMask1.recycle();
                    previousMask1 = null;
                }
            }

            if (previousMask2 != null) {
                if (!previousMask2.isRecycled()) {
                    previousMask2.recycle();
                    previousMask2 = null;
                }
            }

            if (previousMask3 != null) {
                if (!previousMask3.isRecycled()) {
                    previousMask3.recycle();
                    previousMask3 = null;
                }
            }

            if (previousMask4 != null) {
                if (!previousMask4.isRecycled()) {
                    previousMask4.recycle();
                    previousMask4 = null;
                }
            }

            if (previousMask5 != null) {
                if (!previousMask5.isRecycled()) {
                    previousMask5.recycle();
                    previousMask5 = null;
                }
            }

            if (previousFrame != null) {
                if (!previousFrame.isRecycled()) {
                    previousFrame.recycle();
                    previousFrame = null;
                }
            }

            if (backgroundBitmap != null) {
                if (!backgroundBitmap.isRecycled()) {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
            }

            if (previousBackground != null) {
                if (!previousBackground.isRecycled()) {
                    previousBackground.recycle();
                    previousBackground = null;
                }
            }

            if (screenshotBitmap != null) {
                if (!screenshotBitmap.isRecycled()) {
                    screenshotBitmap.recycle();
                    screenshotBitmap = null;
                }
            }

            if (previousScreenshot != null) {
                if (!previousScreenshot.isRecycled()) {
                    previousScreenshot.recycle();
                    previousScreenshot = null;
                }
            }

            // System.gc here runs only when textBitmap was set. The unconditional call at the end
            // covers the other paths.
            if (textBitmap != null) {
                if (!textBitmap.isRecycled()) {
                    textBitmap.recycle();
                    textBitmap = null;
                }

                System.gc();
            }

            if (pickedBitmap != null) {
                if (!pickedBitmap.isRecycled()) {
                    pickedBitmap.recycle();
                    pickedBitmap = null;
                }
            }

            // The sandboxes are released, since each one holds a reference to one of the source
            // bitmaps recycled above.
            sandboxView1 = null;
            sandboxView2 = null;
            sandboxView3 = null;
            sandboxView4 = null;
            sandboxView5 = null;
            // The whole layout is cleared from the R.id.parent root down.
            clearViewTree(findViewById(R.id.parent));
            System.gc();
        }
    }

    /**
     * Handles the toolbar buttons and the ad popup button. Every click is ignored while the
     * sticker picker is visible or the ad popup is open. Each tool button highlights its own icon
     * and resets the others.
     */
    @Override
    public void onClick(View v) {
        if (getFragmentManager().findFragmentByTag("stickerFragment") != null && getFragmentManager().findFragmentByTag("stickerFragment").isVisible()) {
            return;
        }

        if (adShowing) {
            return;
        }

        switch (v.getId()) {
            // Stops the pulsing button and opens the ad container. It blocks editing and tells
            // clipArt about the popup. The container is filled only if an ad has loaded; otherwise
            // it shows empty until closed.
            case R.id.popupButton_mag:
                scaleAnimation.cancel();
                scaleAnimation.reset();
                popupButton.clearAnimation();
                popupButton.setVisibility(View.INVISIBLE);
                popupButton.setEnabled(false);
                adContainer.setVisibility(View.VISIBLE);
                adShowing = true;
                clipArt.checkadVisibility(adShowing);

                // The container was made visible just above, so only nativeAdLoaded decides
                // whether an ad view is built.
                if (adContainer.getVisibility() == View.VISIBLE) {
                    if (nativeAdLoaded) {
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        populateAdView(nativeAd, adView);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                }

                break;

            // Clips are deselected before SaveImageTask starts, because the capture happens in its
            // onPreExecute, right after this.
            case R.id.save:
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.savegreen);
                disableClipArts();
                new SaveImageTask().execute();
                break;

            // Shows the template gallery and hides the background gallery. This matches the
            // starting state set in bindViews.
            case R.id.Pipframe_btn:
                disableClipArts();
                pipFrameGallery.setVisibility(View.VISIBLE);
                backgroundGallery.setVisibility(View.GONE);
                pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;

            // Swaps in the background gallery.
            case R.id.ChangeBackground_btn:
                disableClipArts();
                pipFrameGallery.setVisibility(View.GONE);
                backgroundGallery.setVisibility(View.VISIBLE);
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackgroundgreen);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;

            // The fragment is added under the tag "stickerFragment". The check at the top of
            // onClick looks up that tag and ignores taps while it is visible. A chosen sticker
            // comes back through onStickerSelected.
            case R.id.Sticker_btn:
                disableClipArts();
                StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setListener(this);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.stickergreen);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;

            // Opens the text editor. On RESULT_OK, onActivityResult calls addTextOverlay with the
            // values it leaves behind.
            case R.id.Text_btn:
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                textImage.setBackgroundResource(R.drawable.textgreen);
                saveButton.setBackgroundResource(R.drawable.save);
                disableClipArts();
                Intent intent = new Intent(this, TextActivity.class);
                startActivityForResult(intent, requestText);
                break;
        }
    }

    /**
     * Sets up ads, reads the five photo paths and the template from the intent, sizes the main
     * frame to a screen-wide square and starts the photo decode. It then prepares the ad popup
     * button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        popupButton = findViewById(R.id.popupButton_mag);
        adContainer = findViewById(R.id.layoutContainer_mag);
        scaleAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scale);
        popUpImage = findViewById(R.id.popUpImageView_mag);
        context = this;
        resources = context.getResources();
        // The intent supplies "imagePathList" and "positionOfImageInGrid". The paths are used only
        // when exactly five are given; otherwise imagePath1 stays null and the activity closes
        // below.
        imagePaths = getIntent().getStringArrayListExtra("imagePathList");
        templateIndex = getIntent().getIntExtra("positionOfImageInGrid", 0);

        if (imagePaths != null) {
            if (imagePaths.size() == 5) {
                imagePath1 = imagePaths.get(0);
                imagePath2 = imagePaths.get(1);
                imagePath3 = imagePaths.get(2);
                imagePath4 = imagePaths.get(3);
                imagePath5 = imagePaths.get(4);
            }
        }

        display = getWindowManager().getDefaultDisplay();
        // The display width sets the size of the square poster and the decode size of every photo.
        screenWidth = display.getWidth();
        bindViews();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        loadInterstitialAd();
        // When the interstitial is dismissed, a new one is requested and the share screen opens.
        // This completes the save flow started in showInterstitialThenShare.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                openPhotoShare();
            }
        });

        // The poster frame is made square at the full screen width. For example, a 1080 px wide
        // screen gives a 1080x1080 poster, and that is the size saveLayoutToFile captures.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainFrame.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;
        mainFrame.setLayoutParams(layoutParams);

        if (imagePath1 != null) {
            loadImages();
        } else {
            Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
            finish();
        }

        // This ClipArt is never added to a layout here. The code shown only calls
        // checkadVisibility on it when the ad popup opens or closes.
        clipArt = new ClipArt(context);
        Bitmap saveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.save);
        LinearLayout.LayoutParams popupImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup icon is sized from the save icon's width for both sides, at 80%. A 100 px wide
        // save icon gives an 80x80 popup image.
        popupImageParams.width = (int) (saveIcon.getWidth() * 0.8);
        popupImageParams.height = (int) (saveIcon.getWidth() * 0.8);
        popUpImage.setLayoutParams(popupImageParams);
        // The ad container stays hidden until the popup button is tapped.
        adContainer.setVisibility(View.INVISIBLE);

        popupButton.setOnClickListener(this);
        // Once an ad arrives, the button's scale animation pulses without end, until the button is
        // tapped.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAd();
    }

    /**
     * Finds the highest-numbered slot that holds a SandboxView and forwards the event to the slot
     * one below it. With all five loaded, maskFrame5 holds a sandbox, so events go to maskFrame4.
     * If none of slots 2 to 5 holds one, nothing is forwarded. It always returns false, leaving
     * the event unclaimed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (maskFrame5.getChildCount() > 0 && maskFrame5.getChildAt(0) instanceof SandboxView) {
            dispatchTouch(maskFrame4, event);
        } else if (maskFrame4.getChildCount() > 0 && maskFrame4.getChildAt(0) instanceof SandboxView) {
            dispatchTouch(maskFrame3, event);
        } else if (maskFrame3.getChildCount() > 0 && maskFrame3.getChildAt(0) instanceof SandboxView) {
            dispatchTouch(maskFrame2, event);
        } else if (maskFrame2.getChildCount() > 0 && maskFrame2.getChildAt(0) instanceof SandboxView) {
            dispatchTouch(maskFrame1, event);
        }

        return false;
    }
}
