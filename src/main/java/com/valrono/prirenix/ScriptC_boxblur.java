package com.valrono.prirenix;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * The box blur that BitmapFilter runs, with the members of a RenderScript kernel ("boxblur"): set
 * the radius and the input and output allocations, then invoke_blur. The blur itself runs in Java
 * on the allocation's pixels: a horizontal then a vertical running mean over 2 * radius + 1 pixels,
 * edges repeated, each ARGB channel apart.
 */
public class ScriptC_boxblur {
    private int radius;
    private Allocation input;
    private Allocation output;

    public ScriptC_boxblur(RenderScript rs) {
    }

    public void set_radius(int radius) {
        this.radius = radius;
    }

    public void set_gIntput(Allocation input) {
        this.input = input;
    }

    public void set_gOutput(Allocation output) {
        this.output = output;
    }

    /** The kernel's handle on itself; the Java blur needs none. */
    public void set_gScript(ScriptC_boxblur script) {
    }

    public void invoke_blur() {
        int width = input.getType().getX();
        int height = input.getType().getY();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        input.copyTo(bitmap);
        if (radius > 0) {
            int[] pixels = new int[width * height];
            int[] temp = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            blur(pixels, temp, width, height, 1, width);
            blur(temp, pixels, height, width, width, 1);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        output.copyFrom(bitmap);
        bitmap.recycle();
    }

    /**
     * Blurs lines of length pixels along one direction: step is the distance between neighbours in
     * a line, lineStep between the starts of lines.
     */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int add = in[start + clamp(i + radius + 1, length) * step];
                int remove = in[start + clamp(i - radius, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                b += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
