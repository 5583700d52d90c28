/*
 * Integer rectangle stored as an origin Point and a Size, with point and rectangle containment
 * tests and intersection. Every constructor goes through set. Intersection is computed by the
 * inner LeftUpRightDown helper, which holds the overlap corners of two rectangles and can write
 * them into a target.
 */
package com.valrono.prirenix.bean;

import android.graphics.Rect;

public class Rectangle {

	private Point origin = new Point();
	private Size size = new Size();

	public Rectangle() {
		set(0, 0, 0, 0);
	}

	public Rectangle(int x, int y, int w, int h) {
		set(x, y, w, h);
	}

	public Rectangle(Rect rect) {
		set(rect.left, rect.top, rect.width(), rect.height());
	}

	public Rectangle(Point point, Size size) {
		set(point.getX(), point.getY(), size.getWidth(), size.getHeight());
	}

	public Rectangle(Rectangle rect) {
		set(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}

	/**
	 * Zero or negative width or height counts as empty.
	 */
	public boolean isEmpty() {
		return getWidth() <= 0 || getHeight() <= 0;
	}

	public void set(int x, int y, int w, int h) {
		origin.set(x, y);
		size.set(w, h);
	}

	public int getX() {
		return origin.getX();
	}

	public int getY() {
		return origin.getY();
	}

	public int getMaxX() {
		return origin.getX() + size.getWidth();
	}

	public int getMaxY() {
		return origin.getY() + size.getHeight();
	}

	public int getWidth() {
		return size.getWidth();
	}

	public int getHeight() {
		return size.getHeight();
	}

	/**
	 * Returns the live origin object, so calling set on it moves this rectangle; getSize behaves
	 * the same way.
	 */
	public Point getOrigin() {
		return origin;
	}

	public Size getSize() {
		return size;
	}

	private boolean isIn(int value, int start, int end) {
		return value >= start && value <= end;
	}

	/**
	 * True when the given box lies fully inside, with shared edges allowed.
	 */
	public boolean isContain(int x, int y, int width, int height) {
		return x >= getX() && y >= getY() && x + width <= getMaxX()
				&& y + height <= getMaxY();
	}

	public boolean isContain(Rectangle rect) {
		return isContain(rect.getX(), rect.getY(), rect.getWidth(),
				rect.getHeight());
	}

	/**
	 * Both bounds are inclusive, so a point exactly on getMaxX or getMaxY counts as inside.
	 */
	public boolean isContain(int x, int y) {
		return isIn(x, getX(), getMaxX()) && isIn(y, getY(), getMaxY());
	}

	public boolean isContain(Point point) {
		return isContain(point.getX(), point.getY());
	}

	public boolean isIntersect(Rectangle rect) {
		LeftUpRightDown lurd = new LeftUpRightDown(this, rect);
		return lurd.isIntersect();
	}

	/**
	 * Writes the overlap of rect1 and rect2 into this rectangle only when they intersect;
	 * otherwise this stays unchanged and false is returned. For (0,0,10,10) and (5,5,10,10) the
	 * result is (5,5,5,5).
	 */
	public boolean intersect(Rectangle rect1, Rectangle rect2) {
		LeftUpRightDown lurd = new LeftUpRightDown(rect1, rect2);
		boolean b = false;
		if (!lurd.isIntersect()) {
			b = false;
		} else {
			lurd.buildRectangle(this);
			b = true;
		}
		return b;
	}

	public boolean intersect(Rectangle rect) {
		return intersect(this, rect);
	}

	public boolean intersect(Rect rect1, Rect rect2) {
		return intersect(new Rectangle(rect1), new Rectangle(rect2));
	}

	/**
	 * Overlap box of two rectangles: the larger of the two left and top edges and the smaller of
	 * the two right and bottom edges. For the example above, the corners are (5,5) and (10,10).
	 */
	private class LeftUpRightDown {
		private int xLeftUp;
		private int yLeftUp;
		private int xRightDown;
		private int yRightDown;

		public LeftUpRightDown(Rectangle rect1, Rectangle rect2) {
			xLeftUp = Math.max(rect1.getX(), rect2.getX());
			yLeftUp = Math.max(rect1.getY(), rect2.getY());
			xRightDown = Math.min(rect1.getMaxX(), rect2.getMaxX());
			yRightDown = Math.min(rect1.getMaxY(), rect2.getMaxY());
		}

		/**
		 * Uses <=, so rectangles that only touch along an edge count as intersecting and yield a
		 * zero width or height.
		 */
		public boolean isIntersect() {
			return xLeftUp <= xRightDown && yLeftUp <= yRightDown;
		}

		void buildRectangle(Rectangle rect) {
			rect.set(xLeftUp, yLeftUp, xRightDown - xLeftUp, yRightDown
					- yLeftUp);
		}
	}
}
