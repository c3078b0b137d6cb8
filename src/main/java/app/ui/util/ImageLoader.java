/*
 * Displays images in views through ImageTask objects, with an LruCache in memory, a
 * BitmapDiskCache and a BitmapExecutor for background loads. The display overloads build a
 * ViewImageTask from a view, url and optional size and all end in display(task, key, value). That
 * method shows a memory hit on the main thread, or else submits a BitmapTask that gets the disk
 * cache, the main handler and an optional key and byte array. Each loaded bitmap comes back
 * through loadListener, which puts it in the memory cache under the task's key. release tears down
 * the executor and caches and clears the singleton.
 */
package app.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.tencent.wscl.wslib.platform.BitmapDiskCache;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;

@Deprecated
public final class ImageLoader {
	/**
	 * 模块标记
	 */
	public static final String TAG = "";
	
	/**
	 * 单例
	 */
	private static volatile ImageLoader instance;
	/**
	 * 缓存是否位于应用缓存目录
	 */
	private boolean usingCacheDir = false;
	/**
	 * LruCache，存放于堆内存，适用于频繁读取的资源
	 */
	public LruCache<String, Bitmap> memoryCache;
	/**
	 * DiskLruCache，存放于磁盘，适用于一般频度的资源
	 */
	public BitmapDiskCache diskCache;
	/**
	 * 处理线程
	 */
	public BitmapExecutor executor;
	/**
     * 主线程的handler
     */
    @SuppressLint("HandlerLeak")
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Stores every non-recycled loaded bitmap in the memory cache, so the next display with the
     * same key skips the load.
     */
    private BitmapTask.OnBitmapLoadedListener loadListener = new BitmapTask.OnBitmapLoadedListener() {
		
		@Override
		public void onBitmapLoaded(ImageTask sender, Bitmap bmp) {
			if (null == bmp || bmp.isRecycled()) {
				return;
			}
			if (null == sender || null == sender.buildKey()) {
				return;
			}
			if (memoryCache != null) {
				memoryCache.put(sender.buildKey(), bmp);
			}
		}
	};
	/**
	 * 构造函数
	 * 初始化memoryCache、diskCache、executor
	 */
	private ImageLoader(Context context) {
		//将内存分配的1/10（只取空余部分）作为LruCacheSize
		int freeMemorySize = (int) ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory()) / 1024) / 10;
		//防止缓存超过上限
		if (freeMemorySize > 1024 * 10) {
			freeMemorySize = 1024 * 10;
		}
		memoryCache = new LruCache<String, Bitmap>(freeMemorySize) {
            @SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
            	// Returns KB, matching the capacity unit; each branch uses the byte count that the
            	// running SDK provides.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19以上
            		return value.getAllocationByteCount() / 1024;
            	}else if(Build.VERSION.SDK_INT >= 12){//12-19
            		return value.getByteCount() / 1024;
            	}else {//12以下
            		return value.getRowBytes() * value.getHeight() / 1024;
				}
            }
        };
        
        File cacheDir;
        long maxCacheSize;
        // With external storage mounted, the cache goes there and allows 20 MB; otherwise it goes
        // in the app cache dir with 10 MB, and usingCacheDir records this for release.
        if (FileUtils.isExternalStorageMounted()) {//存在内存卡时，缓存放在内存卡中
        	
        	cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + TAG + File.separator + "softicon");
        	maxCacheSize = 20 * 1024 * 1024;
		}else {
			cacheDir = new File(context.getCacheDir().getPath() + File.separator + "softicon");
			usingCacheDir = true;
			maxCacheSize = 10 * 1024 * 1024;
		}
        
        diskCache = BitmapDiskCache.create(context, cacheDir, 1000, maxCacheSize);
        
    	// If the disk cache cannot be created, the constructor returns before the executor exists;
    	// display creates the executor lazily.
    	if (null == diskCache) {
    		return;
    	}
    	diskCache.setCompressOptions(Bitmap.CompressFormat.PNG, 70);
    	
    	if (executor == null) {
    		executor = new BitmapExecutor();
		}
    	
	}

	/**
	 * <pre>
	 * 实例化对象.
	 * <pre>
	 * @return
	 */
	public static ImageLoader getInstance(Context context) {
		// Unlike BitmapLoader, there is no main-thread check; the double-checked lock on the
		// volatile field builds one instance.
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 显示内存缓存中的图片
	 * @param view 待显示的View
	 * @param url 图片的uri
	 * @param width 要适配的宽
	 * @param height 要适配的高
	 */
	public void display(ImageView view, String url, int width, int height) {
		if (view == null || TextUtils.isEmpty(url)) {//Image对象为null或url为空串
			
			return;
		}
		// This overload only reads the memory cache; on a miss it shows nothing and starts no
		// load.
		ImageTask task = new ImageTask.Builder(ViewImageTask.class).setView(view).setKey(url)
				.setWidth(width).setHeight(height).build();
		
		if (memoryCache != null) {
            final Bitmap bmp = memoryCache.get(task.buildKey());
            if (bmp != null) {
            	
            	// showBitmap must run on the main thread, so calls from other threads are posted
            	// to mainHandler.
            	if (isMainThread()) {
            		showBitmap(task, bmp);
				}else {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							showBitmap(task, bmp);
						}
					});
				}
            	
                return;
            }
        }
	}
	
	/**
	 * 显示图片
	 * @param view 待显示的View
	 * @param url 图片的uri
	 * @param width 要适配的宽
	 * @param height 要适配的高
	 */
	public void display(View view, String url, int width, int height) {
		display(view, url, width, height, null, null);
	}
	
	/**
	 * 显示图片，同时存储图片到本地
	 * @param view
	 * @param url
	 * @param width
	 * @param height
	 * @param key
	 * @param value
	 */
	public void display(View view, String url, int width, int height, String key, byte[] value) {
		
		if (view == null || TextUtils.isEmpty(url)) {//Image对象为null
			
			return;
		}
		ViewImageTask task = (ViewImageTask) new ImageTask.Builder(ViewImageTask.class).setView(view).setKey(url)
				.setWidth(width).setHeight(height).build();
		
		display(task, key, value);
	}
	
	/**
	 * 显示图片
	 * @param view 待显示的View
	 * @param url 图片的uri
	 */
	public void display(View view, String url) {
		
		if (view == null || TextUtils.isEmpty(url)) {//Image对象为null
			
			return;
		}
		ViewImageTask task = (ViewImageTask) new ImageTask.Builder(ViewImageTask.class).setView(view).setKey(url).build();
		
		display(task);
	}
	
	/**
	 * 使用View的绘制图片
	 * @param task
	 */
	public void display(ViewImageTask task) {
		
		display(task, null);
	}
	
	/**
	 * 使用View的绘制图片
	 * @param task
	 * @param saveKey 存储的key
	 */
	public void display(ViewImageTask task, String saveKey) {
		
		display(task, saveKey, null);
	}
	
	/**
	 * 显示图片
	 * @param task
	 * @param key 存储的key
	 * @param value
	 */
	@SuppressWarnings("deprecation")
	public void display(ViewImageTask task, String key, byte[] value) {
		// All public overloads reach this one; a null view or empty key stops here before any
		// cache or executor work.
		if(task == null || task.view == null || TextUtils.isEmpty(task.key)) {//Image对象为null
			return;
		}
		
		boolean needToLoad = true;
		
		//尝试从内存中读取图片
		if (memoryCache != null) {
            // Keys come from task.buildKey(), the same key loadListener uses to store loaded
            // bitmaps.
            final Bitmap bmp = memoryCache.get(task.buildKey());
            if (bmp != null) {
            	FileLog.logInfo(TAG, "displaydisplay() bitmapInMem != null");
            	
            	if (isMainThread()) {
            		showBitmap(task, bmp);
				}else {
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							showBitmap(task, bmp);
						}
					});
				}
            	needToLoad = false;
            }
        }
		
		if(needToLoad) {
			BitmapTask loader = null;
			// A non-null byte array goes to the task along with the key; per the method comment it
			// is stored locally.
			if (value != null) {
				loader = BitmapTask.newInstance(task, diskCache, mainHandler, key, value).setListener(loadListener);
			}else {
				loader = BitmapTask.newInstance(task, diskCache, mainHandler, key).setListener(loadListener);
			}
            // Recreated here if release or a failed disk cache left it null, so display keeps
            // working after release.
            if (executor == null) {
            	executor = new BitmapExecutor();
			}
            executor.submit(loader);
        }
	}
	
	private void showBitmap(ImageTask task, Bitmap bmp) {
		// Recycled bitmaps are ignored so the task never draws freed memory.
		if (null == bmp || bmp.isRecycled()) {
			return;
		}
		
		task.onBitmapLoaded(task.buildKey(), bmp);
	}
	
	/**
	 * 清空磁盘缓存
	 */
	public synchronized void clearDiskCache() {
		//磁盘缓存清空
		if(diskCache != null) {
			// Any throwable from clearing is caught and printed, so this method never throws.
			try {
				diskCache.clear();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除DiskCacheDir、停止工作线程，设置当前代理为null
	 */
	public synchronized void release() {
		//停止且置空工作线程
		if(executor != null) {
			// Fields are nulled after shutdown; a later display through this same object recreates
			// only the executor, and the cache lookups are skipped while the caches are null.
			executor.shutdown();
			executor = null;
		}
		
		//内存缓存清空
		if(memoryCache != null)  {
			memoryCache.evictAll();
			memoryCache = null;
		}
		//磁盘缓存清空
		if(diskCache != null) {
			//仅当缓存在应用目录下才去清空。
			if (usingCacheDir) {
				// Only a cache in the app's own cache dir is cleared; one on external storage is
				// kept.
				diskCache.clear();
			}
			diskCache = null;
		}
		instance = null;
		System.gc();
	}
	
	public boolean isMainThread() {
		// Compares threads rather than loopers, so it works even if the calling thread has no
		// looper.
		return (Looper.getMainLooper().getThread() == Thread.currentThread());
	}
	
	
}
