package com.valrono.prirenix.bean;

/**
 * A point in pixels, the origin of a Rectangle.
 */
public class Point {
    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
