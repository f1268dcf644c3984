package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): no ad ever fills. Each load
 * ends a second later, on the main thread, with onError(this, a no-fill AdError); onAdLoaded is
 * never called, the content getters return null and nothing is registered or drawn.
 */
public class NativeAd implements Ad {

    private static final int NO_FILL_ERROR_CODE = 1001;
    private static final long FAILURE_DELAY_MS = 1000;

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    /**
     * The listener is read when the failure is delivered, so one set after loadAd hears it too.
     */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, new AdError(NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        }, FAILURE_DELAY_MS);
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
    }

    /** Draws nothing: there is never an image. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public static class Image {

        Image() {
        }

        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }
    }
}
