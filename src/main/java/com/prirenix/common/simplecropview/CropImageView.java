package com.prirenix.common.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that fits its bitmap into the view and, while cropping is on, lays a frame over it:
 * the frame keeps the ratio set by setCustomRatio, moves when dragged inside and resizes from its
 * corners, never leaving the image nor getting shorter than the minimum size. getCroppedBitmap
 * cuts the framed part out of the bitmap. The bitmap can be turned by quarter turns and mirrored.
 */
public class CropImageView extends ImageView {

	public enum RotateDegrees {
		ROTATE_90D(90), ROTATE_270D(270);

		private final int degrees;

		RotateDegrees(int degrees) {
			this.degrees = degrees;
		}
	}

	private static final int NO_CORNER = -1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * In view coordinates; empty until placed over the current image.
	 */
	private final RectF frame = new RectF();
	private final float density = getResources().getDisplayMetrics().density;
	private boolean cropEnabled = true;
	/**
	 * Width to height of the frame; 0 leaves it free.
	 */
	private float ratio;
	private float minFrameSize;
	private boolean dragging;
	/**
	 * Corner being dragged: 0 top left, 1 top right, 2 bottom right, 3 bottom left.
	 */
	private int corner = NO_CORNER;
	private float lastX;
	private float lastY;

	public CropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor comes here before the fields are set.
		if (frame != null) {
			frame.setEmpty();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		frame.setEmpty();
	}

	public Bitmap getImageBitmap() {
		Drawable drawable = getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	public void setCropEnabled(boolean enabled) {
		cropEnabled = enabled;
		invalidate();
	}

	public void setCustomRatio(int ratioX, int ratioY) {
		ratio = (float) ratioX / ratioY;
		frame.setEmpty();
		invalidate();
	}

	public void setMinFrameSizeInPx(int minFrameSize) {
		this.minFrameSize = minFrameSize;
	}

	public void rotateImage(RotateDegrees degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees.degrees);
		transformBitmap(matrix);
	}

	/**
	 * true flips left and right, false top and bottom.
	 */
	public void mirrorImage(boolean horizontal) {
		Matrix matrix = new Matrix();
		matrix.postScale(horizontal ? -1 : 1, horizontal ? 1 : -1);
		transformBitmap(matrix);
	}

	private void transformBitmap(Matrix matrix) {
		Bitmap bitmap = getImageBitmap();
		if (bitmap != null) {
			setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
		}
	}

	/**
	 * The framed part of the bitmap, or the whole bitmap while cropping is off.
	 */
	public Bitmap getCroppedBitmap() {
		Bitmap bitmap = getImageBitmap();
		RectF image = getImageRect();
		if (bitmap == null || !cropEnabled || image.isEmpty()) {
			return bitmap;
		}
		if (frame.isEmpty()) {
			placeFrame(image);
		}
		float scale = bitmap.getWidth() / image.width();
		int x = Math.max(0, Math.round((frame.left - image.left) * scale));
		int y = Math.max(0, Math.round((frame.top - image.top) * scale));
		int width = Math.min(bitmap.getWidth() - x, Math.round(frame.width() * scale));
		int height = Math.min(bitmap.getHeight() - y, Math.round(frame.height() * scale));
		if (width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	/**
	 * Where the image is drawn, in view coordinates.
	 */
	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF();
		if (drawable != null) {
			rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			getImageMatrix().mapRect(rect);
			rect.offset(getPaddingLeft(), getPaddingTop());
		}
		return rect;
	}

	/**
	 * The largest frame of the ratio, centred on the image.
	 */
	private void placeFrame(RectF image) {
		float width = image.width();
		float height = image.height();
		if (ratio > 0) {
			height = width / ratio;
			if (height > image.height()) {
				height = image.height();
				width = height * ratio;
			}
		}
		frame.set(image.centerX() - width / 2, image.centerY() - height / 2, image.centerX() + width / 2,
				image.centerY() + height / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF image = getImageRect();
		if (!cropEnabled || image.isEmpty()) {
			return;
		}
		if (frame.isEmpty()) {
			placeFrame(image);
		}
		// The image outside the frame is dimmed.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawRect(image.left, image.top, image.right, frame.top, paint);
		canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, paint);
		canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, paint);
		paint.setColor(Color.WHITE);
		for (int i = 0; i < 4; i++) {
			canvas.drawCircle(cornerX(i), cornerY(i), 5 * density, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		canvas.drawRect(frame, paint);
	}

	private float cornerX(int i) {
		return i == 1 || i == 2 ? frame.right : frame.left;
	}

	private float cornerY(int i) {
		return i >= 2 ? frame.bottom : frame.top;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!cropEnabled || frame.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			corner = NO_CORNER;
			float touch = 24 * density;
			for (int i = 0; i < 4; i++) {
				if (Math.abs(x - cornerX(i)) < touch && Math.abs(y - cornerY(i)) < touch) {
					corner = i;
				}
			}
			dragging = corner != NO_CORNER || frame.contains(x, y);
			if (dragging) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (corner != NO_CORNER) {
				resizeFrame(x, y);
			} else if (dragging) {
				moveFrame(x - lastX, y - lastY);
			}
			invalidate();
			break;
		default:
			dragging = false;
			corner = NO_CORNER;
			break;
		}
		lastX = x;
		lastY = y;
		return dragging || corner != NO_CORNER || super.onTouchEvent(event);
	}

	private void moveFrame(float dx, float dy) {
		RectF image = getImageRect();
		dx = Math.max(image.left - frame.left, Math.min(dx, image.right - frame.right));
		dy = Math.max(image.top - frame.top, Math.min(dy, image.bottom - frame.bottom));
		frame.offset(dx, dy);
	}

	/**
	 * The dragged corner follows the finger; the opposite corner stays.
	 */
	private void resizeFrame(float x, float y) {
		RectF image = getImageRect();
		boolean right = corner == 1 || corner == 2;
		boolean bottom = corner >= 2;
		float anchorX = right ? frame.left : frame.right;
		float anchorY = bottom ? frame.top : frame.bottom;
		float maxWidth = right ? image.right - anchorX : anchorX - image.left;
		float maxHeight = bottom ? image.bottom - anchorY : anchorY - image.top;
		float width = Math.abs(x - anchorX);
		float height = Math.abs(y - anchorY);
		if (ratio > 0) {
			// The shorter side may not go below the minimum.
			float minWidth = Math.max(minFrameSize, minFrameSize * ratio);
			width = Math.min(Math.max(Math.max(width, height * ratio), minWidth), Math.min(maxWidth, maxHeight * ratio));
			height = width / ratio;
		} else {
			width = Math.min(Math.max(width, minFrameSize), maxWidth);
			height = Math.min(Math.max(height, minFrameSize), maxHeight);
		}
		frame.set(right ? anchorX : anchorX - width, bottom ? anchorY : anchorY - height, right ? anchorX + width : anchorX,
				bottom ? anchorY + height : anchorY);
	}
}
