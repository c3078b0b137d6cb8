package com.tencent.transfer.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.transferwscl.wslib.platform.DiskLruCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

class ImageLoader implements Runnable {

	private static final String TAG = ImageLoader.class.getSimpleName();

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private final int TIME_OUT = 15 * 1000;

	private ILoaderListener mListener;

	private final DiskLruCache mCache;
	final BaseTarget mTarget;
	private final Handler mUIHandler;

	/**
	 * The cache may be null; the loader then neither reads nor writes one.
	 */
	private ImageLoader(final BaseTarget _target, DiskLruCache _cache, final Handler handler) {

		if (_target == null || handler == null) {
			throw new IllegalArgumentException("target or handler can not be NULL.");
		}

		this.mTarget = _target;
		this.mCache = _cache;

		this.mUIHandler = handler;
	}

	ImageLoader register(ILoaderListener listener) {
		this.mListener = listener;
		return this;
	}

	public Object getTarget() {
		return this.mTarget.getTarget();
	}

	@Override
	public void run() {

		final String key = this.mTarget.getKey();
		Bitmap temp = this.loadCache(key);

		final BaseTarget target = this.mTarget;

		// A recycled cached bitmap is treated as a miss.
		if (temp == null || temp.isRecycled()) {

			final int rotation = target.mRotation;
			final int width = target.mWidth;
			final int height = target.mHeight;

			final String url = target.mUrl.trim();

			if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www.")) {
				temp = this.loadNet(url.startsWith("www.") ? "http://" + url : url, width, height);
			} else {
				temp = this.loadFS(url, width, height);
			}

			if (temp != null && !temp.isRecycled()) {
				temp = this.scale(temp, width, height);
			}

			if (temp != null && !temp.isRecycled()) {
				this.setCache(key, temp);
			}
		}

		// Runs even when loading failed, so the target receives null.
		this.setBitmap(key, temp);

		// The listener is called on this loader's own thread, not posted to the handler, and may
		// receive null.
		if (target.mCached) {
			this.notifyLoaded(temp);
		}
	}

	/**
	 * Calls the target directly when already on the main thread, otherwise posts the call so the
	 * target is only touched there.
	 */
	private void setBitmap(final String key, final Bitmap bmp) {
		if (this.isMainThread()) {
			this.mTarget.setBitmap(key, bmp);
		} else {
			this.mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					mTarget.setBitmap(key, bmp);
				}

			});
		}
	}

	private void setCache(final String key, final Bitmap bmp) {
		if (this.mCache != null) {
			this.mCache.put(key, bmp);
		}
	}

	private void notifyLoaded(final Bitmap bmp) {
		if (this.mListener != null) {
			this.mListener.onLoaded(this.mTarget, bmp);
		}
	}

	private Bitmap loadCache(final String key) {
		return this.mCache != null ? this.mCache.get(key) : null;
	}

	private Bitmap loadFS(final String url, final int width, final int height) {

		Bitmap bitmap = null;

		// An empty path or a missing file yields null without decoding.
		if (TextUtils.isEmpty(url) == false && new File(url).exists()) {

			int state = 1;
			final BitmapFactory.Options options = new BitmapFactory.Options();

			// First decode with inJustDecodeBounds=true to check dimensions
			if (width > 0 && height > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(url, options);

				// Calculate inSampleSize
				state = this.calculateInSampleSize(options, width, height);
			}

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = state;

			// On OutOfMemoryError the sample size grows by one and decoding is retried; if the
			// attempt at 32 also fails, the loop ends and null is returned.
			while (options.inSampleSize <= 32) {
				try {
					bitmap = BitmapFactory.decodeFile(url, options);
					break;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					++options.inSampleSize;
				}
			}
		}

		return bitmap;
	}

	@SuppressWarnings("unused")
	private Bitmap rotate(Bitmap bitmap, final int rotation) {
		if (bitmap == null || bitmap.isRecycled() || rotation == 0) {
			return bitmap;
		}

		final Matrix matrix = new Matrix();
		matrix.preRotate(rotation);

		try {
			Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
			        matrix, true);

			if (temp != null && temp != bitmap) {

				bitmap.recycle();
				bitmap = null;
				System.gc();
			}

			bitmap = temp;

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	private Bitmap loadNet(final String url, final int width, final int height) {

		Bitmap bitmap = null;
		
		if (TextUtils.isEmpty(url) == false) {

			HttpURLConnection conn = null;
			InputStream input = null;

			try {

				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:33.0) Gecko/20100101 Firefox/33.0");
				conn.setRequestProperty("Accept", "*/*");
				conn.setConnectTimeout(this.TIME_OUT);
				conn.setReadTimeout(this.TIME_OUT);
				conn.setDoInput(true);

				conn.connect();

				ByteArrayBuffer data = null;

				// Only a 200 response is read; any other status leaves data null, so null is
				// returned.
				if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

					data = new ByteArrayBuffer(1024);

					input = conn.getInputStream();

					if (input != null) {
						byte[] buffer = new byte[1024];
						int len = 0;

						// Reads the body in 1 KB chunks into a growing buffer.
						while ((len = input.read(buffer)) > 0) {
							data.append(buffer, 0, len);
						}
					}

					input.close();
					input = null;

					conn.disconnect();
					conn = null;

				}

				if (data != null && data.isEmpty() == false) {

					// The body is wrapped so it can be rewound between the bounds pass and the
					// real decode; n is passed back to reset for that.
					final MarkableInputStream markable = new MarkableInputStream(
					        new ByteArrayInputStream(data.toByteArray()));
					
					final long n = markable.savePosition(64 * 1024);

					int state = 1;
					final BitmapFactory.Options options = new BitmapFactory.Options();

					// First decode with inJustDecodeBounds=true to check dimensions
					if (width > 0 && height > 0) {
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(markable, null, options);

						// Calculate inSampleSize
						state = this.calculateInSampleSize(options, width, height);

						markable.reset(n);
					}

					// Decode bitmap with inSampleSize set
					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = state;

					while (options.inSampleSize <= 32) {
						try {
							bitmap = BitmapFactory.decodeStream(markable, null, options);
							break;
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							// Rewinds so the retry decodes from the start of the body again.
							markable.reset(n);
							++options.inSampleSize;
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();

				if (conn != null) {
					conn.disconnect();
					conn = null;
				}

				if (input != null) {
					try {
						input.close();
						input = null;
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}

			} finally {

				if (conn != null) {
					conn.disconnect();
					conn = null;
				}

				if (input != null) {
					try {
						input.close();
						input = null;
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * Picks the smaller of the rounded height and width ratios, so both decoded sides stay near or
	 * above the request. Example: 1000x600 into 200x200 gives heights 3 and widths 5, so 3. An
	 * image within both limits gives 1. Both limits must be positive; callers check this.
	 */
	private int calculateInSampleSize(final BitmapFactory.Options options, final int width, final int height) {

		final int w = options.outWidth;
		final int h = options.outHeight;

		int inSampleSize = 1;

		if (h > height || w > width) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) h / (float) height);
			final int widthRatio = Math.round((float) w / (float) width);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Fits the bitmap inside width x height, keeping its aspect ratio, by dividing both sides by
	 * the larger ratio. Example: 400x200 into 200x200 gives s 0.5, so 200x100; 50x20 gives s 4, so
	 * 200x80. A bitmap that matches one side and is smaller on the other is left as is.
	 */
	private Bitmap scale(Bitmap bitmap, final int width, final int height) {

		if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		final float sw = (float) w / width;
		final float sh = (float) h / height;

		// Fit inside the requested size, keeping the aspect ratio
		if ((w < width && h < height) || w > width || h > height) {
			final float s = 1.0f / (sw > sh ? sw : sh);

			w = (int) (w * s);
			h = (int) (h * s);
		}

		try {
			final Bitmap temp = Bitmap.createScaledBitmap(bitmap, w, h, true);

			// When a new bitmap is made, the original is recycled; after an OutOfMemoryError the
			// original is returned unscaled.
			if (temp != bitmap) {

				bitmap.recycle();
				bitmap = null;
				System.gc();

				bitmap = temp;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	int getSequence() {
		return this.mTarget.mSequence;
	}

	private boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Throws IllegalArgumentException when the target or the handler is null; the cache may be
	 * null.
	 */
	public static ImageLoader create(final BaseTarget target, final DiskLruCache cache,
	        final Handler handler) {
		return new ImageLoader(target, cache, handler);
	}

	interface ILoaderListener {
		void onLoaded(final BaseTarget target, final Bitmap bitmap);
	}
}
