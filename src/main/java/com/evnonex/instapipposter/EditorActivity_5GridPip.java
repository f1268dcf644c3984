/*
 * Runs a five-photo collage editor: five image paths from the launching intent are decoded on a
 * background task, and each photo is wrapped in a SandboxView that the user can drag, pinch and
 * twist. Each of those views sits inside one of five mask layouts under a frame overlay, drawn
 * over a blurred square copy of the first photo. The frame and background galleries swap mask sets
 * and backgrounds, and the previous* fields hold the last applied bitmaps so that each swap
 * recycles the set it replaces. Stickers and text become ClipArt views on the square main frame,
 * which the save task snapshots to a PNG before an interstitial or the share screen follows. The
 * photo touch, gallery and toolbar handlers return early while adShowing is true, that is, while
 * the native ad popup is open, and setup runs in the order onCreate, initViews, LoadImagesTask,
 * then ProcessBitmapTask.
 */
package com.evnonex.instapipposter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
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
 * Plays three listener roles: the click handler for the toolbar buttons and the ad popup button,
 * the callback for the sticker picker, and a touch listener that forwards events between the
 * stacked mask layouts.
 */
public class EditorActivity_5GridPip extends Activity implements View.OnClickListener, StickerFragment.StickerSelectListener, View.OnTouchListener{
    /**
     * Shows the native ad's icon on the popup button once an ad has loaded.
     */
    ImageView popupImage;
    /**
     * Created in onCreate and told through checkadVisibility whenever the ad popup opens or
     * closes.
     */
    ClipArt clipArt;
    /**
     * The five mask layouts come from the inflated frame layout. Each one hosts one SandboxView,
     * and its mask bitmap also decides which touches that view accepts.
     */
    private MaskFrameLayout maskLayout1;
    private MaskFrameLayout maskLayout2;
    private MaskFrameLayout maskLayout3;
    private MaskFrameLayout maskLayout4;
    private MaskFrameLayout maskLayout5;
    /**
     * Holds the frame overlay, which applyMasks sets as its background drawable.
     */
    private FrameLayout frame6Layout;

    private LinearLayout pipFrameGallery;
    private LinearLayout backgroundGallery;
    /**
     * The background under the collage: first the blurred first photo, later a chosen gradient or
     * a blurred picked photo.
     */
    private SquareImageView editImage;
    /**
     * Forced to a screenWidth by screenWidth square in onCreate. Clip arts are added here and the
     * saved PNG is its drawing cache, so anything outside it is not saved.
     */
    private FrameLayout mainFrameLayout;
    private FrameLayout inflateLayout; // layout where frame from xml is added
    private ImageButton saveButton;
    private ImageView pipFrameImage;
    private ImageView changeBackgroundImage;
    private ImageView stickerImage;
    private ImageView textImage;
    private ImageView mirrorImage;
    /**
     * These stay null until LoadImagesTask finishes. applyMasks re-parents the same five objects
     * on every frame change, so each photo keeps its position, scale and rotation.
     */
    private View sandboxView1;
    private View sandboxView2;
    private View sandboxView3;
    private View sandboxView4;
    private View sandboxView5;

    /**
     * The ids given to the five sandbox views, kept so SandboxView.onTouch can tell which mask
     * layout to test a touch against.
     */
    private int sandboxViewId1;
    private int sandboxViewId2;
    private int sandboxViewId3;
    private int sandboxViewId4;
    private int sandboxViewId5;

    /**
     * Read from the intent. The five path fields are filled only when the list has exactly five
     * entries.
     */
    private ArrayList<String> imagePaths;
    private String imagePath1;
    private String imagePath2;
    private String imagePath3;
    private String imagePath4;
    private String imagePath5;

    private Resources resources;
    private Context context;
    /**
     * The display width in pixels. It sizes the square canvas and the text bitmap, and it is the
     * target size passed to the bitmap loader.
     */
    private int screenWidth;

    /**
     * previewIcons, frameIds and maskIds1 to maskIds5 are parallel arrays of eight entries: index
     * i in each belongs to the same layout and matches case i in the frame gallery's click switch.
     */
    private int previewIcons[];
    private int frameIds[];
    private int maskIds1[];
    private int maskIds2[];
    private int maskIds3[];
    private int maskIds4[];
    private int maskIds5[];
    /**
     * Request codes are static and are only assigned in onCreate, as 123, 1 and 3. They must stay
     * distinct because onActivityResult tests each one separately.
     */
    private static int requestPickImage;
    private int backgroundIds[];
    /**
     * The index of the layout applied first, from the intent with a default of 0. It indexes the
     * eight-entry arrays, so it must lie between 0 and 7.
     */
    private int positionInGrid;
    /**
     * Starts at 1 and goes up by one for each clip art added, so each clip art gets its own view
     * id.
     */
    private int nextClipArtId = 1;

    /**
     * The last touch in the touched view's local coordinates, shared by the five mask checks in
     * SandboxView.onTouch.
     */
    private int touchX;
    private int touchY;

    /**
     * 0 means not mirrored and 1 means mirrored. The mirror button toggles between the two.
     */
    private int mirrorState = 0;

    /**
     * Both are produced by ProcessBitmapTask from the first photo or a picked photo: the square
     * crop and its blurred copy shown by editImage.
     */
    private Bitmap blurredBackground = null;
    private Bitmap croppedBitmap = null;

    /**
     * The decoded photos, one per mask layout. Each SandboxView draws its own bitmap from these.
     */
    private Bitmap sourceBitmap1 = null;
    private Bitmap sourceBitmap2 = null;
    private Bitmap sourceBitmap3 = null;
    private Bitmap sourceBitmap4 = null;
    private Bitmap sourceBitmap5 = null;
    private Bitmap pickedBitmap=null;

    /**
     * The masks and the frame currently applied. The matching previous* field points to the same
     * bitmaps until the next change recycles them.
     */
    private Bitmap maskBitmap1 = null;
    private Bitmap maskBitmap2 = null;
    private Bitmap maskBitmap3 = null;
    private Bitmap maskBitmap4 = null;
    private Bitmap maskBitmap5 = null;
    private Bitmap frameBitmap = null;

    /**
     * Each previous* field lags one change behind. After a new set is applied, the old previous
     * bitmap is recycled and the current one takes its place, so only one set stays alive.
     */
    private Bitmap previousMask1 = null;
    private Bitmap previousMask2 = null;
    private Bitmap previousMask3 = null;
    private Bitmap previousMask4 = null;
    private Bitmap previousMask5 = null;
    private Bitmap previousFrame = null;

    /**
     * The gradient background now shown. previousBackground holds the one it replaced until the
     * click handler recycles it.
     */
    private Bitmap backgroundBitmap = null;
    private Bitmap previousBackground = null;
    /**
     * The latest saved snapshot. previousSnapshot holds the one before it for recycling in
     * saveCollage.
     */
    private Bitmap snapshotBitmap = null;
    private Bitmap previousSnapshot = null;
    /**
     * Holds the last rendered text bitmap, which is recycled when the user leaves with back.
     */
    private Bitmap textBitmap = null;

    /**
     * Taken from the window manager in onCreate. It gives screenWidth and the display size handed
     * to each ClipArt.
     */
    private Display display;

    /**
     * Shown after a save if it is ready. Its close listener reloads it and then opens the share
     * screen.
     */
    private InterstitialAd interstitialAd;
    private static int requestText;
    private static int requestShare;
    /**
     * Set to the saved file once it exists, and passed as the data of the share intent.
     */
    private Uri imageUri;
    //Native Ad
    LinearLayout adContainer;
    /**
     * A scale animation loaded in onCreate and set to repeat forever, so the popup button pulses
     * until it is tapped.
     */
    Animation scaleAnimation;
    private LinearLayout popupButton;
    private UnifiedNativeAd nativeAd;
    /**
     * Becomes true when a native ad has loaded. The popup button fills the ad container only when
     * this is set.
     */
    boolean adLoaded;
    /**
     * True while the native ad popup is open. It is set by the popup button and cleared by the
     * close button or by back.
     */
    private boolean adShowing=false;

    /**
     * Centre crop to the shorter side. For example, 400x300 gives size 300 and x 50, while y is
     * (300-400)/2 = -50, clamped to 0, so the crop is 300x300 from (50,0).
     */
    public static Bitmap cropToSquare(Bitmap srcBmp) {
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        int size = width > height ? height : width;
        int x = (width - height) / 2;
        int y = (height - width) / 2;
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        // The crop shares the source's pixels where possible, so srcBmp must not be recycled while
        // the result is in use.
        return Bitmap.createBitmap(srcBmp, x, y, size, size);
    }



    /**
     * Walks the view tree depth-first, detaching each background drawable's callback and then
     * emptying each group. Children are visited before their parent is emptied, so the loop's
     * index stays valid. Groups such as adapter views throw UnsupportedOperationException from
     * removeAllViews; that is swallowed and the walk goes on.
     */
    private void releaseView(View view) {
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                releaseView(((ViewGroup) view).getChildAt(i));

            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException e) {

            }
        }
    }

    /**
     * Draws one photo with its own translation, scale and rotation, driven by one or two fingers.
     * It is an inner class so its touch handler can read the activity's mask layouts, view ids and
     * adShowing flag.
     */
    public class SandboxView extends View implements View.OnTouchListener {
        private final Bitmap bitmap;
        private final int bitmapWidth;
        private final int bitmapHeight;

        /**
         * Built to track two pointers, matching the one-finger drag and two-finger pinch handled
         * in onTouch.
         */
        private PointerTracker touchTracker;
        private Matrix matrix;
        /**
         * The point in view coordinates where the photo's centre is drawn. It is set to the view's
         * centre on the first draw.
         */
        private TouchPoint position;
        /**
         * Scale is a plain factor starting at 1. Rotation is in radians and is converted to
         * degrees only when the matrix is built.
         */
        private float scale;
        private float rotation;
        private Paint paint;
        /**
         * The view's size is unknown in the constructor, so the start position is set on the first
         * draw instead.
         */
        private boolean initialized = false;

        private TouchPoint prevPoint1, prevPoint2, currPoint1, currPoint2;

        public SandboxView(Context context, Bitmap bitmap) {
            super(context);

            this.matrix = new Matrix();
            this.scale = 1.0f;
            this.rotation = 0.0f;
            this.position = new TouchPoint();
            this.touchTracker = new PointerTracker(2);
            this.bitmap = bitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // All four are null until a touch is tracked, and onTouch clears them again at the
            // start of every event.
            this.prevPoint1 = this.prevPoint2 = this.currPoint1 = this.currPoint2 = null;
            setOnTouchListener(this);
            this.paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        /**
         * For example, pi/2 radians becomes 90 degrees, the unit Matrix.postRotate expects.
         */
        private float toDegrees(float rad) {
            return (float)(rad*180.0/Math.PI);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Width and height are only known after layout. For example, a 540x540 view places the
            // photo's centre at (270, 270).
            if(!initialized) {
                int viewWidth = getWidth();
                int viewHeight = getHeight();
                position.set(viewWidth/2, viewHeight/2);
                initialized = true;
            }

            // The matrix is rebuilt on every draw, in this order: move the bitmap's centre to the
            // origin, rotate, scale, then move to position. For a 200x100 bitmap at scale 2 and
            // position (270,270) with no rotation, the corner (0,0) goes to (-100,-50), then
            // (-200,-100), then (70,170). Changing the order changes the pivot of the rotation and
            // the scale.
            this.matrix.reset();

            this.matrix.postTranslate(-bitmapWidth/2.0f, -bitmapHeight/2.0f);

            this.matrix.postRotate(toDegrees(rotation));

            this.matrix.postScale(scale, scale);

            this.matrix.postTranslate(position.getX(), position.getY());

            canvas.drawBitmap(bitmap, matrix, paint);
        }
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // While the ad popup is open the event is consumed but nothing moves.
            if(adShowing) return true;
            // Touching a photo clears any clip art selection first.
            deselectAllClipArts();
            // touches outside the view or on a transparent mask pixel are not handled
            if (v.getId() == sandboxViewId5) {
                // Only the block whose id matches this view runs, and all five work the same way.
                // A touch at the view's edge or outside it, or on a transparent pixel of that
                // layout's mask, returns false, so this view does not claim the gesture and the
                // event can go on to the views below.
                touchX = (int) e.getX();
                touchY = (int) e.getY();
                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {
                    Bitmap mask5 = maskLayout5.getMaskBitmap();
                    // getPixel reads the mask at the view's own coordinates, which ties the touch
                    // test to the mask bitmap covering the same pixel grid as the view.
                    int pixel = mask5.getPixel(touchX, touchY);
                    if (pixel != Color.TRANSPARENT) {

                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            if (v.getId() == sandboxViewId4) {
                touchX = (int) e.getX();
                touchY = (int) e.getY();
                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {
                    Bitmap mask4 = maskLayout4.getMaskBitmap();
                    int pixel = mask4.getPixel(touchX, touchY);
                    if (pixel != Color.TRANSPARENT) {

                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            if (v.getId() == sandboxViewId3) {
                touchX = (int) e.getX();
                touchY = (int) e.getY();
                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {
                    Bitmap mask3 = maskLayout3.getMaskBitmap();
                    int pixel = mask3.getPixel(touchX, touchY);
                    if (pixel != Color.TRANSPARENT) {

                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            if (v.getId() == sandboxViewId2) {
                touchX = (int) e.getX();
                touchY = (int) e.getY();
                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {
                    Bitmap mask2 = maskLayout2.getMaskBitmap();
                    int pixel = mask2.getPixel(touchX, touchY);
                    if (pixel != Color.TRANSPARENT) {

                    } else {
                        return false;
                    }

                } else {
                    return false;
                }
            }
            if (v.getId() == sandboxViewId1) {
                touchX = (int) e.getX();
                touchY = (int) e.getY();
                if (touchX > 0 && touchY > 0 && touchX < v.getWidth() && touchY < v.getHeight()) {
                    Bitmap mask1 = maskLayout1.getMaskBitmap();
                    int pixel = mask1.getPixel(touchX, touchY);
                    if (pixel != Color.TRANSPARENT) {

                    } else {
                        return false;
                    }

                } else {
                    return false;
                }
            }
            // Cleared on each event so no points from an earlier event survive if the update below
            // throws.
            prevPoint1 = null;
            prevPoint2 = null;
            currPoint1 = null;
            currPoint2 = null;
            try {
                touchTracker.update(e);
                // One finger drags: the move delta of pointer 0 is added to the photo's position.
                if (touchTracker.getPointerCount() == 1) {
                    prevPoint1 = touchTracker.getPreviousPoint(0);
                    currPoint1 = touchTracker.getCurrentPoint(0);
                    position.add(touchTracker.getMoveDelta(0));
                }
                else if(touchTracker.getPointerCount() == 2) {
                    prevPoint1 = touchTracker.getPreviousPoint(0);
                    currPoint1 = touchTracker.getCurrentPoint(0);
                    prevPoint2 = touchTracker.getPreviousPoint(1);
                    currPoint2 = touchTracker.getCurrentPoint(1);

                    TouchPoint currentVector = touchTracker.getCurrentVector(0, 1);
                    TouchPoint previousVector = touchTracker.getPreviousVector(0, 1);

                    // Pinch ratio: fingers moving from 100 to 150 pixels apart multiply scale by
                    // 1.5. A previous length of zero is skipped so the division cannot fail.
                    float currentLength = currentVector.length();
                    float previousLength = previousVector.length();
                    if(previousLength != 0) {
                        scale *= (currentLength/previousLength);
                    }

                    // The change in direction of the line joining the two fingers is subtracted
                    // from rotation, so the photo turns as the fingers twist.
                    rotation -= TouchPoint.angleBetween(currentVector, previousVector);
                }
                // Requests a redraw so onDraw rebuilds the matrix from the new values.
                invalidate();
            } catch (Throwable t) { }
            // Returning true claims the gesture, so the view keeps getting the following move and
            // up events.
            return true;
        }
    }
    /**
     * Lays a TextView out on a screenWidth square, draws it, and returns the TextView's drawing
     * cache, which is also stored in textBitmap. The view is never attached to a window, so it is
     * sized by hand here.
     */
    public Bitmap renderTextBitmap(String text, float textSize, int textColor, Typeface textFont) {

        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth));

        textView.setText(text);
        textView.setTypeface(textFont);
        textView.setTextSize(textSize);
        // A colour value of 0 counts as unset and falls back to white.
        textView.setTextColor(textColor == 0 ? Color.WHITE : textColor);

        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        // layout must be called by hand for a detached view; without it the view has zero size and
        // nothing would be drawn.
        textView.layout(0, 0, screenWidth, screenWidth);
        textView.draw(canvas);
        textView.setDrawingCacheEnabled(true);
        textBitmap = textView.getDrawingCache();
        return textBitmap;
    }
    /**
     * When the layout's first child is a SandboxView the event goes straight to that child and
     * skips the layout's own dispatch. Otherwise the layout dispatches it as usual.
     */
    private void dispatchTouchToSandbox(FrameLayout layout,MotionEvent e){
        if(layout.getChildAt(0) instanceof SandboxView){
            layout.getChildAt(0).dispatchTouchEvent(e);
        }else{
            layout.dispatchTouchEvent(e);
        }
    }
    // forwards the touch to the layout below the topmost one holding a sandbox view
    @Override
    public boolean onTouch(View view, MotionEvent e) {
        // The layouts are tested from 5 down to 2. For example, when layouts 5 and 4 both hold a
        // SandboxView, the test on 5 matches first and the event goes to layout 4.
        if(maskLayout5.getChildCount()>0 && maskLayout5.getChildAt(0)instanceof SandboxView ){
            dispatchTouchToSandbox(maskLayout4, e);
        }else if(maskLayout4.getChildCount()>0 && maskLayout4.getChildAt(0)instanceof SandboxView ){
            dispatchTouchToSandbox(maskLayout3, e);
        }else if(maskLayout3.getChildCount()>0 && maskLayout3.getChildAt(0)instanceof SandboxView){
            dispatchTouchToSandbox(maskLayout2, e);
        }else if(maskLayout2.getChildCount()>0 && maskLayout2.getChildAt(0)instanceof SandboxView){
            dispatchTouchToSandbox(maskLayout1, e);
        }else{
            return false;
        }

        // Every path returns false, so the view first touched still handles the event itself after
        // forwarding.
        return false;

    }

    /**
     * Must run after setContentView. The toolbar views come from the activity, while the five mask
     * layouts and the frame layout come from the freshly inflated frame view.
     */
    void initViews(){
        inflateLayout = findViewById(R.id.Inflatelayout);
        pipFrameGallery = findViewById(R.id.Pipframe_gallery);
        backgroundGallery = findViewById(R.id.BackgroundGallery);
        mainFrameLayout = findViewById(R.id.mainframelayout);
        editImage = findViewById(R.id.squareImageview);
        saveButton = findViewById(R.id.save);
        pipFrameImage = findViewById(R.id.Pipframe_image);
        changeBackgroundImage = findViewById(R.id.ChangeBackground_image);
        stickerImage = findViewById(R.id.Sticker_image);
        mirrorImage = findViewById(R.id.Mirror_image);
        textImage = findViewById(R.id.Text_image);
        // inflating frame
        // Inflated against mainFrameLayout only to get matching layout params, and attached to
        // inflateLayout, so the mirror flip applies to the frame.
        View v = getLayoutInflater().inflate(R.layout.frameinflate_for5grid, mainFrameLayout, false);
        inflateLayout.addView(v);
        maskLayout1 = v.findViewById(R.id.five_maskedframelayout1);
        maskLayout2 = v.findViewById(R.id.five_maskedframelayout2);
        maskLayout3 = v.findViewById(R.id.five_maskedframelayout3);
        maskLayout4 = v.findViewById(R.id.five_maskedframelayout4);
        maskLayout5 = v.findViewById(R.id.five_maskedframelayout5);
        frame6Layout = v.findViewById(R.id.five_framelayout6);
        // The editor opens with the frame gallery shown and its icon in the green variant, while
        // every other tool shows its plain icon.
        pipFrameGallery.setVisibility(View.VISIBLE);
        backgroundGallery.setVisibility(View.GONE);
        pipFrameImage.setBackgroundResource(R.drawable.pipframegreen);
        changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
        stickerImage.setBackgroundResource(R.drawable.sticker);
        mirrorImage.setBackgroundResource(R.drawable.mirror);
        textImage.setBackgroundResource(R.drawable.text);
        saveButton.setBackgroundResource(R.drawable.save);
    }
    @Override
    public void onStickerSelected(int stickerResId) {
        addClipArt(this,BitmapFactory.decodeResource(getResources(), stickerResId));

        stickerImage.setBackgroundResource(R.drawable.sticker);
        findViewById(R.id.save).setEnabled(true);

    }
    /**
     * Works out a display size to hand to the new ClipArt. From API 17 on it uses screenWidth and
     * the display's height; on older versions it calls getRawWidth and getRawHeight by reflection.
     * If reflection fails the sizes stay 0. A null bitmap adds nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void addClipArt(Context context,Bitmap bm){
        int displayWidth=0;
        int displayHeight=0;
        if(bm!=null){
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    displayWidth=screenWidth;
                    displayHeight=display.getHeight();
                }else{
                    Method  getRawHeight = Display.class.getMethod("getRawHeight");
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
                }} catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            // Added to mainFrameLayout, so it is part of the saved snapshot and is reached by
            // deselectAllClipArts.
            ClipArt clipart=new ClipArt(context, bm, displayWidth, displayHeight);
            mainFrameLayout.addView(clipart);
            clipart.setId(nextClipArtId++);
            // Tapping a clip art clears every selection, unless the ad popup is open.
            clipart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(adShowing)
                        return;
                    deselectAllClipArts();
                }
            });
        }
    }
    /**
     * Sets the five mask drawables and the frame background, then puts each SandboxView back into
     * its layout. removeAllViews comes first because a view that still has a parent cannot be
     * added again. The sandbox views must already exist, so this can only run after LoadImagesTask
     * has created them.
     */
    void applyMasks(Drawable drawableMask1, Drawable drawableMask2,
                    Drawable drawableMask3, Drawable drawableMask4, Drawable drawableMask5, Drawable frame6) {
        maskLayout1.setmDrawableMask(drawableMask1);
        maskLayout2.setmDrawableMask(drawableMask2);
        maskLayout3.setmDrawableMask(drawableMask3);
        maskLayout4.setmDrawableMask(drawableMask4);
        maskLayout5.setmDrawableMask(drawableMask5);
        frame6Layout.setBackgroundDrawable(frame6);

        maskLayout1.removeAllViews();
        maskLayout1.addView(sandboxView1);
        maskLayout2.removeAllViews();
        maskLayout2.addView(sandboxView2);
        maskLayout3.removeAllViews();
        maskLayout3.addView(sandboxView3);
        maskLayout4.removeAllViews();
        maskLayout4.addView(sandboxView4);
        maskLayout5.removeAllViews();
        maskLayout5.addView(sandboxView5);

    }
    /**
     * Sizes the media area to a third of the screen height, so 1920 pixels gives 640. Ads with
     * video content use the MediaView and hide the image; other ads show their first image, if
     * they have one, and hide the MediaView. The asset views are registered and filled, then
     * setNativeAd is called last to bind the ad to the view.
     */
    public void populateNativeAdView(final UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView) {
        VideoController videoController = nativeAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
        {
            @Override
            public void onVideoEnd()
            {
                super.onVideoEnd();
            }
        });
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int mediaHeight = (int) (screenHeight / 3.0f);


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
            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }

        }
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Closing empties and hides the ad container, clears adShowing, tells clipArt, and asks
        // for a fresh native ad.
        View close= adView.findViewById(R.id.close_ad_popup);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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

        // The icon is optional; with no icon its view is hidden.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }
    /**
     * Decodes the five photos off the UI thread at a screenWidth target. Then, on the UI thread,
     * it builds the sandbox views, applies the starting layout, fills both galleries and starts
     * the background blur.
     */
    class LoadImagesTask extends AsyncTask<String, String, String>{
        ProgressDialog progressDialog = new ProgressDialog(EditorActivity_5GridPip.this);

        /**
         * Each path is decoded by its own loader. A path that cannot be decoded leaves its field
         * null, and onPostExecute checks for that.
         */
        protected String doInBackground(String... strings) {
            sourceBitmap1 = new BitmapLoader(context).loadBitmap(imagePath1, screenWidth);

            sourceBitmap2 = new BitmapLoader(context).loadBitmap(imagePath2, screenWidth);

            sourceBitmap3 = new BitmapLoader(context).loadBitmap(imagePath3, screenWidth);

            sourceBitmap4 = new BitmapLoader(context).loadBitmap(imagePath4, screenWidth);

            sourceBitmap5 = new BitmapLoader(context).loadBitmap(imagePath5, screenWidth);

            return null;
        }

        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // If any of the five photos failed, the editor shows a toast and closes, and no views
            // are built.
            if (sourceBitmap1 == null || sourceBitmap2 == null || sourceBitmap3 == null ||
                    sourceBitmap4 == null || sourceBitmap5 == null) {
                Toast.makeText(context,
                        getResources().getString(R.string.image_not_supported),
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            sandboxView1 = new SandboxView(context, sourceBitmap1);
            sandboxView2 = new SandboxView(context, sourceBitmap2);
            sandboxView3 = new SandboxView(context, sourceBitmap3);
            sandboxView4 = new SandboxView(context, sourceBitmap4);
            sandboxView5 = new SandboxView(context, sourceBitmap5);

            // From API 17 the ids come from View.generateViewId. Older versions use fixed ids 1 to
            // 5. Either way the ids are recorded for the mask checks in SandboxView.onTouch.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                sandboxViewId1 =  View.generateViewId();
                sandboxView1.setId(sandboxViewId1);
                sandboxViewId2 =  View.generateViewId();
                sandboxView2.setId(sandboxViewId2);
                sandboxViewId3 =  View.generateViewId();
                sandboxView3.setId(sandboxViewId3);
                sandboxViewId4 =  View.generateViewId();
                sandboxView4.setId(sandboxViewId4);
                sandboxViewId5 =  View.generateViewId();
                sandboxView5.setId(sandboxViewId5);

            }else {
                sandboxView1.setId(1);
                sandboxViewId1 = 1;
                sandboxView2.setId(2);
                sandboxViewId2 = 2;
                sandboxView3.setId(3);
                sandboxViewId3 = 3;
                sandboxView4.setId(4);
                sandboxViewId4 = 4;
                sandboxView5.setId(5);
                sandboxViewId5 =5;
            }

            // positionInGrid chooses one entry from each eight-entry array, so the five masks and
            // the frame always come from the same layout.
            maskBitmap1 = BitmapFactory.decodeResource(resources, maskIds1[positionInGrid]);
            maskBitmap2 = BitmapFactory.decodeResource(resources, maskIds2[positionInGrid]);
            maskBitmap3 = BitmapFactory.decodeResource(resources, maskIds3[positionInGrid]);
            maskBitmap4 = BitmapFactory.decodeResource(resources, maskIds4[positionInGrid]);
            maskBitmap5 = BitmapFactory.decodeResource(resources, maskIds5[positionInGrid]);

            frameBitmap = BitmapFactory.decodeResource(resources, frameIds[positionInGrid]);

            applyMasks(new BitmapDrawable(resources, maskBitmap1),
                    new BitmapDrawable(resources, maskBitmap2),
                    new BitmapDrawable(resources, maskBitmap3),
                    new BitmapDrawable(resources, maskBitmap4),
                    new BitmapDrawable(resources, maskBitmap5),
                    new BitmapDrawable(resources, frameBitmap));
            // On this first run every previous* field is still null, so nothing is recycled; each
            // one just starts pointing at the set now applied.
            if(previousMask1 != null && !previousMask1.isRecycled()){
                previousMask1.recycle(); previousMask1 = null;
            } previousMask1 = maskBitmap1;
            if(previousMask2 != null && !previousMask2.isRecycled()){
                previousMask2.recycle(); previousMask2 = null;
            } previousMask2 = maskBitmap2;
            if(previousMask3 != null && !previousMask3.isRecycled()){
                previousMask3.recycle(); previousMask3 = null;
            } previousMask3 = maskBitmap3;
            if(previousMask4 != null && !previousMask4.isRecycled()){
                previousMask4.recycle(); previousMask4 = null;
            } previousMask4 = maskBitmap4;
            if(previousMask5 != null && !previousMask5.isRecycled()){
                previousMask5.recycle(); previousMask5 = null;
            } previousMask5 = maskBitmap5;

            if(previousFrame != null && !previousFrame.isRecycled()){
                previousFrame.recycle(); previousFrame = null;
            } previousFrame = frameBitmap;

            // The galleries are filled only here, once the photos have loaded, so no gallery click
            // can reach applyMasks before the sandbox views exist.
            populatePipGallery();

            populateBackgroundGallery();

            // The first photo also becomes the blurred background.
            if (sourceBitmap1 != null){
                new ProcessBitmapTask().execute(sourceBitmap1);
            }
        }
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }
    /**
     * Crops the bitmap to a centred square and passes it to the blurrer with 35. The result
     * replaces editImage's picture on the UI thread. It serves both the first photo and a photo
     * picked for the background.
     */
    private class ProcessBitmapTask extends AsyncTask<Bitmap, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(EditorActivity_5GridPip.this);
        protected String doInBackground(Bitmap... bitmaps) {
            croppedBitmap = cropToSquare(bitmaps[0]);
            BitmapBlurrer blurrer = new BitmapBlurrer();
            blurredBackground = blurrer.blur(croppedBitmap, 35);
            return null;
        }

        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            editImage.setImageBitmap(blurredBackground);
            // Runs after the background is set, so it comes at the end of the loading chain.
            new ActivityHelper().run(EditorActivity_5GridPip.this);
        }
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }
    /**
     * The collage is written in onPreExecute on the UI thread. doInBackground only asks the media
     * scanner to index the new file, and onPostExecute decides between sharing and an error toast.
     */
    private class SaveCollageTask extends AsyncTask<String,String,String> {
        ProgressDialog progressDialog = new ProgressDialog(EditorActivity_5GridPip.this);
        File outputFile;
        protected String doInBackground(String... strings) {
            // Scanning lets gallery apps list the saved file. The completion callback does
            // nothing.
            MediaScannerConnection.scanFile(context, new String[] {outputFile.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
            return null;
        }
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            System.gc();
            // saveCollage ignores its own errors, so the existence of the file is the only sign
            // that the save succeeded. If it does not exist, the failure is reported and nothing
            // is shared.
            if(outputFile.exists()){
                imageUri = Uri.fromFile(outputFile);
                if (imageUri != null) {
                    showInterstitialThenShare();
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
            // means each save creates a new file and never overwrites an earlier one.
            String fileName = UUID.randomUUID().toString()+".png";
            // creating the Collage
            saveCollage(mainFrameLayout, Environment.getExternalStorageDirectory() + "/Collage maker/"+fileName);

            outputFile = new File(Environment.getExternalStorageDirectory() +"/Collage maker/"+fileName);
        }




    }
    /**
     * Snapshots the layout through its drawing cache and writes it as a PNG to fullPath. Write
     * errors are ignored and leave no file.
     */
    public Bitmap saveCollage(FrameLayout frameLayout,String fullPath){
        // The layout's drawing cache serves as the snapshot. The bitmap is kept in snapshotBitmap,
        // and the previous snapshot is recycled below once it differs from the new one.
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.buildDrawingCache();
        Bitmap bm = frameLayout.getDrawingCache();
        previousSnapshot = snapshotBitmap;
        snapshotBitmap = bm;
        FileOutputStream fout = null;
        try {
            // mkdirs is fine when the folder already exists, and its result is not checked; if the
            // folder is missing, opening the stream fails and the catch removes any file.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Collage maker" + File.separator);
            folder.mkdirs();
            fout = new FileOutputStream(fullPath);
            try {
                // compress reports a failed write by returning false.
                if (!bm.compress(Bitmap.CompressFormat.PNG, 100, fout))
                    throw new IOException("The PNG was not written");
                fout.flush();
            } finally {
                fout.close();
            }
        }
        catch(Exception ignored) {
            // A failed write leaves no partial file behind.
            new File(fullPath).delete();
        }
        finally {
            // The drawing cache is destroyed whether or not the write succeeded.
            frameLayout.destroyDrawingCache();
        }
        // The older snapshot is recycled only when it is a different object from the new one, so
        // the bitmap just returned is never freed here.
        if(previousSnapshot != null && previousSnapshot != snapshotBitmap &&
                !previousSnapshot.isRecycled()) {
            previousSnapshot.recycle();
            previousSnapshot = null;
        }
        System.gc();
        return snapshotBitmap;
    }
    // Load the frame icons into the frame gallery
    void populatePipGallery(){
        // Adds one thumbnail per preview icon. Each thumbnail view's id is set to its index, which
        // the click switch maps to a layout: id 0 loads set 1, id 7 loads set 8. Cases 5 and 6 use
        // a transparent frame, as frameIds does at those indexes.
        for (int i=0;i<previewIcons.length;i++) {
            View thumbnailContainer = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView thumbnailView=thumbnailContainer.findViewById(R.id.lookup_img);
            thumbnailView.setId(i);
            thumbnailView.setImageResource(previewIcons[i]);
            thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            pipFrameGallery.addView(thumbnailContainer);
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(adShowing)
                        return;

                    // Decode or apply errors are caught and logged, and the recycling below still
                    // runs.
                    try {
                        switch (view.getId()) {
                            case 0:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_1_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_1_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_1_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_1_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_1_5);

                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip5grid_1_1);
                                applyMasks(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, maskBitmap3),
                                        new BitmapDrawable(resources, maskBitmap4),
                                        new BitmapDrawable(resources, maskBitmap5),
                                        new BitmapDrawable(resources, frameBitmap));
                                break;
                            case 1:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_2_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_2_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_2_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_2_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_2_5);

                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip5grid_2_1);
                                applyMasks(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, maskBitmap3),
                                        new BitmapDrawable(resources, maskBitmap4),
                                        new BitmapDrawable(resources, maskBitmap5),
                                        new BitmapDrawable(resources, frameBitmap));
                                break;
                            case 2:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_3_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_3_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_3_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_3_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_3_5);

                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip5grid_3_1);
                                applyMasks(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, maskBitmap3),
                                        new BitmapDrawable(resources, maskBitmap4),
                                        new BitmapDrawable(resources, maskBitmap5),
                                        new BitmapDrawable(resources, frameBitmap));
                                break;
                            case 3:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_4_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_4_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_4_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_4_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_4_5);

                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip5grid_4_1);
                                applyMasks(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, maskBitmap3),
                                        new BitmapDrawable(resources, maskBitmap4),
                                        new BitmapDrawable(resources, maskBitmap5),
                                        new BitmapDrawable(resources, frameBitmap));
                                break;
                            case 4:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_5_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_5_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_5_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_5_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_5_5);

                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip5grid_5_1);
                                applyMasks(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, maskBitmap3),
                                        new BitmapDrawable(resources, maskBitmap4),
                                        new BitmapDrawable(resources, maskBitmap5),
                                        new BitmapDrawable(resources, frameBitmap));
                                break;
                            case 5:
                                maskBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.pipmask5grid_6_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_6_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_6_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_6_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_6_5);

                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparent);
                                applyMasks(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, maskBitmap3),
                                        new BitmapDrawable(resources, maskBitmap4),
                                        new BitmapDrawable(resources, maskBitmap5),
                                        new BitmapDrawable(resources, frameBitmap));
                                break;
                            case 6:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_7_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_7_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_7_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_7_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_7_5);

                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.transparent);
                                applyMasks(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, maskBitmap3),
                                        new BitmapDrawable(resources, maskBitmap4),
                                        new BitmapDrawable(resources, maskBitmap5),
                                        new BitmapDrawable(resources, frameBitmap));
                                break;
                            case 7:
                                maskBitmap1 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_8_1);
                                maskBitmap2 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_8_2);
                                maskBitmap3 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_8_3);
                                maskBitmap4 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_8_4);
                                maskBitmap5 = BitmapFactory.decodeResource(resources,R.drawable.pipmask5grid_8_5);

                                frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.pip5grid_8_1);
                                applyMasks(new BitmapDrawable(resources, maskBitmap1),
                                        new BitmapDrawable(resources, maskBitmap2),
                                        new BitmapDrawable(resources, maskBitmap3),
                                        new BitmapDrawable(resources, maskBitmap4),
                                        new BitmapDrawable(resources, maskBitmap5),
                                        new BitmapDrawable(resources, frameBitmap));
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        System.gc();
                        e.printStackTrace();
                    }

                    // The bitmaps of the layout shown before this tap are recycled now that
                    // applyMasks has replaced them, and the new ones become the previous set for
                    // the next tap.
                    if(previousMask1 != null && !previousMask1.isRecycled()){
                        previousMask1.recycle(); previousMask1 = null;
                    } previousMask1 = maskBitmap1;
                    if(previousMask2 != null && !previousMask2.isRecycled()){
                        previousMask2.recycle(); previousMask2 = null;
                    } previousMask2 = maskBitmap2;
                    if(previousMask3 != null && !previousMask3.isRecycled()){
                        previousMask3.recycle(); previousMask3 = null;
                    } previousMask3 = maskBitmap3;
                    if(previousMask4 != null && !previousMask4.isRecycled()){
                        previousMask4.recycle(); previousMask4 = null;
                    } previousMask4 = maskBitmap4;
                    if(previousMask5 != null && !previousMask5.isRecycled()){
                        previousMask5.recycle(); previousMask5 = null;
                    } previousMask5 = maskBitmap5;

                    if(previousFrame != null && !previousFrame.isRecycled()){
                        previousFrame.recycle(); previousFrame = null;
                    } previousFrame = frameBitmap;


                }
            });
        }
    }
    //Method to load background images onto background gallery
    void populateBackgroundGallery() {
        // Adds one thumbnail per entry in backgroundIds and uses its index as the view id. Index 0
        // opens the image picker, and indexes 1 to 15 load the large gradient that matches the
        // small one shown.
        for (int j = 0; j < backgroundIds.length; j++) {
            View thumbnailContainer = getLayoutInflater().inflate(R.layout.galleryinflate_layout, null);
            ImageView thumbnailView = thumbnailContainer.findViewById(R.id.lookup_img);
            thumbnailView.setId(j);
            thumbnailView.setImageResource(backgroundIds[j]);
            thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            backgroundGallery.addView(thumbnailContainer);
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(adShowing)
                        return;
                    // Taken before the switch so the bitmap being replaced can be recycled
                    // afterwards.
                    previousBackground = backgroundBitmap;

                    switch (view.getId()) {
                        case 0:
                            // A picked photo arrives later through onActivityResult and is blurred
                            // by ProcessBitmapTask.
                            openImagePicker();
                            break;
                        case 1:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig1);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 2:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig2);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 3:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig3);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 4:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig4);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 5:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig5);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 6:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig6);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 7:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig7);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 8:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig8);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 9:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig9);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 10:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig10);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 11:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig11);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 12:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig12);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 13:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig13);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 14:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig14);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;
                        case 15:
                            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gradiantbig15);
                            editImage.setImageBitmap(backgroundBitmap);
                            break;

                        default:
                            break;
                    }

                    // Only a bitmap that was actually replaced is recycled. After case 0,
                    // backgroundBitmap is unchanged, previousBackground equals it, and nothing is
                    // freed.
                    if(previousBackground != null && previousBackground != backgroundBitmap
                            && !previousBackground.isRecycled()) {
                        previousBackground.recycle();
                        previousBackground = null;
                    }
                }
            });
        }
    }

    /**
     * Starts the load chain. onCreate calls this only when a first path exists.
     */
    void loadImages() {
        new LoadImagesTask().execute();
    }

    /**
     * Reads the text, size, colour and typeface from TextActivity's static fields, renders them to
     * a bitmap, and adds that bitmap as a clip art.
     */
    void addTextArt(){
        addClipArt(this,renderTextBitmap(TextActivity.text, TextActivity.textSize, TextActivity.textColor, TextActivity.typeface));
    }
    /**
     * Starts loading the interstitial. showInterstitialThenShare checks isLoaded later, and
     * onAdClosed calls this again.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Returns true as soon as any network reports CONNECTED. A missing connectivity service, a
     * null list or any exception gives false.
     */
    private boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] networks = cm.getAllNetworkInfo();
                if (networks != null) {
                    for (int i = 0; i < networks.length; i++) {
                        if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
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
     * Does nothing when offline. On success it stores the ad, shows its icon on the popup button,
     * and reveals the button with its pulsing animation. On failure it calls itself again, so the
     * connectivity check is the only gate before the next request.
     */
    private void loadNativeAd() {
        if(!isNetworkConnected()){
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(context, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                adLoaded = true;

                Bitmap iconBitmap;
                try {
                    if (unifiedNativeAd.getIcon() != null) {
                        if (unifiedNativeAd.getIcon().getDrawable() != null) {
                            // The cast to BitmapDrawable fails for other drawable types; the catch
                            // then falls back to the bundled ad icon. An icon with a null drawable
                            // leaves iconBitmap null, which clears the popup image.
                            iconBitmap = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
                        } else {
                            iconBitmap = null;
                        }
                    } else {
                        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }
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
     * A ready interstitial is shown, and its onAdClosed listener opens the share screen
     * afterwards. Otherwise sharing starts at once.
     */
    public void showInterstitialThenShare(){
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }else{
            openShareActivity();
        }
    }
    //Method to deselect all ClipArts
    public void deselectAllClipArts(){
        // Only ClipArt children are touched; any other child of the main frame is skipped.
        for(int i=0;i<mainFrameLayout.getChildCount();i++){
            if(mainFrameLayout.getChildAt(i)instanceof ClipArt ){
                ((ClipArt)mainFrameLayout.getChildAt(i)).disableAll();
            }
        }
    }
    private void openImagePicker() {
        // The result comes back to onActivityResult under requestPickImage, with the path in the
        // NewImagePath extra.
        startActivityForResult(new Intent(this, MyImagePickerActivity.class), requestPickImage);
    }
    /**
     * The saved file's URI goes in as the intent data. When the share screen returns,
     * onActivityResult puts the save icon back to plain.
     */
    private void openShareActivity() {
        Intent shareIntent = new Intent(EditorActivity_5GridPip.this, Photoshare.class);
        shareIntent.setData(imageUri);
        shareIntent.putExtra("NativeAdId","YOUR_NATIVE_AD_PLACEMENT_ID");
        startActivityForResult(shareIntent, requestShare);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == requestPickImage && resultCode == RESULT_OK){
            String newImagePath= data.getStringExtra("NewImagePath");
            BitmapLoader bitmapLoader = new BitmapLoader(getApplicationContext());
            // The picked photo is decoded on the UI thread at a screenWidth target, then cropped
            // and blurred in the background.
            pickedBitmap = bitmapLoader.loadBitmap(newImagePath, screenWidth);
            if(pickedBitmap !=null){
                new ProcessBitmapTask().execute(pickedBitmap);
            }else {
                Toast.makeText(context,
                        getResources().getString(R.string.image_not_supported),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The text icon goes back to plain even when the user cancels; text is only added when the
        // result is OK.
        if(requestCode == requestText) {
            textImage.setBackgroundResource(R.drawable.text);
            if(resultCode == RESULT_OK)
                addTextArt();
        }
        if (requestCode == requestShare) {
            saveButton.setBackgroundResource(R.drawable.save);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open ad popup and asks for a new ad; only a later press
        // leaves the editor.
        if (adContainer.getVisibility() == View.VISIBLE) {
            loadNativeAd();
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            adShowing = false;
            clipArt.checkadVisibility(adShowing);
            return;
        }

        // super finishes the activity first. Every bitmap field is then recycled if it is still
        // live, and the isRecycled checks skip bitmaps shared between a current field and a
        // previous field.
        super.onBackPressed();

        if (blurredBackground != null && !blurredBackground.isRecycled()) {
            blurredBackground.recycle();
            blurredBackground = null;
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
        if (sourceBitmap4 != null && !sourceBitmap4.isRecycled()) {
            sourceBitmap4.recycle();
            sourceBitmap4 = null;
        }
        if (sourceBitmap5 != null && !sourceBitmap5.isRecycled()) {
            sourceBitmap5.recycle();
            sourceBitmap5 = null;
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
        if (maskBitmap4 != null && !maskBitmap4.isRecycled()) {
            maskBitmap4.recycle();
            maskBitmap4 = null;
        }
        if (maskBitmap5 != null && !maskBitmap5.isRecycled()) {
            maskBitmap5.recycle();
            maskBitmap5 = null;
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
        if (previousMask4 != null && !previousMask4.isRecycled()) {
            previousMask4.recycle();
            previousMask4 = null;
        }
        if (previousMask5 != null && !previousMask5.isRecycled()) {
            previousMask5.recycle();
            previousMask5 = null;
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
        // Dropping the sandbox views and emptying the view tree lets their bitmaps and drawables
        // be collected.
        sandboxView1 = null;
        sandboxView2 = null;
        sandboxView3 = null;
        sandboxView4 = null;
        sandboxView5 = null;
        releaseView(findViewById(R.id.parent));
        System.gc();
    }

    @Override
    public void onClick(View view) {
        Fragment  existingFragment=getFragmentManager().findFragmentByTag("stickerFragment");
        if(existingFragment!=null && existingFragment.isVisible())
            return;
        if(adShowing)
            return;
        switch (view.getId()) {
            case R.id.save:
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirror);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.savegreen);
                // Clip arts are deselected before saving so none is captured in its selected
                // state.
                deselectAllClipArts();
                new SaveCollageTask().execute();
                break;
            case R.id.Pipframe_btn:

                deselectAllClipArts();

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

                deselectAllClipArts();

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
                deselectAllClipArts(); //first deselect all stickers
                StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setListener(EditorActivity_5GridPip.this);
                // The fragment replaces whatever the holder shows. Its tag is what the visibility
                // check at the top of this method looks up.
                getFragmentManager()
                        .beginTransaction()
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

                deselectAllClipArts();
                // The entered text comes back through onActivityResult under requestText.
                startActivityForResult(new Intent(EditorActivity_5GridPip.this, TextActivity.class), requestText);
                break;
            case R.id.Mirror_btn:
                if(mirrorState==0) {
                    // A scaleX of -1 mirrors inflateLayout, with the frame and the photos inside
                    // it, around its pivot, which is the view's centre by default. The second tap
                    // restores 1, so mirrorState alternates between 0 and 1.
                    inflateLayout.setScaleX(-1f);
                    mirrorState++;
                }
                else{
                    inflateLayout.setScaleX(1f);
                    mirrorState--;
                }
                pipFrameImage.setBackgroundResource(R.drawable.pipframe);
                changeBackgroundImage.setBackgroundResource(R.drawable.changebackground);
                stickerImage.setBackgroundResource(R.drawable.sticker);
                mirrorImage.setBackgroundResource(R.drawable.mirrorgreen);
                textImage.setBackgroundResource(R.drawable.text);
                saveButton.setBackgroundResource(R.drawable.save);
                break;
            case R.id.popupButton_pip:
                // Stops the pulse and hides the button so it cannot be tapped twice. adShowing is
                // set before the container is filled, so edits are blocked even when no ad has
                // loaded and the container stays empty.
                scaleAnimation.cancel();
                scaleAnimation.reset();
                popupButton.clearAnimation();
                popupButton.setVisibility(View.INVISIBLE);
                popupButton.setEnabled(false);
                // show
                adContainer.setVisibility(View.VISIBLE);
                adShowing = true;
                clipArt.checkadVisibility(adShowing);
                if (adContainer.getVisibility() == View.VISIBLE && adLoaded) {
                    // A fresh ad view is inflated on each open and replaces whatever the container
                    // held before.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAdView(nativeAd, adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
                break;


            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the content view first, then the ad views, the intent data, the
        // resource tables, the request codes and the display width, and only then initViews, the
        // ads, the square sizing and the image loading.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editorpip);
        //native ad
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        popupButton = findViewById(R.id.popupButton_pip);
        adContainer = findViewById(R.id.layoutContainer_pip);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popupImage=findViewById(R.id.popUpImageView_pip);

        context=this;
        resources = context.getResources();

        imagePaths= getIntent().getStringArrayListExtra("imagePathList");
        positionInGrid= getIntent().getIntExtra("positionOfImageInGrid", 0);

        // Any other number of paths leaves imagePath1 null, so the editor shows the
        // unsupported-image toast and closes below.
        if(imagePaths!=null && imagePaths.size()==5){
            imagePath1=imagePaths.get(0);
            imagePath2=imagePaths.get(1);
            imagePath3=imagePaths.get(2);
            imagePath4=imagePaths.get(3);
            imagePath5=imagePaths.get(4);
        }

        previewIcons = new int[]{R.drawable.pipprev5_1, R.drawable.pipprev5_2,
                R.drawable.pipprev5_3, R.drawable.pipprev5_4, R.drawable.pipprev5_5, R.drawable.pipprev5_6,
                R.drawable.pipprev5_7,R.drawable.pipprev5_8};

        maskIds1 = new int[]{R.drawable.pipmask5grid_1_1,R.drawable.pipmask5grid_2_1,R.drawable.pipmask5grid_3_1,R.drawable.pipmask5grid_4_1,R.drawable.pipmask5grid_5_1,
                R.drawable.pipmask5grid_6_1,R.drawable.pipmask5grid_7_1,R.drawable.pipmask5grid_8_1};

        maskIds2 = new int[]{R.drawable.pipmask5grid_1_2,R.drawable.pipmask5grid_2_2,R.drawable.pipmask5grid_3_2,R.drawable.pipmask5grid_4_2,R.drawable.pipmask5grid_5_2,
                R.drawable.pipmask5grid_6_2,R.drawable.pipmask5grid_7_2,R.drawable.pipmask5grid_8_2};

        maskIds3 = new int[]{R.drawable.pipmask5grid_1_3,R.drawable.pipmask5grid_2_3,R.drawable.pipmask5grid_3_3,R.drawable.pipmask5grid_4_3,R.drawable.pipmask5grid_5_3,
                R.drawable.pipmask5grid_6_3,R.drawable.pipmask5grid_7_3,R.drawable.pipmask5grid_8_3};

        maskIds4 = new int[]{R.drawable.pipmask5grid_1_4,R.drawable.pipmask5grid_2_4,R.drawable.pipmask5grid_3_4,R.drawable.pipmask5grid_4_4,R.drawable.pipmask5grid_5_4,
                R.drawable.pipmask5grid_6_4,R.drawable.pipmask5grid_7_4,R.drawable.pipmask5grid_8_4};

        maskIds5 = new int[]{R.drawable.pipmask5grid_1_5,R.drawable.pipmask5grid_2_5,R.drawable.pipmask5grid_3_5,R.drawable.pipmask5grid_4_5,R.drawable.pipmask5grid_5_5,
                R.drawable.pipmask5grid_6_5,R.drawable.pipmask5grid_7_5,R.drawable.pipmask5grid_8_5};

        // Indexes 5 and 6 use a transparent frame, matching cases 5 and 6 of the frame gallery.
        frameIds = new int[]{R.drawable.pip5grid_1_1, R.drawable.pip5grid_2_1, R.drawable.pip5grid_3_1,
                R.drawable.pip5grid_4_1,R.drawable.pip5grid_5_1, R.drawable.transparent, R.drawable.transparent,R.drawable.pip5grid_8_1};

        // Sixteen thumbnails. Index 0 is the entry that opens the picker, and indexes 1 to 15 pair
        // with the large gradients in the click switch.
        backgroundIds = new int[] { R.drawable.backgroundgallery, R.drawable.gradiantsmall1,R.drawable.gradiantsmall2,
                R.drawable.gradiantsmall3, R.drawable.gradiantsmall4, R.drawable.gradiantsmall5, R.drawable.gradiantsmall6,
                R.drawable.gradiantsmall7, R.drawable.gradiantsmall8, R.drawable.gradiantsmall9, R.drawable.gradiantsmall10,
                R.drawable.gradiantsmall11, R.drawable.gradiantsmall12,
                R.drawable.gradiantsmall13, R.drawable.gradiantsmall14, R.drawable.gradiantsmall15};
        requestPickImage=123;
        requestText=1;
        requestShare=3;
        display=getWindowManager().getDefaultDisplay();
        // Every square size in the editor derives from this width.
        screenWidth=display.getWidth();

        initViews();

        //Ads
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        loadInterstitialAd();
        // The listener is attached after the first load starts. Closing the ad starts another load
        // and then opens sharing.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                openShareActivity();
            }
        });


        // Makes the main frame square at screenWidth on both sides. The cast needs the frame's
        // parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)mainFrameLayout.getLayoutParams();
        layoutParams.width=screenWidth;
        layoutParams.height=screenWidth;

        mainFrameLayout.setLayoutParams(layoutParams);

        if (imagePath1 != null) {
            loadImages();
        }else {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
            // finish() only schedules the close, so the setup below still runs.
            finish();
        }
        //clipArt
        clipArt=new ClipArt(context);
        Bitmap saveIcon =BitmapFactory.decodeResource(getResources(), R.drawable.save);
        LinearLayout.LayoutParams popupImageParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both sides use 80% of the save icon's width, so a 100-pixel-wide icon gives an 80x80
        // popup image.
        popupImageParams.width=(int) (saveIcon.getWidth()*0.8);
        popupImageParams.height=(int) (saveIcon.getWidth()*0.8);
        popupImage.setLayoutParams(popupImageParams);

        // INVISIBLE hides the ad container but keeps its space in the layout.
        adContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(this);
        // Infinite repeat is set here, so each later start in the native ad callback pulses until
        // the button is tapped.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAd();

    }

}
