/*
 * Applies a box blur to a bitmap with a RenderScript kernel, through one shared instance that
 * creates the RenderScript context and the script on first use and keeps them. getBlur copies the
 * input into a fresh bitmap and wraps it as an input allocation. It adds an output allocation of
 * the same type, hands the radius and both allocations to the script, runs blur, and copies the
 * result back into the copy. The method is synchronized because every call reuses the same script
 * and overwrites its global fields.
 */
package com.valrono.prirenix.utlis.image.bitmapblur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.valrono.prirenix.ScriptC_boxblur;

public class BitmapFilter {
    private static final BitmapFilter mSingleton = new BitmapFilter();
    public static BitmapFilter getSingleton() {
        return mSingleton;
    }

    private ScriptC_boxblur mBlurScript;
    private RenderScript mRS;

    private BitmapFilter() {

    }

    //*****************************************************************************
    //   盒式模糊效果
    //*****************************************************************************
    public synchronized Bitmap getBlur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = null;
        // Below Honeycomb no blur is done and null is returned, so callers must handle a null
        // result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null;
        } else {
            // The context is used only on the first call; later calls reuse the RenderScript made
            // from that first context.
            if (mRS == null)
                mRS = RenderScript.create(context);
            if (mBlurScript == null)
                mBlurScript = new ScriptC_boxblur(mRS);

            // Blurring a copy leaves the caller's bitmap untouched; the returned bitmap is a new
            // one of the same size.
            bitmap = getNewBitmap(sentBitmap);

            Allocation input = Allocation.createFromBitmap(mRS, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE);
            Allocation output = Allocation.createTyped(mRS, input.getType());

            mBlurScript.set_radius(radius);
            mBlurScript.set_gIntput(input);
            mBlurScript.set_gOutput(output);
            mBlurScript.set_gScript(mBlurScript);
            mBlurScript.invoke_blur();
            output.copyTo(bitmap);
            // Only the per-call allocations are released; mRS and mBlurScript stay alive for the
            // next call.
            input.destroy();
            output.destroy();
        }
        return bitmap;
    }

    private Bitmap getNewBitmap(Bitmap sentBitmap) {
        int width = sentBitmap.getWidth();
        int height = sentBitmap.getHeight();
        // The copy is always ARGB_8888 whatever the source config, and drawing at (0,0) keeps
        // every pixel in place.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        c.drawBitmap(sentBitmap, 0, 0, p);
        return bitmap;
    }
}
