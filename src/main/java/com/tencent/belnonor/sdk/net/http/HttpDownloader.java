/*
 * Downloads one HTTP GET response body, either into a byte array kept on this object or through a
 * temp file named "temp.dat" in the cache dir that is then copied to its final file. download and
 * fetch follow the same flow: applyUrl sets the URI, the request runs, and only status 200 or 206
 * goes on. readStream then copies the body in 1KB chunks and reports progress with
 * notifyStatus(2), and moveTempFile copies the temp file to its destination. A nonzero code is put
 * under "errcode" and sent with notifyStatus(1). Volatile flags set from other threads are checked
 * between steps and chunks, and wake a paused reader through this object's monitor.
 */
package com.tencent.belnonor.sdk.net.http;

import android.content.Context;
import android.net.Proxy;
import android.os.Bundle;

import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpDownloader extends HttpBase {

	/**
	 * One HttpGet is reused by every call; applyUrl replaces its URI each time.
	 */
	private HttpGet request = null;// connection.

	private String cacheDir = null;// temp file dir.
	private String filesDir = null;// save files dir.
	private String fileName = null;// default file name.

	private int errorCode = 0;

	private String filePath = null;// save file path.

	/**
	 * Nothing shown ever clears this, so once cancel is called, every later download or fetch
	 * returns early with -3003.
	 */
	private volatile boolean cancelled = false;

	private byte[] buffer = null;// memory buffer.
	private boolean inMemory = false;// read data in memory.

	private volatile boolean paused = false;
	
	/**
	 * One-shot flag: the first check that sees it clears it and fails the current step with -3003
	 * or -5003.
	 */
	private volatile boolean abortPending = false;
	
	private final Context context;
	
	private int requestId;

	/**
	 * Download from http server.
	 */
	public HttpDownloader(Context context) {
		this.context = context;
		// Without a context or its dirs, these paths stay null.
		if(context != null && context.getCacheDir() != null) {
			cacheDir = context.getCacheDir().getAbsolutePath();
		}
		if(context != null && context.getFilesDir() != null) {
			filesDir = context.getFilesDir().getAbsolutePath();
		}
		request = new HttpGet();
		// SET WAP PROXY.
		if (NetworkUtil.getNetworkType() == NetworkType.WAP) {
			setProxy(Proxy.getDefaultHost(), Proxy.getDefaultPort());
			setUseProxy(true);
		}

	}

	@Override
	public synchronized void cancel() {
		cancelled = true;
		notifyAll();
	}
	
	/**
	 * Only an id equal to the one last given to setRequestId takes effect, so an abort aimed at an
	 * earlier request is ignored.
	 */
	public synchronized void abortRequest(int requestId) {
		if(this.requestId == requestId) {
			abortPending = true;
			notifyAll();
		}
	}
	
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	
	public void setFilesDir(String filesDir) {
		this.filesDir = filesDir;
	}

	/**
	 * set file name.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setErrorCode(int errcode) {
		this.errorCode = errcode;

	}

	/**
	 * Returns 0 on success or -1053 on a URISyntaxException; the -1000 is always overwritten once
	 * the URI parses. A null url makes new URI throw NullPointerException, which is not caught
	 * here and ends up as -3000 in the caller's catch-all.
	 */
	private int applyUrl(String url) {
		URI uri = null;
		int ret;

		try {
			uri = new URI(url);
			ret = -1000;
		} catch (URISyntaxException e) {
			Logger.e("HttpBase", "url error: " + e.getMessage());
			ret = -1053;
		}
		if (uri != null) {
			request.setURI(uri);// apply uri.
			ret = 0;
		}
		return ret;
	}

	/**
	 * Download file from http server.
	 * 
	 * @param url
	 *            download from.
	 * 
	 * @return success boolean.
	 */
	public boolean download(final String url, final boolean gzip, final AtomicLong downloadCount) {
		HttpClient httpClient = null;
		HttpResponse httpResponse = null;
		InputStream is = null;
		boolean suc = false;
		int ret = -3000;
		Bundle bd = new Bundle();
		if(downloadCount != null) {
			downloadCount.set(0);
		}

		try {
			httpClient = newHttpClient();
			// [1] set url.
			ret = applyUrl(url);
			if (ret != 0) {
				// The -1053 from applyUrl is still reported by the finally block.
				return suc;
			}

			// [2] get http entity.
			if (cancelled) {
				// Checked before execute so a cancelled or aborted downloader opens no connection.
				ret = -3003;
				return false;
			}
			if (abortPending) {
				abortPending = false;
				ret = -3003;
				return false;
			}
			if (request.getURI() != null) {
				httpResponse = httpClient.execute(request);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				Logger.i("HttpBase", "statusCode == " + statusCode);
				// Any other status is turned into an error code, e.g. 404 gives -3000 - 404 =
				// -3404.
				if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
					// Checked again because execute may block for a long time.
					if (cancelled) {
						ret = -3003;
						return false;
					}
					if (abortPending) {
						abortPending = false;
						ret = -3003;
						return false;
					}
					// [3] success, read from stream and save to file.
					HttpEntity httpEntity = httpResponse.getEntity();
					if (httpEntity == null) {// data error.
						ret = -4000;
						Logger.e("HttpBase", "httpEntity == null");
						return suc;
					} else {
						// The class lock serializes reading and moving across all instances, since
						// they share the same temp file name and would otherwise overwrite each
						// other's "temp.dat".
						synchronized(HttpDownloader.class) {
							Logger.i("HttpBase", "length: "
									+ httpEntity.getContentLength());
							if (gzip) {
								is = new InflaterInputStream(httpEntity
										.getContent());
							} else {
								is = httpEntity.getContent();
							}
	
							// read from stream.
							ret = readStream(is, bd, httpEntity
									.getContentLength(), downloadCount);
							if (ret != 0) {
								return suc;
							}
	
							// move file to files dir.
							ret = moveTempFile();
							if (ret != 0) {
								return suc;
							}
							suc = true;
							return suc;
						}
					}
				} else {
					ret = -3000 - statusCode;
				}
			} else {
				ret = -3053;
				Logger.e("HttpBase", "url == null");
			}
		} catch (ClientProtocolException e) {
			ret = -3051;
			Logger.e("HttpBase", "protocol error:" + e.getMessage());
		} catch (SocketException e) {
			ret = -3054;
			Logger.e("HttpBase", "socket error:" + e.getMessage());
		} catch (SocketTimeoutException e) {
			ret = -3055;
			Logger.e("HttpBase", "socket timeout error:" + e.getMessage());
		} catch (IOException e) {
			ret = -3056;
			Logger.e("HttpBase", "io error:" + e.getMessage());
		} catch (Exception e) {
			ret = -3000;
			Logger.e("HttpBase", "get error:" + e.getMessage());
		} finally {
			// Runs on every return path: closes the body stream, shuts down the client's
			// connections and reports any nonzero code, including ones from readStream or
			// moveTempFile.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e("HttpBase", "close stream error");
				}
			}

			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}

			if (ret != 0) {
				bd.putInt("errcode", ret);
				notifyStatus(1, bd);// 1: error.
			}
			
		}

		return suc;
	}

	/**
	 * Fetch file from http server, synchronous.
	 * 
	 * @param url
	 *            http server url.
	 * @return retcode.
	 */
	public int fetch(final String url) {

		HttpClient httpClient = null;
		HttpResponse httpResponse = null;
		InputStream is = null;
		int ret = -3000;
		Bundle bd = new Bundle();

		try {
			httpClient = newHttpClient();

			// [1] set url.
			ret = applyUrl(url);
			if (ret != 0) {
				return ret;
			}

			// [2] get http entity.
			if (cancelled) {
				ret = -3003;
				return ret;
			}
			
			if (abortPending) {
				abortPending = false;
				ret = -3003;
				return ret;
			}
			
			if (request.getURI() != null) {
				httpResponse = httpClient.execute(request);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				Logger.i("HttpBase", "statusCode == " + statusCode);
				if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
					if (cancelled) {
						ret = -3003;
						return ret;
					}
					
					if (abortPending) {
						abortPending = false;
						ret = -3003;
						return ret;
					}
				}else {
					ret = -3000 - statusCode;
					return ret;
				}
			} else {
				ret = -3053;
				Logger.e("HttpBase", "url == null");
				return ret;
			}
			// Reached only after the 200/206 check and the cancel and abort checks have passed.
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity == null) {// data error.
				ret = -4000;
				Logger.e("HttpBase", "httpEntity == null");
				return ret;
			} else {
				Logger.i("HttpBase", "length: " + httpEntity.getContentLength());
				synchronized(HttpDownloader.class) {
					is = httpEntity.getContent();

					// read from stream.
					ret = readStream(is, bd, httpEntity.getContentLength());
					if (ret != 0) {
						return ret;
					}

					// move file to files dir.
					ret = moveTempFile();
					if (ret != 0) {
						return ret;
					}

					return ret;
				}
			}
		} catch (ClientProtocolException e) {
			ret = -3051;
			Logger.e("HttpBase", "protocol error:" + e.getMessage());
		} catch (SocketException e) {
			ret = -3054;
			Logger.e("HttpBase", "socket error:" + e.getMessage());
		} catch (SocketTimeoutException e) {
			ret = -3055;
			Logger.e("HttpBase", "socket timeout error:" + e.getMessage());
		} catch (IOException e) {
			ret = -3056;
			Logger.e("HttpBase", "io error:" + e.getMessage());
		} catch (Exception e) {
			ret = -3000;
			Logger.e("HttpBase", "get error:" + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}

			if (ret != 0) {
				bd.putInt("errcode", ret);
				notifyStatus(1, bd);// 1: error.
			}
		}

		return ret;
	}

	private int readStream(final InputStream inputStream, final Bundle bd,
			final long length) {
		return readStream(inputStream, bd, length, null);
	}

	/**
	 * Needs fileName or in-memory mode, or it returns -7000 without reading. Progress is sent once
	 * with 0 and then after each chunk. If read fills the 1KB buffer each time, a 2500-byte body
	 * reports 0, 1024, 2048, 2500. The length comes from getContentLength, which is negative when
	 * the server gives none.
	 */
	private int readStream(final InputStream inputStream, final Bundle bd,
			final long length, final AtomicLong downloadCount) {
		int ret = 0;
		FileOutputStream file = null;
		byte[] data = new byte[1024];// 1KB

		if (fileName != null || isInMemory()) {
			try {
				long progress = 0;// bytes read.
				ByteArrayOutputStream memory = null;

				// create temp file.
				if (isInMemory()) {
					// Clearing first means a failed in-memory read leaves getBuffer returning
					// null, not stale data.
					setBuffer(null);
					memory = new ByteArrayOutputStream();
				} else {
					File tempFile = new File(cacheDir + File.separator
							+ "temp.dat");
					// Deleting and reopening truncates any leftover temp file from an earlier run.
					if (tempFile.exists()) {
						tempFile.delete();
						file = new FileOutputStream(tempFile);// new temp file.
					} else {
						tempFile.getParentFile().mkdirs();
						tempFile.createNewFile();
						file = new FileOutputStream(tempFile);
					}
				}

				int chunksize = 0;// chunk at this time.

				// read data.
				bd.putLong("key_donwload_file_size", length);
				bd.putLong("key_donwload_progress", progress);
				notifyStatus(2, bd);// 2: progress.
				while ((chunksize = inputStream.read(data)) != -1) {
					// pause should be checked at first
					if (isPaused()) {
						waitOrNotify(true);
					}
					// An early return leaves a partial temp file; the finally block still closes
					// it.
					if (cancelled) {
						ret = -5003;
						return ret;
					}
					if (abortPending) {
						abortPending = false;
						ret = -5003;
						return ret;
					}
					// write data to temp file.
					if (file != null) {
						file.write(data, 0, chunksize);
					}

					// write to memory.
					if (memory != null) {
						memory.write(data, 0, chunksize);
					}

					progress += chunksize;// progressed.
					if(downloadCount != null) {
						downloadCount.addAndGet(chunksize);
					}
					bd.putLong("key_donwload_progress", progress);
					notifyStatus(2, bd);
				}

				// write finished.
				if (file != null) {
					file.flush();
				}
				if (memory != null) {
					// The buffer is set only after the whole body has been read.
					setBuffer(memory.toByteArray());
				}
			} catch (FileNotFoundException e) {
				ret = -7001;
				Logger.e("HttpBase", "file not found");
			} catch (SocketException e) {
				ret = -5054;
				Logger.e("HttpBase", "socket error:" + e.getMessage());
			} catch (SocketTimeoutException e) {
				ret = -5055;
				Logger.e("HttpBase", "socket timeout error:" + e.getMessage());
			} catch (IOException e) {
				ret = -5056;
				Logger.e("HttpBase", "socket or file io error");
			} catch (Exception e) {
				ret = -5000;
				Logger.e("HttpBase", "receive data error");
			} finally {
				if (file != null) {
					Logger.i("HttpBase", "closing file");
					try {
						file.close();
					} catch (IOException e) {
						// A close failure overrides any earlier code, including 0, with -7000.
						ret = -7000;
						Logger.e("HttpBase", "close file error");
					}
				}
			}
		} else {
			ret = -7000;
		}

		return ret;
	}

	/**
	 * Does nothing and returns 0 in memory mode. If StorageUtil reports an external storage path,
	 * the target is filesDir/fileName (filesDir may be changed by setFilesDir). Otherwise it is an
	 * app-private file opened through openFileOutput. The temp file is copied in 1KB chunks and
	 * then deleted; the delete result is only logged.
	 */
	private int moveTempFile() {
		int ret = 0;
		FileInputStream is = null;
		FileOutputStream os = null;
		
		if(!isInMemory()) {
			try {
				File tempFile = new File(cacheDir + File.separator + "temp.dat");
				// A missing temp file gives -7001, and filePath keeps its earlier value.
				if (tempFile.exists()) {
					is = new FileInputStream(tempFile);
				} else {
					ret = -7001;
					return ret;
				}

				if (StorageUtil.getExternalStoragePath() != null) {
					setFilePath(filesDir + File.separator + fileName);
					File f = new File(getFilePath());
					if (f.exists()) {
						f.delete();
						os = new FileOutputStream(f);// new file.
					} else {
						f.getParentFile().mkdirs();
						f.createNewFile();
						os = new FileOutputStream(f);// open file.
					}
				} else {
					setFilePath(context.getFilesDir().getAbsolutePath() + File.separator + fileName);
					// MODE_PRIVATE replaces any existing file of that name rather than appending
					// to it.
					os = context.openFileOutput(fileName, Context.MODE_PRIVATE);// save to file private.
				}

				int chunksize = 0;
				byte[] buf = new byte[1024];
				while ((chunksize = is.read(buf)) != -1) {
					os.write(buf, 0, chunksize);
				}

				ret = 0;

				// delete temp file.
				boolean suc = tempFile.delete();
				Logger.i("HttpBase", "TEMP File delete:" + tempFile.getAbsolutePath()
						+ " suce=" + suc);
			} catch (FileNotFoundException e) {
				ret = -7001;
				e.printStackTrace();
				Logger.e("HttpBase", "file not found");
			} catch (IOException e) {
				ret = -7056;
				e.printStackTrace();
				Logger.e("HttpBase", "file io error");
			} catch (Exception e) {
				ret = -7000;
				e.printStackTrace();
				Logger.e("HttpBase", "file op error");
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// As in readStream, a close failure overrides a success code with -7000.
						ret = -7000;
						e.printStackTrace();
						Logger.e("HttpBase", "close file error");
					}
				}
	
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						ret = -7000;
						e.printStackTrace();
						Logger.e("HttpBase", "close file error");
					}
				}
			}
		}

		return ret;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Download complete, get the file.
	 * 
	 * @return file path.
	 */
	public String getFilePath() {
		// Returns an empty string rather than null until a file has been moved.
		return filePath == null ? "" : filePath;
	}
	public void clearBuffer() {
		setBuffer(null);
	}

	/**
	 * set buffer.
	 */
	private void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	/**
	 * get buffer.
	 */
	public byte[] getBuffer() {
		// Holds data only after an in-memory read finishes; otherwise it is null or left from an
		// earlier call.
		return buffer;
	}

	/**
	 * set read data in memory, default false.
	 */
	public void setInMemory(boolean inMemory) {
		this.inMemory = inMemory;
	}

	public boolean isInMemory() {
		return inMemory;
	}
	
	
	/**
	 * isWait true blocks while paused unless a cancel or abort is pending; the loop re-checks
	 * after each wakeup. An interrupt ends the wait early, and readStream then goes on to its
	 * cancel and abort checks. isWait false wakes all waiters.
	 */
	private void waitOrNotify(boolean isWait) {
		synchronized (this) {
			if (isWait) {
				try {
					while (paused && !cancelled && !abortPending) {
						wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				notifyAll();
			}
		}
	}
	
	/**
	 * Only unpausing needs a notify; pausing takes effect when the reader checks the flag after
	 * its next chunk.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			waitOrNotify(false);
		}
	}
	
	public boolean isPaused() {
		return paused;
	}

}
