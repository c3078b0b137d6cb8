/*
 * Keeps one shared loader that shows bitmaps in ImageViews from a memory LRU cache sized in
 * kilobytes, handing cache misses to a BitmapLoadExecutor together with a disk cache. display
 * checks memory first and applies a hit on the main thread, posting to it when called from another
 * thread. On a miss it submits a BitmapLoadTask that shares the disk cache and main-thread
 * Handler; the task's callback puts each loaded bitmap into the memory cache under the task key.
 * destroy stops the executor, empties both caches and drops the singleton, so the next getInstance
 * builds fresh ones.
 */
package com.tencent.qqpim.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.belnonor.ui.util.BitmapLoadExecutor;
import com.tencent.belnonor.ui.util.BitmapLoadTask;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;

public final class ImageDisplayer {
	private static volatile ImageDisplayer instance = null;

	public static final String TAG = ImageDisplayer.class.getSimpleName();

	public androidx.collection.LruCache<String, Bitmap> memoryCache;

	public com.tencent.wscl.wslib.platform.BitmapDiskCache diskCache;
	private boolean usingCacheDir = false; // 注意：若sdcard可用，使用外置sdcard缓存路径；否则，使用cache缓存路径
	/** BitmapLoadTask 关联的主线程Handler */
	@SuppressLint("HandlerLeak")
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapLoadExecutor executor;

	private ImageDisplayer(Context context) {
		int memClass = (int) ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime
				.getRuntime().freeMemory()) / 1024) / 10;

		final int KB = 1024;
		// 内存缓存上限，单位KB
		final int MAX_SIZE = 10 * KB;
		int memorySize = memClass <= MAX_SIZE ? memClass : MAX_SIZE;

		memoryCache = new androidx.collection.LruCache<String, Bitmap>(memorySize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Returns KB so that it matches the KB capacity given to the cache. It picks the
				// best byte count the API level offers. A 100x100 ARGB_8888 bitmap (40000 bytes)
				// counts as 39 KB, because integer division truncates.
				int bitmapSize = Build.VERSION.SDK_INT >= 19 ? value.getAllocationByteCount() / KB
						: (Build.VERSION.SDK_INT >= 12 ? value.getByteCount() / KB : value.getRowBytes()
								* value.getHeight() / KB);
				return bitmapSize;
			}
		};

		File cacheDir;
		long cacheSize = 10 * KB * KB;
		usingCacheDir = false;
		// Mounted external storage gets a 20 MB cache. Otherwise the app's internal cache dir gets
		// 10 MB, and usingCacheDir records that choice so destroy knows to wipe it.
		if (FileUtils.isExternalStorageMounted()) {
			cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "belnonor"
					+ File.separator + "softicon");
			cacheSize = 20 * KB * KB;
		} else {
			cacheDir = new File(context.getCacheDir().getPath() + File.separator + "softicon");
			usingCacheDir = true;
		}
		// create can return null. In that case the executor is not built here and display creates
		// it on first use.
		diskCache = com.tencent.wscl.wslib.platform.BitmapDiskCache.create(context, cacheDir, 1000, cacheSize);
		if (diskCache != null) {
			diskCache.setCompressOptions(Bitmap.CompressFormat.PNG, 70);
			if (executor == null) {
				executor = new BitmapLoadExecutor();
			}
		}
	}

	/**
	 * Double-checked locking on the volatile field builds the instance once. The context only
	 * matters on the call that constructs it.
	 */
	public static ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			synchronized (ImageDisplayer.class) {
				if (instance == null) {
					instance = new ImageDisplayer(context);
				}
			}
		}

		return instance;
	}

	public void displayImage(ImageView imageView, String imageUrl, int width, int height) {
		if (imageView != null && !TextUtils.isEmpty(imageUrl)) {
			display((ImageViewCallback) new ImageLoadTask.Builder(ImageViewCallback.class).target(imageView)
					.url(imageUrl).width(width).height(height).build());
		}
	}

	public void display(final ImageViewCallback viewCallback) {
		if (viewCallback != null && viewCallback.imageView != null && !TextUtils.isEmpty(viewCallback.url)) {
			boolean shouldLoadWithTask = true;
			// 先从内存缓存中读取
			if (memoryCache != null) {
				final Bitmap bitmapInMem = memoryCache.get(viewCallback.getKey());
				if (bitmapInMem != null) {
					Logger.w(TAG, "displaydisplay() bitmapInMem != null");
					// applyBitmap hands the bitmap to the view's callback, so it must run on the
					// main thread. Off it, the cached bitmap is posted through mainHandler.
					if (isMainThread()) {
						applyBitmap(viewCallback, bitmapInMem);
					} else {
						mainHandler.post(new Runnable() {
							public void run() {
								applyBitmap(viewCallback, bitmapInMem);
							}
						});
					}
					shouldLoadWithTask = false;
				}
			}
			if (shouldLoadWithTask) {
				BitmapLoadTask task = BitmapLoadTask.create(viewCallback, diskCache, mainHandler).setCallback(callback);
				if (executor == null) {
					executor = new BitmapLoadExecutor();
				}
				executor.submit(task);
			}
		}

	}

	/**
	 * Only non-recycled bitmaps with a key are cached, and only while memoryCache is still set;
	 * after destroy nothing is stored.
	 */
	private BitmapLoadTask.BitmapCallback callback = new BitmapLoadTask.BitmapCallback() {
		@Override
		public void onBitmapLoaded(ImageLoadTask task, Bitmap bitmap) {
			if (bitmap != null && !bitmap.isRecycled() && task != null && task.getKey() != null
					&& memoryCache != null) {
				memoryCache.put(task.getKey(), bitmap);
			}
		}
	};

	private void applyBitmap(ImageLoadTask task, Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			task.onBitmapLoaded(task.getKey(), bitmap);
		}
	}

	public synchronized void clearDiskCache() {
		if (diskCache != null) {
			diskCache.clear();
		}
	}

	/**
	 * After this, memoryCache and diskCache are null and display skips the memory lookup. It
	 * rebuilds the executor lazily if this old reference is still used.
	 */
	public synchronized void destroy() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}

		if (memoryCache != null) {
			memoryCache.evictAll();
			memoryCache = null;
		}

		if (diskCache != null) {
			// 仅当使用应用内部cache目录作为磁盘缓存目录时才清除磁盘缓存
			if (usingCacheDir) {
				diskCache.clear();
			}
			diskCache = null;
		}
		instance = null;
	}

	public boolean isMainThread() {
		// Return if the calling thread is running in the Main Looper
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
}
