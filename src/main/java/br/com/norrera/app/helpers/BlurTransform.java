/*
 * Blurs each image Picasso loads, using RenderScript's built-in blur. The constructor creates one
 * RenderScript context, and every transform call reuses it. Below Honeycomb no context is created
 * and images are returned unchanged.
 */
package br.com.norrera.app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurTransform implements Transformation {
    RenderScript rs;

    public BlurTransform(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            rs = RenderScript.create(context);
        }
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Bitmap blurredBitmap = Bitmap.createBitmap(source);

            // The input allocation wraps the source pixels. The output takes the same type, so the
            // blur writes a result of identical size and format, which is then copied into
            // blurredBitmap.
            Allocation input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(rs, input.getType());

            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            script.setRadius(10);
            script.forEach(output);

            output.copyTo(blurredBitmap);
            // The allocations and the script are released on every call; only rs lasts as long as
            // the instance.
            input.destroy();
            output.destroy();
            script.destroy();

            source = blurredBitmap;
        }

        return source;
    }

    @Override
    public String key() {
        // Picasso includes this string in the cache key, so every instance of this transformation
        // produces the same key.
        return "blur";
    }
}
