/*
 * Saves a bitmap as a full-quality JPEG at a given path.
 */
package com.selsaza.core.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers.
 */
public class _Files {

    /**
     * Writes bitmap to path as a JPEG, creating missing parent folders.
     */
    public static void saveToFile(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folders cannot be made, opening the stream below throws the IOException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // Closed even when compress throws.
            out.close();
        }
    }
}
