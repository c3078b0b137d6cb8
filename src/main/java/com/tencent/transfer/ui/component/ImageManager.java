/*
 * Loads thumbnails for list cells off the UI thread and keeps decoded bitmaps in an LRU memory
 * cache whose limit is counted in bytes. displayImage draws a cache hit at once. On a miss it
 * pushes a request onto a stack, and sendRequest hands the newest request to one low-priority
 * loader thread, one request at a time. The loader takes an EXIF thumbnail, a sampled image decode
 * or a video thumbnail, crops and scales it with createFitBitmap, caches it and posts it back. The
 * main-thread handler then draws it and sends the next request. The instance comes from from on
 * the UI thread, and lock and unlock pause and resume the loader.
 */
package com.tencent.transfer.ui.component;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.Images;
import androidx.collection.LruCache;

import app.util.Md5Utils;
import com.tencent.wscl.common.util.LogUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/*
 * 利用缓存加载图片的管理器
 */
public class ImageManager
{
    public static final String TAG = "ImageManager2";
    // 与图片加载线程交互的消息
    private static final int MSG_REQUEST = 1;
    private static final int MSG_REPLY = 2;
    /**
     * Makes the loader thread quit its looper.
     */
    private static final int MSG_STOP = 3;

    /**
     * Application context taken from the first from call; later calls keep it whatever context
     * they pass.
     */
    private static Context mContext;
    /**
     * Single instance created by from on the UI thread.
     */
    private static ImageManager imageManager;

    /**
     * Pending requests; pop takes the last one added, so the most recently requested cell loads
     * first.
     */
    private Stack mImageQueue = new Stack();
    /**
     * Holds the request now with the loader thread, so the main-thread reply can be matched to its
     * view and position.
     */
    Queue mRequestQueue = new LinkedList();

    /**
     * True when no request is with the loader; sendRequest clears it and the reply handler sets it
     * again, which keeps at most one request in flight.
     */
    boolean mImageLoaderIdle = true;
    /**
     * Created by sendRequest on the first request and bound to the image_loader thread's looper.
     */
    Handler mImageLoaderHandler;
    /**
     * Monitor the loader thread waits on while loading is locked; unlock notifies it.
     */
    final Object lock = new Object();

    /**
     * Keys are the source path, or path + width + height for sized requests; values are decoded
     * bitmaps.
     */
    LruCache mMemoryCache;

    private ImageManager(Context context)
    {
        // Fallback memory class in MB, used when SDK_INT is 4 or lower.
        int n = 24;
        if (Build.VERSION.SDK_INT > 4)
        {
            // The call sits in an anonymous object so @SuppressLint("NewApi") covers only it, and
            // it runs only behind the SDK_INT check.
            n = new Object()
            {
                @SuppressLint("NewApi")
                int getMemoryClass(Context context)
                {
                    return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
                }
            }.getMemoryClass(context);
        }

        // 24MB 32MB
        n = n > 32 ? 32 : n;
        // The cache gets an eighth of the capped memory class, in bytes: n = 32 gives 32 * 1024 *
        // 1024 / 8 = 4194304, n = 24 gives 3145728.
        mMemoryCache = new LruCache(n * 1024 * 1024 / 8)
        {
            // LruCache calls this untyped sizeOf; it forwards to the typed one so each entry is
            // weighed in bytes, matching the byte limit.
            protected int sizeOf(Object key, Object value)
            {
                return sizeOf((String) key, (Bitmap) value);
            }

            protected int sizeOf(String s, Bitmap bitmap)
            {
                // Bytes per row times rows, e.g. a 100x100 ARGB_8888 bitmap weighs 400 * 100 =
                // 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Created while from runs on the UI thread and given no looper, this handler runs on the main
     * looper and receives every loader reply.
     */
    final Handler mImageManagerHandler = new Handler()
                                       {

                                           public void handleMessage(Message msg)
                                           {
                                               if (msg != null){
                                                   switch (msg.what){
                                                   case MSG_REPLY:
                                                       // Only one request is in flight, so the head of
                                                       // mRequestQueue is the request this reply answers;
                                                       // it is removed even when the bitmap is null.
                                                       ImageRef result = (ImageRef) mRequestQueue.remove();
                                                       if(result != null && result.imageView != null && result.url != null){
                                                           // A null or non-bitmap reply leaves the cell
                                                           // unchanged.
                                                           if( msg.obj instanceof Bitmap && msg.obj != null){
                                                               Bitmap bitmap = (Bitmap)msg.obj;
                                                               setImageBitmap(result.imageView, result.position,bitmap);
                                                           }
                                                       }
                                                       break;
                                                   }
                                               }
                                               // 加载下一个,如果有
                                               mImageLoaderIdle = true;
                                               // The idle flag is reset for every message, then the
                                               // next pending request, if any, goes out.
                                               if (mImageLoaderHandler != null) {
                                                   sendRequest();
                                               }
                                           }

                                       };

    // 锁定，停止load
    boolean mAllowLoad = true;

    /**
     * Throws off the main looper, because the reply handler built with the first instance binds to
     * the calling thread's looper.
     */
    public static ImageManager from(Context context)
    {
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
        if (mContext == null)
        {
            // Only the application context is stored, never the caller's own context.
            mContext = context.getApplicationContext();
        }
        if (imageManager == null)
        {
            imageManager = new ImageManager(mContext);
        }
        return imageManager;
    }

    /**
     * Draws a bitmap cached under filePath at once, otherwise queues a full-size request; width
     * and height stay 0, so createFitBitmap returns the source as is. Null or empty paths are
     * ignored.
     */
    public void displayImage(ListImageView lists, int position, String filePath, int iMediaType)
    {
        if (lists != null && filePath != null && !filePath.equals(""))
        {
            Bitmap img = (Bitmap) mMemoryCache.get(filePath);
            if (img != null)
            {
                setImageBitmap(lists, position,img);
            }
            else
            {
                // 重首开始加载
                String url = urlToFilePath(filePath);
                // urlToFilePath returns null when the path has no '.', so such paths are never
                // queued.
                if (url != null)
                {
                    // The argument order puts filePath into ImageRef.url, the path the loader
                    // reads and caches under, and the derived path into ImageRef.filePath.
                    ImageRef imageRef = new ImageRef(this, lists, position, filePath, url, iMediaType);
                    queueImage(imageRef);
                }
            }
        }
    }

    /**
     * Like the four-argument form, but it looks up and requests a bitmap fitted to width x height,
     * keyed by filePath + width + height, e.g. "a.jpg", 120, 90 gives "a.jpg12090".
     */
    public void displayImage(ListImageView lists, int position, String filePath, int width, int height, int iMediaType)
    {
        if (lists != null && filePath != null && !filePath.equals(""))
        {
            Bitmap img = (Bitmap) mMemoryCache.get(filePath + width + height);
            if (img != null)
            {
                setImageBitmap(lists, position,img);
            }
            else
            {
                // 重首开始加载
                String url = urlToFilePath(filePath);
                if (url != null)
                {
                    ImageRef imageRef = new ImageRef(this, lists, position, filePath, url, width, height, iMediaType);
                    queueImage(imageRef);
                }
            }
        }
    }

    /**
     * Drops any pending request with the same url for the same view and position, so only the
     * newest one for a cell stays queued. Then it tries to send.
     */
    private void queueImage(ImageRef imageRef)
    {
        Iterator i = mImageQueue.iterator();
        while (i.hasNext())
        {
            ImageRef imageInFiler = (ImageRef) i.next();
            // Both sides append the new request's width and height, so in effect only the urls are
            // compared.
            if (imageInFiler.imageView == imageRef.imageView && imageInFiler.position == imageRef.position
                    && (imageInFiler.url + imageRef.width + imageRef.height).equals(imageRef.url + imageRef.width+imageRef.height))
            {
                i.remove();
            }
        }
        // Stack.add appends at the end where pop reads, so this request is the next one sent.
        mImageQueue.add(imageRef);

        sendRequest();
    }

    // 在主线程中调用
    final void sendRequest()
    {
        // 如果图片加载线程还没被启动,则启动
        if (mImageLoaderHandler == null)
        {
            // The loader thread starts on the first request and runs at minimum priority.
            HandlerThread thread = new HandlerThread("image_loader");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            mImageLoaderHandler = new ImageLoaderHandler(this, thread.getLooper());
        }
        // 加载线程空闲,图片列表有数据可读.则发送请求
        if (mImageLoaderIdle && mImageQueue.size() > 0)
        {
            // Older requests stay on the stack until later replies free the loader.
            ImageRef imageRef = (ImageRef) mImageQueue.pop();
            Message message = mImageLoaderHandler.obtainMessage(MSG_REQUEST, imageRef);
            // Delivered to the loader thread after 50 ms.
            mImageLoaderHandler.sendMessageDelayed(message, 50);
            mImageLoaderIdle = false;
            // 请求放入队列
            mRequestQueue.add(imageRef);
        }
    }

    /**
     * Centre-crops the source to the target aspect ratio, then scales it to width x height. If
     * either is not positive, the source is returned as is. For example, 400x300 into 100x100 gives ratios 4 and 3. It crops 300x300
     * starting at x=50, then scales by 1/3 to 100x100.
     */
    final Bitmap createFitBitmap(Bitmap bitmap, int width, int height)
    {
        if (width <= 0 || height <= 0)
        {
            return bitmap;
        }
        float bwRatio = (float) bitmap.getWidth() / width;
        float bhRatio = (float) bitmap.getHeight() / height;
        // 切图
        int x = 0, y = 0, w, h;
        float ratio;
        // A lower height ratio means the source is relatively wider, so the width is cropped at
        // the centre; otherwise the height is. E.g. 300x400 into 100x100 gives ratios 3 and 4, so
        // y = 50 and a 300x300 square is kept.
        if (bhRatio < bwRatio)
        {
            ratio = bhRatio;
            x = (int) (bitmap.getWidth() - width * ratio) / 2;
            w = (int) (width * ratio);
            h = (int) (height * ratio);
        }
        else
        {
            ratio = bwRatio;
            y = (int) (bitmap.getHeight() - height * ratio) / 2;
            w = (int) (width * ratio);
            h = (int) (height * ratio);
        }
        // Inverting turns the source-per-target ratio into the scale factor the matrix applies.
        ratio = 1 / ratio;

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        // Passing true turns on filtering, which smooths the scaled result.
        bitmap = Bitmap.createBitmap(bitmap, x, y, w, h, matrix, true);
        return bitmap;
    }

    final void setImageBitmap(ListImageView imageView, int position,Bitmap bitmap)
    {
        imageView.setImageBitmap(position,bitmap);
    }

    /**
     * Builds the cache dir, '/', the hex MD5 of the path and the text from the last '.', e.g.
     * ".jpg"; with no '.' it returns null.
     */
    private String urlToFilePath(String url)
    {
        String filePath = null;
        int pos = url.lastIndexOf('.');
        if (pos != -1)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(mContext.getCacheDir().toString()).append('/');
            sb.append(Md5Utils.md5Hex(url)).append(url.substring(pos));
            filePath = sb.toString();
        }
        return filePath;
    }

    /**
     * Drops pending requests only; a request already with the loader still finishes and its reply
     * is still handled.
     */
    public void stop()
    {
        mImageQueue.clear();
    }

    /**
     * Loading pauses at the next request the loader thread takes; a decode already running
     * finishes.
     */
    public void lock()
    {
        mAllowLoad = false;
    }

    public void unlock()
    {
        mAllowLoad = true;
        // notifyAll wakes the loader if it is waiting in lock.wait.
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }

    /*
     * 图片信息对象
     */
    static class ImageRef
    {
        ListImageView imageView;
        final ImageManager manager;
        /**
         * Source path the loader reads and the cache is keyed by.
         */
        String url;
        /**
         * Cache-directory path derived by urlToFilePath.
         */
        String filePath;
        /**
         * Stay 0 for unsized requests, which skips fitting and selects the plain cache key.
         */
        int width = 0;
        int height = 0;
        int position;
        /**
         * 1 decodes the file as an image and 2 takes a video thumbnail; other values load only
         * from an EXIF thumbnail.
         */
        int mediaType;

        // constructor
        ImageRef(ImageManager mager, ListImageView imageView, int position, String url, String filePath, int iMediaType)
        {
            manager = mager;
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.position = position;
            this.mediaType = iMediaType;
        }

        ImageRef(ImageManager mager, ListImageView imageView, int position, String url, String filePath, int width,
                int height, int iMediaType)
        {
            manager = mager;
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.width = width;
            this.height = height;
            this.position = position;
            this.mediaType = iMediaType;
        }

    }

    /*
     * 图片加载线程中的Handler.
     * 
     */
    static class ImageLoaderHandler extends Handler
    {
        /**
         * Runs on the image_loader thread's looper.
         */
        final ImageManager manager;

        // 构造函数
        ImageLoaderHandler(ImageManager manager, Looper looper)
        {
            super(looper);
            this.manager = manager;
        }

        // 处理子线程消息
        @Override
        public void handleMessage(Message msg)
        {
            if (msg != null){
                switch (msg.what){
                case MSG_REQUEST:
                    {
                        // If loading is locked the thread waits once, and after waking it checks
                        // again. If still locked it replies with null, so the main thread marks
                        // itself idle and moves on. An interrupt only prints the stack trace.
                        synchronized (manager.lock)
                        {
                            if (!manager.mAllowLoad)
                            {
                                try
                                {
                                    manager.lock.wait();
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (manager.mAllowLoad)
                        {
                            loadImage(msg);
                        }
                        else if (manager.mImageManagerHandler != null)
                        {
                            manager.mImageManagerHandler.sendMessage(manager.mImageManagerHandler.obtainMessage(MSG_REPLY, null));
                        }
                        break;
                    }
                case MSG_STOP:
                    {
                        // Ends the image_loader thread's message loop.
                        Looper.myLooper().quit();
                        break;
                    }
                }
            }
        }

        private void loadImage(Message msg)
        {
            // 加载位图
            Bitmap bitmap = null;
            if (msg.obj != null && msg.obj instanceof ImageRef)
            {
                ImageRef imageRef = (ImageRef) msg.obj;
                String url = imageRef.url;

                if (url != null)
                {
                    byte[] thumbnail = null;
                    // Every media type first tries the thumbnail embedded in the file's EXIF data;
                    // an IOException is logged and leaves it null.
                    if (Build.VERSION.SDK_INT > 4)
                    {
                        thumbnail = new Object()
                        {
                            @SuppressLint("NewApi")
                            public byte[] getThumbnail(String path)
                            {
                                byte[] thumData = null;;
                                try
                                {
                                    ExifInterface exif = new ExifInterface(path);
                                    thumData = exif.getThumbnail();                               
                                }
                                catch (IOException e)
                                {
                                    thumData = null;
                                    LogUtil.d(ImageManager.TAG, "ExifInterface exception :" + e.getMessage());
                                }
                                return thumData;
                            }
                        }.getThumbnail(url);
                    }
                    if (thumbnail != null)
                    {
                        bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
                        if (bitmap != null)
                        {
                            bitmap = manager.createFitBitmap(bitmap, imageRef.width, imageRef.height);
                        }
                    }
                    else if (imageRef.mediaType == 1)
                    {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // This first pass reads only the size into outWidth and outHeight, without
                        // allocating pixels.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(url, opts);

                        if (imageRef.width > 0 && imageRef.height > 0)
                        {
                            // Takes the smaller integer ratio, e.g. 4000x3000 into 200x200 gives
                            // 20 and 15, so 15, which BitmapFactory rounds down to the power of
                            // two 8. With no target size the decode stays full size.
                            opts.inSampleSize = (opts.outWidth / imageRef.width) > (opts.outHeight / imageRef.height) ? (opts.outHeight / imageRef.height)
                                    : (opts.outWidth / imageRef.width);
                        }
                        opts.inJustDecodeBounds = false;

                        bitmap = BitmapFactory.decodeFile(url, opts);

                        if (bitmap != null)
                        {
                            bitmap = manager.createFitBitmap(bitmap, imageRef.width, imageRef.height);
                        }
                        else
                        {
                            bitmap = null;
                        }
                    }
                    else if (imageRef.mediaType == 2)
                    {
                        if (Build.VERSION.SDK_INT > 7)
                        {
                            bitmap = new Object()
                            {
                                @SuppressLint("NewApi")
                                public Bitmap createVideoThumbnail(String path)
                                {
                                    // MICRO_KIND asks for the small square thumbnail size.
                                    return ThumbnailUtils.createVideoThumbnail(path, Images.Thumbnails.MICRO_KIND);
                                }
                            }.createVideoThumbnail(url);
                        }
                        else
                        {
                            bitmap = null;
                        }

                        // 将位图切图处理后填充到内存cache
                        if (bitmap != null)
                        {
                            bitmap = manager.createFitBitmap(bitmap, imageRef.width, imageRef.height);
                        }
                        else
                        {
                            bitmap = null;
                        }
                    }

                    if (bitmap != null)
                    {
                        // A zero dimension stores under the path alone, which the four-argument
                        // displayImage looks up; otherwise under path + width + height.
                        if (imageRef.width == 0 || imageRef.height == 0)
                        {
                            // An existing entry is kept, so the first bitmap stored under a key
                            // stays.
                            if (manager.mMemoryCache.get(url) == null)
                            {
                                manager.mMemoryCache.put(url, bitmap);
                            }
                        }
                        else
                        {
                            if (manager.mMemoryCache.get(url + imageRef.width + imageRef.height) == null)
                            {
                                manager.mMemoryCache.put(url + imageRef.width + imageRef.height, bitmap);
                            }
                        }
                    }
                    // 发起ui线程的回调
                    if (manager.mImageManagerHandler != null)
                    {
                        // A reply goes out even with a null bitmap, since only the reply resets
                        // mImageLoaderIdle and sends the next request.
                        Message result = manager.mImageManagerHandler.obtainMessage(MSG_REPLY, bitmap);
                        manager.mImageManagerHandler.sendMessage(result);
                    }

                }
            }
        }
    }

}
