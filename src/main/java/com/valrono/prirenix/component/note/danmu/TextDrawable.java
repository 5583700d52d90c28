/*
 * Draws a one-line text label as a rounded rectangle with a small arrow pointing left. The label
 * is filled with a translucent color chosen by isZan, and when isZan is false it also gets a
 * theme-colored border. The constructor must call initPaint, then initSize, then initRes. initSize
 * measures the text with textPaint, and initRes builds the outline path from WIDTH, HEIGHT and
 * RADIUS_PX. The width is fixed by the text at construction time. draw fills and strokes the
 * prebuilt border path and then centers the text inside it.
 */
package com.valrono.prirenix.component.note.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.camera.DensityUtil;

public class TextDrawable extends Drawable {

    private Context context;
    private int DEFAULT_HEIGHT = 31;
    private int HEIGHT;

    private int TEXT_SIZE = 13;
    private int TEXT_SIZE_PX;
    private int PADDING = 10;
    /**
     * PADDING, BG_PADDING and BORDER_WIDTH hold dp values until initSize replaces each one in
     * place with its pixel value. Running initSize a second time would convert them twice.
     */
    private int BG_PADDING = 1;//背景View和drawable之间的距离，防止边框显示不完全
    private float BORDER_WIDTH = 1;

    /**
     * DEFAULT_HEIGHT / 5 is integer division, so the radius is 31 / 5 = 6, stored as 6.0 dp.
     * RADIUS sets both the corner radius and the half-height and width of the arrow.
     */
    private float RADIUS = DEFAULT_HEIGHT / 5;
    private float RADIUS_PX;

    private int WIDTH;
    /**
     * extraSpace keeps its last value (initially 0) whenever the text is taller than HEIGHT,
     * because drawText only updates it when the text fits.
     */
    private float extraSpace;
    private float baselineY;

    private Paint bgPaint;
    private Paint textPaint;
    private RectF bgRect;
    private Path arrow;
    private Path borderpath;
    private Paint.FontMetrics fm;

    private String content;
    private int bgColor;
    private boolean isZan;
    /**
     * The drawable-level alpha, from 0 to 255. It is multiplied into each color's own alpha at
     * draw time rather than replacing it.
     */
    private int alpha = 255;

    public TextDrawable(Context context, String text, boolean isZan) {
        this.context = context.getApplicationContext();
        this.content = text;
        this.isZan = isZan;
        initPaint();
        initSize();
        initRes();
    }

    private void initPaint() {
        TEXT_SIZE_PX = DensityUtil.dip2px(context, TEXT_SIZE);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TEXT_SIZE_PX);
        textPaint.setColor(Color.WHITE);

        fm = textPaint.getFontMetrics();
    }

    private void initSize() {
        HEIGHT = DensityUtil.dip2px(context, DEFAULT_HEIGHT);
        PADDING = DensityUtil.dip2px(context, PADDING);
        BG_PADDING = DensityUtil.dip2px(context, BG_PADDING);
        RADIUS_PX = DensityUtil.dip2px(context, RADIUS);
        BORDER_WIDTH = DensityUtil.dip2px(context, BORDER_WIDTH);

        float width = textPaint.measureText(content);

        // The width is the arrow area (RADIUS_PX), padding on both sides, the measured text width,
        // and BG_PADDING, truncated to an int. An empty string therefore yields just the padding
        // and arrow width.
        WIDTH = (int) (PADDING * 2 + width + RADIUS_PX + BG_PADDING);
    }

    private void initRes() {
        bgRect = new RectF();
        bgRect.left = RADIUS_PX;
        bgRect.top = BG_PADDING;
        bgRect.right = bgRect.left + WIDTH - RADIUS_PX - BG_PADDING;
        bgRect.bottom = HEIGHT;

        // The arrow is a triangle. Its tip sits at (BG_PADDING, HEIGHT / 2) and its base lies on
        // bgRect's left edge, reaching RADIUS_PX above and below the middle.
        arrow = new Path();
        arrow.moveTo(BG_PADDING, HEIGHT / 2);
        arrow.lineTo(bgRect.left, HEIGHT / 2 - RADIUS_PX);
        arrow.lineTo(bgRect.left, HEIGHT / 2 + RADIUS_PX);
        arrow.close();

        if (isZan) {
            bgColor = Color.parseColor("#d81b1b1b");
        } else {
            bgColor = Color.parseColor("#e5112f23");
        }

        initBorderPath();
    }

    /**
     * 初始化边框路径
     */
    private void initBorderPath() {
        // Traces the whole outline clockwise from the arrow tip: up to the arrow base, around four
        // rounded corners of radius RADIUS_PX, and back to the tip. Edges and arcs are inset by
        // BORDER_WIDTH / 2, so a stroke of BORDER_WIDTH stays inside the bounds.
        borderpath = new Path();
        borderpath.moveTo(BG_PADDING, HEIGHT / 2);
        borderpath.lineTo(BG_PADDING + RADIUS_PX, HEIGHT / 2 - RADIUS_PX);
        borderpath.lineTo(BG_PADDING + RADIUS_PX, RADIUS_PX);

        RectF oval;
        oval = new RectF(BG_PADDING + RADIUS_PX, 0F + BORDER_WIDTH / 2, BG_PADDING + RADIUS_PX + RADIUS_PX * 2, RADIUS_PX * 2);
        // The arcs sweep 90 degrees each, starting at 180, 270, 0 and 90 degrees. These are the
        // top-left, top-right, bottom-right and bottom-left corners, in that order.
        borderpath.arcTo(oval, 180, 90);

        borderpath.lineTo(WIDTH - RADIUS_PX - BG_PADDING, BORDER_WIDTH / 2);

        oval = new RectF(WIDTH - RADIUS_PX - BG_PADDING - RADIUS_PX, 0F + BORDER_WIDTH / 2, WIDTH - BG_PADDING - BORDER_WIDTH / 2, RADIUS_PX * 2);
        borderpath.arcTo(oval, 270, 90);

        borderpath.lineTo(WIDTH - BG_PADDING - BORDER_WIDTH / 2, HEIGHT - BORDER_WIDTH / 2 - RADIUS_PX);

        oval = new RectF(WIDTH - RADIUS_PX - BG_PADDING - RADIUS_PX, HEIGHT - BORDER_WIDTH / 2 - RADIUS_PX * 2, WIDTH - BG_PADDING - BORDER_WIDTH / 2, HEIGHT - BORDER_WIDTH / 2);
        borderpath.arcTo(oval, 0, 90);

        borderpath.lineTo(BG_PADDING + RADIUS_PX * 2, HEIGHT - BORDER_WIDTH / 2);

        oval = new RectF(BG_PADDING + RADIUS_PX, HEIGHT - BORDER_WIDTH / 2 - RADIUS_PX * 2, BG_PADDING + RADIUS_PX + RADIUS_PX * 2, HEIGHT - BORDER_WIDTH / 2);
        borderpath.arcTo(oval, 90, 90);

        // The y value simplifies to HEIGHT / 2 + RADIUS_PX. That is the lower arrow base,
        // mirroring the upper one, so close() draws the arrow's lower diagonal back to the tip.
        borderpath.lineTo(BG_PADDING + RADIUS_PX, HEIGHT - BORDER_WIDTH / 2 - RADIUS_PX - ((HEIGHT - BORDER_WIDTH - RADIUS_PX * 4) / 2));
        borderpath.close();
    }


    @Override
    public void draw(Canvas canvas) {
        drawBg(canvas);
        drawBorderPath(canvas);
        drawText(canvas);
    }

    /**
     * 绘制背景
     */
    private void drawBg(Canvas canvas) {
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
        // After setColor, getAlpha returns the color's own alpha, which is then scaled by the
        // drawable alpha. For example, with the isZan color alpha of 216 and alpha 128, the fill
        // alpha is 216 * 128 / 255 = 108.
        bgPaint.setAlpha(bgPaint.getAlpha() * alpha / 255);
        canvas.drawPath(borderpath, bgPaint);
    }

    /**
     * 绘制路径
     */
    private void drawBorderPath(Canvas canvas) {
        // Only isZan == false labels get a border. It is drawn after the fill, so it sits on top.
        // Because fill and stroke share bgPaint, the style, color and alpha are reset before every
        // draw.
        if (!isZan) {
            bgPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setColor(context.getResources().getColor(R.color.theme_color));
            bgPaint.setAlpha(bgPaint.getAlpha() * alpha / 255);
            bgPaint.setStrokeWidth(BORDER_WIDTH);
            canvas.drawPath(borderpath, bgPaint);
        }
    }

    /**
     * 绘制文本
     */
    private void drawText(Canvas canvas) {
        Rect rect = new Rect();
        textPaint.getTextBounds(content, 0, content.length(), rect);

        // Vertical centering: extraSpace is the room left over after the font's ascent-to-descent
        // height. The baseline goes half of that space above the bottom, minus descent.
        if (HEIGHT - (fm.descent - fm.ascent) >= 0) {
            extraSpace = HEIGHT - (fm.descent - fm.ascent);
        }
        baselineY = HEIGHT - extraSpace / 2 - fm.descent;
        // x centers the text's bounding width on the full WIDTH, arrow area included, using
        // integer division on both terms.
        canvas.drawText(content, WIDTH / 2 - rect.width() / 2, baselineY, textPaint);
    }


    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Bounds are always forced to (0, 0, WIDTH, HEIGHT), whatever the caller passes.
        super.setBounds(0, 0, WIDTH, HEIGHT);
    }

    /**
     * 不透明度
     */
    @Override
    public void setAlpha(int alpha) {
        // The stored alpha is what drawBg and drawBorderPath use. Both methods call setColor
        // first, which resets the paint alpha set on the next line.
        this.alpha = alpha;
        bgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports TRANSLUCENT because the fill colors carry their own alpha and the corners
        // outside the path stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return HEIGHT;
    }

    @Override
    public int getIntrinsicWidth() {
        return WIDTH;
    }


}
