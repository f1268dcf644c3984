/*
 * Runs a fullscreen start screen that sets up ads, a grid of promoted apps and a
 * notification-driven promo dialog. onCreate shows a loading overlay while an interstitial ad
 * loads, then branches on connectivity. Offline, it shows a full-height header with a single start
 * button. Online, it loads a Facebook native ad, falls back to AdmobAds on error, and shows the
 * promo grid. LoadAppsTask fetches a JSON app list off the main thread and fills a three-column
 * grid whose taps open store pages. When the interstitial closes or fails, handleFcmIntent checks
 * the launch intent for notification extras and may show a full-screen promo dialog; onNewIntent
 * does the same at once for later intents. Both start buttons go through a storage permission
 * check before opening SecondActivity.
 */
package com.evnonex.instapipposter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnonex.instapipposter.fcm.AppInstalledReciever;
import com.evnonex.instapipposter.util.ActivityHelper;
import com.photo.sharekit.AdmobAds;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossPromoMainActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the default display's metrics in pixels; used to size the loading
     * overlay and the notification dialog image.
     */
    public int screenWidth ;
    public int screenHeight ;

    /**
     * startOrRequestPermissions checks only index 0, the write permission, but both entries are
     * requested together under request code 100.
     */
    private static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private LinearLayout nativeAdContainer;
    private LayoutInflater inflater;
    private LinearLayout nativeAdView;
    private com.facebook.ads.NativeAd facebookNativeAd;
    private AdChoicesView adChoicesView;

    private Context context;
    private FirebaseAnalytics analytics;
    private InterstitialAd interstitialAd;
    /**
     * onPostExecute reassigns apps to pendingApps only when pendingApps holds entries; the grid
     * itself is built from the task result, not from either list.
     */
    ArrayList<ImageInfo> apps;
    ArrayList<ImageInfo> pendingApps = new ArrayList<>();

    RecyclerView recyclerView;
    CrossPromoAdapter adapter;
    AppInstalledReciever installReceiver;

    private RelativeLayout loadingLayout;
    private boolean loadingFlag = false;
    private int retryCount = 0;
    /**
     * onCreate first builds a dialog-unit instance; in the online branch loadFacebookAd replaces
     * it with one bound to nativeAdContainer before refreshAd_dialog runs, so later dialog
     * refreshes use that replacement.
     */
    private AdmobAds admobAds = null;

    private String packageName = "com.evnonex.instapipposter";

    /* FCM dialog fields */
    private String fcmPackageName = null;
    private String fcmImageUrl = null;
    private ImageView dialogImage, dialogCloseButton;

    /**
     * Fills the title, body, call-to-action and icon, then sizes the media view to the full device
     * width. The height keeps the cover image's aspect ratio but is capped at a quarter of the
     * screen height.
     */
    public static void bindNativeAd(com.facebook.ads.NativeAd ad, View adView, Context context) {
        ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());
        com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeAdIcon);
        com.facebook.ads.NativeAd.Image nativeAdImage = ad.getAdCoverImage();
        int imageWidth = nativeAdImage.getWidth();
        int imageHeight = nativeAdImage.getHeight();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;
        // The division runs in double to avoid integer truncation; e.g. a 1080x1920 screen and a
        // 1200x628 cover give 1080/1200*628 = 565, which the cap below cuts to 1920/4 = 480.
        int imageViewHeightBasedOnRatio = (int) ((double) deviceWidth / imageWidth * imageHeight);
        int adMaxHeight = deviceHeight / 4;
        if(imageViewHeightBasedOnRatio > adMaxHeight ){
            imageViewHeightBasedOnRatio = adMaxHeight;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(deviceWidth,imageViewHeightBasedOnRatio);
        nativeAdMedia.setLayoutParams(lp);
        nativeAdMedia.setNativeAd(ad);
        // Registering the whole inflated view hands click handling for it to the ad SDK.
        ad.registerViewForInteraction(adView);
    }

    /**
     * Checks connectivity before launching; a failing startActivity, such as no app handling the
     * scheme, is printed and the screen stays as it is.
     */
    private void openUrl(String url) {
        if(isNetworkAvailable()){
            try {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                browseIntent.setData(Uri.parse(url));
                startActivity(browseIntent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isAdRefresh comes from refreshAd_dialog, and only when it is true is the dialog ad placed
     * into the container. Both buttons dismiss the dialog and finish the activity; "yes" first
     * opens a store search. Because the dialog is cancelable, back or an outside tap closes it
     * without finishing.
     */
    private void showExitDialog(boolean isAdRefresh){
        final Dialog exitDialog = new Dialog(context, R.style.Theme_Dialog);
        try {
            // If the window cannot be styled, the error is printed and the dialog still shows with
            // its default animation and background.
            exitDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        exitDialog.setContentView(R.layout.exit_confirm_dialog_layout);
        final LinearLayout adContainer = exitDialog.findViewById(R.id.layoutContainer_dialog);
        if (isAdRefresh){
            admobAds.displayAdmobAdOnLoad_Dialog(adContainer);
        }
        // Set after setContentView so the dialog spans the full width and wraps its content in
        // height.
        exitDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        exitDialog.setCancelable(true);
        TextView yes = exitDialog
                .findViewById(R.id.btnYes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                openUrl("market://search?q=pub:Example Studio");
                finish();
            }
        });
        TextView no = exitDialog.findViewById(R.id.btnNo);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });
        exitDialog.show();
    }

    /**
     * Below API 23 this returns true without checking, since runtime permission checks apply only
     * from that level.
     */
    private boolean hasPermission(String permission) {
        return (!needsRuntimePermission() || ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The AdmobAds instance built here is the fallback: onError calls its refreshAd so the same
     * container can get an AdMob native ad instead of the Facebook one.
     */
    private void loadFacebookAd() {

        admobAds = new AdmobAds(context,nativeAdContainer, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");

        facebookNativeAd = new com.facebook.ads.NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        facebookNativeAd.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("facebook", "arg1:" + error.getErrorMessage() + error.getErrorCode());
                admobAds.refreshAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Guards against a callback for an ad that is no longer the current one; in that
                // case the container and the imagecross view are hidden instead of bound.
                if (facebookNativeAd == null || facebookNativeAd != ad) {
                    nativeAdContainer.setVisibility(View.INVISIBLE);
                    findViewById(R.id.imagecross).setVisibility(View.GONE);
                    return;
                }
                nativeAdContainer.setBackgroundResource(R.drawable.fb_native_ad_bg);
                // Drops any earlier registration before bindNativeAd registers the newly inflated
                // view.
                facebookNativeAd.unregisterView();
                // inflate with a root attaches the layout and returns the root, so nativeAdView is
                // nativeAdContainer itself and the lookups below search the whole container.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.ad_unit_new, nativeAdContainer);
                bindNativeAd(facebookNativeAd, nativeAdView,context);

                LinearLayout adChoicesRow = nativeAdView.findViewById(R.id.adChoiceNSponsorLayout);
                // The AdChoices view is created only once, so a later load reuses it and does not
                // add a second copy to the row at index 0.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(context, facebookNativeAd, true);
                    adChoicesRow.addView(adChoicesView, 0);
                }
                facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() != 0) {
                        }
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
        facebookNativeAd.loadAd();

    }

    /**
     * Returns true if any network reported by getAllNetworkInfo is CONNECTED. A null manager, a
     * null array or any exception yields false.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
                if (networks != null)
                    for (NetworkInfo network : networks)
                        if (network.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }

            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Stretches the overlay to the full screen height and loads the interstitial, which is shown
     * as soon as it loads. Either closing it or a failed load hides the overlay and then runs
     * handleFcmIntent, so the notification dialog waits for the ad to finish.
     */
    private void loadInterstitialAd() {
        loadingLayout = findViewById(R.id.ad_loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = loadingLayout.getLayoutParams();
        params.height = screenHeight;
        loadingLayout.setLayoutParams(params);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // onStop clears interstitialAd, so an ad that finishes loading after the
                    // activity stops is not shown.
                    if (interstitialAd!=null && interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadingLayout.setVisibility(View.GONE);
                handleFcmIntent();
            }

            @Override
            public void onAdClosed() {
                loadingLayout.setVisibility(View.GONE);
                handleFcmIntent();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private boolean needsRuntimePermission() {
        // True from API 23 (Marshmallow) upward.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Request code 100 must match the case handled in onRequestPermissionsResult, which opens
     * SecondActivity once the request is granted.
     */
    public void startOrRequestPermissions() {
        if(hasPermission(storagePermissions[0])){
            startActivity(new Intent(this,SecondActivity.class));
        }else{
            ActivityCompat.requestPermissions(this, storagePermissions, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.first_layout3);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // When other activities already sit below this one in its task, this instance finishes.
        // Nothing after this point in onCreate runs, so installReceiver stays null, which
        // onDestroy checks.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Installs a VM policy with no detections, so no VM-level StrictMode checks stay active
        // for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        context = this;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        apps = new ArrayList<>();

        SharedPreferences sp = context.getSharedPreferences("nativeAd_pref",MODE_PRIVATE);
        sp.getString("nativeAd_pref","disabled");

        nativeAdContainer = findViewById(R.id.nativeAdContainer);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        analytics = FirebaseAnalytics.getInstance(this);
        admobAds = new AdmobAds(this,"YOUR_ADMOB_DIALOG_AD_UNIT_ID");
        loadInterstitialAd();

        // Offline layout: hides the promo grid, the "more" row and the native ad container, and
        // shows start_new instead of start.
        if (!isNetworkAvailable()){
            findViewById(R.id.trMorerelative).setVisibility(View.GONE);
            findViewById(R.id.recycler_view_crosspromtion).setVisibility(View.GONE);
            findViewById(R.id.start_new).setVisibility(View.VISIBLE);
            findViewById(R.id.start).setVisibility(View.GONE);
            findViewById(R.id.nativeAdContainer).setVisibility(View.GONE);

            ViewGroup.LayoutParams params1 = (findViewById(R.id.collapsingLayout)).getLayoutParams();
            // The header is set to the full display height in pixels so it covers the screen when
            // there is no content below it.
            params1.height = context.getResources().getDisplayMetrics().heightPixels;
            (findViewById(R.id.collapsingLayout)).setLayoutParams(params1);
            (findViewById(R.id.collapsingLayout)).setBackgroundResource(R.drawable.test_bg);

            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);

            // Without network the app bar is locked and cannot be dragged
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
            params.setBehavior(behavior);

        }else {
            loadFacebookAd();
            findViewById(R.id.nativeAdContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.start_new).setVisibility(View.GONE);
            findViewById(R.id.start).setVisibility(View.VISIBLE);
            findViewById(R.id.trMorerelative).setVisibility(View.VISIBLE);
            (findViewById(R.id.collapsingLayout)).setBackgroundResource(R.drawable.test_bg_half);
            findViewById(R.id.recycler_view_crosspromtion).setVisibility(View.VISIBLE);
        }

        // The return value is ignored here; the call only prepares the dialog ad so the exit
        // dialog can show it later.
        admobAds.refreshAd_dialog();

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startOrRequestPermissions();
                    }
                });
        findViewById(R.id.start_new).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startOrRequestPermissions();
                    }
                });

        // Runs whether or not there is a network; offline the fetch throws, returns null, and
        // onPostExecute leaves the grid alone.
        new LoadAppsTask().execute();

        // Listens for package-added and package-install broadcasts on the package scheme; the
        // receiver is unregistered in onDestroy.
        installReceiver = new AppInstalledReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, not auto-repeat. With the overlay visible, back just hides
        // it; with the overlay gone, back refreshes the dialog ad and opens the exit dialog. The
        // method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (loadingLayout.getVisibility() == View.GONE){
                boolean isAdRefresh = admobAds.refreshAd_dialog();
                showExitDialog(isAdRefresh);
            }else if(loadingLayout.getVisibility() == View.VISIBLE){
                loadingLayout.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Declared as an inner class so onPostExecute can reach the activity's views and its openUrl
     * method.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<ImageInfo> >{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ImageInfo> doInBackground(Void... voids) {

            return fetchApps();
        }

        @Override
        protected void onPostExecute(ArrayList<ImageInfo> result) {

            // A null result (fetch or parse failure) or an empty list, for example when the only
            // entry is this app, leaves the grid untouched.
            if(result != null && result.size() > 0){
                if(pendingApps != null && pendingApps.size() > 0){
                    apps = pendingApps;
                }

                recyclerView = findViewById(R.id.recycler_view_crosspromtion);
                // Three columns per row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(CrossPromoMainActivity.this, 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                adapter = new CrossPromoAdapter(CrossPromoMainActivity.this, result);
                try{
                    CrossPromoAdapter cad = new CrossPromoAdapter(CrossPromoMainActivity.this, result);
                    recyclerView.setAdapter(cad);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Each tap opens the app's store page through openUrl, so it does nothing but show
                // a toast when offline.
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(CrossPromoMainActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Position indexes the filtered result list, whose packageName field holds
                        // the package name taken from app_package.
                        String appPackage = result.get(position).getPackageName();
                        openUrl("https://play.google.com/store/apps/details?id="+appPackage);

                    }
                }));

            }
        }

        /**
         * Sends a GET with 10-second connect and read timeouts and reads the body line by line,
         * adding a newline after each line. Any exception returns null, including a timeout or the
         * IOException that getInputStream throws for an error status. The finally block
         * disconnects in every case.
         */
        private ArrayList<ImageInfo> fetchApps() {
            InputStream inputStream;
            HttpURLConnection conn = null;
            String result = "";

            try {
                URL url = new URL("https://promo-apps.example/mobilestores/cross_promo_photoapps/cross_promo_photo_apps.json");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000); // Timeout in mils
                conn.setReadTimeout(10000); // Timeout in mils
                // Only the body is read; asking for output would turn this GET into a POST.
                conn.setDoInput(true);
                conn.connect();
                inputStream = conn.getInputStream();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                bufferedReader.close();

                result = stringBuilder.toString();

                // The raw text is cached under "jsonstring" before parsing, so it is stored even
                // when parsing later fails.
                SharedPreferences.Editor editor = getSharedPreferences("string", MODE_PRIVATE).edit();
                editor.putString("jsonstring", result);
                editor.apply();

                return parseApps(result);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        // Parses the promoted apps, leaving out this app itself
        private ArrayList<ImageInfo> parseApps(String result) {
            // Expects an object whose "item_array" holds objects with app_name, app_package and
            // icon_url. A malformed document or any missing key makes the whole call return null
            // rather than a partial list.
            ArrayList<ImageInfo> items = new ArrayList<>();
            try {
                JSONObject mainJson = new JSONObject(result);

                JSONArray jsonArray = mainJson.getJSONArray("item_array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ImageInfo listItem = new ImageInfo();

                    JSONObject mainObject = jsonArray.getJSONObject(i);

                    listItem.setLabel(mainObject.getString("app_name"));
                    listItem.setPackageName(mainObject.getString("app_package"));
                    listItem.setIconUrl(mainObject.getString("icon_url"));

                    // Compares against the runtime getPackageName(), not the packageName field.
                    if (!mainObject.getString("app_package").equals(getPackageName())) {
                        items.add(listItem);
                    }
                }
                return items;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is not passed to setIntent, so handleFcmIntent, which reads getIntent(),
        // keeps seeing the launch intent. Here the dialog is shown at once, without waiting for an
        // interstitial.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if ((bundle.containsKey("type"))) {
                String notificationType = bundle.getString("type");
                // Only the type value "test type" shows its message as a toast; other types fall
                // through to the extras check below.
                if (notificationType.equals("test type")) {
                    String message = bundle.getString("message");
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }

            fcmPackageName = intent.getStringExtra(ActivityHelper.EXTRA_PACKAGE_NAME);
            fcmImageUrl = intent.getStringExtra(ActivityHelper.EXTRA_IMAGE_URL);
            Log.d("onNewIntent", "appPackageNameFromFCM: " + fcmPackageName);

            if (fcmPackageName != null && fcmImageUrl != null) {
                // Started from a notification: remember the promoted app and show it
                Context appContext = getApplicationContext();
                SharedPreferences.Editor editor = appContext.getSharedPreferences(
                        ActivityHelper.PREFS_NAME, MODE_PRIVATE).edit();
                // Saved under "appPackageNameFromFCM" in the ActivityHelper.PREFS_NAME file; apply
                // writes asynchronously.
                editor.putString("appPackageNameFromFCM", fcmPackageName);
                editor.apply();

                showFcmDialog();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // Only the first result is checked, which is the write permission because of the
                // array order.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this,SecondActivity.class));
                } else {
                    Toast.makeText(this, "To move forward please grant permissions.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // installReceiver is null when onCreate returned early for a non-root instance, so there
        // is then nothing to unregister.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the field stops a late onAdLoaded from showing the ad. Hiding the overlay means
        // a back press after returning opens the exit dialog rather than just hiding the overlay.
        interstitialAd = null;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called after the interstitial closes or fails to load. It reads both extras from the launch
     * intent, and only when both are present does it show the dialog and save the package name.
     */
    void handleFcmIntent() {
        Intent fcmIntent = getIntent();

        if (fcmIntent != null) {

            fcmPackageName = fcmIntent.getStringExtra(ActivityHelper.EXTRA_PACKAGE_NAME);
            fcmImageUrl = fcmIntent.getStringExtra(ActivityHelper.EXTRA_IMAGE_URL);

            if (fcmPackageName != null && fcmImageUrl != null) {
                // Started from a notification: show the promoted app and remember it

                showFcmDialog();

                Context appContext = getApplicationContext();
                SharedPreferences.Editor editor = appContext.getSharedPreferences(
                        ActivityHelper.PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("appPackageNameFromFCM", fcmPackageName);
                editor.apply();
            }
        }

        // Logs the field, which may still hold a value set earlier by onNewIntent if the launch
        // intent had no package extra.
        Log.d("onCreate", "appPackageUrlFromFCM: " + fcmPackageName);
    }

    /* Show FCM dialog on FCM intent */
    void showFcmDialog() {
        // The later setCancelable(true) overrides the earlier false, so back dismisses the dialog.
        final Dialog fcmDialog = new Dialog(this,
                android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        fcmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fcmDialog.getWindow().
                setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fcmDialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        fcmDialog.setContentView(R.layout.launch_fcm_dialog);
        fcmDialog.setCancelable(false);
        fcmDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        fcmDialog.setCancelable(true);

        dialogCloseButton = fcmDialog.findViewById(R.id.ad_close);
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fcmDialog.dismiss();
            }
        });

        FrameLayout dialogAdLayout = fcmDialog.findViewById(R.id.layoutContainer_dialog);
        dialogAdLayout.setVisibility(View.VISIBLE);
        dialogImage = dialogAdLayout.findViewById(R.id.image);
        // The image is 90% of the screen width wide and a full screen width tall; e.g. 1080 px
        // gives 1080 - 108 = 972 by 1080.
        dialogImage.getLayoutParams().width=screenWidth-(screenWidth/10);
        dialogImage.getLayoutParams().height=screenWidth;
        try {
            if (fcmImageUrl != null) {
                // Picasso resizes to the same box and skips reading from and writing to its memory
                // cache. The close button is made visible once loading ends, whether it succeeds
                // or fails.
                Picasso.with(this)
                        .load(fcmImageUrl)
                        .resize(screenWidth-(screenWidth/10), screenWidth)
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.error)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(dialogImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                dialogCloseButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                dialogCloseButton.setVisibility(View.VISIBLE);
                            }
                        });
            }

            // A tap opens the store listing for fcmPackageName, dismisses the dialog and logs a
            // SELECT_CONTENT event with the package as item id; a failure while logging is printed
            // and does not undo the navigation.
            dialogImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+fcmPackageName)));
                    fcmDialog.dismiss();
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, fcmPackageName);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        fcmDialog.show();
    }
}
