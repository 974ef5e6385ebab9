package com.dravonex.fastprint.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    /**
     * Longest side of a normalized image, enough for an A4 page at about 200 dpi.
     */
    private static final int MAX_SIDE = 2480;

    private BitmapUtils() {
    }

    /**
     * True when the file decodes as an image (its header gives a size).
     */
    public static boolean isImage(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Copy of the image at uri as an upright JPEG: the EXIF orientation is applied to the pixels
     * and the image is scaled down so its longest side is at most MAX_SIDE. The copy is a new
     * temporary file named after the original with a ".jpg" extension. When the image cannot be
     * read or written, the original file is returned for a file uri, and null otherwise.
     */
    public static File normalizeImageForUri(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("Not an image: " + uri);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }

            Matrix matrix = new Matrix();
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                matrix.postScale(scale, scale);
            }
            matrix.postRotate(readRotation(context, uri));
            Bitmap normalized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            String name = uri.getLastPathSegment() == null ? NameUtils.generate() : uri.getLastPathSegment();
            int dot = name.lastIndexOf('.');
            File file = IOFileUtils.createTmp((dot > 0 ? name.substring(0, dot) : name) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                normalized.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                if (normalized != bitmap) {
                    normalized.recycle();
                }
                bitmap.recycle();
            }
            return file;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot normalize " + uri, e);
            return "file".equals(uri.getScheme()) && uri.getPath() != null ? new File(uri.getPath()) : null;
        }
    }

    private static int readRotation(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            ExifInterface exif = new ExifInterface(in);
            return exif.getRotationDegrees();
        }
    }
}
