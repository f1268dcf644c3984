/*
 * Share screen: it decodes the intent's data Uri into the image view and offers an ACTION_SEND
 * chooser for that same Uri. If the intent has no data, or the image can't be decoded, a toast is
 * shown and the share button does nothing. An ad is loaded under the image only when the intent
 * carries the "NativeAdId" extra. The back button finishes the activity.
 */
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnonex.instapipposter.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Share screen: shows the image of the intent's data Uri and shares it through an ACTION_SEND
 * chooser. The "NativeAdId" extra names the ad slot shown under the image. Back returns to the
 * caller.
 */
public class Photoshare extends Activity {

    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare);
        // May be null. Both the image loading and the share button check for null before they use
        // it.
        imageUri = getIntent().getData();

        // loadImage gives null for an unreadable Uri or content that is not an image, and both
        // cases lead to the toast.
        Bitmap image = imageUri == null ? null : loadImage(imageUri);
        if (image != null) {
            ((ImageView) findViewById(R.id.sharedImage)).setImageBitmap(image);
        } else {
            Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show();
        }

        String adId = getIntent().getStringExtra("NativeAdId");
        if (adId != null) {
            // AdmobAds fills the container with the ad slot named by adId.
            new AdmobAds(this, (LinearLayout) findViewById(R.id.shareAdContainer), adId).refreshAd();
        }

        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no Uri there is nothing to attach, so the tap is ignored.
                if (imageUri == null) {
                    return;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // The Uri is sent exactly as it was received; the receiving app opens it itself.
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                // createChooser shows the app list on every tap, under the given title.
                startActivity(Intent.createChooser(share, "Share image via"));
            }
        });
        findViewById(R.id.shareBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Decodes the image; null when it can't be read. */
    private Bitmap loadImage(Uri uri) {
        try {
            // openInputStream throws FileNotFoundException, an IOException, when the Uri can't be
            // opened. It throws SecurityException when access is denied. Both are caught below and
            // give null.
            InputStream in = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it can't decode, which the caller treats as "not
            // found".
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
