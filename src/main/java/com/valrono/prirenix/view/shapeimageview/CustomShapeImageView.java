package com.valrono.prirenix.view.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.ShaderImageView;
import com.github.siyamed.shapeimageview.shader.CircleShader;
import com.github.siyamed.shapeimageview.shader.ShaderHelper;

/**
 * ImageView that clips its picture to a circle, with an optional ring border (siBorderWidth,
 * siBorderColor in XML, or the setters). With onlyDrawBorder the picture is drawn as it is, for
 * pictures that are already round or meant to stay square, and only the ring is added.
 * onlyDrawBorder starts true, so the view draws like a plain ImageView until a caller asks for
 * the circle with setOnlyDrawBorder(false).
 */
public class CustomShapeImageView extends ShaderImageView {

    private boolean onlyDrawBorder = true;
    private Paint borderPaint;

    public CustomShapeImageView(Context context) {
        super(context);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ShaderHelper createImageViewHelper() {
        return new CircleShader() {
            @Override
            public boolean onDraw(Canvas canvas) {
                // false hands drawing back to ImageView.onDraw.
                return !onlyDrawBorder && super.onDraw(canvas);
            }
        };
    }

    public void setOnlyDrawBorder(boolean onlyDrawBorder) {
        this.onlyDrawBorder = onlyDrawBorder;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ShaderHelper helper = getPathHelper();
        int width = helper.getBorderWidth();
        if (onlyDrawBorder && width > 0) {
            if (borderPaint == null) {
                borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
            }
            borderPaint.setColor(helper.getBorderColor());
            borderPaint.setAlpha((int) (helper.getBorderAlpha() * 255));
            borderPaint.setStrokeWidth(width);
            float radius = (Math.min(getWidth(), getHeight()) - width) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
        }
    }
}
