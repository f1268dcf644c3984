package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): no ad ever fills, so no native ad
 * or ad image is ever made.
 */
public abstract class NativeAd {

    NativeAd() {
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

    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public static class Image {

        Image() {
        }

        public Drawable getDrawable() {
            return null;
        }
    }
}
