package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): no ad ever fills, so none is ever
 * made and its listener is never called. Its content is empty.
 */
public class NativeAppInstallAd extends NativeAd {

    NativeAppInstallAd() {
    }

    public CharSequence getHeadline() {
        return null;
    }

    public CharSequence getBody() {
        return null;
    }

    public CharSequence getCallToAction() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
