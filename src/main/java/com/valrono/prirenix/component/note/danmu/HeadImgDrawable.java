/*
 * Builds a fixed-size badge drawable: a background picture chosen by isZan and scaled to WIDTH x
 * HEIGHT, with the head image cropped to a circle on top of it. The constructor must run initSize,
 * initRes, initPaint and setPaint in that order. initRes needs the pixel sizes from initSize, and
 * setPaint needs the imgPaint created by initPaint. The size never changes after construction, and
 * setBounds ignores the bounds a caller asks for.
 */
package com.valrono.prirenix.component.note.danmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.valrono.prirenix.R;
import com.valrono.prirenix.utlis.camera.DensityUtil;

public class HeadImgDrawable extends Drawable {
    private float DEFAULT_BITMAP_WIDTH = 28;
    private float DEFAULT_BITMAP_HEIGHT = 28;

    /**
     * Sizes are in dp. Because DEFAULT_BITMAP_HEIGHT is a float, OFFSET is (31 - 28) / 2 = 1.5 dp:
     * the inset that places the 28 dp avatar inside the 31 dp background.
     */
    private int DEFAULT_WIDTH = 34;//33+1
    private int DEFAULT_HEIGHT = 31;//30+1
    private float OFFSET = (DEFAULT_HEIGHT - DEFAULT_BITMAP_HEIGHT) / 2;

    private int BITMAP_WIDTH;
    private int BITMAP_HEIGHT;

    private int WIDTH;
    private int HEIGHT;
    private float OFFSET_PX;

    private Context context;
    private Paint imgPaint;//画头像
    private Bitmap headImgBitmap;
    private Paint bgPaint;//画背景
    private Bitmap backgroundBitmap;
    private boolean isZan;

    public HeadImgDrawable(Context context, Bitmap imgBitmap, boolean isZan) {
        this.context = context.getApplicationContext();
        this.isZan = isZan;
        headImgBitmap = imgBitmap;
        initSize();
        initRes();
        initPaint();
        setPaint();
    }

    /**
     * Converts every dp constant to pixels once, through DensityUtil.dip2px. The rest of the class
     * uses only the pixel fields set here.
     */
    private void initSize() {
        BITMAP_WIDTH = DensityUtil.dip2px(context, DEFAULT_BITMAP_WIDTH);
        BITMAP_HEIGHT = DensityUtil.dip2px(context, DEFAULT_BITMAP_HEIGHT);
        WIDTH = DensityUtil.dip2px(context, DEFAULT_WIDTH);
        HEIGHT = DensityUtil.dip2px(context, DEFAULT_HEIGHT);
        OFFSET_PX = DensityUtil.dip2px(context, OFFSET);
    }

    private void initRes() {
        // Both background resources are stretched to exactly WIDTH x HEIGHT. If decoding fails,
        // backgroundBitmap stays null.
        if (isZan) {
            backgroundBitmap = getBitmap(R.drawable.danmu_icon_zan_right_bg, WIDTH, HEIGHT);
        } else {
            backgroundBitmap = getBitmap(R.drawable.danmu_icon_cai_right_bg, WIDTH, HEIGHT);
        }
    }

    private void initPaint() {
        imgPaint = new Paint();
        imgPaint.setAntiAlias(true);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
    }

    private void setPaint() {
        // The shader is scaled so that the image's shorter side maps onto BITMAP_WIDTH. For
        // example, a 100x80 image with BITMAP_WIDTH 84 gets scale 84 / 80 = 1.05. CLAMP repeats
        // the edge pixels if the circle reaches past the scaled image.
        int bSize = Math.min(headImgBitmap.getWidth(), headImgBitmap.getHeight());
        float scale = BITMAP_WIDTH * 1.0f / bSize;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        BitmapShader bitmapShader = new BitmapShader(headImgBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapShader.setLocalMatrix(matrix);
        imgPaint.setShader(bitmapShader);
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is drawn first, so the avatar lands on top of it. The translate then
        // shifts the origin by OFFSET_PX, which places the circle inside the background.
        canvas.drawBitmap(backgroundBitmap, 0, 0, bgPaint);
        canvas.translate(OFFSET_PX, OFFSET_PX);
        // The circle's centre and radius use integer division, so an odd BITMAP_HEIGHT loses half
        // a pixel. The shader fills only the circle, and that crops the avatar round.
        canvas.drawCircle(BITMAP_WIDTH / 2, BITMAP_HEIGHT / 2, BITMAP_HEIGHT / 2, imgPaint);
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
        // Both paints get the same alpha, so the avatar and its background fade together.
        imgPaint.setAlpha(alpha);
        bgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        imgPaint.setColorFilter(colorFilter);
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        return WIDTH;
    }

    @Override
    public int getIntrinsicHeight() {
        return HEIGHT;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * 获取根据宽和高缩放的bitmap
     */
    private Bitmap getBitmap(int drawableId, int targetWidth, int targetHeight) {
        // Decodes the resource at its native size before scaling. A failed decode returns null,
        // and the overload below passes that null on.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        return getBitmap(bitmap, targetWidth, targetHeight);
    }

    /**
     * 获取根据宽和高缩放的bitmap
     */
    private Bitmap getBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        Bitmap mDefauleBitmap = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // The x and y factors are independent, so the aspect ratio is not kept. For example, a
            // 60x40 bitmap scaled to 34x31 uses factors of about 0.567 and 0.775.
            matrix.postScale((float) targetWidth / width, (float) targetHeight / height);
            mDefauleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return mDefauleBitmap;
    }
}
