/*
 * Shows a photo passed in through the launching intent, lets the user lay text and sticker bitmaps
 * over it as ClipArt views inside finalImageLayout, then flattens that layout into a JPEG and
 * hands its file Uri to the Photoshare activity. The action buttons all route through
 * shreStkrTxtClick, whose view tag picks one of three actions: text entry (via TextActivity and
 * onActivityResult), the StickerFragment picker (via onStickerSelected), or capture and share
 * (captureCanvasBitmap, launchPhotoShare, saveBitmapToFile). Native ads load in the background;
 * whichever format arrives is stored and reveals a pulsing popup button that opens an ad panel,
 * and closing that panel requests the next ad. The shared popupVisible flag stops touches from
 * deselecting clip arts and blocks clip art clicks and the action buttons while the panel is open.
 * An interstitial requested before sharing is shown when the share screen returns.
 */
package com.evnonex.instapicframe;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.out.multitouch.ClipArt;
import com.photo.sharekit.Photoshare;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the touch listener for finalImageLayout and as the sticker picker's selection
 * listener, so both routes end in methods on this activity.
 */
public class ShareActivity extends Activity implements View.OnTouchListener, StickerFragment.StickerSelectListener
{
    FrameLayout adPlaceholder;
    private NativeContentAd contentAd;
    private NativeAppInstallAd appInstallAd;
    /**
     * True when the most recent native ad to load was an app install ad and false after a content
     * ad; the popup button uses it to pick which stored ad and which layout to inflate.
     */
    boolean appInstallAdLoaded;
    private LinearLayout popupButton;
    private TextView stickerText, shareText, shareStickerText;
    /**
     * Compared against the integer tag of the tapped button in shreStkrTxtClick. Being final ints
     * with constant initializers, they are compile-time constants, which lets them serve as switch
     * case labels.
     */
    private final int textActionId = 600, stickerActionId = 601, bitmapActionId = 602;
    private final String imagePathKey = "final_img_path";
    /**
     * Request codes that let onActivityResult tell a TextActivity result from a return from the
     * share screen.
     */
    private final int photoShareRequestCode = 30, textRequestCode = 1;
    Animation scaleAnimation;
    ImageView popUpImageView;
    /**
     * Set while the ad panel is open; onTouch, clip art clicks and shreStkrTxtClick all return
     * early while it is true.
     */
    private boolean popupVisible = false;
    private Bitmap photoBitmap;
    private ImageView frameImageView;
    private int screenWidth, screenHeight;
    private FrameLayout finalImageLayout;
    LinearLayout layoutContainer;
    private TextView textButton;
    private int sdkVersion;
    private DisplayMetrics displayMetrics;
    private Bitmap textBitmap;
    private final int maxSize = 600;
    /**
     * Holds the drawing cache of finalImageLayout from captureCanvasBitmap until the save, after
     * which releaseCanvasBitmap clears it on a successful write.
     */
    private Bitmap canvasBitmap = null;
    /**
     * Created at the end of onCreate and never added to the layout; it only receives
     * checkadVisibility calls each time the ad panel opens or closes.
     */
    ClipArt clipArtView;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    /**
     * Debounce flag for the text and save actions. A tap sets it and a posted Runnable clears it
     * one second later, so a second tap within that second is ignored.
     */
    private boolean actionLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        popupButton = findViewById(R.id.popupButton);
        adPlaceholder = findViewById(R.id.popup_adplaceholder);

        layoutContainer = findViewById(R.id.layoutContainer);
        // Pulse animation for the popup button; its repeat count is made infinite further down,
        // before loadNativeAd can start it.
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);
        frameImageView = findViewById(R.id.frameImageview);
        finalImageLayout = findViewById(R.id.finalImageLayout);
        RelativeLayout.LayoutParams select_lp = (RelativeLayout.LayoutParams) finalImageLayout.getLayoutParams();

        // Stored before loadImageFromIntent runs, because that method branches on it.
        sdkVersion = Build.VERSION.SDK_INT;
        displayMetrics = new DisplayMetrics();
        // Screen size in pixels, read once here; addClipArt and createTextBitmap size their output
        // from these values.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // Touches on the photo area reach onTouch, which deselects clip arts.
        finalImageLayout.setOnTouchListener(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
        textButton = findViewById(R.id.text_txt_btn);
        stickerText = findViewById(R.id.text_stickertxt);
        shareText = findViewById(R.id.text_sharetxt);
        shareStickerText = findViewById(R.id.txt_sharestikerpic);

        textButton.setTypeface(typeface);
        stickerText.setTypeface(typeface);
        shareText.setTypeface(typeface);
        shareStickerText.setTypeface(typeface);

        //interstitial ads
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        adRequest = new AdRequest.Builder().build();

        // Decodes the incoming image into photoBitmap; if that fails the field stays null and the
        // next check leaves the frame without a bitmap.
        loadImageFromIntent();

        if (photoBitmap != null) {
            frameImageView.setImageBitmap(photoBitmap);
        }
        Bitmap popupButtonIcon = BitmapFactory.decodeResource(getResources(), R.drawable.next_btn_insta);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup image is made square from the icon's width scaled by 1.1. For example, a 100
        // px wide icon gives a 110 by 110 px view, and because the cast truncates, a 95 px icon
        // gives 104 px.
        params.width = (int) (popupButtonIcon.getWidth() * 1.1);
        params.height = (int) (popupButtonIcon.getWidth() * 1.1);
        popUpImageView.setLayoutParams(params);

        // The ad panel stays hidden until the popup button is tapped.
        layoutContainer.setVisibility(View.INVISIBLE);

        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore the tap while the sticker picker fragment is showing.
                Fragment stickerFragment = getFragmentManager().findFragmentByTag("stickerFragment");
                if (stickerFragment != null && stickerFragment.isVisible()) {
                    return;
                }
                // Stops the endless pulse before hiding the button. The button is also disabled so
                // it cannot be tapped again until the next ad load re-enables it.
                scaleAnimation.cancel();
                scaleAnimation.reset();
                popupButton.clearAnimation();
                popupButton.setVisibility(View.INVISIBLE);
                popupButton.setEnabled(false);
                layoutContainer.setVisibility(View.VISIBLE);
                popupVisible = true;
                clipArtView.checkadVisibility(popupVisible);
                if (layoutContainer.getVisibility() == View.VISIBLE) {
                    NativeAdView adView = null;
                    // The flag reflects the last ad format that arrived, so only the matching
                    // stored ad is used; the other field may still hold an older ad.
                    if (appInstallAdLoaded) {
                        adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_popup, null);
                        populateAppInstallAdView(appInstallAd, (NativeAppInstallAdView) adView);
                    } else {
                        adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.native_content_ads, null);
                        populateContentAdView(contentAd, (NativeContentAdView) adView);
                    }
                    // Any previous ad view is removed first, so the placeholder holds one ad at a
                    // time.
                    adPlaceholder.removeAllViews();
                    adPlaceholder.addView(adView);
                }
            }
        });
        // Set after the listener but before loadNativeAd, whose callbacks start this animation.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAd();
        clipArtView = new ClipArt(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        // While the ad panel is open, the touch is consumed with no effect.
        if (popupVisible) {
            return true;
        }

        // Any touch on the photo area, including a drag, deselects every clip art; returning true
        // consumes the event.
        disableAllClipArts();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open ad panel and requests a fresh ad; it only leaves the activity
        // when the panel is not visible.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            loadNativeAd();
            adPlaceholder.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            popupVisible = false;
            clipArtView.checkadVisibility(popupVisible);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Decodes the bitmap behind the launching intent's data Uri into photoBitmap, then removes the
     * source if the Uri's path names an existing file. On API 11 and up it does this through
     * deleteMediaEntry, which deletes the matching media store rows; on older releases it deletes
     * the file directly. Any exception, including a failed decode, is swallowed and leaves
     * photoBitmap null.
     */
    private void loadImageFromIntent()
    {
        try {
            Uri imageUri = getIntent().getData();
            if (imageUri != null) {
                photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                if (photoBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Insufficient memory", Toast.LENGTH_SHORT).show();
                }
                // The Uri's path is treated as a file path; if it does not name an existing file,
                // the removal is skipped.
                File imageFile = new File(imageUri.getPath());
                if (imageFile.exists()) {
                    if (sdkVersion >= 11) {
                        deleteMediaEntry(getApplicationContext().getContentResolver(), imageFile);
                    } else {
                        imageFile.delete();
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Requests one native ad, which may come back as either an app install ad or a content ad.
     * Each callback stores the ad, sets appInstallAdLoaded to match, puts the ad's icon or logo
     * into popUpImageView, and shows, enables and pulses the popup button. A failed load changes
     * nothing, so the button keeps its state, which is hidden if a panel was opened earlier.
     */
    private void loadNativeAd()
    {

        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), "YOUR_NATIVE_AD_UNIT_ID");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                appInstallAdLoaded = true;
                // The icon drawable is cast to BitmapDrawable so its bitmap can go into the popup
                // image.
                BitmapDrawable iconDrawable = (BitmapDrawable) nativeAppInstallAd.getIcon().getDrawable();
                Bitmap icon = iconDrawable.getBitmap();
                popUpImageView.setImageBitmap(icon);
                appInstallAd = nativeAppInstallAd;

                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
                popupButton.startAnimation(scaleAnimation);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                appInstallAdLoaded = false;
                Bitmap logo = null;

                // The logo is optional for content ads; a missing logo, or any exception while
                // reading it, falls back to the bundled ic_action_ads image.
                try {
                    if ((nativeContentAd.getLogo() != null) && (nativeContentAd.getLogo().getDrawable() != null)) {
                        BitmapDrawable logoDrawable = (BitmapDrawable) nativeContentAd.getLogo().getDrawable();
                        logo = logoDrawable.getBitmap();
                    }

                    if (logo == null) {
                        logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }

                } catch (Exception e) {

                    if (logo == null) {
                        logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }
                }
                popUpImageView.setImageBitmap(logo);
                contentAd = nativeContentAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
                popupButton.startAnimation(scaleAnimation);
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().build());

    }

    /**
     * Binds the app install ad's headline, body, call to action, icon and first image into the
     * inflated popup layout, then registers the ad with its view. The close button hides the
     * panel, clears popupVisible, informs clipArtView and calls loadNativeAd so the next panel
     * shows a fresh ad.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.popup_appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView
                .findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        View closeButton = adView.findViewById(R.id.close_ad_popup);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                popupVisible = false;
                clipArtView.checkadVisibility(popupVisible);
                loadNativeAd();

            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // Only the first image is shown; an empty list leaves the image view as inflated.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Performs the same binding for a content ad into native_content_ads, with a logo in place of
     * an icon. Its close button runs the same hide-and-reload steps as the app install panel.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));
        View closeButton = adView.findViewById(R.id.close_ad_content);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adPlaceholder.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                popupVisible = false;
                clipArtView.checkadVisibility(popupVisible);
                loadNativeAd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // A null logo hides the logo view rather than leaving an empty image.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Renders the text with a throwaway TextView laid out as a screenWidth by screenWidth square
     * and returns that view's drawing cache. The result is also kept in textBitmap so onDestroy
     * can recycle it. A color of 0 becomes white; since processTextIntent already turns 0 into
     * black, white applies only when it received no intent.
     */
    public Bitmap createTextBitmap(String input, float fontSize, int color, Typeface typeface)
    {

        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(screenHeight, screenWidth);
        textView.setLayoutParams(textParams);
        textView.setText(input);
        textView.setTypeface(typeface);
        textView.setTextSize(fontSize);
        textView.setTextColor(color == 0 ? Color.WHITE : color);
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        textView.layout(0, 0, screenWidth, screenWidth);
        textView.draw(canvas);
        textView.setDrawingCacheEnabled(true);
        textBitmap = textView.getDrawingCache();
        return textBitmap;
    }

    /**
     * Calls disableAll on every direct child of finalImageLayout that is a ClipArt; other children
     * are skipped.
     */
    public void disableAllClipArts()
    {
        for (int i = 0; i < finalImageLayout.getChildCount(); i++) {
            if (finalImageLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) finalImageLayout.getChildAt(i)).disableAll();
            }
        }

    }

    /**
     * The sticker id is a drawable resource id. If decodeResource cannot decode it and returns
     * null, addClipArt adds nothing.
     */
    @Override
    public void onStickerSelected(int stickerId)
    {
        addClipArt(this, BitmapFactory.decodeResource(getResources(), stickerId));
    }

    /**
     * Wraps the bitmap in a new ClipArt sized by the display and adds it on top of
     * finalImageLayout's existing children. On API 17 and up the size comes from the metrics read
     * in onCreate; below that it is read through reflection, and if any reflective step fails both
     * sizes stay 0. A null bitmap adds nothing.
     */
    public void addClipArt(Context context, Bitmap bitmap)
    {

        if (bitmap != null) {
            int realWidth = 0;
            int realHeight = 0;
            try {
                if (Build.VERSION.SDK_INT >= 17) {
                    realWidth = screenWidth;
                    realHeight = screenHeight;
                } else {
                    // Older releases expose the raw display size only through hidden Display methods
                    try {
                        Method getRawHeight = Display.class.getMethod("getRawHeight");
                        Method getRawWidth = Display.class.getMethod("getRawWidth");
                        Display display = getWindowManager().getDefaultDisplay();
                        realWidth = (Integer) getRawWidth.invoke(display);
                        realHeight = (Integer) getRawHeight.invoke(display);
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
            ClipArt clipArt = new ClipArt(context, bitmap, realWidth, realHeight);
            // Added last, so the new clip art draws above earlier ones and is captured along with
            // them.
            finalImageLayout.addView(clipArt);
            // Tapping a clip art deselects every clip art, unless the ad panel is open.
            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupVisible) {
                        return;
                    }
                    disableAllClipArts();
                }
            });
        }

    }

    /**
     * Handles the action buttons. Each button's tag must parse as an integer, and a tag matching
     * none of the three action ids does nothing. Taps are ignored while the sticker picker is
     * showing or the ad panel is open.
     */
    public void shreStkrTxtClick(View button)
    {

        Fragment openStickerFragment = getFragmentManager().findFragmentByTag("stickerFragment");
        if (openStickerFragment != null && openStickerFragment.isVisible()) {
            return;
        }
        if (popupVisible) {
            return;
        }
        int actionId = Integer.parseInt(button.getTag().toString());
        switch (actionId) {
            case textActionId:
                if (actionLocked) {
                    return;
                }
                actionLocked = true;
                // Posted on the button's handler and run after 1000 ms, so rapid repeated taps
                // start TextActivity only once.
                button.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        actionLocked = false;
                    }
                }, 1000);
                disableAllClipArts();
                Intent textIntent = new Intent(this, TextActivity.class);
                startActivityForResult(textIntent, textRequestCode);
                break;
            // The sticker action has no debounce; a repeat tap replaces the fragment under the
            // same tag.
            case stickerActionId:
                disableAllClipArts();
                StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setListener(this);
                // The tag lets the popup button and this method find the fragment and refuse to
                // act while it is visible.
                getFragmentManager().beginTransaction().replace(R.id.stickerFragmentHolder, stickerFragment, "stickerFragment").commit();
                break;

            case bitmapActionId:
                if (actionLocked) {
                    return;
                }
                actionLocked = true;
                button.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        actionLocked = false;
                    }
                }, 1000);
                disableAllClipArts();
                // Captures finalImageLayout and goes straight on to save and share.
                captureCanvasBitmap();

                break;
        }
    }

    /**
     * Writes the bitmap as a JPEG under a folder in external storage with a random UUID file name,
     * so existing files are normally never overwritten. The returned path is assigned before any
     * IOException can occur, so it is never null, even when the write failed; a failed write
     * leaves no file there.
     */
    private String saveBitmapToFile(String folderName, int bitmapQuality, Bitmap bitmap)
    {
        // The folder sits directly under external storage; mkdirs does nothing when it already
        // exists.
        String folderPath = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator;
        new File(folderPath).mkdirs();
        String bitmapPath = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            bitmapPath = folderPath + UUID.randomUUID().toString() + ".jpg";
            File file = new File(bitmapPath);
            // A fresh UUID name almost never exists already; if it does, the old file is deleted
            // and recreated empty before writing.
            if (!file.exists()) {
                try {
                    file.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // Opening the stream creates or truncates the file, so a failure to create it above
            // still surfaces here as an IOException.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream out = new BufferedOutputStream(fileOutputStream);
            try {
                // compress reports a failed write by returning false.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, out))
                    throw new IOException("The JPEG was not written");
                out.flush();

            } catch (NullPointerException e) {
                // No drawing cache to write is a failed write too.
                throw new IOException(e);
            } finally {
                // Closing in finally releases the file even when compress fails.
                out.close();
            }
            // Asks the media scanner to index the new JPEG; the completion callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

            // Runs after every successful write, whatever bitmap was passed, and drops
            // canvasBitmap along with the layout's drawing cache.
            releaseCanvasBitmap();
        } catch (IOException e) {
            // A failed write leaves no partial file, so the caller shares nothing.
            new File(bitmapPath).delete();
            return bitmapPath;
        }
        return bitmapPath;
    }

    /**
     * A text result with RESULT_OK becomes a new clip art. Any return from the share screen,
     * whatever its result, shows the interstitial if it has finished loading.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == textRequestCode && resultCode == Activity.RESULT_OK) {
            processTextIntent(data);
        }

        if (requestCode == photoShareRequestCode) {

            // The interstitial was requested in launchPhotoShare just before the share screen
            // opened, which gives it that time to load; if it has not loaded, nothing is shown.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Reads the extras text, typeface (an asset path), textsize and textcolor, turns a color of 0
     * into black, then renders the text and adds it as a clip art. A null intent leaves text and
     * typeface null, size 0 and color 0.
     */
    private void processTextIntent(Intent textIntent)
    {
        String text = null;
        Typeface typeface = null;
        float fontSize = 0;
        int fontColor = 0;
        if (textIntent != null) {
            text = textIntent.getExtras().getString("text");
            // With no typeface extra the default typeface is used; otherwise the string is loaded
            // as a font file from the assets.
            typeface = textIntent.getExtras().getString("typeface") == null ? Typeface.DEFAULT
                    : Typeface.createFromAsset(getAssets(), textIntent.getExtras().getString("typeface"));
            fontSize = textIntent.getExtras().getFloat("textsize");
            fontColor = textIntent.getExtras().getInt("textcolor");
            if (fontColor == 0)
                fontColor = Color.BLACK;
        }
        Bitmap textBmp = createTextBitmap(text, fontSize, fontColor, typeface);
        addClipArt(this, textBmp);
    }

    /**
     * Deletes the media store rows whose DATA column equals the file's path, trying the canonical
     * path first. The absolute path is tried only if that matches no rows and the absolute path
     * differs, for example when the path runs through a symbolic link. If the canonical path
     * cannot be resolved, the absolute path is used from the start and the second attempt is
     * skipped because both are equal.
     */
    private void deleteMediaEntry(ContentResolver resolver, File file)
    {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[]{
                canonicalPath
        };
        final int deletedRows = resolver.delete(uri, where, selectionArgs);

        if (deletedRows == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                final String[] selectionArgs2 = new String[]{
                        absolutePath
                };
                resolver.delete(uri, where, selectionArgs2);
            }
        }
    }

    /**
     * The drawing cache is a bitmap of the layout and its children as currently drawn; it is held
     * in canvasBitmap until saveBitmapToFile releases it.
     */
    private void captureCanvasBitmap()
    {
        finalImageLayout.setDrawingCacheEnabled(true);
        canvasBitmap = finalImageLayout.getDrawingCache();
        launchPhotoShare();
    }

    /**
     * Starts loading the interstitial first so it can load while the user is on the share screen,
     * then saves canvasBitmap as a quality 100 JPEG in the Collage maker folder.
     */
    private void launchPhotoShare()
    {
        interstitialAd.loadAd(adRequest);
        String finalImagePath = saveBitmapToFile("Collage maker", 100, canvasBitmap);
        File shareBitmapFile = new File(finalImagePath);
        // The share screen is started only if the file exists; otherwise the user stays here and
        // is told.
        if (shareBitmapFile.exists()) {
            Uri imageUri = Uri.fromFile(shareBitmapFile);
            Intent shareIntent = new Intent(this,
                    Photoshare.class);
            shareIntent.setData(imageUri);
            // Photoshare receives the image as the intent's data Uri, plus an ad id under the
            // NativeAdId extra.
            shareIntent.putExtra("NativeAdId", "YOUR_NATIVE_AD_ID");
            // Started for a result so onActivityResult can show the interstitial when the user
            // comes back.
            startActivityForResult(shareIntent, photoShareRequestCode);
        } else {
            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
        }
        System.gc();
    }

    /**
     * Does nothing when no capture is held. Otherwise it clears the field and destroys the
     * layout's drawing cache, which frees the bitmap captureCanvasBitmap took from it; a later
     * capture rebuilds the cache.
     */
    private void releaseCanvasBitmap()
    {
        if (canvasBitmap != null) {
            canvasBitmap = null;
            finalImageLayout.clearDisappearingChildren();
            finalImageLayout.destroyDrawingCache();
            System.gc();
        }
    }

    /**
     * Recycles each bitmap that is still held and not yet recycled before the activity goes away;
     * after a successful save, canvasBitmap is already null by this point.
     */
    @Override
    protected void onDestroy()
    {
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
            System.gc();

        }
        if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
            canvasBitmap.recycle();
            canvasBitmap = null;
            System.gc();

        }
        if (textBitmap != null && !textBitmap.isRecycled()) {
            textBitmap.recycle();
            textBitmap = null;
            System.gc();

        }
        super.onDestroy();
    }
}
