/*
 * Dims the screen with a mask colour, cuts transparent holes for the highlight regions, and draws
 * a tip image, an optional close image and optional extra images on top. Construction reads styled
 * attributes, takes the display size and allocates a screen-sized offscreen bitmap. onDraw refills
 * that bitmap with the mask, clears each region through drawHighLight, then composites the result
 * onto the view canvas. Only setGuide calls invalidate, so style, radii, border width and extra
 * tips should be set before it, as GuideWindow does.
 */
package com.valrono.prirenix.view.guide;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.valrono.prirenix.R;

/**
 * 
 * @类说明: 新手引导视图
 */
public class GuideView extends View {

	/** 高亮区域样式：矩形 */
	public static final int VIEWSTYLE_RECT = 0;

	/** 高亮区域样式：圆形 */
	public static final int VIEWSTYLE_CIRCLE = 1;

	/** 高亮区域样式：椭圆 */
	public static final int VIEWSTYLE_OVAL = 2;

	/**
	 * Sentinel radius: in rectangle style it gives corners of half the padded rectangle's height,
	 * while any other negative value gives square corners.
	 */
	public static final int DEFAULT_ROUND_RADIUS = -1;

	/** 圆形高亮区域的半径 */
	private int radius;
	/** 高亮区域边框宽度 */
	private int borderWidth = 0;
	/** 高亮区域样式 ：矩形为0，圆形为1，椭圆为2 */
	private int highLightStyle = 0;

	public static final int MASKBLURSTYLE_SOLID = 0;// 实体
	public static final int MASKBLURSTYLE_NORMAL = 1;// 淡入淡出
	/** 透明区域显示效果 */
	public int maskblurstyle = 0;

	/** 阴影色 */
	private int maskColor = 0x99000000;
	/** 屏幕宽度 */
	private int screenW;
	/** 屏幕高度 */
	private int screenH;
	/**
	 * Regions in view pixels; when this is null or empty, onDraw returns before drawing anything,
	 * mask included.
	 */
	private Rect[] highLightRects;
	/**
	 * Corner radius per region, matched by index; a null array or a missing entry falls back to
	 * DEFAULT_ROUND_RADIUS, so three regions with a two-entry array give the third region the
	 * sentinel.
	 */
	private int[] roundRadius;
	/**
	 * Draws into fgBitmap. The mask colour is refilled on every draw, and highlight holes are
	 * then punched into it.
	 */
	private Canvas mCanvas;
	/**
	 * Alpha is 0 and the mode is DST_IN, which keeps the destination scaled by source alpha, so
	 * every shape drawn with this paint clears those mask pixels to transparent.
	 */
	private Paint mPaint;
	private Bitmap fgBitmap;
	/** 说明图 */
	private Bitmap tipBitmap;
	private Rect tipRect;
	private Bitmap closeBitmap;
	private Rect closeRect;
	/**
	 * Drawn only when both arrays are non-null and of equal length, pairing bitmap i with
	 * rectangle i.
	 */
	private Bitmap[] extraTipBitamps;
	private Rect[] extraTipRects;

	public GuideView(Context context) {
		this(context, null);
	}

	public GuideView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * cal must run before init, because init sizes the offscreen bitmap from screenW and screenH.
	 * With null attrs, as when the view is built in code, the field defaults stay.
	 */
	public GuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserGuideView);
			highLightStyle = a.getInt(R.styleable.UserGuideView_guideHighlightStyle, 0);
			maskblurstyle = a.getInt(R.styleable.UserGuideView_guideMaskBlurStyle, 0);
			BitmapDrawable tipDrawable = (BitmapDrawable) a.getDrawable(R.styleable.UserGuideView_guideTipImage);
			maskColor = a.getColor(R.styleable.UserGuideView_guideMaskColor, maskColor);
			if (tipDrawable != null) {
				tipBitmap = tipDrawable.getBitmap();
			}
			a.recycle();// 注意回收啊
		}
		cal();
		init(context);
	}

	private void cal() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}

	private void init(Context context) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mPaint.setARGB(0, 255, 0, 0);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));// 结果图像仅仅显示背景图像

		/* 1、这里需要对透明区域做一下说明，透明区域就是需要显示边框的高亮区域 ,在遮罩上绘制一个高亮区域的形状，并且设置颜色通道格式为ARGB_8888 */
		fgBitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
		/* 2、给新建的图层创建画布。 */
		mCanvas = new Canvas(fgBitmap);
		/* 3、画背景阴影色。 */
		mCanvas.drawColor(maskColor);
	}

	/**
	 * 4、覆写父类函数onDraw方法 先在屏幕顶部绘制一个阴影色遮罩，然后再确定需要高亮的区域
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (highLightRects == null || highLightRects.length == 0) {
			return;
		}
		/*
		 * 在新建的图层上面画上高亮区域的矩形，并给矩形填充透明色ARGB（0,0,0,0）！！！注意这里是透明色
		 * ，只有透明色才可以产生图形的裁切效果（只保留原图和目标图片相交的部分）。 并将此图层绘制在遮罩图层上面
		 */
		mCanvas.drawColor(maskColor, PorterDuff.Mode.SRC);
		// The SRC fill above replaces every pixel, erasing holes left by the previous draw before
		// new ones are cut.
		for (int i = 0; i < highLightRects.length; i++) {
			if (roundRadius == null || roundRadius == null || i >= roundRadius.length) {
				drawHighLight(highLightRects[i], DEFAULT_ROUND_RADIUS);
			} else {
				drawHighLight(highLightRects[i], roundRadius[i]);
			}
		}
		canvas.drawBitmap(fgBitmap, 0, 0, null);

		for (Rect highLightRect : highLightRects) {
		}

		// 绘制提示图片
		if (tipRect == null) {
			tipRect = new Rect();
		}

		// One source rectangle is reused: left and top stay 0 and only right and bottom are reset
		// for each bitmap, so each whole bitmap is scaled into its destination.
		Rect tipSrcRect = new Rect();
		tipSrcRect.left = 0;
		tipSrcRect.top = 0;
		tipSrcRect.right = tipBitmap.getWidth();
		tipSrcRect.bottom = tipBitmap.getHeight();
		canvas.drawBitmap(tipBitmap, tipSrcRect, tipRect, null);

		// 绘制关闭块
		if (closeBitmap != null) {
			tipSrcRect.right = closeBitmap.getWidth();
			tipSrcRect.bottom = closeBitmap.getHeight();
			canvas.drawBitmap(closeBitmap, tipSrcRect, closeRect, null);
		}

		// 绘制额外块
		if ((extraTipBitamps != null) && (extraTipRects != null) && (extraTipBitamps.length == extraTipRects.length)) {
			for (int i = 0; i < extraTipBitamps.length; i++) {
				Bitmap bitmap = extraTipBitamps[i];
				tipSrcRect.right = bitmap.getWidth();
				tipSrcRect.bottom = bitmap.getHeight();
				Rect extraTipRect = extraTipRects[i];
				canvas.drawBitmap(bitmap, tipSrcRect, extraTipRect, null);
			}
		}
	}

	/**
	 * 绘制高亮区域，矩形则需要设置它的边框和圆角
	 */
	private void drawHighLight(Rect highLightRect, int roundRadius) {
		int left = highLightRect.left;
		int top = highLightRect.top;
		int right = highLightRect.right;
		int bottom = highLightRect.bottom;
		int vWidth = highLightRect.width();
		int vHeight = highLightRect.height();

		// A style outside the three constants draws no hole for the region.
		switch (highLightStyle) {
		case VIEWSTYLE_CIRCLE:
			if (vWidth > vHeight) {
				// Radius comes from the longer side: a 400x200 region gives 400/2-100 = 100, and a
				// 200x100 region gives 0, which is below 50 and becomes 100. The circle is centred
				// on the region and ignores borderWidth.
				radius = vWidth / 2 - 100;
			} else {
				radius = vHeight / 2 - 100;
			}

			if (radius < 50) {
				radius = 100;
			}
			/* 画圆形 */
			mCanvas.drawCircle(vWidth / 2 + left, vHeight / 2 + top, radius, mPaint);
			break;
		case VIEWSTYLE_RECT:
			/* 画矩形 */
			RectF rect = new RectF();
			// Padded by borderWidth on each side: region (10,10,110,50) with width 4 becomes
			// (6,6,114,54).
			rect.left = left - borderWidth;
			rect.top = top - borderWidth;
			rect.right = right + borderWidth;
			rect.bottom = bottom + borderWidth;
			float radiusX = 0;
			float radiusY = 0;
			// Example: a padded height of 48 gives both corner radii 24, fully rounding the short
			// ends.
			if (roundRadius == DEFAULT_ROUND_RADIUS) {
				radiusX = rect.height() / 2;
				radiusY = radiusX;
			} else if (roundRadius < 0) {
				radiusX = 0;
				radiusY = 0;
			} else {
				radiusX = roundRadius;
				radiusY = roundRadius;
			}
			/* 有圆角弧度的矩形高亮区域 */
			mCanvas.drawRoundRect(rect, radiusX, radiusY, mPaint);
			break;

		case VIEWSTYLE_OVAL:
			RectF rectf = new RectF();
			rectf.left = left;
			rectf.top = top;
			rectf.right = right;
			rectf.bottom = bottom;
			mCanvas.drawOval(rectf, mPaint);
			break;
		}
	}

	/**
	 * Replaces the tip bitmap read from attributes. onDraw draws the tip bitmap whenever regions
	 * exist, so one is expected together with non-empty regions.
	 */
	public void setGuide(Rect[] highLightRect, Bitmap tipBitmap, Rect tipRect, Bitmap closeBitmap, Rect closeRect) {
		this.highLightRects = highLightRect;
		this.tipBitmap = tipBitmap;
		this.tipRect = tipRect;
		this.closeBitmap = closeBitmap;
		this.closeRect = closeRect;
		invalidate();
	}

	public void setExtraTips(Bitmap[] extraTipBitamps, Rect[] extraTipRects) {
		this.extraTipBitamps = extraTipBitamps;
		this.extraTipRects = extraTipRects;
	}

	/**
	 * 引导提示View的高亮模式和高亮区域的圆角值
	 */
	public void setHighLightStyle(int style, int[] roundRadius) {
		this.highLightStyle = style;
		this.roundRadius = roundRadius;
	}

	/**
	 * 设置边框的宽度
	 */
	public void setBorderWidth(int width) {
		this.borderWidth = width;
	}
}
