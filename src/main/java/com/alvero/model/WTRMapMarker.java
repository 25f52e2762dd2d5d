/*
 * Allocates a 136 by 136 ARGB_8888 bitmap, 4 bytes per pixel, and keeps a Canvas that draws into
 * it.
 */
package com.alvero.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class WTRMapMarker {
    private Canvas canvas;

    WTRMapMarker()
    {
        int width = 136;
        int height = 136;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        final Bitmap bmp = Bitmap.createBitmap(width, height, conf); // this creates a MUTABLE bitmap

        canvas = new Canvas(bmp);
    }
}
