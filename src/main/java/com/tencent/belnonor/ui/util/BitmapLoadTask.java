/*
 * Loads one image for an ImageLoadTask request from a disk cache, the network or a local file, and
 * hands the result back through a Handler. run first asks the cache by the request's key. On a
 * miss it picks download or file decoding from the URL prefix, subsamples during decode to
 * approach the requested size, then rescales and stores the result. The result goes to the request
 * on the main thread, and to the optional callback via the handler when the request is cacheable.
 * getKey and getPriority feed BitmapLoadExecutor's pending-task map and priority queue.
 */
package com.tencent.belnonor.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.BitmapDiskCache;
import com.tencent.qqpim.ui.util.ImageLoadTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class BitmapLoadTask implements Runnable {

    private static final String TAG = BitmapLoadTask.class.getSimpleName();

    public static interface BitmapCallback {
        public void onBitmapLoaded(ImageLoadTask request, Bitmap bitmap);
    }

    private final ImageLoadTask request;
    private final BitmapDiskCache cache;
    private final Handler handler;
    /**
     * Applied separately as both the connect and the read timeout, in milliseconds.
     */
    private final int timeout = 15 * 1000;

    private BitmapCallback callback;

    public BitmapLoadTask(ImageLoadTask target, BitmapDiskCache cache, Handler handler) {
        // cache may be null, in which case every lookup misses and nothing is stored.
        if (target == null || handler == null) {
            throw new IllegalArgumentException("target or handler can not be NULL.");
        }

        this.request = target;
        this.cache = cache;
        this.handler = handler;
    }

    public BitmapLoadTask setCallback(BitmapCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Uses the request's resource, not the cache key used in run, so the executor replaces pending
     * work by resource.
     */
    public Object getKey() {
        return this.request.getResource();
    }

    @Override
    public void run() {
        String key = this.request.getKey();
        Bitmap bitmap = loadFromCache(key);

        // A recycled cached bitmap can no longer be drawn, so it is treated as a miss and
        // reloaded.
        if (bitmap == null || bitmap.isRecycled()) {
            int placeholder = this.request.placeholder;
            int width = this.request.width;
            int height = this.request.height;

            String url = this.request.url.trim();
            // Any other string is treated as a file path, and decodeLocalFile returns null when it
            // is empty or the file does not exist.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")) {
                bitmap = downloadBitmap(url, width, height);
            } else {
                bitmap = decodeLocalFile(url, width, height);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap = scaleBitmap(bitmap, width, height);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                storeInCache(key, bitmap);
            }
        }

        // Called even when bitmap is null, so the request always hears back.
        deliverResult(key, bitmap);

        if (this.request.cacheable) {
            notifyCallback(bitmap);
        }
    }

    private void deliverResult(final String key, final Bitmap bitmap) {
        // The direct call happens only when already on the main thread; otherwise it goes through
        // handler.
        if (isOnMainThread()) {
            request.onBitmapLoaded(key, bitmap);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.onBitmapLoaded(key, bitmap);
                }
            });
        }
    }

    private void storeInCache(String key, Bitmap bitmap) {
        if (cache != null) {
            cache.put(key, bitmap);
        }
    }

    private void notifyCallback(final Bitmap bitmap) {
        // callback is read when the posted Runnable runs, not when it is posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBitmapLoaded(request, bitmap);
                }
            }
        });
    }

    private Bitmap loadFromCache(String key) {
        return cache != null ? cache.get(key) : null;
    }

    private Bitmap decodeLocalFile(String url, int targetWidth, int targetHeight) {
        Bitmap original = null;

        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            int sampleSize = 1;
            // With no positive target size the image is decoded at full size.
            if (targetWidth > 0 && targetHeight > 0) {
                // Only decode bounds on positive values
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(url, opts);

                // Find the correct scale value.
                sampleSize = calculateSampleSize(opts, targetWidth, targetHeight);
            }

            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inSampleSize = sampleSize;

            // Each OutOfMemoryError bumps the sample size by one and retries, e.g. 4, 5, 6; past
            // 32 the loop ends and null is returned. A null result from decodeFile is returned at
            // once without retrying.
            while (opts.inSampleSize <= 32) {
                try {
                    original = BitmapFactory.decodeFile(url, opts);
                    return original;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();

                    ++opts.inSampleSize;
                }
            }
        }

        return original;
    }

    private Bitmap downloadBitmap(String url, int targetWidth, int targetHeight) {
        Bitmap original = null;

        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection urlConnection = null;
            InputStream is = null;

            try {
                // "www." addresses carry no scheme, which URL requires
                URL request = new URL(url.startsWith("www.") ? "http://" + url : url);
                urlConnection = (HttpURLConnection) request.openConnection();
                urlConnection.setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:33.0) Gecko/20100101 Firefox/33.0"); // Firefox
                urlConnection.setRequestProperty("Accept", "*/*");
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setReadTimeout(timeout);

                urlConnection.setDoInput(true);
                urlConnection.connect();

                // Only a 200 response is read; any other code leaves original null.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayBuffer baf = new ByteArrayBuffer(1024);
                    is = urlConnection.getInputStream();

                    if (is != null) {
                        int len = 0;
                        int bufferSize = 1024;
                        byte[] buffer = new byte[bufferSize];
                        // The whole body is read into memory, and the stream and connection are
                        // closed before decoding starts.
                        while ((len = is.read(buffer)) > 0) {
                            baf.append(buffer, 0, len);
                        }
                    }

                    is.close();
                    is = null;
                    urlConnection.disconnect();
                    urlConnection = null;

                    if (baf != null && !baf.isEmpty()) {
                        MarkableInputStream mis = new MarkableInputStream(new ByteArrayInputStream(baf.toByteArray()));
                        // The mark taken before the bounds pass lets reset rewind the stream, so
                        // the full decode and each retry start from the image's first byte.
                        long mark = mis.savePosition(64 * 1024);

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        int sampleSize = 1;
                        if (targetWidth > 0 && targetHeight > 0) {
                            // Only decode bounds on positive values
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(mis, null, opts);

                            // Find the correct scale value.
                            sampleSize = calculateSampleSize(opts, targetWidth, targetHeight);

                            // Reset
                            mis.reset(mark);
                        }

                        opts.inJustDecodeBounds = false;
                        opts.inPurgeable = true;
                        opts.inInputShareable = true;
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        opts.inSampleSize = sampleSize;

                        // Same retry scheme as decodeLocalFile, but the stream is rewound before
                        // each retry because a failed decode has consumed it.
                        while (opts.inSampleSize <= 32) {
                            try {
                                original = BitmapFactory.decodeStream(mis, null, opts);
                                break;
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();

                                mis.reset(mark);
                                ++opts.inSampleSize;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // These close whatever the success path did not, e.g. after a non-200 response or
                // an exception.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return original;
    }

    /**
     * Returns the smaller rounded ratio, so the decoded image stays at or near the target in its
     * tighter dimension. Example: 2000x1000 against 400x300 gives height ratio 3 and width ratio
     * 5, so 3. If one side is under half its target, that rounded ratio is 0; 800x100 against
     * 400x300 gives 0.
     */
    private int calculateSampleSize(BitmapFactory.Options opts, int targetWidth, int targetHeight) {
        final int width = opts.outWidth;
        final int height = opts.outHeight;
        int inSampleSize = 1;

        if (height > targetHeight || width > targetWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) targetHeight);
            final int widthRatio = Math.round((float) width / (float) targetWidth);

            // Choose the smaller ratio as inSampleSize value.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Resizes only when both sides are below or both are above the target, fitting the image
     * inside the target box with its aspect ratio kept. If one side is larger and the other
     * smaller, or a side equals its target, the size is kept. Example: 800x600 into 400x400 gives
     * factors 2 and 1.5, so scale 0.5 and a 400x300 result; 200x100 gives scale 2 and a 400x200
     * result.
     */
    private Bitmap scaleBitmap(Bitmap scaleBitmap, int targetWidth, int targetHeight) {
        if (scaleBitmap != null && !scaleBitmap.isRecycled() && targetWidth > 0 && targetHeight > 0) {
            int w = scaleBitmap.getWidth();
            int h = scaleBitmap.getHeight();
            float f1 = (float) w / (float) targetWidth;
            float f2 = (float) h / (float) targetHeight;

            // 宽高同时小于或同时大于目标尺寸时，等比缩放至目标尺寸内
            if ((w < targetWidth && h < targetHeight) || (w > targetWidth && h > targetHeight)) {
                float scale = 1.0f / Math.max(f1, f2);
                w = (int) (w * scale);
                h = (int) (h * scale);
            }

            try {
                Bitmap scale = Bitmap.createScaledBitmap(scaleBitmap, w, h, true);
                // createScaledBitmap can return the same object when the size is unchanged; only a
                // distinct copy lets the source be recycled.
                if (scale != scaleBitmap) {
                    scaleBitmap.recycle();
                    scaleBitmap = null;

                    System.gc();
                }

                scaleBitmap = scale;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return scaleBitmap;
    }

    /**
     * Lower sequence numbers sort first in the executor's priority queue, so they run earlier.
     */
    public int getPriority() {
        return this.request.sequenceNo;
    }

    public boolean isOnMainThread() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    /**
     * Same as the constructor, including its null checks.
     */
    public static BitmapLoadTask create(ImageLoadTask target, BitmapDiskCache cache, Handler handler) {
        return new BitmapLoadTask(target, cache, handler);
    }

}
