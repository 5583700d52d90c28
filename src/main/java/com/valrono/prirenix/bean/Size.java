package com.valrono.prirenix.bean;

/**
 * A width and height in pixels, the size of a Rectangle.
 */
public class Size {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
