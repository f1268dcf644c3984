package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): no ad ever fills, so none is ever
 * made and its listener is never called. Its content is empty.
 */
public class NativeAppInstallAd extends NativeAd {

    NativeAppInstallAd() {
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
