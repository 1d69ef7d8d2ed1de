/*
 * Gets a photo either from the camera, which writes it straight into a cache file, or from the
 * gallery, whose content URI is copied into a cache file, and delivers that file to a listener
 * from _onActivityResult. The helper keeps state between the start call and the result: photoFile
 * for the camera, plus the crop size and activity from its constructor for copying and cropping.
 * When both crop sizes are positive, the file is replaced by a centre crop saved as a new JPEG.
 * Otherwise the file is delivered as it is.
 */
package com.selsaza.core.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.utils._Files;
import com.selsaza.core.utils._Uris;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery and hands it back as a file.
 * The activity that starts the pick must forward its onActivityResult to _onActivityResult.
 * With a crop size the photo is cut to that aspect from its centre and scaled to that size.
 */
public class _SelectPhotoHelper {
    /**
     * Request codes for startActivityForResult. They must differ from each other and from the host
     * activity's own codes, because _onActivityResult decides by them alone whether a result is
     * its own.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x5E01;
    private static final int REQUEST_SELECT_PHOTO = 0x5E02;

    public interface onDataListener {
        void onPhoto(File file);
    }

    private final Activity activity;
    private final int cropWidth;
    private final int cropHeight;
    /**
     * Set by _startTakePhoto and read by the result handler, so the result must reach the same
     * instance that opened the camera.
     */
    private File photoFile;

    /**
     * Photos are delivered as taken, without cropping.
     */
    public _SelectPhotoHelper(Activity activity) {
        // Zero crop sizes fail the positive check in _onActivityResult, which turns cropping off.
        this(activity, 0, 0);
    }

    public _SelectPhotoHelper(Activity activity, int cropWidth, int cropHeight) {
        this.activity = activity;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }

    /**
     * Opens the camera from activity; the photo is written to a file in activity's cache dir.
     */
    public void _startTakePhoto(Activity activity) {
        // A timestamped name gives each shot its own file. The camera app writes into it through
        // the URI passed as EXTRA_OUTPUT.
        photoFile = new File(cacheDir(activity), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, _Uris.fromFile(activity, photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Opens the gallery from activity to pick one image.
     */
    public void _startSelectPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // When nothing handles ACTION_PICK for images, falls back to the generic content picker,
        // limited to openable images.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        activity.startActivityForResult(intent, REQUEST_SELECT_PHOTO);
    }

    /**
     * Handles the results of the two starts above and ignores every other request code. A
     * cancelled or unreadable pick delivers nothing.
     */
    public void _onActivityResult(int requestCode, int resultCode, Intent data, onDataListener listener) {
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_SELECT_PHOTO) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            File file;
            if (requestCode == REQUEST_TAKE_PHOTO) {
                file = photoFile;
                // A camera that returns OK without writing the file leaves it missing or empty,
                // and then nothing is delivered.
                if (file == null || !file.exists() || file.length() == 0) {
                    return;
                }
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    return;
                }
                // Copying gives the caller a real file even for content URIs. A null from
                // copyToCache passes through crop and is stopped by the null check below.
                file = copyToCache(uri);
            }
            if (cropWidth > 0 && cropHeight > 0) {
                file = crop(file);
            }
            if (file != null) {
                listener.onPhoto(file);
            }
        } catch (IOException e) {
            // Read, copy or save failures are only logged, and the listener is not called.
            LogUtil.e("select photo failed: " + e);
        }
    }

    private File copyToCache(Uri uri) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        // The copy goes to the cache dir of the constructor's activity, not the one passed to the
        // start methods.
        File file = new File(cacheDir(activity), "pick_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    /**
     * Cuts the largest centred area of cropWidth:cropHeight aspect and scales it to that size.
     */
    private File crop(File file) throws IOException {
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Halves the decode while both halved sides stay at least the crop size, so the crop is
        // cut from enough pixels. For example, 4000x3000 cropped to 400x400 stops at 4 and decodes
        // 1000x750.
        while (options.outWidth / (sampleSize * 2) >= cropWidth && options.outHeight / (sampleSize * 2) >= cropHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap source = BitmapFactory.decodeFile(file.getPath(), options);
        if (source == null) {
            return null;
        }
        // Taking the larger ratio makes the crop box fit inside the source on both sides. For
        // 1000x750 cropped to 400x400, scale 0.533 gives a 750x750 box at left 125, top 0.
        float scale = Math.max((float) cropWidth / source.getWidth(), (float) cropHeight / source.getHeight());
        int width = Math.min(source.getWidth(), Math.round(cropWidth / scale));
        int height = Math.min(source.getHeight(), Math.round(cropHeight / scale));
        int left = (source.getWidth() - width) / 2;
        int top = (source.getHeight() - height) / 2;
        Bitmap result = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, new Rect(left, top, left + width, top + height),
                new Rect(0, 0, cropWidth, cropHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        File cropped = new File(cacheDir(activity), "crop_" + System.currentTimeMillis() + ".jpg");
        _Files.saveToFile(result, cropped.getPath());
        result.recycle();
        return cropped;
    }

    private static File cacheDir(Activity activity) {
        File dir = activity.getExternalCacheDir();
        return dir != null ? dir : activity.getCacheDir();
    }
}
