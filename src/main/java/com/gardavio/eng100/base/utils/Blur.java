/*
 * Shrinks the bitmap by the sampling factor, then blurs it with two separable box passes,
 * horizontal into a scratch array and vertical back, each averaging a window of 2r+1 pixels
 * clipped at the edges. The result keeps the reduced size.
 */
package com.gardavio.eng100.base.utils;

import android.graphics.Bitmap;

/**
 * Box blur of a bitmap: it is scaled down by sampling, blurred with the given radius, and returned
 * at the reduced size.
 */
public class Blur {

    public static Bitmap blurNative(Bitmap source, float radius, int sampling) {
        // A sampling below 1 counts as 1 and each side stays at least 1 pixel, so a 100x40 source
        // with sampling 8 becomes 12x5.
        int scale = Math.max(sampling, 1);
        int width = Math.max(source.getWidth() / scale, 1);
        int height = Math.max(source.getHeight() / scale, 1);
        // The copy is a mutable ARGB_8888 bitmap, which setPixels requires.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        // A radius of 0.3 still blurs with r = 1.
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        boxPass(pixels, out, width, height, r, true);
        boxPass(out, pixels, width, height, r, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** One horizontal or vertical averaging pass over all four channels. */
    private static void boxPass(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                // At i = 0 with r = 2 only three pixels fall inside the window, and count makes
                // the mean divide by three.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    count++;
                }
                int value = ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
                if (horizontal)
                    out[line * width + i] = value;
                else
                    out[i * width + line] = value;
            }
        }
    }
}
