/*
 * Builds a square two-photo collage: two photos named in the launching Intent are each drawn in a
 * SandboxView that the user can drag, pinch-scale and rotate, clipped by one of two
 * MaskFrameLayouts, over a blurred, gradient or picked background, with a frame overlay on top.
 * onCreate reads the extras, binds views, sizes mainFrame to a screenWidth square and starts
 * LoadImagesTask, whose UI-thread completion creates the sandboxes, applies the layout chosen by
 * gridPosition, fills both galleries and starts BlurImageTask for the background. Toolbar taps
 * switch galleries, add stickers or text as ClipArt views, mirror the photo layer, or save through
 * SaveImageTask, which writes a PNG and then shows an interstitial before opening Photoshare.
 * Bitmap fields are recycled when replaced and again on back press. The adShowing flag makes touch
 * and click handlers return early while the native-ad popup is open.
 */
package com.evnonex.instapipposter;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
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
import android.widget.LinearLayout.LayoutParams;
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

public class EditorActivity_2GridPip extends Activity  implements OnClickListener, OnTouchListener, StickerFragment.StickerSelectListener {
    /**
     * Request codes that tell the three result sources apart in onActivityResult: the background
     * image picker, TextActivity and Photoshare.
     */
    private static int PICK_IMAGE_REQUEST = 123;
    private static int TEXT_REQUEST =1;
    private static int SHARE_REQUEST =3;

    /**
     * Both target sizes reduce to the shorter side, because h - (h - w) is just w and w - (w - h)
     * is just h. The offset on the longer axis is half the excess, and the negative offset on the
     * shorter axis is clamped to 0. For 400x300 this gives newSize 300, cropX (400-300)/2 = 50 and
     * cropY -50 clamped to 0, so a 300x300 square is cut from (50,0). A square input gives offsets
     * of 0 and the full bitmap.
     */
    public  static Bitmap centerCropSquare(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int newSize = h > w ? w : h;
        int newWidth = newSize;
        int newHeight = newSize;
        if (h > w) {
            newHeight = h - (h - w);
        } else {
            newWidth = w - (w - h);
        }
        int cropX = (w - h) / 2;
        if (cropX < 0) {
            cropX = 0;
        }
        int cropY = (h - w) / 2;
        if (cropY < 0) {
            cropY = 0;
        }
        return Bitmap.createBitmap(src, cropX, cropY, newWidth, newHeight);
    }
    /**
     * Walks the tree depth first: it detaches each background drawable's callback, recurses into
     * the children, and only then removes them. ViewGroups that refuse removeAllViews, such as
     * AdapterView, throw UnsupportedOperationException, which is swallowed so the walk carries on.
     */
    private  void recycleViewTree(View layout) {

        if (layout.getBackground() != null) {
            layout.getBackground().setCallback(null);
        }
        if (layout instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++){
                recycleViewTree(((ViewGroup) layout).getChildAt(i));
            }
            try {
                ((ViewGroup) layout).removeAllViews();
            }  catch (UnsupportedOperationException exception) {
            }
        }
    }

    /**
     * Pulsing button that appears once a native ad has loaded; tapping it opens the ad popup
     * through onClick.
     */
    private LinearLayout popupButton;
    /**
     * Default display, read in onCreate for screenWidth and again in addClipArt for the height
     * handed to ClipArt.
     */
    private Display display;

    private Resources resources;

    // Screen info
    private int screenWidth;
    private Context context;

    // Image paths
    private String imagePath1;
    private String imagePath2;

    /**
     * Uri of the PNG last written by SaveImageTask; it is the data passed to Photoshare.
     */
    private Uri imageUri;

    // Layouts
    private FrameLayout inflateLayout;
    /**
     * pipFrameGallery and backgroundGallery take turns being visible. mainFrame is the square
     * captured on save and the parent of every ClipArt. The two mask frames and frame3 come from
     * the layout inflated into inflateLayout.
     */
    private LinearLayout pipFrameGallery;
    private LinearLayout backgroundGallery;
    private FrameLayout mainFrame;
    private MaskFrameLayout maskFrame1;
    private MaskFrameLayout maskFrame2;
    private FrameLayout frame3;
    private SquareImageView mainImageView;

    // Button Layout
    private ImageButton saveButton;
    private ImageView pipFrameImage;
    private ImageView changeBackgroundImage;
    private ImageView stickerImage;
    private ImageView mirrorImage;
    private ImageView textImage;

    /**
     * Index into the three parallel layout arrays, taken from the Intent with default 0. It must
     * lie in 0..14 because each array has 15 entries.
     */
    private int gridPosition;
    private ArrayList<String> imagePaths;
    // last touch position inside a sandbox view
    private int touchX;
    private int touchY;
    // Sandboxed image views
    private View sandboxView1;
    private View sandboxView2;
    /**
     * Ids assigned in onLoadComplete. SandboxView.onTouch compares the touched view's id with
     * these to decide which mask frame's bitmap to hit-test.
     */
    private int firstSandboxId;
    private int secondSandboxId;
    // frame preview ids
    private int[] pipPreviewIds = { R.drawable.pipprev2_1, R.drawable.pipprev2_2,
            R.drawable.pipprev2_3, R.drawable.pipprev2_4, R.drawable.pipprev2_5,
            R.drawable.pipprev2_6, R.drawable.pipprev2_7, R.drawable.pipprev2_8,
            R.drawable.pipprev2_9, R.drawable.pipprev2_10, R.drawable.pipprev2_11,
            R.drawable.pipprev2_12, R.drawable.pipprev2_13, R.drawable.pipprev2_14,
            R.drawable.pipprev2_15 };

    // mask Ids
    private int[] pipMask1Ids = {R.drawable.pipmask2grid_1_1,
            R.drawable.pipmask2grid_2_1, R.drawable.pipmask2grid_3_1,
            R.drawable.pipmask2grid_4_1, R.drawable.pipmask2grid_5_1,
            R.drawable.pipmask2grid_6_1, R.drawable.pipmask2grid_7_1,
            R.drawable.pipmask2grid_8_1, R.drawable.pipmask2grid_9_1,
            R.drawable.pipmask2grid_10_1, R.drawable.pipmask2grid_11_1,
            R.drawable.pipmask2grid_12_1, R.drawable.pipmask2grid_13_1,
            R.drawable.pipmask2grid_14_1, R.drawable.pipmask2grid_15_1 };
    /**
     * Entry i of pipMask1Ids, pipMask2Ids and pipGridIds belongs to the same layout: the first
     * mask, the second mask and the overlay. onLoadComplete indexes all three with gridPosition,
     * while the gallery click switch names the same resources for preview i.
     */
    private int[] pipMask2Ids = {R.drawable.pipmask2grid_1_2,
            R.drawable.pipmask2grid_2_2, R.drawable.pipmask2grid_3_2,
            R.drawable.pipmask2grid_4_2, R.drawable.pipmask2grid_5_2,
            R.drawable.pipmask2grid_6_2, R.drawable.pipmask2grid_7_2,
            R.drawable.pipmask2grid_8_2, R.drawable.pipmask2grid_9_2,
            R.drawable.pipmask2grid_10_2, R.drawable.pipmask2grid_11_2,
            R.drawable.pipmask2grid_12_2, R.drawable.pipmask2grid_13_2,
            R.drawable.pipmask2grid_14_2, R.drawable.pipmask2grid_15_2 };
    /**
     * Overlay images drawn as frame3's background above both masked photos.
     */
    private int[] pipGridIds = {R.drawable.pip2grid_1_1,
            R.drawable.pip2grid_2_1, R.drawable.pip2grid_3_1,
            R.drawable.pip2grid_4_1, R.drawable.pip2grid_5_1,
            R.drawable.pip2grid_6_1, R.drawable.pip2grid_7_1,
            R.drawable.pip2grid_8_1, R.drawable.pip2grid_9_1,
            R.drawable.pip2grid_10_1, R.drawable.pip2grid_11_1,
            R.drawable.pip2grid_12_1, R.drawable.pip2grid_13_1,
            R.drawable.pip2grid_14_1, R.drawable.pip2grid_15_1 };

    /**
     * Entry 0 is the picker thumbnail. Entries 1..15 are small previews whose full-size
     * gradiantbig1..15 versions are decoded in the background click switch.
     */
    private int[] backgroundIds= { R.drawable.backgroundgallery,
            R.drawable.gradiantsmall1, R.drawable.gradiantsmall2,
            R.drawable.gradiantsmall3, R.drawable.gradiantsmall4,
            R.drawable.gradiantsmall5, R.drawable.gradiantsmall6,
            R.drawable.gradiantsmall7, R.drawable.gradiantsmall8,
            R.drawable.gradiantsmall9, R.drawable.gradiantsmall10,
            R.drawable.gradiantsmall11,  R.drawable.gradiantsmall12,
            R.drawable.gradiantsmall13,  R.drawable.gradiantsmall14,
            R.drawable.gradiantsmall15
    };

    /**
     * Next id handed to a new ClipArt. It starts at 1000 and goes up by one for each sticker or
     * text added.
     */
    private int nextViewId = 1000;
    /**
     * Alternates between 0 and 1 on each mirror tap; 1 means inflateLayout is drawn with scaleX
     * -1.
     */
    private int mirrorState = 0;

    private InterstitialAd interstitialAd;
    /**
     * elapsedRealtime of the last accepted save. Save taps within 10 seconds of it are ignored,
     * and the value is reset to 0 when Photoshare returns.
     */
    private long lastSaveTime = 0L;
    /**
     * True while the native-ad popup is open. The photo, sticker, gallery and toolbar handlers
     * check it and do nothing.
     */
    private boolean adShowing = false;
    /**
     * Each decoded bitmap is kept in a field so that it can be recycled when replaced or in
     * onBackPressed. The previous... fields hold the outgoing bitmap until its replacement is in
     * place.
     */
    private Bitmap blurredBackground = null;
    private Bitmap croppedSource = null;
    private Bitmap sourceBitmap1 = null;
    private Bitmap sourceBitmap2 = null;
    private Bitmap pickedBitmap = null;
    private Bitmap maskBitmap1 = null;
    private Bitmap maskBitmap2 = null;
    private Bitmap pipBitmap = null;
    private Bitmap currentMask1 = null;
    private Bitmap currentMask2 = null;
    private Bitmap currentPip = null;
    private Bitmap gradientBitmap = null;
    private Bitmap previousGradient = null;
    private Bitmap screenshot = null;
    private Bitmap previousScreenshot = null;

    private Bitmap textBitmap = null;

    /**
     * Sends the event to the frame's first child when that child is a SandboxView, otherwise to
     * the frame itself.
     */
    private void dispatchTouchToSandbox(FrameLayout fl, MotionEvent e) {
        if (fl.getChildAt(0) instanceof SandboxView) {
            fl.getChildAt(0).dispatchTouchEvent(e);
        } else {
            fl.dispatchTouchEvent(e);
        }
    }

    /**
     * Draws one photo through a matrix built from position, scale and rotation, and updates those
     * three from one-finger drags and two-finger pinch and twist gestures. Each instance is its
     * own touch listener.
     */
    public class SandboxView extends View implements  OnTouchListener{
        Paint paint;
        /**
         * Rebuilt from scratch on every draw, so only position, scale and rotation carry state
         * between frames.
         */
        private Matrix matrix = new Matrix();
        private TouchPoint position = new TouchPoint();
        /**
         * scale multiplies onto itself on each pinch step. rotation is in radians and is converted
         * for Matrix.postRotate.
         */
        private float scale = 1.0f;
        private float rotation = 0.0f;
        public  PointerTracker touchTracker = new PointerTracker(2);
        /**
         * The view size is 0 before layout, so the centre is computed on the first draw rather
         * than in the constructor.
         */
        private boolean initialized = false;
        private TouchPoint firstPointerCurrent = null;
        private TouchPoint secondPointerCurrent = null;
        private TouchPoint firstPointerPrevious = null;
        private TouchPoint secondPointerPrevious = null;
        private final Bitmap image;
        private final int imageWidth;
        private final int imageHeight;

        /**
         * Width and height are read once from the bitmap and are final, so the bitmap must stay
         * valid for this view's lifetime. Filtering, anti-aliasing and dithering smooth the scaled
         * and rotated drawing.
         */
        public SandboxView(Context context, final Bitmap bitmap) {
            super(context);
            image = bitmap;
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            setOnTouchListener(this);

            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        /**
         * Converts radians to degrees for Matrix, for example PI/2 becomes 90.
         */
        private float toDegrees(float radians) {
            return (float) ((radians * 180.0) / Math.PI);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);

            // Places the photo's centre at the view centre, for example (360,360) in a 720x720
            // view. Later drags move it from there.
            if (!initialized) {
                final int canvasWidth = getWidth();
                final int canvasHeight = getHeight();
                position.set(canvasWidth / 2, canvasHeight / 2);
                initialized = true;
            }
            matrix.reset();

            // Order matters: the image centre is moved to the origin, rotated and scaled about it,
            // then moved to position, so rotation and scaling pivot on the photo's centre. For a
            // 200x100 image at scale 2 with position (300,300), the corner (0,0) goes to
            // (-100,-50), then to (-200,-100), and ends at (100,200).
            matrix.postTranslate(-imageWidth / 2.0f, -imageHeight / 2.0f);
            matrix.postRotate(toDegrees(rotation));
            matrix.postScale(scale, scale);
            matrix.postTranslate(position.getX(), position.getY());
            canvas.drawBitmap(image, matrix, paint);
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the ad popup is open, the touch is consumed but moves nothing.
            if (adShowing) {
                return true;
            }
            // Touching a photo deselects every sticker first.
            disableAllClipArts();

            // ignore touches outside the visible part of the mask
            if ((v.getId() == secondSandboxId)) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (!(touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v
                        .getHeight())) {
                    return false;
                } else if (maskFrame2.getMaskBitmap().getPixel(touchX, touchY) == 0) {
                    return false;
                }
            }
            // Same test against the first mask for the first sandbox. A view whose id matches
            // neither id skips both tests.
            if ((v.getId() == firstSandboxId)) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (!(touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v
                        .getHeight())) {
                    return false;
                } else if (maskFrame1.getMaskBitmap().getPixel(touchX, touchY) == 0) {
                    return false;
                }

            }

            // Clears the pointer snapshots so values from an earlier event are not kept.
            firstPointerCurrent = null;
            secondPointerCurrent = null;
            firstPointerPrevious = null;
            secondPointerPrevious = null;

            try {
                // With one pointer, the drag delta is added to position. With two, scale is
                // multiplied by the ratio of the current to the previous distance between the
                // fingers: 100 px growing to 150 px multiplies scale by 1.5.
                touchTracker.update(event);
                if (touchTracker.getPointerCount() == 1) {
                    firstPointerCurrent = touchTracker.getCurrentPoint(0);
                    firstPointerPrevious = touchTracker.getPreviousPoint(0);
                    position.add(touchTracker.getMoveDelta(0));
                } else if (touchTracker.getPointerCount() == 2) {
                    firstPointerCurrent = touchTracker.getCurrentPoint(0);
                    firstPointerPrevious = touchTracker.getPreviousPoint(0);
                    secondPointerCurrent = touchTracker.getCurrentPoint(1);
                    secondPointerPrevious = touchTracker.getPreviousPoint(1);
                    final TouchPoint currentVector = touchTracker.getCurrentVector(0, 1);
                    final TouchPoint previousVector = touchTracker.getPreviousVector(0, 1);
                    final float currentLength = currentVector.length();
                    final float previousLength = previousVector.length();

                    // Scale
                    if (previousLength != 0.0f) {
                        scale *= currentLength / previousLength;
                    }

                    // Rotation
                    rotation -= TouchPoint.angleBetween(currentVector, previousVector);
                }

                // Requests a redraw so onDraw rebuilds the matrix from the updated values.
                invalidate();
            } catch (final Throwable e) {
            }
            return true;
        }
    }

    /**
     * Must run after setContentView and before anything touches the mask frames. It inflates the
     * two-grid layout into inflateLayout, picks both mask frames and the overlay frame from it,
     * and starts with the frame gallery visible and its icon highlighted.
     */
    void bindViews() {
        // forming views

        pipFrameImage = findViewById(R.id.Pipframe_image);
        changeBackgroundImage = findViewById(R.id.ChangeBackground_image);
        stickerImage = findViewById(R.id.Sticker_image);
        mirrorImage = findViewById(R.id.Mirror_image);
        textImage = findViewById(R.id.Text_image);
        saveButton = findViewById(R.id.save);

        pipFrameGallery = findViewById(R.id.Pipframe_gallery);
        pipFrameGallery.setVisibility(View.VISIBLE);

        backgroundGallery = findViewById(R.id.BackgroundGallery);
        backgroundGallery.setVisibility(View.GONE);
        mainFrame = findViewById(R.id.mainframelayout);

        mainImageView = findViewById(R.id.squareImageview);

        inflateLayout = findViewById(R.id.Inflatelayout);
        // mainFrame is passed only for layout parameters; attachToRoot is false, and the view is
        // added to inflateLayout on the next line.
        View inflateView = getLayoutInflater().inflate(
                R.layout.frameinflate_for2grid, mainFrame, false);
        inflateLayout.addView(inflateView);

        maskFrame1 = inflateView.findViewById(R.id.two_maskedframelayout1);
        maskFrame2 = inflateView.findViewById(R.id.two_maskedframelayout2);
        frame3 = inflateView.findViewById(R.id.two_framelayout3);

        // applying background
        pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
        changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
        stickerImage.setBackgroundResource(R.drawable.sticker);
        mirrorImage.setBackgroundResource(R.drawable.mirror);
        textImage.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);

    }

    /**
     * Called by StickerFragment with a drawable resource id. The decoded resource becomes a new
     * ClipArt, the sticker icon returns to its normal state, and save is re-enabled.
     */
    @Override
    public void onStickerSelected(final int id) {
        addClipArt(this, BitmapFactory.decodeResource(getResources(), id));
        stickerImage.setBackgroundResource(R.drawable.sticker);
        findViewById(R.id.save).setEnabled(true);
    }


    /**
     * A null bitmap adds nothing. If the reflective size lookup fails, both display sizes stay 0
     * and are passed to ClipArt as 0.
     */
    @TargetApi(17)
    public void addClipArt(final Context context, final Bitmap bitmap) {
        if (bitmap != null) {

            // the display size passed to ClipArt
            int displayWidth = 0;
            int displayHeight = 0;
            Method getRawHeight, getRawWidth;
            try {
                // From API 17 the stored screenWidth and display.getHeight() are used. Older
                // devices go through reflection below, and any failure there leaves 0.
                if (Build.VERSION.SDK_INT >= 17) {
                    displayWidth = screenWidth;
                    displayHeight = display.getHeight();

                } else {
                    // older devices expose the raw size through hidden methods
                    getRawHeight = Display.class.getMethod("getRawHeight");
                    getRawWidth = Display.class.getMethod("getRawWidth");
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

            // Adding the sticker to mainFrame puts it in the saved capture and makes
            // disableAllClipArts reach it.
            final ClipArt clipArt = new ClipArt(context, bitmap,displayWidth,displayHeight);
            mainFrame.addView(clipArt);
            // Each sticker gets a distinct id from nextViewId: 1000, 1001, and so on.
            clipArt.setId(nextViewId++);

            // A tap on a sticker deselects every sticker, unless the ad popup is open.
            clipArt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adShowing) {
                        return;
                    }
                    disableAllClipArts();
                }
            });
        }
    }

    /**
     * The sandboxes must already exist, so this runs only from onLoadComplete and from gallery
     * taps, and the galleries are filled only after the sandboxes are created. Each frame is
     * emptied before its sandbox is added again, because a view that still has a parent cannot be
     * added again.
     */
    void setMaskDrawables(Drawable mask1, Drawable mask2, Drawable pip) {

        maskFrame1.setmDrawableMask(mask1);
        maskFrame2.setmDrawableMask(mask2);
        frame3.setBackgroundDrawable(pip);

        maskFrame1.removeAllViews();
        maskFrame1.addView(sandboxView1);

        maskFrame2.removeAllViews();
        maskFrame2.addView(sandboxView2);

    }

    /**
     * Runs LoadImagesTask, which shows a progress dialog, decodes both photos off the UI thread
     * and then builds the editor.
     */
    void loadImages() {

        new LoadImagesTask().execute();

    }

    /**
     * Adds one thumbnail per layout. Each ImageView's id is set to its index i, and the click
     * switch reads that id to choose the masks and overlay for layout i+1.
     */
    void populatePipGallery() {
        for (int i = 0; i < pipPreviewIds.length; i++) {
            LayoutInflater inflater = this.getLayoutInflater();
            View layout = inflater.inflate(R.layout.galleryinflate_layout, null);
            ImageView imageview = layout.findViewById(R.id.lookup_img);
            imageview.setId(i);
            imageview.setImageResource(pipPreviewIds[i]);
            imageview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            pipFrameGallery.addView(layout);
            imageview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adShowing) {
                        return;
                    }
                    // Each case decodes the two masks and the overlay of one layout into the mask
                    // fields and installs them at once; index 4, for example, loads the _5_
                    // resources. A decode failure is caught and logged.
                    try {

                        switch (v.getId()) {
                            case 0:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_1_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_1_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_1_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 1:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_2_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_2_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_2_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 2:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_3_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_3_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_3_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 3:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_4_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_4_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_4_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 4:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_5_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_5_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_5_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 5:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_6_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_6_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_6_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 6:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_7_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_7_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_7_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 7:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_8_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_8_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_8_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 8:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_9_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_9_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_9_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 9:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_10_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_10_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_10_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 10:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_11_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_11_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_11_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 11:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_12_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_12_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_12_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;

                            case 12:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_13_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_13_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_13_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 13:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_14_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_14_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_14_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                            case 14:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_15_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,
                                        R.drawable.pipmask2grid_15_2);
                                pipBitmap = BitmapFactory.decodeResource(resources,
                                        R.drawable.pip2grid_15_1);
                                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, pipBitmap));
                                break;
                        }


                    } catch (Exception e) {
                        System.gc();
                        e.printStackTrace();
                    }

                    // The old bitmaps are recycled only after setMaskDrawables has already
                    // switched the frames to the new ones, so no frame still draws a recycled
                    // bitmap. The current fields then take over the new bitmaps for the next swap.
                    if (currentMask1 != null && !currentMask1.isRecycled()) {
                        currentMask1.recycle();
                        currentMask1 = null;
                    }
                    currentMask1 = maskBitmap1;

                    if (currentMask2 != null && !currentMask2.isRecycled()) {
                        currentMask2.recycle();
                        currentMask2 = null;
                    }
                    currentMask2 = maskBitmap2;

                    if (currentPip != null && !currentPip.isRecycled()) {
                        currentPip.recycle();
                        currentPip = null;
                    }
                    currentPip = pipBitmap;

                }

            });
        }

    }

    /**
     * Index 0 opens the image picker, whose result is blurred in onActivityResult. Indexes 1..15
     * decode the matching full-size gradient and show it as the background.
     */
    void populateBackgroundGallery() {
        for (int i = 0; i < backgroundIds.length; i++) {
            LayoutInflater inflater = this.getLayoutInflater();
            View layout = inflater.inflate(R.layout.galleryinflate_layout, null);
            ImageView imageview = layout.findViewById(R.id.lookup_img);
            imageview.setId(i);
            imageview.setImageResource(backgroundIds[i]);
            imageview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            backgroundGallery.addView(layout);
            imageview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adShowing) {
                        return;
                    }
                    // Remembers the outgoing gradient. Index 0 leaves gradientBitmap unchanged, so
                    // previousGradient equals it and nothing is recycled; choosing 3 after 1
                    // recycles gradient 1 once gradient 3 is displayed.
                    previousGradient = gradientBitmap;
                    switch (v.getId()) {

                        case 0:
                            openImagePicker();
                            break;
                        case 1:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 2:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig2);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 3:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig3);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 4:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig4);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 5:
                            gradientBitmap= BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig5);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 6:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig6);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 7:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig7);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 8:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig8);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 9:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig9);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 10:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig10);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 11:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig11);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 12:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig12);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 13:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig13);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 14:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig14);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;
                        case 15:
                            gradientBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.gradiantbig15);
                            mainImageView.setImageBitmap(gradientBitmap);
                            break;

                    }
                    if (previousGradient != null && previousGradient != gradientBitmap && !previousGradient.isRecycled()) {
                        previousGradient.recycle();
                        previousGradient = null;

                    }

                }

            });
        }

    }

    /**
     * Captures frameLayout's drawing cache and writes it as a full-quality PNG to path. The
     * "Collage maker" folder is created first. A failed write is swallowed and leaves no file, so
     * the caller checks whether the file exists.
     */
    public Bitmap saveLayoutAsPng(FrameLayout frameLayout, String path) {

        // The capture is the drawing cache, so it contains exactly what is rendered in
        // frameLayout, including its ClipArt children.
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.buildDrawingCache();
        // Keeps the previous capture so it can be recycled after the new one is written.
        previousScreenshot = screenshot;
        screenshot = frameLayout.getDrawingCache();

        try {
            String folderPath = Environment.getExternalStorageDirectory()
                    + File.separator + "Collage maker" + File.separator;
            File folder = new File(folderPath);
            // The mkdirs result is not checked; a folder that already exists is fine.
            folder.mkdirs();

            FileOutputStream outputStream = new FileOutputStream(
                    path);
            try {
                // compress reports a failed write by returning false.
                if (!screenshot.compress(Bitmap.CompressFormat.PNG,
                        100, outputStream))
                    throw new IOException("The PNG was not written");
                outputStream.flush();
            } finally {
                outputStream.close();
            }

        } catch (Exception e) {
            // A failed write leaves no partial file behind.
            new File(path).delete();
        } finally {
            // Runs even when the write fails, so the cache is released on every path.
            frameLayout.destroyDrawingCache();
        }

        // Recycles the old capture only when it is a different object from the new one.
        if (previousScreenshot != null && previousScreenshot != screenshot && !previousScreenshot.isRecycled()) {
            previousScreenshot.recycle();
            previousScreenshot = null;
        }
        System.gc();

        return screenshot;

    }

    /**
     * Lays out a square TextView of screenWidth by screenWidth by hand and draws it. The returned
     * bitmap is the TextView's drawing cache, kept in textBitmap so onBackPressed can recycle it.
     */
    public Bitmap renderTextBitmap(String text, float textSize, int textColor,
                                   Typeface font) {
        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        textView.setText(text);
        textView.setTypeface(font);
        textView.setTextSize(textSize);
        // A colour of 0 is fully transparent, so 0 falls back to white.
        if (textColor == 0) {
            textView.setTextColor(Color.WHITE);
        } else
            textView.setTextColor(textColor);

        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        textView.layout(0, 0, screenWidth, screenWidth);
        textView.draw(c);
        textView.setDrawingCacheEnabled(true);
        textBitmap = textView.getDrawingCache();
        return textBitmap;
    }

    /**
     * Reads the static text, size, colour and typeface that TextActivity holds when it returns
     * RESULT_OK, and adds the rendered text as a sticker.
     */
    void addTextSticker() {
        addClipArt(this, renderTextBitmap(TextActivity.text, TextActivity.textSize, TextActivity.textColor, TextActivity.typeface));
    }

    /**
     * --------------------------AD / SHARE-------------------------------------
     */

    private void requestInterstitialAd() {
        // Loads the next interstitial. onCreate calls it once and onAdClosed calls it again, so a
        // fresh ad can be ready for the next save.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Either way the share screen opens: straight away if no interstitial is loaded, otherwise
     * from onAdClosed after the ad is dismissed.
     */
    public void showAdThenShare() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openPhotoShare();
        }
    }

    /**
     * Hands the saved PNG's Uri to Photoshare as intent data, plus an ad id extra. Its result,
     * under SHARE_REQUEST, resets the save throttle.
     */
    private void openPhotoShare() {
        Intent intent = new Intent(this,
                Photoshare.class);

        intent.setData(imageUri);
        intent.putExtra("NativeAdId", "YOUR_SHARE_NATIVE_AD_ID");
        startActivityForResult(intent,SHARE_REQUEST);

    }

    /**
     * --------------------------ICON BUTTON LOGIC-----------------------------
     */

    public void disableAllClipArts() {
        // Deselects each ClipArt child of mainFrame; other children are skipped.
        for (int i = 0; i < mainFrame.getChildCount(); i++) {
            if ((mainFrame.getChildAt(i) instanceof ClipArt)) {
                ((ClipArt) mainFrame.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * The three request codes are tested independently, and each branch handles only its own
     * result.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {

            // The picker returns the chosen file path in the "NewImagePath" extra. It is decoded
            // with screenWidth as the size argument, and a null result is reported as unsupported.
            String filePath = data.getStringExtra("NewImagePath");
            pickedBitmap = new BitmapLoader(getApplicationContext()).loadBitmap(filePath,screenWidth);
            if (pickedBitmap != null) {
                new BlurImageTask().execute(pickedBitmap);
            } else {
                Toast.makeText(context,getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // The text icon is reset whether or not the user confirmed; a sticker is added only on
        // RESULT_OK.
        if (requestCode==TEXT_REQUEST){
            textImage.setBackgroundResource(R.drawable.text);
            if (resultCode == RESULT_OK) {
                addTextSticker();
            }
        }
        // Clearing lastSaveTime lets the next save tap through without the 10-second wait, and the
        // save icon leaves its highlighted state.
        if (requestCode==SHARE_REQUEST){
            lastSaveTime=0L;
            saveButton.setBackgroundResource(R.drawable.save);
        }

    }

    /**
     * Shows a non-cancelable dialog, decodes both photos in doInBackground, and builds the editor
     * in onPostExecute on the UI thread. The activity finishes unless both photos decode.
     */
    class LoadImagesTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog=new ProgressDialog(EditorActivity_2GridPip.this);
        @Override
        protected String doInBackground(String... params) {
            return loadBitmaps(params);
        }

        @Override
        protected void onPostExecute(String res) {
            onLoadComplete(res);
        }

        /**
         * Writes the two source fields from the worker thread. They are read only in
         * onLoadComplete, which AsyncTask runs after this returns.
         */
        protected String loadBitmaps(String... params) {

            sourceBitmap1 = new BitmapLoader(context).loadBitmap(imagePath1, screenWidth);
            sourceBitmap2 = new BitmapLoader(context).loadBitmap(imagePath2, screenWidth);

            return null;
        }

        protected void onLoadComplete(String result) {
            progressDialog.dismiss();
            if (sourceBitmap1 != null&&sourceBitmap2!=null) {

                sandboxView1 = new SandboxView(context,sourceBitmap1);
                sandboxView2 = new SandboxView(context, sourceBitmap2);

                // View.generateViewId needs API 17. Older devices use the fixed ids 1 and 2.
                // Either way the two ids must differ, because onTouch chooses the mask by id.
                if (Build.VERSION.SDK_INT >= 17) {
                    firstSandboxId = View.generateViewId();
                    sandboxView1.setId(firstSandboxId);
                    secondSandboxId = View.generateViewId();
                    sandboxView2.setId(secondSandboxId);
                } else {
                    sandboxView1.setId(1);
                    firstSandboxId = 1;
                    sandboxView2.setId(2);
                    secondSandboxId = 2;
                }


                // The initial layout comes from gridPosition, using the same three parallel arrays
                // the gallery cases follow.
                maskBitmap1 = BitmapFactory.decodeResource(resources,pipMask1Ids[gridPosition]);
                maskBitmap2 = BitmapFactory.decodeResource(resources,pipMask2Ids[gridPosition]);
                pipBitmap = BitmapFactory.decodeResource(resources, pipGridIds[gridPosition]);
                setMaskDrawables(new BitmapDrawable(resources, maskBitmap1),
                        new BitmapDrawable(resources, maskBitmap2),
                        new BitmapDrawable(resources, pipBitmap));

                // Releases any bitmaps from an earlier layout and makes the new ones current, in
                // the same way as the gallery click handler.
                if (currentMask1 != null && !currentMask1.isRecycled()) {
                    currentMask1.recycle();
                    currentMask1 = null;
                }
                currentMask1 = maskBitmap1;

                if (currentMask2 != null && !currentMask2.isRecycled()) {
                    currentMask2.recycle();
                    currentMask2 = null;
                }
                currentMask2 = maskBitmap2;

                if (currentPip != null && !currentPip.isRecycled()) {
                    currentPip.recycle();
                    currentPip = null;
                }
                currentPip = pipBitmap;


                // The galleries are filled only here, after the sandboxes exist, so their handlers
                // can safely call setMaskDrawables.
                populatePipGallery();
                populateBackgroundGallery();

                // The first background is a blurred square of the first photo.
                if (sourceBitmap1 != null) {
                    new BlurImageTask().execute(sourceBitmap1);
                }
            }
            else {
                Toast.makeText(context,
                        getResources().getString(R.string.image_not_supported),
                        Toast.LENGTH_SHORT).show();
                finish();
            }

        }
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

    }

    /**
     * Centre-crops the given bitmap to a square, blurs it with radius 35 off the UI thread, and
     * shows the result as the background. It runs once after loading and again after each picker
     * result.
     */
    private class BlurImageTask extends AsyncTask<Bitmap, Void, String> {
        ProgressDialog progressDialog=new ProgressDialog(EditorActivity_2GridPip.this);
        @Override
        protected String doInBackground(Bitmap... bitmaps) {

            return blurBitmaps(bitmaps);
        }

        @Override
        protected void onPostExecute(String res) {

            onBlurComplete(res);
        }

        protected String blurBitmaps(Bitmap... bitmaps) {
            // The crop happens before blurring, so the blur works on a square that matches the
            // square mainImageView.
            croppedSource = centerCropSquare(bitmaps[0]);
            BitmapBlurrer blurrer = new BitmapBlurrer();
            blurredBackground = blurrer.blur(croppedSource, 35);

            return null;
        }

        protected void onBlurComplete(String result) {
            progressDialog.dismiss();
            mainImageView.setImageBitmap(blurredBackground);
            new ActivityHelper().run(EditorActivity_2GridPip.this);

        }

        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

    }


    /**
     * Writes mainFrame to a uniquely named PNG on the UI thread that draws it, registers it with
     * the media scanner, then moves on to the ad and share flow.
     */
    private class SaveImageTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = new ProgressDialog(
                EditorActivity_2GridPip.this);

        public SaveImageTask() {

        }

        /**
         * No background work is done. saveImage has already run in onPreExecute, so this returns
         * null and onPostExecute follows straight away.
         */
        @Override
        protected String doInBackground(String... params) {

            return null;

        }

        @Override
        protected void onPostExecute(String res) {

            onSaveComplete(res);
        }

        protected String saveImage(String... params) {

            // A random UUID name keeps every save in its own file, so earlier saves are never
            // overwritten.
            String imageName = UUID.randomUUID().toString() + ".png";
            saveLayoutAsPng(mainFrame, Environment
                    .getExternalStorageDirectory()
                    + "/Collage maker/"
                    + imageName);
            // Rebuilds the same path that was passed to saveLayoutAsPng; the two strings must stay
            // identical for the existence check to see the written file.
            File collageFile = new File(Environment
                    .getExternalStorageDirectory()
                    + "/Collage maker/"
                    + imageName);
            // Read by onSaveComplete to decide between sharing and the failure toast.
            outputFile = collageFile;
            // Registers the new PNG with the media scanner. The completion callback ignores its
            // result.
            MediaScannerConnection.scanFile(context,
                    new String[]{collageFile.toString()}, null,
                    new OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
            return null;
        }
        File outputFile;
        protected void onSaveComplete(String result) {
            progressDialog.dismiss();
            System.gc();

            // If the PNG write failed, no file exists: the ad and share steps are skipped and the
            // failure is reported.
            if (outputFile.exists()) {
                imageUri = Uri.fromFile(outputFile);
                if (imageUri != null) {
                    showAdThenShare();

                }
            } else {
                Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
            }

        }

        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving your image...");
            progressDialog.show();
            // The layout is captured here, on the UI thread that draws it.
            saveImage();
        }

    }

    /**
     * While the ad popup is open, Back only closes it: the popup is cleared, adShowing goes back
     * to false and a new native ad is requested. Otherwise the activity is left and every held
     * bitmap is released.
     */
    @Override
    public void onBackPressed() {
        if (adContainer.getVisibility()==View.VISIBLE){
            loadNativeAd();
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            adShowing = false;
            clipArt.checkadVisibility(adShowing);
            return;
        }

        super.onBackPressed();

        // Each release checks both for null and for isRecycled, because two fields can hold the
        // same bitmap; after any layout change, for example, maskBitmap1 and currentMask1 hold the
        // same bitmap and are recycled only once.
        if (blurredBackground!= null && !blurredBackground.isRecycled()) {
            blurredBackground.recycle();
            blurredBackground = null;
        }

        if (croppedSource!= null && !croppedSource.isRecycled()) {
            croppedSource.recycle();
            croppedSource = null;
        }

        if (sourceBitmap1!= null && !sourceBitmap1.isRecycled()) {
            sourceBitmap1.recycle();
            sourceBitmap1 = null;
        }

        if (sourceBitmap2!= null && !sourceBitmap2.isRecycled()) {
            sourceBitmap2.recycle();
            sourceBitmap2 = null;
        }

        if (maskBitmap1 != null && !maskBitmap1.isRecycled()) {
            maskBitmap1.recycle();
            maskBitmap1 = null;
        }

        if (maskBitmap2 != null && !maskBitmap2.isRecycled()) {
            maskBitmap2.recycle();
            maskBitmap2 = null;
        }

        if (pipBitmap != null && !pipBitmap.isRecycled()) {
            pipBitmap.recycle();
            pipBitmap = null;
        }

        if (currentMask1 != null && !currentMask1.isRecycled()) {
            currentMask1.recycle();
            currentMask1 = null;
        }

        if (currentMask2 != null && !currentMask2.isRecycled()) {
            currentMask2.recycle();
            currentMask2 = null;
        }

        if (currentPip != null && !currentPip.isRecycled()) {
            currentPip.recycle();
            currentPip = null;
        }

        if (gradientBitmap != null && !gradientBitmap.isRecycled()) {
            gradientBitmap.recycle();
            gradientBitmap= null;
        }

        if (previousGradient != null && !previousGradient.isRecycled()) {
            previousGradient.recycle();
            previousGradient= null;
        }

        if (screenshot != null && !screenshot.isRecycled()) {
            screenshot.recycle();
            screenshot= null;
        }

        if (previousScreenshot != null && !previousScreenshot.isRecycled()) {
            previousScreenshot.recycle();
            previousScreenshot= null;
        }

        if (textBitmap != null && !textBitmap.isRecycled()) {
            textBitmap.recycle();
            textBitmap= null;
            System.gc();
        }

        if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
            pickedBitmap.recycle();
            pickedBitmap = null;
        }

        // Drops the sandbox views, then strips drawable callbacks and children from the whole
        // layout under R.id.parent.
        sandboxView1 = null;
        sandboxView2 = null;

        recycleViewTree(this.findViewById(R.id.parent));
        System.gc();

    }

    /**
     * The result arrives in onActivityResult under PICK_IMAGE_REQUEST and becomes a blurred
     * background.
     */
    private void openImagePicker() {

        Intent intent = new Intent(this,
                MyImagePickerActivity.class);

        startActivityForResult(intent, PICK_IMAGE_REQUEST);

    }

    // toolbar buttons and native ad popup
    @Override
    public void onClick(final View v) {

        // Toolbar taps are ignored while the sticker fragment, found by its tag, is visible.
        if (getFragmentManager().findFragmentByTag("stickerFragment") != null && getFragmentManager().findFragmentByTag("stickerFragment").isVisible()) {
            return;
        }

        if (adShowing) {
            return;
        }
        switch (v.getId()) {

            // The save icon is highlighted before the throttle check. A tap 5 seconds after an
            // accepted save gives 5000 < 10000 and returns without saving.
            case R.id.save:
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage
                        .setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.savegreen);

                if (SystemClock.elapsedRealtime() - lastSaveTime < 10 * 1000)
                    return;

                lastSaveTime = SystemClock.elapsedRealtime();
                // Stickers are deselected before SaveImageTask captures mainFrame.
                disableAllClipArts();
                new SaveImageTask().execute();
                return;
            // Shows the frame gallery, hides the background gallery and highlights only the frame
            // icon.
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
            // Replaces whatever is in the holder with a new StickerFragment under the tag
            // "stickerFragment", which the visibility check at the top of this method looks for.
            // Picks come back through onStickerSelected.
            case R.id.Sticker_btn:
                disableAllClipArts();
                StickerFragment stickerFragment = new StickerFragment();

                stickerFragment.setListener(this);
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                fragmentTransaction.replace(R.id.stickerFragmentHolder,
                        stickerFragment, "stickerFragment").commit();

                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage
                        .setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.stickergreen);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                break;
            // Flips inflateLayout, the layer holding the masked photos and the overlay,
            // horizontally, and toggles mirrorState between 0 and 1.
            case R.id.Mirror_btn:
                if (mirrorState == 0) {
                    inflateLayout.setScaleX(-1);
                    mirrorState++;
                } else {
                    inflateLayout.setScaleX(1);
                    mirrorState--;
                }
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage
                        .setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirrorgreen);
                break;
            // Returns early, so the resets at the end of this method are skipped. The text icon
            // stays highlighted until onActivityResult restores it.
            case R.id.Text_btn:
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.textgreen);
                saveButton.setBackgroundResource(R.drawable.save);
                disableAllClipArts();
                startActivityForResult(new Intent(this, TextActivity.class),TEXT_REQUEST);
                return;
            // Stops and hides the pulsing button, shows the ad container and sets adShowing, which
            // blocks the editor's handlers. The ad view is filled only if an ad has loaded, using
            // the one stored in nativeAd.
            case R.id.popupButton_pip:
                scaleAnimation.cancel();
                scaleAnimation.reset();
                popupButton.clearAnimation();
                popupButton.setVisibility(View.INVISIBLE);
                popupButton.setEnabled(false);
                adContainer.setVisibility(View.VISIBLE);
                adShowing = true;
                clipArt.checkadVisibility(adShowing);
                if (adContainer.getVisibility()==View.VISIBLE){
                    if (adLoaded){
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        populateNativeAd(nativeAd, adView);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }

                }
                return;
            default:
                return;

        }
        // Reached after the frame, background, sticker and mirror cases, which leave the text and
        // save icons in their normal state.
        textImage.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);
    }

    /**
     * Holds the inflated native-ad view while the popup is open.
     */
    LinearLayout adContainer;
    Animation scaleAnimation;
    /**
     * Set to true when a native ad loads. No shown code sets it back to false.
     */
    boolean adLoaded;
    ImageView popupImageView;

    private UnifiedNativeAd nativeAd;

    /**
     * A ClipArt that is not added to any layout; it only receives checkadVisibility calls when the
     * ad popup opens or closes.
     */
    ClipArt clipArt;
    /**
     * imagePaths must hold exactly two paths, otherwise both paths stay null and the activity
     * finishes with a toast. mainFrame is sized to a screenWidth square before loading starts, so
     * the sandboxes and the capture share that size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editorpip);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        popupButton=findViewById(R.id.popupButton_pip);
        adContainer=findViewById(R.id.layoutContainer_pip);
        scaleAnimation  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popupImageView=findViewById(R.id.popUpImageView_pip);
        context = this;
        resources = context.getResources();
        imagePaths = getIntent().getStringArrayListExtra("imagePathList");
        gridPosition = getIntent().getIntExtra("positionOfImageInGrid", 0);

        if (imagePaths != null && imagePaths.size() == 2) {
            imagePath1 = imagePaths.get(0);
            imagePath2 = imagePaths.get(1);
        }

        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();

        bindViews();

        // AdMob interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        requestInterstitialAd();

        // After an interstitial is closed, the next one is requested and the share screen opens,
        // completing showAdThenShare.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestInterstitialAd();

                openPhotoShare();

            }
        });

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainFrame
                .getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth;
        mainFrame.setLayoutParams(params);
        if (imagePath1 != null && imagePath2 != null) {
            loadImages();
        } else {// exit activity if images not supported
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT)
                    .show();
            finish();
        }


        clipArt= new ClipArt(context);
        Bitmap saveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.save);

        LinearLayout.LayoutParams popupImageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both popup icon sides come from the save icon's width: a 100 px wide icon gives an 80x80
        // image.
        popupImageParams.width = (int) (saveIcon.getWidth() * .8);
        popupImageParams.height = (int) (saveIcon.getWidth() * .8);
        popupImageView.setLayoutParams(popupImageParams);
        // The ad container starts invisible and is shown only when the popup button is tapped.
        adContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(this);
        // The pulse repeats until the popup button is tapped.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAd();



    }
    /**
     * Returns true when any network reports CONNECTED. A missing service, a null list or any
     * exception gives false.
     */
    private boolean isNetworkConnected() {
        try {
            ConnectivityManager connService = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            if (connService != null) {
                NetworkInfo networkInfos[] = connService.getAllNetworkInfo();
                if (networkInfos != null) {
                    for (NetworkInfo networkInfo : networkInfos) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {

                            return true;
                        }
                    }
                }
            }

        } catch(Exception e) {

        }
        return false;
    }
    /**
     * Makes no request while offline. A loaded ad sets the popup icon and starts the pulsing
     * button. A failed load calls this method again, which checks the network first.
     */
    private void loadNativeAd(){

        if (!isNetworkConnected()){
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                adLoaded=true;
                Bitmap icon;
                // The ad's icon drawable is cast to BitmapDrawable; a null drawable gives a null
                // icon. An ad with no icon, or any exception such as a failed cast, uses the
                // ic_action_ads resource instead.
                try {
                    if (ad.getIcon() != null) {
                        if (ad.getIcon().getDrawable() != null) {
                            icon = ((BitmapDrawable) ad.getIcon().getDrawable()).getBitmap();
                        } else
                            icon = null;
                    } else
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);

                }catch (Exception e){
                    icon= BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                }
                popupImageView.setImageBitmap(icon);
                nativeAd = ad;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
                popupButton.startAnimation(scaleAnimation);

            }
        });
        // Video assets start muted.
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
     * Gives the media area a third of the screen height, 640 px on a 1920 px screen. It shows the
     * video in the MediaView when there is one, and otherwise the first image, if any, in the
     * image view. Then it binds the text, button and icon views and wires the close button.
     */
    public void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        VideoController videoController = nativeAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        int height = context.getResources().getDisplayMetrics().heightPixels;

        final MediaView appInstallImage = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaParams = appInstallImage.getLayoutParams();
        int mediaHeight = (int) (height/3f);

        mediaParams.height = mediaHeight;
        final ImageView adContentImage = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageParams = adContentImage.getLayoutParams();

        imageParams.height = mediaHeight;


        // Apps can check the VideoController's hasVideoContent property to determine if the
        // ad has a video asset.
        if (videoController.hasVideoContent()) {
            appInstallImage.setLayoutParams(mediaParams);
            adView.setMediaView(appInstallImage);
            adContentImage.setVisibility(View.GONE);

        } else {
            adContentImage.setLayoutParams(imageParams);
            adView.setImageView(adContentImage);
            appInstallImage.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {

                adContentImage.setImageDrawable(images.get(0).getDrawable());

            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView
                .findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Closing the popup re-enables the editor by clearing adShowing, and requests a new ad so
        // the popup button can appear again.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                adShowing = false;
                clipArt.checkadVisibility(adShowing);
                loadNativeAd();
            }
        });
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon view is hidden when the ad has no icon, so no empty slot is left.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }



        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);




    }
    /**
     * Forwards the event to the first mask frame's sandbox only when the second frame already
     * holds a SandboxView, and returns false so the event is not consumed.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if ((maskFrame2.getChildCount() > 0)
                && (maskFrame2.getChildAt(0) instanceof SandboxView)) {
            this.dispatchTouchToSandbox(maskFrame1, event);
        }
        return false;
    }


}
