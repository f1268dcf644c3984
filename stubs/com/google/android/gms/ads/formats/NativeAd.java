package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): no ad ever fills, so no native ad
 * or ad image is ever made.
 */
public abstract class NativeAd {

    NativeAd() {
    }

    public static class Image {

        Image() {
        }

        public Drawable getDrawable() {
            return null;
        }
    }
}
