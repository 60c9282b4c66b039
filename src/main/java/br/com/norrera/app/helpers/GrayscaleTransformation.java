/*
 * Picasso transformation that redraws each bitmap through a zero-saturation colour matrix into a
 * new bitmap of the same size, then recycles the source.
 */
package br.com.norrera.app.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Draws the image without colour, for offers that are no longer active.
 */
public class GrayscaleTransformation implements Transformation {

    /**
     * The Picasso instance is not needed to grey an image.
     */
    public GrayscaleTransformation(Picasso picasso) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 keeps the source's transparency, and the new bitmap is empty until the source
        // is drawn into it.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each pixel into a weighted grey of its red, green and blue, and
        // leaves alpha as it is.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    /**
     * Distinct from the plain image, so the cache keeps both.
     */
    @Override
    public String key() {
        // Every instance has the same key, which holds because no instance carries settings.
        return "grayscale";
    }
}
