package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): no ad ever fills, so none is ever
 * made and its listener is never called. Its content is empty.
 */
public class NativeContentAd extends NativeAd {

    NativeContentAd() {
    }

    public NativeAd.Image getLogo() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
