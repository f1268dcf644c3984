package com.photo.sharekit;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the share kit's AdMob native-ad helper (not rebuilt here): no ad ever fills, so it
 * loads nothing, never has a dialog ad ready and puts nothing in any container.
 */
public class AdmobAds {

    public AdmobAds(Context context, String adUnitId) {
    }

    public AdmobAds(Context context, LinearLayout container, String adUnitId) {
    }

    /** Loads nothing and shows nothing in the container. */
    public void refreshAd() {
    }

    /** @return false: no dialog ad is ever ready. */
    public boolean refreshAd_dialog() {
        return false;
    }

    /** Does nothing: there is never an ad to put in the dialog. */
    public void displayAdmobAdOnLoad_Dialog(LinearLayout container) {
    }
}
