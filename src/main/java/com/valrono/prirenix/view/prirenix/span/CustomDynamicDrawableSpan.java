package com.valrono.prirenix.view.prirenix.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Shows a piece of text as one picture, so the editor treats it as a single unit. Subclasses draw
 * the picture in getBitmap and name the object behind it with getId.
 */
public abstract class CustomDynamicDrawableSpan extends DynamicDrawableSpan {

    protected Context context;
    protected String text;
    protected float textSize;
    private Drawable drawable;

    public CustomDynamicDrawableSpan(Context context, String text, float textSize) {
        this.context = context;
        this.text = text;
        this.textSize = textSize;
    }

    public abstract long getId();

    protected abstract Bitmap getBitmap();

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            Bitmap bitmap = getBitmap();
            // No bitmap gives an empty picture.
            drawable = bitmap == null ? new ColorDrawable(0)
                    : new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(0, 0, bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
        }
        return drawable;
    }
}
