/*
 * A home screen that lays out four tappable tiles under an ad area and sends each tap to another
 * screen or to a store search. onCreate first reads the screen size. setupAdLayout then reserves a
 * fixed-height ad area and stores the leftover height in remainingHeight, which the tile sizing
 * reads afterwards, so that call must stay before the tile code. The native ad loads
 * asynchronously; when it arrives it hides the banner container and fills the native ad container.
 * An interstitial is preloaded in onCreate, shown on back press if it is ready, and loaded again
 * each time it is closed.
 */
package com.evnonex.instapipposter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evnonex.instapicframe.MainActivity;

public class SecondActivity extends Activity implements View.OnClickListener {
    protected Uri fileUri = null;
    protected final static String TAG = "SecondActivity";
    int margin;
    RelativeLayout collageLayout;
    RelativeLayout colorLayout;
    RelativeLayout frameLayout;
    RelativeLayout editorLayout;
    RelativeLayout collageLayout2;
    RelativeLayout colorLayout2;
    RelativeLayout frameLayout2;
    RelativeLayout editorLayout2;
    int screenHeight;
    int screenWidth;
    private LinearLayout bannerContainer;
    int sdkVersion;
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private LinearLayout nativeAdView;
    private LayoutInflater inflater;
    Context context;
    /**
     * Screen height left over after the ad area. It stays 0 until setupAdLayout runs.
     */
    int remainingHeight = 0;
    private AdChoicesView adChoicesView;
    private InterstitialAd interstitialAd;

    /**
     * Static, so it holds the params object of the container in the most recently created
     * instance; setupAdLayout changes that object's height in place.
     */
    static ViewGroup.LayoutParams adContainerParams;

    /**
     * Uses the system-wide density rather than the activity's, and the cast truncates: 50 dp at
     * density 2.75 gives 137.5, which becomes 137 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }
    /**
     * Binds the ad's call to action, title, body and icon into the matching child views of adView.
     * It sizes the media view to the full display width with a height scaled from the cover image,
     * then registers adView so touches on it reach the ad.
     */
    public static void populateNativeAdView(NativeAd nativeAd, View adView, Context context) {
        ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int width = adCoverImage.getWidth();
        int height = adCoverImage.getHeight();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int displayWidth = outMetrics.widthPixels;
        int displayHeight = outMetrics.heightPixels;
        int w = displayWidth;
        // The cover height is scaled by the same factor that stretches its width to the display
        // width: a 1200x628 cover on a 1080 px wide display gives 0.9 * 628 = 565.
        int h = (int) (((double) displayWidth / width) * height);
        // The height is capped at a third of the display: on a 1920 px display a square 600x600
        // cover would scale to 1080, but it is limited to 640.
        h = Math.min(h, displayHeight / 3);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        nativeAdMedia.setLayoutParams(params);
        nativeAdMedia.setNativeAd(nativeAd);

        // The whole adView is registered, so a click anywhere in it counts as an ad click, not
        // just a click on the button.
        nativeAd.registerViewForInteraction(adView);
    }
    private void loadInterstitial(InterstitialAd ad) {
        // The builder marks the device id string as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        ad.loadAd(adRequest);
    }
    private void openUrl(String url) {
        // The viewer is only started when some network reports CONNECTED. Any exception from
        // parsing or starting the intent, such as no app handling the URI, is ignored without
        // feedback.
        if (isNetworkConnected()){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
        }else {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }
    private void loadNativeAd() {
        // Each call creates a new ad and replaces the field, so callbacks from an earlier ad
        // object can still arrive later.
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // An identity check that drops callbacks for any ad other than the one currently
                // held in the field.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Create native UI using the ad metadata.
                bannerContainer.setVisibility(View.INVISIBLE);
                // Clears any earlier registration before populateNativeAdView registers the view
                // again.
                nativeAd.unregisterView();
                // Because a root is passed, inflate attaches the layout to adContainer and returns
                // adContainer itself. nativeAdView is therefore the container, and the cast relies
                // on it being a LinearLayout.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.ad_unit_new, adContainer);
                populateNativeAdView(nativeAd, nativeAdView,context);
                // The AdChoices view is created only once per activity, so later loads do not
                // stack extra copies at index 0.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(context, nativeAd);
                    nativeAdView.addView(adChoicesView, 0);
                }

                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                break;
                            case MotionEvent.ACTION_UP:

                                break;
                        }
                        // Returning false leaves the touch unconsumed, so the ad's own click
                        // handling still gets it.
                        return false;
                    }
                });
            }
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading is asynchronous; the listener above runs when the request finishes.
        nativeAd.loadAd();

    }
    /**
     * Returns true as soon as any network is CONNECTED. It returns false if none is, if the
     * service or list is null, or if any call throws.
     */
    private boolean isNetworkConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm!=null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if(info!=null){
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                            return connected;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return connected;
    }
    /**
     * Needs screenHeight and bannerContainer to be set first, since it reads both. It must also
     * run before the tile sizing, which reads remainingHeight.
     */
    void setupAdLayout(){
        adContainer = findViewById(R.id.nativeAdContainer);
        adContainerParams = adContainer.getLayoutParams();
        int heightIconTitleBody = dpToPx(50);
        int heightMedia = screenHeight/3;
        int heightGap = heightIconTitleBody/2;
        int space = 15;
        // Example at density 3 on a 1920 px screen: 150 + 640 + 75 + 15 = 880 px for the ad,
        // leaving 1040 px for the tiles.
        int totalHeight = heightIconTitleBody+ heightMedia+ heightGap+space;
        adContainerParams.height = totalHeight;
        remainingHeight = screenHeight - totalHeight;
        ViewGroup.LayoutParams bannerParams = bannerContainer.getLayoutParams();
        // The banner gets the same height as the native container, so the space taken stays the
        // same whichever one shows.
        bannerParams.height = totalHeight;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadNativeAd();
    }
    @Override
    public void onBackPressed() {
        // Shows the interstitial when one is ready, then always runs the default back handling,
        // which finishes this activity.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.collagelayout:
                intent = new Intent(this, MainActivityGridList.class);
                // The two MainActivityGridList branches differ only in the extra they add: "pip"
                // set to 1 here, "poster" set to 2 below.
                intent.putExtra("pip",1);
                startActivity(intent);
                break;
            case R.id.colorlayout:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
               break;
            case R.id.framelayout:
                intent = new Intent(this, MainActivityGridList.class);
                intent.putExtra("poster",2);
                startActivity(intent);
                break;
            case R.id.editorlayout:
                // Opens a store search through openUrl, which needs a connection.
                openUrl("market://search?q=pub:Example Studio");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        sdkVersion = Build.VERSION.SDK_INT;
        bannerContainer = findViewById(R.id.banner);
        collageLayout = findViewById(R.id.collagelayout);
        colorLayout = findViewById(R.id.colorlayout);
        editorLayout = findViewById(R.id.editorlayout);
        frameLayout = findViewById(R.id.framelayout);
        frameLayout2 = findViewById(R.id.framelayout2);
        editorLayout2 = findViewById(R.id.editorlayout2);
        collageLayout2 = findViewById(R.id.collagelayout2);
        colorLayout2 = findViewById(R.id.colorlayout2);
        editorLayout2.setVisibility(View.VISIBLE);
        editorLayout2.setId(1);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // For a 1080 px width this is 1080 - 1033.49 = 46 px; the next two lines overwrite margin
        // with it and then with 0, so every margin below is 0.
        int widthAddPaddingOneSide = (int) (screenWidth - screenWidth / 1.045f);
        margin = widthAddPaddingOneSide;
        margin = 0;
        context = this;
        // This must stay after the screen metrics are read and before the tile sizing, because it
        // produces remainingHeight.
        setupAdLayout();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collageLayout
                .getLayoutParams();
        layoutParams.setMargins(margin, 0, margin, margin);
        // With margin 0 the tile is half the screen wide, 540 px on a 1080 px screen. It is half
        // of remainingHeight tall, 520 px in the example above.
        layoutParams.width = (screenWidth - margin * 3) / 2;
        layoutParams.height = (remainingHeight/2)-margin;
        collageLayout.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) colorLayout
                .getLayoutParams();
        layoutParams1.setMargins(margin, 0, margin, margin);
        layoutParams1.width = (screenWidth - margin * 3) / 2;
        colorLayout.setLayoutParams(layoutParams1);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) frameLayout
                .getLayoutParams();
        layoutParams2.setMargins(0, 0, margin, margin);
        frameLayout.setLayoutParams(layoutParams2);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) editorLayout
                .getLayoutParams();
        layoutParams3.setMargins(0, 0, margin, margin);
        editorLayout.setLayoutParams(layoutParams3);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        loadInterstitial(interstitialAd);
        // The listener is attached right after the first load starts.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close means the next back press can show a fresh ad.
                loadInterstitial(interstitialAd);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same "file_uri" key that onSaveInstanceState writes; the two keys must match.
        fileUri = savedInstanceState.getParcelable("file_uri");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the Uri goes into the same bundle the system keeps.
        outState.putParcelable("file_uri", fileUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
