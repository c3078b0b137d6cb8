/*
 * Loads remote images on a background thread into a process-wide cache of bitmaps keyed by URL,
 * backed by a disk cache on external storage. A subclass calls requestLoad, which posts one
 * message to the handler bound at construction; handling it starts the worker thread on first use
 * and wakes it. The worker asks collectUrls for the batch, takes each image from disk or over
 * HTTP, decodes it and stores an entry, then messages back so onBatchLoaded runs on the handler
 * thread. The stopped flag halts new batches, storing and the batch-done callback.
 */
package app.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.belnonor.sdk.net.http.RequestLimiter;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import app.util.Md5Utils;

public abstract class RemoteImageLoaderBase implements Handler.Callback {

	/**
	 * Static, so every loader instance shares one cache; a concurrent map because the worker
	 * thread writes entries while other threads read them.
	 */
	protected static final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>();
	protected static final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"belnonor"+File.separator+"icon";
	/**
	 * Bound to the looper of the constructing thread, so the instance must be created on a thread
	 * that has a Looper; handleMessage and onBatchLoaded run there.
	 */
	protected final Handler handler = new Handler(this);

	protected LoaderThread loaderThread;
	/**
	 * Collapses repeated requestLoad calls into one pending message until that message is handled
	 * and clears the flag.
	 */
	protected boolean loadRequested;
	protected boolean stopped;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_REQUEST_LOADING: {
			loadRequested = false;
			// Once stopped, the worker is neither created nor woken, and pending requests are just
			// dropped.
			if (!stopped) {
				if (loaderThread == null) {
					loaderThread = new LoaderThread();
					loaderThread.start();
				}
				loaderThread.post();
			}
			return true;
		}

		case MESSAGE_SEND_PICTURE_IDS: {
			if (!stopped) {
				onBatchLoaded();
			}
			return true;
		}
		}
		return false;
	}

	protected abstract void collectUrls(ArrayList<String> lstUrls);
	protected abstract void onBatchLoaded();

	protected void requestLoad() {
		if (!loadRequested) {
			FileLog.logInfo("RemoteImageLoaderBase", "requestLoading.................");
			loadRequested = true;
			handler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
		}
	}

	/**
	 * The worker sets state to 2 on every entry it stores; failed is true when no bitmap could be
	 * produced.
	 */
	static class CacheEntry {
		boolean failed = false;
		SoftReference<Bitmap> bitmap;
		int state;
	}

	class LoaderThread extends HandlerThread implements Handler.Callback {

		private final ArrayList<String> urls = new ArrayList<String>();
		private Handler workerHandler;

		public LoaderThread() {
			super("RemoteImageLoaderBase");
		}

		/**
		 * getLooper waits until a started thread has its looper and returns null if the thread is
		 * not alive; in that case the handler falls back to the calling thread's looper.
		 */
		public void post() {
			if (workerHandler == null) {
				Looper looper = getLooper();
				if (looper == null) {
					workerHandler = new Handler(this);
				} else {
					workerHandler = new Handler(looper, this);
				}
			}
			workerHandler.sendEmptyMessage(0);
		}

		@Override
		public boolean handleMessage(Message msg) {
			// The batch-done message is sent even if the batch ended early on a busy limiter or
			// had no URLs.
			loadPhotosFromNetWork();
			handler.sendEmptyMessage(MESSAGE_SEND_PICTURE_IDS);
			return true;
		}

		private void loadPhotosFromNetWork() {
			FileLog.logInfo("RemoteImageLoaderBase", "loadPhotosFromNetWork");
			// The list is reused for every batch and is not cleared here, so collectUrls decides
			// exactly what it holds.
			collectUrls(urls);
			if (urls.size() < 1)
				return;
			for (String url : urls) {
				byte[] bytes = readCacheFile(url);
				if (bytes != null) {
					// The false flag skips rewriting bytes that came from the disk cache.
					cacheBitmap(url,bytes,false);
				} else {
					bytes = null;
					NetworkUtil locNetworkUtil = null;
					try {
						locNetworkUtil = RequestLimiter.getInstance().acquireRequest(
								url);
						if (locNetworkUtil != null) {
							locNetworkUtil.setMethod(0);
							HttpURLConnection conn = locNetworkUtil.getConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							int hassize = 0;
							int bigsize = conn.getContentLength();
							byte[] tmp = new byte[512];
							int len = 0;
							// A length of -1 means unknown, so bytes stays null and the URL is
							// stored as a failed entry.
							if (bigsize != -1) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream(bigsize);
								// stop once more than the announced content length has arrived
								while ((len = is.read(tmp)) > 0) {
									hassize += len;
									// A chunk that carries the running total past bigsize is
									// dropped whole; with 1000 announced and two 512-byte reads,
									// only the first 512 bytes are kept.
									if (hassize <= bigsize)
										baos.write(tmp, 0, len);
									else
										break;
								}
								baos.flush();
								bytes = baos.toByteArray();
							}
						} else {
							try {
								// No request slot is free: the worker waits two seconds and
								// abandons the rest of this batch, leaving those URLs without
								// entries.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								FileLog.logError("RemoteImageLoaderBase",
										"loadPhotosFromWebServer():"
												+ e.toString());
							}
							FileLog.logDebug("RemoteImageLoaderBase", "http full");
							return;
						}
					} catch (FileNotFoundException e) {
						FileLog.logError("RemoteImageLoaderBase",
								"loadPhotosFromWebServer():" + e.toString());
					} catch (IOException e1) {
						FileLog.logError("RemoteImageLoaderBase",
								"loadPhotosFromWebServer():" + e1.toString());
					} catch (Exception e2) {
						FileLog.logError("RemoteImageLoaderBase",
								"loadPhotosFromWebServer():" + e2.toString());
					} finally {
						if (locNetworkUtil != null) {
							locNetworkUtil.close();
							RequestLimiter.getInstance().releaseRequest(locNetworkUtil);
						}
					}
					// Runs after any logged exception too; null bytes then produce a failed entry.
					cacheBitmap(url,bytes,true);
				}
			}
		}

		private void cacheBitmap(String uri, byte[] bytes,boolean isWriteLocaCache) {
			if (stopped)  return;
			CacheEntry entry = new CacheEntry();
			entry.state = 2;
			if (bytes != null) {
				FileLog.logInfo("RemoteImageLoaderBase", "cacheBitmap: bytes != null");
				try {
					int imgSize = bytes.length;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Larger payloads decode at lower resolution: 60000 bytes exceeds 51200, so
					// inSampleSize 4 yields a bitmap a quarter as wide and high.
					if (imgSize > 102400) {
						opts.inSampleSize = 8;
					} else if( imgSize > 51200){
						opts.inSampleSize = 4;
					} else if(imgSize > 10240){
						opts.inSampleSize = 2;
					} else {
						opts.inSampleSize = 1;
					}
					Bitmap btm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
					if (btm == null) {
						entry.failed = true;
					} else {
						// A soft reference lets the garbage collector reclaim the bitmap under
						// memory pressure, so readers must handle a cleared reference.
						entry.bitmap = new SoftReference<Bitmap>(btm);
						// Only bytes that decoded successfully are written to disk, so the disk
						// cache holds no undecodable downloads.
						if (isWriteLocaCache) writeCacheFile(uri,bytes);
					}
					FileLog.logInfo("hiPhotoload", "cacheBitmap finish");
				} catch (Throwable e) {
					entry.failed = true;
					FileLog.logError("hiPhotoload", e.toString());
				}
			} else {
				entry.failed = true;
			}
			if (uri != null) {
				cache.put(uri, entry);
			}
		}

		private void writeCacheFile(String url, byte[] bytes) {
			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				// A plain file at the cache path is deleted and replaced by a directory.
				if (!dir.isDirectory()) {
					dir.delete();
					dir.mkdirs();
				}
			}
			// File names are the MD5 hex of the URL, matching readCacheFile.
			File file = new File(cacheDir + File.separator + Md5Utils.md5HexUtf8(url));
			// An existing file of the same length is taken as already written.
			if (file.exists() && file.length() == bytes.length) {
				return;
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(bytes);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}


		/**
		 * Returns the whole cached file, or null when it is absent or reading fails.
		 */
		private byte[] readCacheFile(String url) {
			File file = new File(cacheDir + File.separator + Md5Utils.md5HexUtf8(url));
			if (file.exists()) {
				int len;
				byte[] buff =new byte[1024];
				FileInputStream inStream = null;
				ByteArrayOutputStream output = null;
				byte[] results = null;
				try {
					inStream = new FileInputStream(file);
					output = new ByteArrayOutputStream();
					while (-1 != (len = inStream.read(buff, 0, buff.length))) {
						output.write(buff, 0, len);
					}
					results = output.toByteArray();
				}catch (IOException e) {
					FileLog.logError("RemoteImageLoaderBase",e.getMessage());
					e.printStackTrace();
					return null;
				} finally {
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							FileLog.logError("RemoteImageLoaderBase", e.getMessage());
							e.printStackTrace();
						}
					}
				}
				return results;
			}
			return null;
		}
	}

	protected static final int MESSAGE_REQUEST_LOADING = 1;
	protected static final int MESSAGE_SEND_PICTURE_IDS = 2;

}
