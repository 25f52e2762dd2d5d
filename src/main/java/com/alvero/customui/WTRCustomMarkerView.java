package com.alvero.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * A map marker: the pin, with the restaurant's image in a circle on its head when there is one.
 */
public class WTRCustomMarkerView extends View {

    private final Bitmap pin;
    private final Bitmap image;

    public WTRCustomMarkerView(Context context, Bitmap pin, Bitmap image) {
        super(context);
        this.pin = pin;
        this.image = image;
    }

    /**
     * The pin bitmap, with the image drawn into a circle as wide as the pin and inset by a tenth.
     */
    public Bitmap getMarkerBitmap() {
        Bitmap marker = pin.copy(Bitmap.Config.ARGB_8888, true);
        if (image != null) {
            float inset = pin.getWidth() / 10f;
            int size = Math.max(1, Math.round(pin.getWidth() - 2 * inset));
            Bitmap scaled = Bitmap.createScaledBitmap(image, size, size, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            Canvas canvas = new Canvas(marker);
            canvas.translate(inset, inset);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        return marker;
    }
}
