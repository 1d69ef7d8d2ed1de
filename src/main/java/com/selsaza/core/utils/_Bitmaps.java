/*
 * Decodes a downscaled bitmap in two steps, power-of-two sampling and then exact scaling, and
 * round-trips the result through JPEG.
 */
package com.selsaza.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers.
 */
public class _Bitmaps {

    /**
     * Decodes the image at path scaled down to fit maxWidth x maxHeight, then passes it once
     * through JPEG at quality (0-100) so the result carries that compression. Null if path holds
     * no image.
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Halves while either halved side still reaches its limit. For example, 4000x3000 into
        // 1080x1920 stops at 2 and decodes 2000x1500, which the scale below (0.54) turns into
        // 1080x810.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Capped at 1, so images already within the box are never enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can hand back the same bitmap, which must not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // If the JPEG bytes do not decode, the bitmap from before compression is returned instead.
        if (compressed == null) {
            return bitmap;
        }
        bitmap.recycle();
        return compressed;
    }
}
