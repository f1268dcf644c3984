package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): no ad ever fills. Each load ends a
 * second later, on the main thread, with onAdFailedToLoad(ERROR_CODE_NO_FILL), so a listener that
 * reloads on failure cannot spin; isLoaded() stays false and show() does nothing.
 */
public class InterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;
    private static final long FAILURE_DELAY_MS = 1000;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The listener is read when the failure is delivered, so one set after loadAd hears it too.
     */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        }, FAILURE_DELAY_MS);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
