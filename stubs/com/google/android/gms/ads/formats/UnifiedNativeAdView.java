package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): a plain frame that only remembers
 * which child views play which part; no ad is ever bound to it.
 */
public class UnifiedNativeAdView extends NativeAdView {

    private View iconView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing plays in it: no ad ever fills. */
    public void setMediaView(MediaView view) {
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    /** Nothing is bound: no ad ever fills. */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
