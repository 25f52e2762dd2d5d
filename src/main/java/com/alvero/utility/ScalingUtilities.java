package com.alvero.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Loads photos for upload at no more than 1920 x 1080 pixels, keeping their proportions.
 */
public class ScalingUtilities {
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1080;

    public enum ScalingLogic {
        /** The whole image fits inside the bounds. */
        FIT
    }

    /**
     * Decodes the image file, sampled down by powers of two while it stays larger than the bounds,
     * and turned by rotation degrees.
     */
    public static Bitmap decodeScaledFile(String path, ScalingLogic scalingLogic, int rotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= MAX_WIDTH || options.outHeight / (options.inSampleSize * 2) >= MAX_HEIGHT) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales the bitmap down so that it fits inside the bounds. */
    public static Bitmap scaleBitmap(Bitmap bitmap, ScalingLogic scalingLogic) {
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / bitmap.getWidth(), (float) MAX_HEIGHT / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
