/*
 * Decodes in three steps: a bounds-only pass reads the image's width and height, a second pass
 * decodes with a power-of-two sample size that keeps the longer side at or above the target, and a
 * final exact scale brings that side down to the target. decode() picks the source by Uri scheme,
 * so the same options pass through both decodes.
 */
package com.evnonex.instapipposter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo given as a file path or a file:// or content:// Uri string, scaled down so that
 * its longer side is about the given size.
 */
public class BitmapLoader {

    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /** Returns null when the image can't be read or decoded. */
    public Bitmap loadBitmap(String uriOrPath, int size) {
        if (uriOrPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uriOrPath, options);
        // The bounds-only decode returns no bitmap but fills outWidth and outHeight; a
        // non-positive value means the image could not be read.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // E.g. longer side 4000, size 1080: 4000 / 2 = 2000 ≥ 1080 gives sample 2, then 4000 / 4 =
        // 1000 < 1080 stops, so the decode is about 2000 px. A size of 0 or less skips sampling.
        while (size > 0 && longer / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(uriOrPath, options);
        // A size of 0 or less returns the decode at full size.
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        // Continuing the example: 1080 / 2000 = 0.54 scales the 2000 px side to 1080 px and the
        // other side in proportion; Math.max(1, …) keeps each side at least 1 px.
        float factor = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (factor >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    private Bitmap decode(String uriOrPath, BitmapFactory.Options options) {
        Uri uri = Uri.parse(uriOrPath);
        if (!"content".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile("file".equals(uri.getScheme()) ? uri.getPath() : uriOrPath,
                    options);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            // An unopenable content Uri gives null, the same as a failed decode.
            return null;
        }
    }
}
