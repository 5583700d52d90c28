/*
 * Drawable span that renders topic text as a bitmap of colored text on white. Its id comes from
 * the TopicInfo set through setTopicInfo, so getId fails until that is set. Unlike AtSpan, it does
 * not override equals or hashCode.
 */
package com.valrono.prirenix.view.prirenix.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valrono.prirenix.R;
import com.valrono.prirenix.bean.topic.TopicInfo;

/**
 * 绘制话题的span
 */
public class TopicSpan extends CustomDynamicDrawableSpan {
    private TopicInfo info;

    public TopicSpan(Context context, String text, float testSize) {
        super(context, text, testSize);
    }

    public TopicInfo getTopicInfo() {
        return info;
    }

    public void setTopicInfo(TopicInfo info) {
        this.info = info;
    }

    @Override
    public long getId() {
        // Throws if setTopicInfo was never called.
        return info.getTopicId();
    }

    @Override
    protected Bitmap getBitmap() {
        Bitmap bitmap = null;
        if (text == null) {
            return bitmap;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        int width = (int) paint.measureText(text);

        // Exactly the measured text width, with no extra margin. ARGB_4444 keeps alpha, but the
        // white fill still covers the whole bitmap. The baseline sits at height minus bounds
        // bottom, so descenders reach the bottom edge.
        bitmap = Bitmap.createBitmap(width, rect.height(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        paint.setColor(context.getResources().getColor(R.color.span_color));
        canvas.drawText(text, rect.left, rect.height() - rect.bottom, paint);

        return bitmap;
    }
}
