/*
 * Drawable span that renders a user name as a bitmap of colored text on white. Its id, equals and
 * hashCode all come from the UserExtInfo given through setUserExtInfo. These calls fail until that
 * info is set.
 */
package com.valrono.prirenix.view.prirenix.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.user.UserExtInfo;

/**
 * 绘制用户名的span
 */
public class AtSpan extends CustomDynamicDrawableSpan {
    private UserExtInfo extInfo;

    public AtSpan(Context context, String text, float testSize) {
        super(context, text, testSize);
    }

    public void setUserExtInfo(UserExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    public UserExtInfo getExtInfo() {
        return extInfo;
    }

    /**
     * Null text is reported as an empty string.
     */
    public String getText() {
        return text == null ? "" : text;
    }

    @Override
    public long getId() {
        return extInfo.getUserId();
    }

    @Override
    protected Bitmap getBitmap() {
        // Null text yields no bitmap.
        Bitmap bitmap = null;
        if (text == null) {
            return bitmap;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        Rect rect = new Rect();
        // The bounds give the glyph height, and measureText gives the advance width.
        paint.getTextBounds(text, 0, text.length(), rect);
        int width = (int) paint.measureText(text);

        // 10 px wider than the measured text. RGB_565 has no alpha, so the white fill is opaque.
        // Drawing at height minus bounds bottom puts descenders at the bottom edge. Example:
        // bounds top -30, bottom 8 give height 38 and baseline 30.
        bitmap = Bitmap.createBitmap(width + 10, rect.height(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        paint.setColor(context.getResources().getColor(R.color.span_color));
        canvas.drawText(text, rect.left, rect.height() - rect.bottom, paint);

        return bitmap;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        AtSpan atSpan = (AtSpan) object;

        // Equality depends only on the user info, not on the text or size.
        if (!extInfo.equals(atSpan.extInfo)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return extInfo.hashCode();
    }
}
