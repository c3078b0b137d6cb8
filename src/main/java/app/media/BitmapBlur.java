package app.media;

import android.graphics.Bitmap;

/**
 * Cropping and blurring of the lock-screen background bitmaps.
 */
public class BitmapBlur {

    /**
     * Cuts the middle of bitmap to the aspect ratio of width x height (the display), keeping the
     * bitmap's own resolution.
     */
    public static Bitmap crop(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int cropWidth = srcWidth;
        int cropHeight = (int) ((long) srcWidth * height / width);
        if (cropHeight > srcHeight) {
            cropHeight = srcHeight;
            cropWidth = (int) ((long) srcHeight * width / height);
        }
        if (cropWidth <= 0 || cropHeight <= 0) {
            return bitmap;
        }
        int x = (srcWidth - cropWidth) / 2;
        int y = (srcHeight - cropHeight) / 2;
        return Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight);
    }

    /**
     * Blurs bitmap with the given radius (three box-blur passes in each direction, close to a
     * Gaussian blur). With canReuseInBitmap the pixels are written back into bitmap when it is
     * mutable; otherwise a copy is blurred.
     */
    public static Bitmap fastBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        Bitmap result;
        if (canReuseInBitmap && bitmap.isMutable()) {
            result = bitmap;
        } else {
            result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                return bitmap;
            }
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One box-blur pass over rows (horizontal) or columns, from src into dst, with a running sum
     * per channel; edge pixels are repeated beyond the border.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int sumA = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[index(line, clamp(i, length), w, horizontal)];
                sumA += (p >>> 24) & 0xff;
                sumR += (p >> 16) & 0xff;
                sumG += (p >> 8) & 0xff;
                sumB += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, w, horizontal)] = ((sumA / window) << 24) | ((sumR / window) << 16)
                        | ((sumG / window) << 8) | (sumB / window);
                int out = src[index(line, clamp(i - radius, length), w, horizontal)];
                int in = src[index(line, clamp(i + radius + 1, length), w, horizontal)];
                sumA += ((in >>> 24) & 0xff) - ((out >>> 24) & 0xff);
                sumR += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sumG += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sumB += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
