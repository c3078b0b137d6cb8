/*
 * Loads one image for a request from a disk cache, an HTTP URL or a local file, and hands the
 * result back on the main thread. run looks up the cache by the request's built key; on a miss it
 * downloads or decodes with sampling sized to the requested width and height, scales the bitmap
 * and stores it back in the cache. The result, null included, is delivered through the request,
 * and the optional listener is told only when the request asks for memory caching. BitmapExecutor
 * orders tasks by getPriority and replaces them by getKey.
 */
package app.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.BitmapDiskCache;
import com.tencent.wscl.wslib.platform.EncryptTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapTask implements Runnable {

    public interface OnBitmapLoadedListener {

        void onBitmapLoaded(ImageTask task, Bitmap bitmap);

    }

    private static final String TAG = "k";

    private final ImageTask request;

    private final BitmapDiskCache cache;

    private String authorization;

    private final Handler handler;

    private final int timeoutMillis = 15000;

    private OnBitmapLoadedListener listener;

    /**
     * Optional key bytes; when set, downloaded bytes pass through EncryptTool.decryptBytes before
     * decoding. Local files never use it.
     */
    private byte[] key = null;

    public BitmapTask(ImageTask request, BitmapDiskCache cache, Handler handler, String authorization) {
        // A null cache is allowed because every cache call is guarded, but request and handler are
        // required: run and deliver use them without checks.
        if (request == null || handler == null) {
            throw new IllegalArgumentException("target or handler can not be NULL.");
        }
        this.request = request;
        this.cache = cache;
        this.handler = handler;
        this.authorization = authorization;
    }

    public BitmapTask(ImageTask request, BitmapDiskCache cache, Handler handler,
                      String authorization, byte[] key) {
        if (request == null || handler == null) {
            throw new IllegalArgumentException("target or handler can not be NULL.");
        }
        this.request = request;
        this.cache = cache;
        this.handler = handler;
        this.authorization = authorization;
        this.key = key;
    }

    public BitmapTask setListener(OnBitmapLoadedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * BitmapExecutor uses this target as its map key, so a newer task for the same target cancels
     * an older one.
     */
    public Object getKey() {
        return request.getTarget();
    }

    @Override
    public void run() {
        final String cacheKey = request.buildKey();
        Bitmap bitmap = readFromCache(cacheKey);
        if (bitmap == null || bitmap.isRecycled()) {
            int scaleType = request.scaleType;
            int width = request.width;
            int height = request.height;
            // This local key is the request's source string and shadows the field holding key
            // bytes, which is why the field is read as this.key below.
            String key = request.key.trim();
            if (key.startsWith("http://") || key.startsWith("https://") ||
                    key.startsWith("www.")) {
                if (key.startsWith("www.")) {
                    key = "http://" + key;
                }
                if (this.key != null) {
                    bitmap = downloadBitmap(key, width, height, authorization,
                            this.key);
                } else {
                    bitmap = downloadBitmap(key, width, height, authorization);
                }
            } else {
                bitmap = decodeFile(key, width, height);
            }
            // Scaling runs only on a fresh load; cached bitmaps are delivered at their stored
            // size.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap = scaleBitmap(bitmap, width, height);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                putInCache(cacheKey, bitmap);
            }
        }
        // Called also when loading failed, so the request gets a callback with null.
        deliver(cacheKey, bitmap);
        if (request.memoryCache) {
            // Unlike deliver, this calls the listener directly on the thread running the task.
            notifyListener(bitmap);
        }
    }

    private void deliver(final String key, final Bitmap bitmap) {
        // On the main thread the callback runs inline; otherwise it is posted and runs later on
        // the handler's thread.
        if (isMainThread()) {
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

    private void putInCache(String key, Bitmap bitmap) {
        if (cache != null) {
            cache.put(key, bitmap);
        }
    }

    private void notifyListener(Bitmap bitmap) {
        if (listener != null) {
            listener.onBitmapLoaded(request, bitmap);
        }
    }

    private Bitmap readFromCache(String key) {
        if (cache != null) {
            return cache.get(key);
        }
        return null;
    }

    private Bitmap decodeFile(String pathName, int reqWidth, int reqHeight) {
        if (!TextUtils.isEmpty(pathName)) {
            File imageFile = new File(pathName);
            if (imageFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                int inSampleSize = 1;
                // Unless both dimensions are positive, no bounds pass is made and the file decodes
                // at full size, subject to the retries below.
                if (reqWidth > 0 && reqHeight > 0) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pathName, options);
                    inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                }
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // Each OutOfMemoryError raises inSampleSize by one and retries, up to 32; a null
                // from the decoder returns at once without retrying, and if every attempt fails
                // the method returns null.
                for (options.inSampleSize = inSampleSize; options.inSampleSize <= 32; options.inSampleSize++) {
                    try {
                        return BitmapFactory.decodeFile(pathName, options);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    private Bitmap downloadBitmap(String imageUrl, int reqWidth, int reqHeight, String authorization) {
        return downloadBitmap(imageUrl, reqWidth, reqHeight, authorization, null);
    }

    private Bitmap downloadBitmap(String imageUrl, int reqWidth, int reqHeight, String authorization,
                                  byte[] key) {
        if (!TextUtils.isEmpty(imageUrl)) {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;
            ByteArrayInputStream inputData = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:33.0) Gecko/20100101 Firefox/33.0");
                connection.setRequestProperty("Accept", "*/*");
                if (!TextUtils.isEmpty(authorization)) {
                    connection.setRequestProperty("Authorization", authorization);
                }
                // Connect and read timeouts are both 15000 ms; a timeout throws, is caught below,
                // and the method returns null.
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                connection.setDoInput(true);
                connection.connect();
                // Any status other than 200 skips decoding and returns null.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    outputStream = new ByteArrayOutputStream();
                    inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        byte[] buffer = new byte[1024];
                        int readBytes = -1;
                        while ((readBytes = inputStream.read(buffer, 0, buffer.length)) > 0) {
                            outputStream.write(buffer, 0, readBytes);
                        }
                    }
                    // Streams and connection are closed and nulled here so the finally block only
                    // closes what an exception left open.
                    byte[] data = outputStream.toByteArray();
                    outputStream.close();
                    outputStream = null;
                    inputStream.close();
                    inputStream = null;
                    connection.disconnect();
                    connection = null;
                    // decryptBytes takes the whole body as an array, so the response is buffered
                    // in memory before any decoding.
                    if (key != null) {
                        data = EncryptTool.decryptBytes(data, key);
                    }
                    inputData = new ByteArrayInputStream(data);
                    ResettableInputStream resettableInputStream = new ResettableInputStream(inputData);
                    // reset(markPos) is called after the bounds pass and after each failed decode
                    // so the next decodeStream reads from the position saved here.
                    long markPos = resettableInputStream.savePosition(65536);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    int inSampleSize = 1;
                    if (reqWidth > 0 && reqHeight > 0) {
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(resettableInputStream, null, options);
                        inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                        resettableInputStream.reset(markPos);
                    }
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inSampleSize = inSampleSize;
                    // Same retry as decodeFile, except the stream is reset before each retry
                    // because a failed decode has already consumed input.
                    for (; options.inSampleSize <= 32; options.inSampleSize++) {
                        try {
                            return BitmapFactory.decodeStream(resettableInputStream, null, options);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            resettableInputStream.reset(markPos);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputData != null) {
                    try {
                        inputData.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return null;
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 4000x3000 image requested at 800x600 gives ratios 5 and 5, so 5; 1000x500 at
        // 200x200 gives round(2.5)=3 and 5, so 3. Taking the smaller ratio keeps one decoded side
        // at about the requested size or more. A ratio can round to 0, which BitmapFactory treats
        // as 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (bitmap != null && !bitmap.isRecycled() && reqWidth > 0 && reqHeight > 0) {
            int actualWidth = bitmap.getWidth();
            int actualHeight = bitmap.getHeight();
            float widthRatio = (float) actualWidth / (float) reqWidth;
            float heightRatio = (float) actualHeight / (float) reqHeight;
            // The image is resized only when it is smaller on both sides or larger on both sides;
            // otherwise the target becomes its own size.
            if (!(actualWidth < reqWidth && actualHeight < reqHeight
                    || actualWidth > reqWidth && actualHeight > reqHeight)) {
                reqWidth = actualWidth;
                reqHeight = actualHeight;
            } else {
                // Dividing by the smaller ratio makes the closer side match the request and the
                // other overshoot: 400x300 at 200x200 has ratios 2 and 1.5, scale 1/1.5, giving
                // 266x200; 100x50 at 200x200 scales by 4 to 400x200.
                float scale = 1.0f / (widthRatio < heightRatio ? widthRatio : heightRatio);
                reqWidth = (int) (actualWidth * scale);
                reqHeight = (int) (actualHeight * scale);
            }
            try {
                Bitmap targetBitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
                // createScaledBitmap can return the same instance when the size is unchanged, and
                // recycling it then would break the returned bitmap.
                if (targetBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                }
                return targetBitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Read by BitmapExecutor's queue ordering, so a lower request id runs earlier.
     */
    public int getPriority() {
        return request.id;
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static BitmapTask newInstance(ImageTask request, BitmapDiskCache cache, Handler handler,
                                         String authorization) {
        return new BitmapTask(request, cache, handler, authorization);
    }

    public static BitmapTask newInstance(ImageTask request, BitmapDiskCache cache, Handler handler,
                                         String authorization, byte[] key) {
        return new BitmapTask(request, cache, handler, authorization, key);
    }

}
