/*
 * Builds resource thumbnails in two decode passes and converts ints to and from four little-endian
 * bytes. createThumbnail first reads only the image bounds and derives a sample size from the
 * source-to-target ratios. It then decodes the reduced image, scales it to the computed size and,
 * when cropping, cuts a centred target-sized window, recycling each bitmap it replaces.
 */
package com.tencent.belnonor.wxapi;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.wscl.wslib.platform.Logger;

public class ThumbnailHelper {

    /**
     * Returns null if decoding fails or memory runs out; a null res or a non-positive target size
     * throws AssertionError.
     */
    public static Bitmap createThumbnail(Resources res, int resourceId, int roundHeight,
            int roundWidth, boolean isclip) {
        if (!(res != null && roundHeight > 0 && roundWidth > 0)) {
            throw new AssertionError();
        }
        // This is compared with the source area divided by the sample size. For a 4000x3000
        // source, sample 1 climbs to 5, where 12000000 / 5 = 2400000 first falls below 2764800.
        final int MAX_IMAGE_SIZE = 1280 * 720 * 3;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        try {
            // 取Bitmap大小, 不加载到内存
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeResource(res, resourceId, options);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            
            Logger.d("WeChatUtil", "extractThumbNail: round="
                    + roundWidth + "x" + roundHeight + ", crop=" + isclip);
            
            // For example, 1000x500 into 100x100 gives beX = 10 and beY = 5, so cropping samples
            // by 5 and fitting samples by 10.
            double beX = options.outWidth * 1.0 / roundWidth;
            double beY = options.outHeight * 1.0 / roundHeight;
            Logger.d("WeChatUtil", "extractThumbNail: extract beX = "
                    + beX + ", beY = " + beY);
            
            // 裁剪时取较小的缩放比例, 否则取较大的
            options.inSampleSize = (int) (isclip ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
            // A source smaller than the target gives a ratio under 1, which the int cast truncates
            // to 0, so the sample is raised to 1.
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            // 适当增大采样, 限制解码尺寸
            while (options.outHeight * options.outWidth / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize++;
            }
            
            //产生reqwidth/reqheight的微缩图
            int newWidth;
            int newHeight;
            // Cropping makes the image cover the target box and fitting keeps it inside. The
            // 1000x500 example gives 200x100 when cropping and 100x50 when fitting.
            if (isclip) {
                if (beY > beX) {
                    newWidth = roundWidth;
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newHeight = roundHeight;
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (beY < beX) {
                    newWidth = roundWidth;
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newHeight = roundHeight;
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }
            // Left true, the second decode would return null and the method would report failure.
            options.inJustDecodeBounds = false;
            Logger.i("WeChatUtil", "bitmap required size=" + newWidth + "x" + newHeight
                    + ", orig=" + options.outWidth + "x" + options.outHeight
                    + ", sample=" + options.inSampleSize);

            // Load, 不能直接设置为微缩图的大小
            bitmap = BitmapFactory.decodeResource(res, resourceId, options);
            if (bitmap == null) {
                Logger.e("WeChatUtil", "bitmap decode failed");
                return null;
            }

            Logger.i("WeChatUtil", "bitmap decoded size="
                + bitmap.getWidth() + "x" + bitmap.getHeight());

            // Sampling only approximates the target, so the decoded bitmap is scaled to exactly
            // newWidth x newHeight.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            if (scaled != null) {
                // createScaledBitmap may hand back the source itself
                if (scaled != bitmap) {
                    // Recycling the returned object itself would invalidate the result.
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            //剪切微缩图
            if (isclip) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Half the excess on each axis centres the window, so the 200x100 example gives
                // wStart = 50 and hStart = 0.
                int wStart = (w - roundWidth) >> 1;
                int hStart = (h - roundHeight) >> 1;
                
                Bitmap cropped = Bitmap.createBitmap(bitmap, wStart, hStart, roundWidth, roundHeight);
                // Without a cropped copy, the scaled but uncropped bitmap is returned.
                if (cropped == null) {
                    return bitmap;
                }
                // createBitmap may hand back the source itself
                if (cropped != bitmap) {
                    bitmap.recycle();
                }
                bitmap = cropped;
                Logger.i("WeChatUtil", "bitmap croped size="
                    + bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory in any decode or copy yields null.
            bitmap = null;
            Logger.e("WeChatUtil", "decode bitmap failed: " + e.getMessage());
        }

        return bitmap;
    }

    /**
     * Writes the lowest byte first until value reaches zero, so 300 gives {44, 1, 0, 0}.
     */
    public static byte[] intToBytes(int value) {
        int len = 4;
        byte[] b = new byte[len];
        for (int i = 0; i < len && value > 0; i++, value /= 256) {
            b[i] = (byte) (value % 256);
        }
        return b;
    }

    /**
     * Reads the first four bytes little-endian, masking each against sign extension, so {44, 1, 0,
     * 0} gives 300. Arrays shorter than four bytes give 0.
     */
    public static int bytesToInt(byte[] b) {
        if (b.length >= 4) {
            return (b[3] & 0xFF) << 24 | (b[2] & 0xFF) << 16 | (b[1] & 0xFF) << 8 | b[0] & 0xFF;
        }
        return 0;
    }
}
