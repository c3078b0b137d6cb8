/*
 * Loads thumbnail bitmaps for list targets with a memory cache, a disk cache and one background
 * worker thread. display checks the memory cache and then the disk cache under a key built from
 * url, width and height, and draws a hit at once. On a miss it pushes a LoadRequest onto a stack,
 * and dispatchRequest hands one request at a time to the worker. The worker decodes the bitmap by
 * media type, caches it and posts it back to the main-thread handler, which draws it and
 * dispatches the next request. requestStack, pendingQueue and workerIdle are only touched from the
 * code paths that run through the main-thread handler and pushRequest.
 */
package app.ui.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.wscl.wslib.platform.ApkIconUtils;
import com.tencent.wscl.wslib.platform.BitmapDiskCache;
import com.tencent.wscl.wslib.platform.FileLog;
import dao.DaoFactory;
import ui.sync.BitmapTarget;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

@Deprecated
public class BitmapLoader {
	/**
	 * 模块标记
	 */
	private static final String TAG = "ImageManager2";
	/**
	 * LRUCache，存放于堆内存，适用于频繁读取的资源
	 */
	public LruCache<String, Bitmap> memoryCache;
	/**
	 * DiskLruCache，存放于磁盘，适用于一般频度的资源
	 */
	public BitmapDiskCache diskCache;
	
	/**
	 * The single shared instance; getInstance builds it lazily, and reset clears it so the next
	 * call builds a new one.
	 */
	private static volatile BitmapLoader instance;
	private final Object lock = new Object();
	/**
	 * Requests waiting for the worker; it is a stack, so the most recently requested image is
	 * loaded first.
	 */
	private final Stack<LoadRequest> requestStack = new Stack<LoadRequest>();
	/**
	 * Holds the one request the worker is handling, so the main handler can pair the returned
	 * bitmap with its target; dispatchRequest adds and the main handler removes one entry per
	 * cycle.
	 */
	private final Queue<LoadRequest> pendingQueue = new LinkedList<LoadRequest>();
	private Handler workerHandler;
	/**
	 * True when no request is in flight; it keeps at most one load message with the worker at a
	 * time.
	 */
	private boolean workerIdle = true;
	/**
     * 主线程的handler
     */
    private final Handler mainHandler = new Handler() {
        // Receives what == 2 messages from the worker with the decoded bitmap, or null when
        // decoding failed, as obj.
        public void handleMessage(Message message) {
        	
        	if (message != null && message.what == 2) {
        		// The request whose result this is, taken in the same FIFO order in which
        		// dispatchRequest added it.
        		LoadRequest r = pendingQueue.remove();// 取出队列里的请求
        		
    			if (r != null) {
    				if (r.view != null && r.url != null) {
    					if (message.obj instanceof Bitmap && message.obj != null) {
		        			Bitmap bmp = (Bitmap) message.obj;
		        			//如果圆角区域大于零，则适应圆角
		        			if (r.roundCorners && r.reqWidth != 0) {
		        				bmp = roundCorners(bmp, r.reqWidth / 2);// 圆角区域为图片短边长的一半
		        			}
							// 显示到imageView上
							setBitmapOnView(r.view, r.x, r.y, bmp);
    					}
    				}else {
    					if (r.url == null) {
    						FileLog.logInfo(TAG, "url == null");
    					} else if (r.view == null) {
    						FileLog.logInfo(TAG, "url = "+r.url+" imageView == null");
    					} 
    				}
				}
        	}
        	
        	// Runs for every message, including a null bitmap, so one failed load does not stall
        	// the rest of the stack.
        	workerIdle = true;
        	// 继续处理堆栈里的请求
            if (workerHandler != null) {
                dispatchRequest();
            } 
        	
        }
      };
      
      /**
       * 工作线程的开关
       */
      private boolean workerEnabled = true;
	/**
	 * 构造函数
	 * 初始化memoryCache
	 */
	@SuppressLint("NewApi")
	private BitmapLoader(Context context) {
		// Fallback heap class in MB when the platform cannot report one.
		int memClass = 24;//单位：M
		//根据平台判定memclass大小
		if (Build.VERSION.SDK_INT > 4) 
		{
			memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		}
		// Capped at 32 MB, so the cache never exceeds 4 MB: for a 64 MB memory class, memClass
		// becomes 32 and cacheSize = 32 * 1024 * 1024 / 8 = 4194304 bytes.
		if (memClass > 32) {
			memClass = 32;
		}
		int cacheSize = memClass * 1024 * 1024 / 8;
		FileLog.logDebug("ImageManager2", "memClass :"+memClass/8+"");
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Counts bytes, matching the byte-based cacheSize above.
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        
        //如果缓存目录为null，直接返回
        if (null == context || null == context.getCacheDir()) {
			return; 
		}
        // Disk cache in a "thumbnails" folder, holding up to 1000 entries and 20 MB.
        diskCache = BitmapDiskCache.create(context,
    			BitmapDiskCache.getCacheFile(context, "thumbnails"), 1000, 20 * 1024 * 1024);
    	if (null == diskCache) {
    		return;
    	}
    	// Default format for disk writes; applyCompressFormat can change it before each put.
    	diskCache.setCompressOptions(Bitmap.CompressFormat.JPEG, 70);
	}

	/**
	 * <pre>
	 * 实例化对象.
	 * 限制必须在主线程中实例化.
	 * <pre>
	 * @return
	 */
	public static BitmapLoader getInstance(Context context) {
		// 必须在主线程中实例化
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// The check runs on every call, not only the first one, so every caller must be on the
			// main thread.
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}
		if (instance == null) {
			synchronized (BitmapLoader.class) {
				if (instance == null) {
					instance = new BitmapLoader(context);
				}
			}
		}
		return instance;
	}

	 /**
     * 图片圆角处理
     * @param bmp
     * @param radius 区域大小
     * @return
     */
    private Bitmap roundCorners(Bitmap bmp, int radius) {
    	
    	if (bmp == null) {
			return null;
		}
    	Bitmap roundBitmap = null;
    	try {
    		// The copy is ARGB_8888 so the corners can be transparent; if the allocation fails,
    		// the method returns null and setBitmapOnView then draws nothing.
    		roundBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
    	
    	Canvas canvas = new Canvas(roundBitmap);

    	Paint paint = new Paint();
    	Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
    	RectF rectF = new RectF(rect);

    	paint.setAntiAlias(true);
    	// Clears the canvas to fully transparent, so the area outside the rounded rectangle stays
    	// empty.
    	canvas.drawARGB(0, 0, 0, 0);
    	paint.setColor(Color.RED);
    	// The rounded rectangle serves only as a mask; its colour does not matter, only its opaque
    	// alpha does.
    	canvas.drawRoundRect(rectF, radius, radius, paint);

    	// SRC_IN keeps source pixels only where the mask was drawn. With a square 100x100 request
    	// the radius is 50, so the result is a circle.
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	canvas.drawBitmap(bmp, rect, rect, paint);

    	return roundBitmap;
    }
    
	/**
	 * 显示图片
	 * @param target 目标视图
	 * @param index   view索引
	 * @param url 网络图片url或本地路径
	 * @param reqWidth 请求图片宽度
	 * @param reqHeight 请求图片高度
	 * @param mediaType
	 *            url类型:1=照片,2=视频,3=文件,4=联系人头像,5=apk
	 */
	public void display(BitmapTarget target, int index, int x, String url, int reqWidth, 
			int reqHeight, int mediaType) {
		if (target == null) {
			return;
		}
		if (url == null || url.equals("")) {
			//url本身为null，表明图片资源不存在，直接返回，不创建请求
			return;
		}
		
		Bitmap bmp = null;
		if (memoryCache != null) {
			
			// Keys join the url with the two sizes as text, e.g. "a.jpg" at 100x100 becomes
			// "a.jpg100100"; the worker stores bitmaps under the same form.
			bmp = memoryCache.get(url + reqWidth + reqHeight);
			if (bmp != null) {
				//显示图片
				bmp = roundCorners(bmp, reqWidth / 2);// 圆角区域为图片短边长的一半
				setBitmapOnView(target, index, x, bmp);
				return;
			}
		}
		// mediaType 4 skips the disk read, so those images come from the memory cache or from a
		// fresh decode.
		if (diskCache != null && mediaType != 4) {//联系人头像不从磁盘读取
			
			//尝试从磁盘读取图片
			bmp = diskCache.get(url + reqWidth + reqHeight);
			if (bmp != null) {
				//显示图片
				bmp = roundCorners(bmp, reqWidth / 2);// 圆角区域为图片短边长的一半
				setBitmapOnView(target, index, x, bmp);
				return;
			}
		}		
		// The request is created with roundCorners true, so the main handler rounds the loaded
		// bitmap the same way as a cache hit.
		pushRequest(new LoadRequest(target, index, x, url, reqWidth, reqHeight, mediaType, true));
	}
	/**
	 * 获取图片字节
	 * @param url
	 * @param reqHeight
	 * @param reqWidth
	 * @return
	 */
	public byte[] getImageBytes(String url, int reqHeight, int reqWidth) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap b = null;
		// Uses the same url + width + height key as display, even though the parameters arrive as
		// height then width.
		b = memoryCache.get(url + reqWidth + reqHeight);
		if (b != null) {
			byte[] content;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the bytes.
			b.compress(Bitmap.CompressFormat.PNG, 100, stream);
            content = stream.toByteArray();      
            return content;
		}
		if (diskCache != null) {
			b = diskCache.get(url + reqWidth + reqHeight);
			if (b != null) {
				byte[] content;
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.PNG, 100, stream);

				content = stream.toByteArray();

				return content;
			}
		}
		return null;
	}
	

	//将请求放在栈里面
	private void pushRequest(LoadRequest r) {
		if (r == null) {
			return;
		}
		
		// 清除栈里相同url的请求
		Iterator<LoadRequest> the = requestStack.iterator();
		while (the.hasNext()) {
			LoadRequest oldR = the.next();
			// Both sides append the new request's sizes, so in effect any waiting request with the
			// same url is dropped, whatever size it asked for.
			if ((oldR.url + r.reqWidth + r.reqHeight).equals(r.url + r.reqWidth + r.reqHeight)) {
				the.remove();
			}
		}
		requestStack.add(r);
		// Starts the request right away if the worker is idle; otherwise it waits until the main
		// handler finishes the current one.
		dispatchRequest();
	}

	//将请求派送到工作线程中处理，如果工作线程正闲，则将栈里面的请求转入工作线程
	private void dispatchRequest() {
		if (workerHandler == null) {
			// The worker thread is created lazily on the first dispatch and kept afterwards; its
			// low priority keeps decoding from competing with the UI thread.
			HandlerThread thread = new HandlerThread("image_loader");
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			Looper looper = thread.getLooper();
			if (looper == null) {
				FileLog.logError(TAG, "sendRequest() looper is null");
				return;
			}
			workerHandler = new LoadHandler(looper);
		}
		
		// Only one request leaves the stack per call, and only while idle; the next call comes
		// from the main handler after the result arrives.
		if (workerIdle && requestStack.size() > 0) {
            LoadRequest r = requestStack.pop();
            Message msg = workerHandler.obtainMessage(1, r);
            //延迟50毫秒处理
            workerHandler.sendMessageDelayed(msg, 50);
            workerIdle = false;
            // Added after sending, in send order, so the main handler's remove() finds this
            // request.
            pendingQueue.add(r);
        }
	}
	
	

	/**
	 * 工作线程的handler
	 */
	class LoadHandler extends Handler {
		
		public LoadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// When the worker is switched off, the worker thread blocks on lock until another
				// thread calls notify; the load runs after waking only if the switch is back on.
				if (!workerEnabled) {// 如果有暂停，则等待
					synchronized (lock) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (workerEnabled) {
					loadRequest(msg);
				}
				break;

			// Stops the worker thread's looper, so messages after this one are not handled.
			case 3:
				Looper.myLooper().quit();
				break;
			}
		}
		
		private void loadRequest(Message msg) {
			if (msg == null) {
				return;
			}
			if (msg.obj == null || !(msg.obj instanceof LoadRequest)) {
				return;
			}
			LoadRequest r = (LoadRequest) msg.obj;
			String url = r.url;
			if (url == null) {
				return;
			}
			// 从本地加载图片
			Bitmap bmp = decodeBitmap(url, r.reqWidth, r.reqHeight, r.mediaType);
			
			if (bmp != null) {
				FileLog.logDebug(TAG, "url"+ url +" image height:" + bmp.getHeight()+" image width:"+bmp.getWidth());
				// Sets the disk cache's shared compress format from this url's extension; it has
				// to come before the put below, which uses the format.
				applyCompressFormat(url);
				// Only a request with both sizes set is cached under the sized key; otherwise the
				// bare url is the key, which display never looks up.
				if (r.reqWidth != 0 && r.reqHeight != 0) {
					if (memoryCache != null) {
						//加入内存缓存
						if (memoryCache.get(url + r.reqWidth + r.reqHeight) == null) {
							memoryCache.put(url + r.reqWidth + r.reqHeight, bmp);
						}
					}
					if (diskCache != null) {
						//加入磁盘缓存
						if (diskCache.get(url + r.reqWidth + r.reqHeight) == null) {
							diskCache.put(url + r.reqWidth + r.reqHeight, bmp);
						}
					}
				} else {
					if (memoryCache != null && memoryCache.get(url) == null) {
						memoryCache.put(url, bmp);
					}
					if (diskCache != null && diskCache.get(url) == null) {
						diskCache.put(url, bmp);
					}
				}
			}

			// Posts even when bmp is null, because the main handler must still remove the pending
			// request and mark the worker idle.
			if (mainHandler != null) {
				msg = mainHandler.obtainMessage(2, bmp);
				mainHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 存储请求的对象
	 */
	class LoadRequest {
		String url;
		BitmapTarget view;
		int reqWidth = 0;
		int reqHeight = 0;
		int mediaType;
		boolean roundCorners = false;
		int x;
		int y;
		
		LoadRequest(BitmapTarget view, int x, int y, String url, int reqWidth, int reqHeight, int mediaType, boolean roundCorners) {
			this.view = view;
			this.url = url;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.x = x;
			this.y = y;
			this.mediaType = mediaType;
			this.roundCorners = roundCorners;
		}
	}

	/**
	 * 绘制图片
	 * @param decodePath 图片路径(本地路径或网络路径)
	 * @param decodeWidth 图片宽度
	 * @param decodeHeight 图片高度
	 * @param mediaType 图片类型：0=默认,1=照片,2=视频,3=文件, 4=联系人
	 */
	@SuppressLint("NewApi")
	public static Bitmap decodeBitmap(String decodePath, int decodeWidth,
			int decodeHeight, int mediaType) {
		Bitmap decodeBitmap = null;

		Bitmap rawBitmap = null;
		// 本地图片
		if (mediaType == 1) {
			byte[] thumbByte = null;
			if (Build.VERSION.SDK_INT > 4) {
				try {
					// mediaType 1 uses the EXIF thumbnail embedded in the photo. An IOException or
					// a missing thumbnail leaves decodeBitmap null, so the full-file fallback
					// below runs.
					thumbByte = new ExifInterface(decodePath).getThumbnail();
					if (thumbByte != null) {
						FileLog.logDebug("ImageManager2","thumbByte size :"+ thumbByte.length+"");
					}
				} catch (IOException e) {
					FileLog.logDebug("ImageManager2","ExifInterface exception :"+ e.getMessage());
				}
			}

			if (thumbByte != null) {
				rawBitmap = BitmapFactory.decodeByteArray(thumbByte,0, thumbByte.length);
				if (rawBitmap != null) {
					decodeBitmap = cropToFit(rawBitmap, decodeWidth,
							decodeHeight);
				}
			}

		} else if (mediaType == 2) {

			if (Build.VERSION.SDK_INT > 7) {
				// Video frames come from the platform's micro thumbnail; on older SDKs or on
				// failure, the fallback below tries the path as an image file.
				rawBitmap = ThumbnailUtils.createVideoThumbnail(decodePath,
						Thumbnails.MICRO_KIND);
			}
			if (rawBitmap != null) {
				decodeBitmap = cropToFit(rawBitmap, decodeWidth, decodeHeight);
			}

		} else if (mediaType == 3) {
			BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
			// The first pass reads only the dimensions into outWidth and outHeight; rawBitmap
			// stays null.
			bmpOpt.inJustDecodeBounds = true;
			rawBitmap = BitmapFactory.decodeFile(decodePath, bmpOpt);
			FileLog.logError(TAG, "mediaType =3 url" + decodePath
					+ " bmp.height" + bmpOpt.outHeight + " bmp.width"
					+ bmpOpt.outWidth);
			// Small images and unsized requests are decoded at full size. Otherwise the sample
			// size is twice the larger ratio: a 4000x3000 file for 200x200 gives 4000/200 = 20
			// against 3000/200 = 15, so inSampleSize is 40, and scaleToFit then scales the result
			// so its long side fits.
			if (decodeWidth == 0 || decodeHeight == 0 || bmpOpt.outWidth < decodeWidth && bmpOpt.outHeight < decodeHeight) {
				bmpOpt.inSampleSize = 1;
				bmpOpt.inJustDecodeBounds = false;
				bmpOpt.inPurgeable = true;
				bmpOpt.inPreferredConfig = Bitmap.Config.RGB_565;
				decodeBitmap = BitmapFactory.decodeFile(decodePath, bmpOpt);
			} else {
				// 计算inSampleSize：较大的缩放比的两倍
				bmpOpt.inSampleSize = (bmpOpt.outWidth / decodeWidth > bmpOpt.outHeight
						/ decodeHeight ? bmpOpt.outWidth / decodeWidth
						: bmpOpt.outHeight / decodeHeight) * 2;
				bmpOpt.inJustDecodeBounds = false;
				bmpOpt.inPurgeable = true;
				bmpOpt.inPreferredConfig = Bitmap.Config.RGB_565;
				rawBitmap = BitmapFactory.decodeFile(decodePath, bmpOpt);
				if (rawBitmap != null) {
					decodeBitmap = scaleToFit(rawBitmap, decodeWidth,
							decodeHeight);
				}
			}
		} else if (mediaType == 4) {
			//联系人头像直接读入，压缩即可。
			byte[] photoByte = ((SYSContactDao)DaoFactory.createDao(1)).getContactPhoto(decodePath); 
			// Contact photos are read as bytes through the contact DAO, with decodePath passed as
			// the contact identifier.
			if (photoByte != null) {
				rawBitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
				if (rawBitmap != null) {
					decodeBitmap = cropToFit(rawBitmap, decodeWidth, decodeHeight);
				}
			}
		} else if (mediaType == 5) {
			// mediaType 5 takes the icon of the APK at decodePath.
			rawBitmap = ApkIconUtils.loadIcon(decodePath);
			if (rawBitmap != null) {
				decodeBitmap = cropToFit(rawBitmap, decodeWidth, decodeHeight);
			}
		}

		// Fallback for types 0 and any other value, and for any type above that produced nothing.
		// It uses the smaller ratio: a 4000x3000 file for 200x200 gives min(20, 15) = 15, so it is
		// decoded at about 266x200 and then cropped.
		if (decodeBitmap == null) {
			BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
			bmpOpt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(decodePath, bmpOpt);
			bmpOpt.inSampleSize = decodeWidth == 0 || decodeHeight == 0 ? 1 : (bmpOpt.outWidth / decodeWidth > bmpOpt.outHeight
					/ decodeHeight ? bmpOpt.outHeight
					/ decodeHeight : bmpOpt.outWidth / decodeWidth);
			bmpOpt.inJustDecodeBounds = false;
			bmpOpt.inPurgeable = true;
			bmpOpt.inPreferredConfig = Bitmap.Config.RGB_565;
			rawBitmap = BitmapFactory.decodeFile(decodePath, bmpOpt);
			if (rawBitmap != null) {
				decodeBitmap = cropToFit(rawBitmap, decodeWidth, decodeHeight);
			}
		}
		// The intermediate decode is freed once the cropped or scaled copy exists.
		if (rawBitmap != null && !rawBitmap.isRecycled()){
			rawBitmap.recycle();  
		}
		return decodeBitmap;
	}

	/**
	 * 将图片切割至指定宽高（图片的短边始终是满足）
	 * @param bitmap
	 * @param destWidth
	 * @param destHeight
	 * @return
	 */
	private static Bitmap cropToFit(Bitmap bitmap, int destWidth, int destHeight) {
		if (bitmap == null) {
			return null;
		}
		int x = 0;
		int y = 0;
		int w;
		int h;
		float scale;
		// Scales by the smaller ratio so the short side fills the target, then crops the centre of
		// the long side. For 400x300 into 100x100 the ratios are 4 and 3, so it takes x = 50, w =
		// h = 300 and scales by 1/3 to 100x100.
		float scaleWidth = bitmap.getWidth() / (float) destWidth;
		float scaleHeight = bitmap.getHeight() / (float) destHeight;
		if (scaleHeight < scaleWidth) {
			scale = 1.0f / scaleHeight;
			x = (int) (bitmap.getWidth() - (scaleHeight * destWidth)) / 2;
			w = (int) (scaleHeight * destWidth);
			h = (int) (scaleHeight * destHeight);
		} else {
			scale = 1.0f / scaleWidth;
			y = (int) (bitmap.getHeight() - (scaleWidth * destHeight)) / 2;
			w = (int) (scaleWidth * destWidth);
			h = (int) (scaleWidth * destHeight);
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// 目标宽高与原图相同时，高度减一
		if (destWidth == bitmap.getWidth() && destHeight == bitmap.getHeight()) {
			h -= 1;
		}
		Bitmap cropped = null;
		// A zero target size makes the ratios infinite, the product with zero gives NaN, and w and
		// h become 0, so no crop is made and the input is returned.
		if (w > 0 && h > 0) {
			cropped = Bitmap.createBitmap(bitmap, x, y, w, h, matrix, true);
			if (bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();  
			}
		}
		// The input is recycled only after a crop was created; if no crop was made, the input is
		// returned as is.
		return cropped != null ? cropped : bitmap;
	}

	/**
	 * 将图片缩放至指定宽高（图片的长边始终是满足）
	 * @param bitmap
	 * @param destWidth
	 * @param destHeight
	 * @return
	 */
	private static Bitmap scaleToFit(Bitmap bitmap, int destWidth,
			int destHeight) {
		// Fits the long side: 800x400 into 200x200 gives ratios 4 and 2, so the scale is 1/4 and
		// the result is 200x100.
		float scaleWidth = ((float) bitmap.getWidth()) / destWidth;
		float scaleHeight = ((float) bitmap.getHeight()) / destHeight;
		float scale;
		if (scaleHeight < scaleWidth) {
			scale = 1.0f / scaleWidth;
		} else {
			scale = 1.0f / scaleHeight;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 显示图片到目标视图
	 */
	private void setBitmapOnView(BitmapTarget target, int x, int y, Bitmap bmp) {
		// Recycled or null bitmaps are skipped, so a failed decode or a failed rounding simply
		// leaves the target unchanged.
		if (bmp != null && !bmp.isRecycled()) {
			target.setImageBitmap(x, y, bmp);
		}
	}

		//根据url的扩展名设置磁盘缓存的压缩格式
		private void applyCompressFormat(String url) {
			if (TextUtils.isEmpty(url) || diskCache == null) {
				return;
			}
			// The extension is the text after the last dot. With no dot, or a trailing dot, the
			// current format is left unchanged.
			int pos = url.lastIndexOf(".");
			if (pos == -1) {
				return;
			}
			pos += 1;
			if (pos < url.length()) {
				String compressType = url.substring(pos);
				if (compressType.equalsIgnoreCase("PNG")) {
					diskCache.setCompressOptions(Bitmap.CompressFormat.PNG, 70);
				} else if (compressType.equalsIgnoreCase("JPEG") || compressType.equalsIgnoreCase("JPG")) {
					diskCache.setCompressOptions(Bitmap.CompressFormat.JPEG, 70);
				} else if (compressType.equalsIgnoreCase("")) {
					diskCache.setCompressOptions(Bitmap.CompressFormat.WEBP, 70);
				} else {
					//如果不是这三种格式则，统一解析成jpeg
					diskCache.setCompressOptions(Bitmap.CompressFormat.JPEG, 70);
				}
			}
		}
		
		
	/**
	 * <pre>
	 * 置空单例，便于重新实例化.
	 * <pre>
	 */
	public void reset() {
		// Only the static reference is cleared; the worker thread, queues and caches of the old
		// instance are not stopped here.
		instance = null;
	}
}
