/*
 * Loads thumbnails for BitmapCallback targets on one background thread and caches them in a memory
 * LRU and a disk cache. Both are keyed by url plus requested width and height. display and
 * displayImage answer from memory, then disk, and otherwise enqueue a LoadRequest on a stack, so
 * the newest request is served first. processQueue sends one request at a time to the worker,
 * gated by ready, and moves it to activeRequests. The worker decodes through decodeThumbnail,
 * fills both caches and posts LOAD_COMPLETE back to uiHandler. uiHandler takes the head of
 * activeRequests, shows the bitmap, sets ready and dispatches the next request. getInstance must
 * run on the main thread because uiHandler binds to the Looper of the constructing thread.
 */
package com.tencent.qqpim.ui.util;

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
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.belnonor.ui.components.listener.BitmapCallback;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class ImageManager {
	private static volatile ImageManager instance = null;
	private Handler workerHandler;
	private final Object lock;
	private boolean enabled;
	private final Stack<LoadRequest> pendingRequests;
	private final Queue<LoadRequest> activeRequests;
	public androidx.collection.LruCache<String, Bitmap> memoryCache;

	public com.tencent.wscl.wslib.platform.BitmapDiskCache diskCache;

	private ImageManager(Context context) {
		lock = new Object();
		pendingRequests = new Stack<LoadRequest>();
		activeRequests = new LinkedList<LoadRequest>();
		enabled = true;

		// getMemoryClass reports the per-app heap limit in MB; before API 5, 24 MB is assumed.
		int memClass = Build.VERSION.SDK_INT > 4 ? new Object() {
			@SuppressLint("NewApi")
			public int memoryClassOf(Context ctx) {
				ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
				return am.getMemoryClass();
			}
		}.memoryClassOf(context) : 24;

		memClass = memClass > 32 ? 32 : memClass;
		int memorySize = 1024 * 1024 * memClass / 8;
		Logger.i(TAG, "memClass :" + memClass / 8 + "M");

		memoryCache = new androidx.collection.LruCache<String, Bitmap>(memorySize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}

		};

		if (context != null && context.getCacheDir() != null) {
			// The disk cache lives under a "thumbnails" directory with a 20 MB (20971520 byte)
			// limit. JPEG at quality 70 is only the initial format, since updateDiskCacheFormat
			// resets it per file before each put.
			diskCache = com.tencent.wscl.wslib.platform.BitmapDiskCache.create(context,
					com.tencent.wscl.wslib.platform.BitmapDiskCache.getCacheFile(context, "thumbnails"), 1000, 20971520);

			if (diskCache != null) {
				diskCache.setCompressOptions(Bitmap.CompressFormat.JPEG, 70);
			}
		}
	}

	public static ImageManager getInstance(Context context) {
		// The uiHandler field is created with the constructing thread's Looper, so building the
		// instance elsewhere would deliver completions to the wrong thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}

		if (instance == null) {
			synchronized (ImageManager.class) {
				if (instance == null) {
					instance = new ImageManager(context);
				}
			}
		}

		return instance;
	}

	public void display(BitmapCallback view, int vpid, int imagetype, String url, int reqWidth, int reqHeight,
			int mediaType) {
		if (view != null && url != null && !url.equals("")) {
			// 从内存缓存中读取
			if (memoryCache != null) {
				// The key is plain concatenation: "/a.jpg" at 96x96 gives "/a.jpg9696". The worker
				// stores under the same key when both sizes are non-zero.
				Bitmap bitmapInMem = memoryCache.get(url + reqWidth + reqHeight);
				if (bitmapInMem != null) {
					// Caches keep the unrounded bitmap, and each hit draws a new rounded copy.
					// Radius reqWidth/2 makes a square image a circle.
					setImage(view, vpid, imagetype, makeRounded(bitmapInMem, reqWidth / 2));
					return;
				}
			}
			// 从磁盘中读取出来，联系人头像(mediaType 4)不读磁盘缓存
			if (diskCache != null && mediaType != 4) {
				Bitmap bitmap = diskCache.get(url + reqWidth + reqHeight);
				if (bitmap != null) {
					setImage(view, vpid, imagetype, makeRounded(bitmap, reqWidth / 2));
					return;
				}
			}
			// roundCorners true makes uiHandler round the loaded bitmap the same way as the cache
			// hits above.
			enqueue(new LoadRequest(view, vpid, imagetype, url, reqWidth, reqHeight, mediaType, true));
		}

	}

	/**
	 * Same lookup order as display, but without rounding. The disk cache is read for every
	 * mediaType, contact photos included.
	 */
	public void displayImage(BitmapCallback callback, int vpid, int imagetype, String url, int reqWidth, int reqHeight,
			int mediaType) {
		if (callback != null) {
			if (!TextUtils.isEmpty(url)) {
				// 从内存缓存中读取
				if (memoryCache != null) {
					Bitmap bitmapInMem = memoryCache.get(url + reqWidth + reqHeight);
					if (bitmapInMem != null) {
						setImage(callback, vpid, imagetype, bitmapInMem);
						return;
					}
				}
				// 从磁盘中读取出来
				if (diskCache != null) {
					Bitmap bitmap = diskCache.get(url + reqWidth + reqHeight);
					if (bitmap != null) {
						setImage(callback, vpid, imagetype, bitmap);
						return;
					}
				}
				enqueue(new LoadRequest(callback, vpid, imagetype, url, reqWidth, reqHeight, mediaType, false));
			}
		}
	}

	/**
	 * Width and height come in reversed order but are concatenated as url+width+height, the same
	 * key display builds. Hits are re-encoded as PNG at quality 100; a miss in both caches returns
	 * null.
	 */
	public byte[] getImageBytes(String url, int height, int width) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		byte[] data = null;
		Bitmap bitmap = memoryCache.get(url + width + height);
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return baos.toByteArray();
		} else {
			// 从磁盘中读取出来
			if (diskCache != null) {
				Bitmap diskBitmap = diskCache.get(url + width + height);
				if (diskBitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					diskBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					return baos.toByteArray();
				}
			}
		}
		return data;
	}

	private void enqueue(LoadRequest request) {
		if (request != null) {
			// Drops any pending request for the same url from the same callback, vpid and image type.
			// Both sides of the comparison add the new request's size, so the size does not decide.
			Iterator<LoadRequest> iterator = pendingRequests.iterator();

			while (iterator.hasNext()) {
				LoadRequest mRequest = iterator.next();
				if (mRequest.view == request.view && mRequest.vpid == request.vpid
						&& mRequest.imageType == request.imageType
						&& (mRequest.url + request.reqWidth + request.reqHeight)
						.equals(request.url + request.reqWidth + request.reqHeight)) {
					iterator.remove();
				}
			}

			// Pushed on top of the stack, so processQueue pops this newest request before older
			// ones.
			pendingRequests.add(request);
			processQueue();
		}
	}

	/**
	 * The worker HandlerThread starts on first use at priority 1, the lowest Java thread priority.
	 * getLooper waits for the thread to prepare its Looper.
	 */
	private void processQueue() {
		if (workerHandler == null) {
			HandlerThread workerThread = new HandlerThread("image_loader");
			workerThread.setPriority(1);
			workerThread.start();

			Looper looper = workerThread.getLooper();
			if (looper == null) {
				Logger.e(TAG, "sendRequest() looper is null");
				return;
			}
			workerHandler = new ImageLoadHandler(looper);
		}

		// ready stays false until uiHandler gets LOAD_COMPLETE, so at most one request is in
		// flight. Each is sent 50 ms after dispatch.
		if (ready && pendingRequests.size() > 0) {
			LoadRequest request = pendingRequests.pop();

			Message msg = workerHandler.obtainMessage(ImageLoadHandler.MSG_LOAD, request);
			workerHandler.sendMessageDelayed(msg, 50L);
			ready = false;

			// Because only one request is in flight, the head of this queue is always the request
			// that the next LOAD_COMPLETE answers.
			activeRequests.add(request);
		}
	}

	private boolean ready = true;
	/**
	 * No Looper is passed, so this handler runs on the thread that ran the constructor, which
	 * getInstance forces to be the main thread.
	 */
	private final Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case LOAD_COMPLETE: {
					LoadRequest request = activeRequests.remove();

					if (request != null) {
						if (request.view != null && request.url != null) {
							if ((msg.obj instanceof Bitmap) && msg.obj != null) {
								Bitmap bitmap = (Bitmap) msg.obj;
								if (request.roundCorners) {
									// A zero width would give radius 0, so rounding is skipped and
									// the bitmap is shown as decoded.
									if (request.reqWidth != 0) {
										bitmap = makeRounded(bitmap, request.reqWidth / 2);
									}
								}
								setImage(request.view, request.vpid, request.imageType, bitmap);
							}
						} else if (request.url == null) {
							Logger.w(TAG, "url == null");
						} else if (request.view == null) {
							Logger.w(TAG, "url = " + request.url + " imageView == null");
						}
					}
					break;
				}
				}
			}

			// ready is reset after every message. The next pending request is dispatched only
			// while a worker exists; release clears workerHandler, which stops this chain.
			ready = true;

			if (workerHandler != null) {
				processQueue();
			}
		}
	};

	private static final String TAG = "ImageManager2";
	private static final int LOAD_COMPLETE = 2;
	/**
	 * Paints an opaque rounded rectangle as a mask, then draws the bitmap with SRC_IN so only
	 * pixels inside the mask stay and the corners become transparent. It returns null when bm is
	 * null or the ARGB_8888 allocation throws, for example on out-of-memory.
	 */
	private Bitmap makeRounded(Bitmap bm, int radius) {
		Bitmap result = null;
		if (bm != null) {
			try {
				result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
			} catch (Throwable e) {
				e.printStackTrace();
				return result;
			}
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
			RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.RED);
			canvas.drawRoundRect(rectF, radius, radius, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bm, rect, rect, paint);
		}
		return result;
	}

	/**
	 * Runs on the image_loader thread. MSG_LOAD decodes one request and MSG_SHUTDOWN ends the
	 * thread.
	 */
	class ImageLoadHandler extends Handler {
		private static final int MSG_LOAD = 1;
		private static final int MSG_SHUTDOWN = 3;

		public ImageLoadHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {

			if (msg != null)
				switch (msg.what) {
				case MSG_LOAD: {
					// While loading is disabled, the worker blocks on lock until another thread
					// notifies it, then loads only if enabled has become true again.
					if (!enabled) {
						synchronized (lock) {
							try {
								lock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					if (enabled)
						loadImage(msg);
					break;
				}
				case MSG_SHUTDOWN: {
					// Quits the worker's Looper; release sends this after any loads already queued
					// on it.
					Looper.myLooper().quit();
					break;
				}
				}
		}

		private void loadImage(Message msg) {
			if (msg != null && msg.obj != null)
				if (msg.obj instanceof LoadRequest) {
					LoadRequest request = (LoadRequest) msg.obj;
					String url = request.url;
					if (url != null) {
						Bitmap fullsizeImage = decodeThumbnail(url, request.reqWidth, request.reqHeight,
								request.mediaType);
						if (fullsizeImage != null) {
							Logger.i(TAG, "url" + url + " image height:" + fullsizeImage.getHeight()
									+ " image width:" + fullsizeImage.getWidth());

							// The disk cache's compression format is shared state, so it is set
							// from this url's extension right before the put below.
							updateDiskCacheFormat(url);
							// With both sizes non-zero the bitmap is stored under the same
							// url+width+height key the display methods look up; otherwise it goes
							// under the bare url. Existing entries are never overwritten.
							if (request.reqWidth != 0 && request.reqHeight != 0) {
								if (memoryCache != null
										&& memoryCache.get(url + request.reqWidth + request.reqHeight) == null) {
									memoryCache.put(url + request.reqWidth + request.reqHeight, fullsizeImage);
								}
								if (diskCache != null
										&& diskCache.get(url + request.reqWidth + request.reqHeight) == null) {
									diskCache.put(url + request.reqWidth + request.reqHeight, fullsizeImage);
								}
							} else {
								if (memoryCache != null && memoryCache.get(url) == null) {
									memoryCache.put(url, fullsizeImage);
								}

								if (diskCache != null && diskCache.get(url) == null) {
									diskCache.put(url, fullsizeImage);
								}
							}
						}

						// The completion is sent whenever url is non-null, even with a null
						// bitmap, so uiHandler can remove the active request and release the ready
						// gate.
						if (uiHandler != null) {
							Message completeMsg = uiHandler.obtainMessage(LOAD_COMPLETE, fullsizeImage);
							uiHandler.sendMessage(completeMsg);
						}
					}
				}
		}

	}

	/**
	 * One queued load. view, vpid and imageType are passed back to setImage, and roundCorners
	 * tells uiHandler whether to round the result.
	 */
	class LoadRequest {
		int reqWidth = 0;
		int reqHeight = 0;
		boolean roundCorners = false;
		BitmapCallback view;
		String url;
		int vpid;
		int imageType;
		int mediaType;

		LoadRequest(BitmapCallback paramView, int vpid, int imagetype, String path, int reqWidth, int reqHeight,
				int mediaType, boolean roundCorners) {
			view = paramView;
			url = path;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.vpid = vpid;
			this.mediaType = mediaType;
			imageType = imagetype;
			this.roundCorners = roundCorners;
		}
	}

	/**
	 * Chooses a source by mediatype: 1 uses the EXIF thumbnail, 2 a video micro thumbnail, 3 a
	 * sampled file decode scaled to fit, 4 a contact photo read through the DAO, and 5 a download.
	 * When that yields no src, the file at path is decoded and center-cropped instead. The result
	 * is a new bitmap, and the intermediate decode is recycled before returning.
	 */
	public static Bitmap decodeThumbnail(String path, int reqWidth, int reqHeight, int mediatype) {
		Bitmap src = null;
		Bitmap bitmap;
		if (mediatype == 1) {
			// 读取EXIF中的缩略图
			byte[] thumbByte;
			if (Build.VERSION.SDK_INT > 4) {
				thumbByte = new Object() {
					@SuppressLint("NewApi")
					public byte[] exifThumbnail(String path) {
						byte[] temp = null;
						try {
							ExifInterface exifInterface = new ExifInterface(path);
							temp = exifInterface.getThumbnail();
							if (temp != null) {
								Logger.i(TAG, "thumbByte size :" + temp.length);
							}
						} catch (IOException ie) {
							Logger.i(TAG, "ExifInterface exception :" + ie.getMessage());
							temp = null;
						}
						return temp;
					}
				}.exifThumbnail(path);
			} else {
				thumbByte = null;
			}
			if (thumbByte != null) {
				bitmap = BitmapFactory.decodeByteArray(thumbByte, 0, thumbByte.length);
				src = bitmap != null ? centerCrop(bitmap, reqWidth, reqHeight) : null;
			} else {
				bitmap = null;
			}
		} else if (mediatype == 2) {
			// 视频缩略图
			if (Build.VERSION.SDK_INT > 7) {
				bitmap = new Object() {
					@SuppressLint("NewApi")
					public Bitmap videoThumbnail(String path) {
						return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
					}
				}.videoThumbnail(path);
			} else {
				bitmap = null;
			}

			if (bitmap != null) {
				src = centerCrop(bitmap, reqWidth, reqHeight);
			}

		} else if (mediatype == 3) {
			// 按采样率解码并整图缩放
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			bitmap = BitmapFactory.decodeFile(path, options);
			Logger.e(TAG, "mediaType =3 url" + path + " bmp.height" + options.outHeight + " bmp.width"
					+ options.outWidth);

			// An image smaller than the request on both sides is decoded whole at sample size 1
			// and left unscaled.
			if (options.outWidth < reqWidth && options.outHeight < reqHeight) {
				options.inSampleSize = 1;
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				src = BitmapFactory.decodeFile(path, options);
			} else {
				// Otherwise the larger integer ratio is doubled. A 4000x3000 file requested at
				// 200x200 gives ratios 20 and 15, so inSampleSize is 40, and scaleToFit then fits
				// the decoded result inside 200x200.
				int be = options.outWidth / reqWidth > options.outHeight / reqHeight ? options.outWidth / reqWidth
						: options.outHeight / reqHeight;
				be = be * 2;
				options.inSampleSize = be;
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeFile(path, options);
				if (bitmap != null) {
					src = scaleToFit(bitmap, reqWidth, reqHeight);
				}
			}
		} else if (mediatype == 4) {
			// 联系人头像
			SYSContactDao mDao = (SYSContactDao) DaoFactory.getDaoByType(1, ContextHolder.context);
			byte[] data = mDao.getContactPhoto(path);

			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

				if (bitmap != null) {
					src = centerCrop(bitmap, reqWidth, reqHeight);
				}
			} else {
				bitmap = null;
			}
		} else if (mediatype == 5) {
			bitmap = BitmapUtils.downloadBitmap(path);

			if (bitmap != null) {
				src = centerCrop(bitmap, reqWidth, reqHeight);
			}
		} else {
			bitmap = null;
		}

		if (src == null) {
			// 取默认的缩图
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, options);

			// The fallback takes the smaller ratio undoubled so the decode stays at least as large
			// as the target on its limiting side for centerCrop. For 4000x3000 at 200x200 the
			// ratios are 20 and 15, giving 15.
			int be = options.outWidth / reqWidth > options.outHeight / reqHeight ? options.outHeight / reqHeight
					: options.outWidth / reqWidth;
			options.inSampleSize = be;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null) {
				src = centerCrop(bitmap, reqWidth, reqHeight);
			}
		}
		// 回收解码得到的中间图片
		if (bitmap != null && !bitmap.isRecycled()) {
			// centerCrop already recycled bitmap in modes 1, 2, 4, 5 and the fallback, which the
			// isRecycled check skips. In mode 3 bitmap is the sampled decode that was handed to
			// scaleToFit.
			bitmap.recycle();
		}

		return src;

	}

	/**
	 * Null or recycled bitmaps are dropped without calling the callback.
	 */
	private void setImage(BitmapCallback imageView, int vipid, int imagetype, Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			imageView.setImageBitmap(vipid, imagetype, bm);
		}
	}

	/**
	 * 居中剪裁图片，并回收原图
	 */
	private static Bitmap centerCrop(Bitmap src, int t_width, int t_height) {
		// Scales by the smaller ratio so the target is filled, then takes a centered region with
		// the target's aspect. For 400x200 to 100x100, scale_w is 4 and scale_h is 2, so scale is
		// 0.5, addx is (400-200)/2 = 100, and the 200x200 crop scales to 100x100.
		if (src == null) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		int addx = 0;
		int addy = 0;
		int cut_width = 0;
		int cut_height = 0;
		float scale = 0;
		float scale_w = (float) width / t_width;
		float scale_h = (float) height / t_height;
		if (scale_h < scale_w) {
			addy = 0;
			scale = 1.f / scale_h;
			addx = (int) (width - t_width * scale_h) / 2;
			cut_width = (int) (t_width * scale_h);
			cut_height = (int) (t_height * scale_h);
		} else {
			addx = 0;
			scale = 1.f / scale_w;
			addy = (int) (height - t_height * scale_w) / 2;
			cut_width = (int) (t_width * scale_w);
			cut_height = (int) (t_height * scale_w);
		}

		Matrix martix = new Matrix();
		martix.postScale(scale, scale);
		// 目标大小与原始大小相同时，裁剪高度减一
		if (t_width == src.getWidth() && t_height == src.getHeight()) {
			--cut_height;
		}

		Bitmap dst = Bitmap.createBitmap(src, addx, addy, cut_width, cut_height, martix, true);
		// The input is recycled here, so callers must not draw or reuse it after this call.
		if (!src.isRecycled()) {
			src.recycle();
		}
		return dst;
	}

	/**
	 * Scales by the larger ratio so the whole image fits inside the request without cropping:
	 * 800x600 into 200x200 gives ratios 4 and 3, scale 0.25, result 200x150. The source is not
	 * recycled here.
	 */
	private static Bitmap scaleToFit(Bitmap src, int reqWidth, int reqHeight) {
		int width = src.getWidth();
		int height = src.getHeight();

		float scale_w = (float) width / reqWidth;
		float scale_h = (float) height / reqHeight;

		float scale = (scale_h < scale_w) ? (1.f / scale_w) : (1.f / scale_h);

		Matrix martix = new Matrix();
		martix.postScale(scale, scale);
		Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), martix, true);

		return dst;
	}

	/**
	 * Clears the static reference and stops the worker thread. The next getInstance builds new
	 * caches and a new worker thread.
	 */
	public void release() {
		if (workerHandler != null) {
			// Nulling workerHandler also stops uiHandler from dispatching further requests after
			// the next completion.
			workerHandler.sendEmptyMessage(ImageLoadHandler.MSG_SHUTDOWN);
			workerHandler = null;
		}
		instance = null;
	}

	/**
	 * Uses the text after the last dot, case-insensitively: "b.PNG" selects PNG, and an unknown
	 * suffix selects JPEG. A path with no dot, or ending in a dot, keeps whatever format was set
	 * last.
	 */
	private void updateDiskCacheFormat(String path) {
		if (!TextUtils.isEmpty(path)) {
			if (diskCache != null) {
				int idx = path.lastIndexOf(".");
				if (idx != -1 && idx + 1 < path.length()) {
					String suffix = path.substring(idx + 1);
					if (suffix.equalsIgnoreCase("PNG")) {
						diskCache.setCompressOptions(Bitmap.CompressFormat.PNG, 70);
					} else if (suffix.equalsIgnoreCase("JPEG") || suffix.equalsIgnoreCase("JPG")) {
						diskCache.setCompressOptions(Bitmap.CompressFormat.JPEG, 70);
					} else if (suffix.equalsIgnoreCase("WEBP")) {
						diskCache.setCompressOptions(Bitmap.CompressFormat.WEBP, 70);
					} else {
						diskCache.setCompressOptions(Bitmap.CompressFormat.JPEG, 70);
					}
				}
			}
		}
	}
}
