// Stands in for com.tencent.imageboost.ImgProcessScan, the native image pre-processing of the code
// scanner (no registry serves its library). Java replacement: samples the grey plane of the source
// frame into the destination (dst[y * dstWidth + x] = src[(top + y * yStep) * srcWidth + left +
// x * xStep]) and sets the colour plane after it to neutral, so a step of 1 with no offset copies
// the grey image. Returns 1 when done, 0 when the sizes do not fit (not supported).
package com.tencent.imageboost;

public class ImgProcessScan {

    public static int a(byte[] dst, byte[] src, int srcWidth, int srcHeight, int xStep, int dstWidth,
                        int yStep, int dstHeight, int left, int top) {
        if (dst == null || src == null || srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0
                || xStep <= 0 || yStep <= 0 || left < 0 || top < 0) {
            return 0;
        }
        long lastX = left + (long) (dstWidth - 1) * xStep;
        long lastY = top + (long) (dstHeight - 1) * yStep;
        long plane = (long) dstWidth * dstHeight;
        if (lastX >= srcWidth || lastY >= srcHeight || (long) srcWidth * srcHeight > src.length || plane > dst.length) {
            return 0;
        }
        for (int y = 0; y < dstHeight; y++) {
            int srcRow = (top + y * yStep) * srcWidth + left;
            int dstRow = y * dstWidth;
            for (int x = 0; x < dstWidth; x++) {
                dst[dstRow + x] = src[srcRow + x * xStep];
            }
        }
        for (int i = (int) plane; i < dst.length; i++) {
            dst[i] = (byte) 128;
        }
        return 1;
    }

    /** Nothing is held between calls. */
    public static void a() {
    }
}
