/*
 * Both doGetFile variants check the URL with setUri, test the two cancel flags, stream the body
 * through writeToTemp in 1 KB chunks, then in file mode call copyTempFile to place the staged temp
 * file at its final path. The boolean variant reads from a caller-supplied HttpURLConnection,
 * while the int variant executes its own Apache HttpGet. The whole-object cancel flag, the
 * per-item cancel flag and the pause flag are set from other threads and polled between reads.
 * setSaveName or setSaveDataInRam(true) must be called before a download, or writeToTemp fails
 * with -7000.
 */
package com.tencent.transfer.services.download;

import android.content.Context;
import android.net.Proxy;
import android.os.Bundle;

import com.tencent.belnonor.sdk.net.http.HttpBase;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.wscl.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a URL either into a file (streamed to a temp file in the cache dir, then copied to the
 * save location) or into memory. Errors are reported through notifyStatus(1) with an "errcode" int,
 * and progress through notifyStatus(2).
 */
public class HttpGetFile extends HttpBase{
	
    /**
     * Bundle keys carried by progress events (status 2): the expected total length and the bytes
     * read so far.
     */
    public static final String KEY_DONWLOAD_FILE_SIZE = "key_donwload_file_size";
    public static final String KEY_DONWLOAD_PROGRESS = "key_donwload_progress";
    
    /**
     * Fixed file name under mTempPath, so every download through that directory stages into the
     * same file.
     */
    private static final String TEMP_NAME = "temp.dat";

    /**
     * Holds the parsed target URI; the int doGetFile executes it, the boolean one only checks and
     * logs it.
     */
    private HttpGet mHttpGet = null;
    
    /**
     * Cache directory where writeToTemp stages the temp file; null when the context or its cache
     * dir was null.
     */
    private String mTempPath = null;
    /**
     * Destination directory used by copyTempFile when DownloadUtil.getSDPath() is non-null;
     * defaults to the files dir.
     */
    private String mSavePath = null;
    private String mSaveName = null;
    private int mFileMode = Context.MODE_PRIVATE;
    /**
     * Path that copyTempFile actually wrote to, read through getFullPath.
     */
    private String mFullPath = null;
    /**
     * Whole-object cancel, set by cancel and cancelGet; no method here clears it, so every later
     * download on this instance ends with -3003.
     */
    public volatile boolean mIsCanceled = false;
    
    /**
     * Body of the last RAM-mode download; cleared at the start of each RAM-mode writeToTemp.
     */
    private byte[] dataInRam = null;
    private boolean saveDataInRam =false;
    /**
     * Pause flag polled after every chunk read; see suspendCurrentThread.
     */
    private boolean isNeedSuspend = false;
    
    private final Context mContext;
	
    /**
     * Compared by cancelByUser to decide whether a per-item cancel applies to the running
     * download.
     */
    private int mCurrentDownloadSoftIndex;
    
    /**
     * On a WAP network the system default proxy host and port are installed before any request is
     * made.
     */
    public HttpGetFile(Context context) {
    	mContext = context;
        if (null != context && null != context.getCacheDir())
            mTempPath = context.getCacheDir().getAbsolutePath();
        if (null != context && null != context.getFilesDir())
            mSavePath = context.getFilesDir().getAbsolutePath();
        mHttpGet = new HttpGet();
        if(DownloadUtil.getCurrentNetWorkTypeStatic() == NetworkType.WAP){
        	setProxy(Proxy.getDefaultHost(), Proxy.getDefaultPort());
        	setUseProxy(true);
        }
    }
    
    public synchronized boolean isCanceled(){
        return mIsCanceled;
    }
    @Override
    public void cancel() {
        cancelGet();
    }

    public synchronized void cancelGet(){
        mIsCanceled = true;
    }
    /**
     * One-shot cancel: each check that finds it true resets it to false while failing with -3003,
     * so it stops only one download.
     */
    public volatile boolean mCancelCurrentDownload =false;
    /**
     * This is set once a cancel has already been reported through notifyStatus(1). The finally block
     * of the boolean doGetFile checks it so it does not report a second error.
     */
    public static volatile boolean mMark =false;
    /**
     * Has no effect when softIndex differs from the index last given to
     * setCurrentDownloadSoftIndex, so cancelling another item leaves this one running.
     */
    public synchronized void cancelByUser(int softIndex){
    	if(mCurrentDownloadSoftIndex == softIndex){
    		mCancelCurrentDownload =true;
    	}
    }
    
    public void setCurrentDownloadSoftIndex(int index){
    	this.mCurrentDownloadSoftIndex =index;
    }
    public void setSavePath(String path) {
        mSavePath = path;
    }
    
    public void setSaveName(String name) {
        mSaveName = name;
    }
    
    public void setFileMode(int mode) {
        mFileMode = mode;
    }
    
    /**
     * Returns 0 when url parses and is stored in mHttpGet, or -1053 on a syntax error; the interim
     * -1000 is always replaced because a parsed uri is never null. A null url makes the URI
     * constructor throw NullPointerException, which the caller's generic catch turns into -3000.
     */
    private int setUri(String url) {
        int result = 0;
        URI uri = null;
        try {
            uri = new URI(url);
            result = -1000;
            
        } catch (URISyntaxException e) {
            LogUtil.e("HttpBase", "url transfer_error: " + e.getMessage());
            result = -1053;
        }

        if (uri != null) {
            mHttpGet.setURI(uri);
            result = 0;
        }
        
        return result;
    }
    
    /**
     * Returns true on success. The transfer uses conn's response code, stream and content length;
     * totalSize, if given, is reset to 0 and then grows with every chunk read.
     */
    public boolean doGetFile(String url, boolean gzip, AtomicLong totalSize, HttpURLConnection conn) {
        HttpClient httpClient = null;
        int result = -3000;
        InputStream input = null;
        Bundle b = new Bundle();
        boolean bReturn = true;

        // Reset so a caller polling totalSize during the download sees only this transfer's bytes.
        if(null != totalSize){
        	totalSize.set(0);
        }
        
        try {
            // create the client object
            httpClient = newHttpClient();

            result = setUri(url);
            
            // This early return still runs the finally block, which reports the setUri code unless
            // mMark is set.
            if (result != 0) {
            	bReturn = false;
                return bReturn;
            } else  {
                // Cancel is tested before conn is used, so a cancelled instance never reads the
                // response.
                if (mIsCanceled) {
                    result = -3003;
                    mMark =true;
                    b.putInt("errcode", -3003);
                    notifyStatus(1, b);
                    bReturn = false;
                } else if(mCancelCurrentDownload){
                	mCancelCurrentDownload =false;
                	mMark =true;
                	result = -3003;
                    b.putInt("errcode", -3003);
                    notifyStatus(1, b);
                    bReturn = false;
                } else {
                    if (mHttpGet.getURI() == null) {
                        result = -3053;
                        LogUtil.e("HttpBase", "url == null");
                        bReturn = false;
                    } else {
                        LogUtil.i("HttpBase", "url is :" + mHttpGet.getURI().toURL().toString());
                        // Only 200 proceeds; any other code, including 206, ends as -3000. A null
                        // conn throws here and also ends as -3000.
                        if(conn.getResponseCode() == 200){
                        	// With gzip the body is inflated through InflaterInputStream before it
                        	// is counted and written.
                        	input = gzip ?
                                    new InflaterInputStream(conn.getInputStream()) : conn.getInputStream();
                            
                            // writeToTemp compares the bytes read with getContentLength(); a
                            // response without a length reports -1 and so fails with -5000.
                            result = writeToTemp(input, b, conn.getContentLength(), totalSize);
                            if(result != 0) {
                                bReturn = false;
                            } else {
                                // Rechecked after the loop because a cancel arriving after the
                                // last data chunk, before end of stream, is not seen inside
                                // writeToTemp.
                                if (mIsCanceled) {
                                    result = -3003;
                                    mMark =true;
                                    b.putInt("errcode", -3003);
                                    notifyStatus(1, b);
                                    bReturn = false;
                                } else if(mCancelCurrentDownload){
                                	mCancelCurrentDownload =false;
                                	mMark =true;
                                	result = -3003;
                                    b.putInt("errcode", -3003);
                                    notifyStatus(1, b);
                                    bReturn = false;
                                } else {
                                	// In RAM mode result stays 0 from writeToTemp and dataInRam
                                	// already holds the body.
                                	if(!isSaveDataInRam()){
                                		result = copyTempFile();
                                	}
                                	if(result != 0){
                                		bReturn = false;
                                	}
                                }
                            }
                            
                        } else {
                            result = -3000;
                            bReturn = false;
                        }
                    }
                }
                
            }

        } catch (org.apache.http.client.ClientProtocolException e) {
            // Failures map to separate codes: -3051 protocol, -3054 socket, -3055 timeout, -3056
            // other IO, -3000 anything else. ClientProtocolException is an IOException, so its
            // catch must stay ahead of the IOException one.
            result = -3051;
            LogUtil.e("HttpBase", "protocol transfer_error:" + e.getMessage());
            
        } catch (java.net.SocketException e) {
            result = -3054;
            LogUtil.e("HttpBase", "socket transfer_error:" + e.getMessage());
            
        } catch (java.net.SocketTimeoutException e) {
            result = -3055;
            LogUtil.e("HttpBase", "socket timeout transfer_error:" + e.getMessage());
        } catch (java.io.IOException e) {
            result = -3056;
            LogUtil.e("HttpBase", "io transfer_error:" + e.getMessage());
            
        } catch (Exception e) {
            result = -3000;
            LogUtil.e("HttpBase", "get transfer_error:" + e.getMessage());
            
        } finally {
            
        	// Closing an InflaterInputStream also closes the connection stream it wraps.
        	if (input != null)
                try {
                    input.close();
                } catch (IOException b1) {
                    b1.printStackTrace();
                }
        	if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        	
        	// Cancel paths already notified and set mMark, so they skip this report; any other
        	// non-zero result, such as -3000 for a 404, is reported here with errcode.
        	if ( result != 0 && !mMark) {
        		b.putInt("errcode", result);
        		notifyStatus(1, b);
        		bReturn  = false;
        		return bReturn;
        	}
        }
        
        return bReturn;
    }
    
    /**
     * Returns 0 or a negative error code. Every non-zero result, including a setUri failure
     * returned early, is reported once through notifyStatus(1) in the finally block.
     */
    public int doGetFile(String url) {
        HttpClient httpClient = null;
        HttpResponse httpResp = null;
        int result = -3000;
        Bundle b = new Bundle();
        
        try {
            // create the client object
            httpClient = newHttpClient();
            result = setUri(url);
            if (result != 0) {
                return result;
            } else {
                // http execute
                if (mIsCanceled) {
                    result = -3003;
                } else if(mCancelCurrentDownload){
                	mCancelCurrentDownload =false;
                	result = -3003;
                } else {
                    if (mHttpGet.getURI() == null) {
                        result = -3053;
                        LogUtil.e("HttpBase", "url == null");
                    } else {
                        // Unlike the boolean variant, this one sends the request itself and
                        // accepts both 200 and 206.
                        httpResp = httpClient.execute(mHttpGet);
                        int statusCode = httpResp.getStatusLine().getStatusCode();
                        LogUtil.i("HttpBase", "statusCode == " + statusCode);
                        
                        if (200 == statusCode || 206 == statusCode) {
                            if (mIsCanceled) {
                                result = -3003;
                            } else if(mCancelCurrentDownload){
                            	mCancelCurrentDownload =false;
                            	result = -3003;
                            } else {
                                HttpEntity httpEntity = httpResp.getEntity();
                                if (httpEntity != null) {
                                    LogUtil.i("HttpBase", "length: " + httpEntity.getContentLength());
                                    
                                    // No byte counter here; the entity's content length is the
                                    // expected size, and -1 for an unknown length fails the length
                                    // check with -5000.
                                    result = writeToTemp(httpEntity.getContent(), b, httpEntity.getContentLength());
                                    if(result != 0) {
                                        
                                    } else {
                                    	// Also called in RAM mode, where copyTempFile returns 0
                                    	// without touching any file.
                                    	result = copyTempFile();
                                    }
                                } else {
                                    // -4000 marks an accepted status with no body.
                                    result = -4000;
                                    LogUtil.e("HttpBase", "httpEntity == null");
                                }
                            }
                        } else {
                            // The status code folds into the result: 404 gives -3000 - 404 =
                            // -3404, 500 gives -3500.
                            result = -3000 - statusCode;
                        }
                    }
                }
            }

        } catch (org.apache.http.client.ClientProtocolException e) {
            result = -3051;
            LogUtil.e("HttpBase", "protocol transfer_error:" + e.getMessage());
            
        } catch (java.net.SocketException e) {
            result = -3054;
            LogUtil.e("HttpBase", "socket transfer_error:" + e.getMessage());
            
        } catch (java.net.SocketTimeoutException e) {
            result = -3055;
            LogUtil.e("HttpBase", "socket timeout transfer_error:" + e.getMessage());
            
        } catch (java.io.IOException e) {
            result = -3056;
            LogUtil.e("HttpBase", "io transfer_error:" + e.getMessage());
            
        } catch (Exception e) {
            result = -3000;
            LogUtil.e("HttpBase", "get transfer_error:" + e.getMessage());
            
        } finally {
            
            // The entity stream is not closed separately; shutting down the connection manager
            // closes its connections.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
            
            if ( result != 0) {
                b.putInt("errcode", result);
                notifyStatus(1, b);
            }
        }
        
        return result;
    }
    
    /**
     * Overload for callers that do not track a running byte total.
     */
    private int writeToTemp(InputStream input, Bundle b, long file_length) {
    	return writeToTemp(input, b, file_length, null);
    }
    /**
     * Returns 0 only when the stream ends and the bytes read equal file_length: 3000 expected and
     * 3000 read gives 0, 2999 read gives -5000. Writes to the temp file, or in RAM mode to a
     * buffer later published as dataInRam.
     */
    private int writeToTemp(InputStream input, Bundle b, long file_length, AtomicLong totalSize) {
        int result = -7000;
        // With no save name and RAM mode off there is nowhere to put the data.
        if(mSaveName == null && !isSaveDataInRam())
        	return result;
        FileOutputStream fos = null;
        byte[] buf = new byte[1024];
        int receiveLen = 0;
        long originReadLen = 0;
        int curReadLen = 0;
        ByteArrayOutputStream ramOut = null;
        try {
        	if(isSaveDataInRam()){
        		// Cleared first so a failed RAM download leaves no stale body from an earlier one.
        		dataInRam = null;
        		ramOut = new ByteArrayOutputStream();
        	}
        	else{
	            File file = new File(mTempPath + File.separator + TEMP_NAME);
	            // A leftover temp file from an earlier run is deleted before a fresh stream is
	            // opened on it.
	            if ( file.exists() ) {
	                file.delete();
	                fos = new FileOutputStream(file);
	            } else {
	                // Recreates the cache directory if it is missing.
	                file.getParentFile().mkdirs();
	                file.createNewFile();
	                fos = new FileOutputStream(file);
	            }
        	}
            
            // A first progress event at 0 bytes announces the expected size before any data
            // arrives.
            b.putLong(KEY_DONWLOAD_FILE_SIZE, file_length);
            b.putLong(KEY_DONWLOAD_PROGRESS, originReadLen);
            notifyStatus(2, b);
            
            // Each read takes at most 1024 bytes; the loop ends at end of stream, on cancel, or on
            // an exception.
            while ( (curReadLen=input.read(buf)) != -1 ) {
            	receiveLen += curReadLen;
            	
            	// A pause blocks this thread here, between reads, until setNeedSuspend(false)
            	// wakes it.
            	if (isNeedSuspend()) {
            		suspendCurrentThread(true);
            	}
            	
                // Checked after a read but before writing, so the chunk just read is dropped; the
                // cancel is reported here, and mMark keeps the boolean doGetFile from reporting it
                // again.
                if (mIsCanceled) {
                    result = -3003;
                    mMark =true;
                    b.putInt("errcode", -3003);
                    notifyStatus(1, b);
                    return result;
                } else if(mCancelCurrentDownload){
                	mCancelCurrentDownload =false;
                	mMark =true;
                	result = -3003;
                    b.putInt("errcode", -3003);
                    notifyStatus(1, b);
                    return result;
                }
                if(fos != null)
                	fos.write(buf, 0, curReadLen);
                if(ramOut != null){
                	ramOut.write(buf, 0, curReadLen);
                }
                originReadLen += curReadLen;
                if (totalSize != null) {
                	totalSize.addAndGet(curReadLen);
                }
                // One event per chunk: a 10240-byte body yields the initial event plus at least
                // ten more, since no read returns over 1024 bytes.
                b.putLong(KEY_DONWLOAD_PROGRESS, originReadLen);
                notifyStatus(2, b);
                LogUtil.i("HttpBase", "received 1k...");
            }
            
            // dataInRam is set before the length check, so a -5000 result still leaves the
            // received bytes in memory.
            if(ramOut != null)
            	dataInRam = ramOut.toByteArray();
            if(fos != null)
            	fos.flush();
            result = 0;
            
            LogUtil.e("HttpBase", "receiveLen:" + receiveLen + " fileLen:" + file_length);
            if ( receiveLen != file_length ) {
                result = -5000;
                LogUtil.e("HttpBase", "receive data transfer_error");
                
            }
            
        } catch (java.io.FileNotFoundException e) {
            result = -7001;
            LogUtil.e("HttpBase", "file not found");
            
        } catch (java.net.SocketException e) {
            result = -5054;
            LogUtil.e("HttpBase", "socket transfer_error:" + e.getMessage());
            
        } catch (java.net.SocketTimeoutException e) {
            result = -5055;
            LogUtil.e("HttpBase", "socket timeout transfer_error:" + e.getMessage());
            
        } catch (java.io.IOException e) {
            result = -5056;
            LogUtil.e("HttpBase", "socket or file io transfer_error");
            
        } catch (Exception e) {
            result = -5000;
            LogUtil.e("HttpBase", "receive data transfer_error");
            
        } finally {
            
            if (fos != null) {
                LogUtil.i("HttpBase", "closing file");
                try {
                	fos.close();
                } catch (IOException e1) {
                    // A close failure replaces any earlier result, success included, with -7000.
                    result = -7000;
                    LogUtil.e("HttpBase", "close file transfer_error");
                }
            }
        }
        
        return result;
    }
    
    /**
     * Copies the temp file to its final path and deletes it; returns 0, -7001 when the temp file
     * is missing, -7056 on IO failure, or -7000 otherwise. In RAM mode it does nothing and returns
     * 0.
     */
    private int copyTempFile() {
        int result = 0;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        if(!isSaveDataInRam()){
        try {
            
            File file = new File(mTempPath + File.separator + TEMP_NAME );
            if (!file.exists()) {
                result = -7001;
                return result;
            }
            fis = new FileInputStream( file );
            // With a non-null SD path the file goes to mSavePath/mSaveName; without one, or if
            // anything below throws, it goes to the app's private files dir under mSaveName.
            if(DownloadUtil.getSDPath()!=null){
            	setFullPath(mSavePath + File.separator + mSaveName);
            	try{
            		File realFile = new File(getFullPath());
            		// An existing target is deleted first, so the new download fully replaces it.
            		if(realFile.exists()){
            			realFile.delete();
            			fos = new FileOutputStream(realFile);
            		}
            		else{
            			//声明目录
            			File path = realFile.getParentFile();
            			// True when the directory already existed or mkdirs succeeded; otherwise,
            			// or if the path is not a directory, the path is deleted and mkdirs tried
            			// once more.
            			boolean created =false;
            			if (!path.exists())
            	            created = path.mkdirs();
            	        else
            	            created = true;

           				//如果目录已存在或者目录创建成功
           				if (path.isDirectory() && created) {
           				} else {
           					//目录无法判断是否存在，先删除
           					path.delete();
           					//然后重新创建目录
           					path.mkdirs();
           				}
           	        
            			//先声明文件
            			realFile.createNewFile();
            			fos = new FileOutputStream(realFile);
            		}
            	}
            	catch(Throwable t) {
            		t.printStackTrace();
                    // The fallback also updates mFullPath so getFullPath reports where the data
                    // really went.
                    setFullPath(mContext.getFilesDir().getAbsolutePath() + File.separator + mSaveName );
                    fos = mContext.openFileOutput( mSaveName, Context.MODE_PRIVATE );
            	}
            }
            else{
	            setFullPath(mContext.getFilesDir().getAbsolutePath() + File.separator + mSaveName );
	            fos = mContext.openFileOutput( mSaveName, Context.MODE_PRIVATE );
            }

            // Copies in 1 KB chunks until read returns -1.
            byte[] buf = new byte[1024];
            int curRead = 0;
            while (true) {
                curRead = fis.read(buf);
                if(curRead == -1)
                    break;
                
                fos.write(buf, 0, curRead);
            }
            
            // The temp file is deleted only after a full copy; a failed delete is logged and does
            // not change the result.
            boolean sucess = file.delete();
            LogUtil.i("HttpBase", "TEMP File transfer_delete:" + file.getAbsolutePath() + " suce=" + sucess);
            
            result = 0;
            
        } catch (java.io.FileNotFoundException e) {
            result = -7001;
            LogUtil.e("HttpBase", "file not found");
            
        } catch (java.io.IOException e) {
            result = -7056;
            LogUtil.e("HttpBase", "file io transfer_error");
            
        } catch (Exception e) {
            result = -7000;
            LogUtil.e("HttpBase", "file op transfer_error");
            
        } finally {
            
            // Either close failing turns the result into -7000, even after a complete copy.
            if (fis != null) {
                try {
                    fis.close();
                    fis = null;
                } catch (IOException e) {
                    LogUtil.e("HttpBase", "close file transfer_error");
                    result = -7000;
                    
                }
            }
            
            if (fos != null) {
                try {
                    fos.close();
                    fos = null;
                } catch (IOException e) {
                    LogUtil.e("HttpBase", "close file transfer_error");
                    result = -7000;
                    
                }
            }
            
        }
        }
        return result;
    }

	public void setFullPath(String mFullPath) {
		this.mFullPath = mFullPath;
	}

	/**
	 * Returns "" rather than null before any copy has set a path.
	 */
	public String getFullPath() {
		if(mFullPath == null)
			mFullPath = "";
		return mFullPath;
	}
	
	/**
	 * Drops the reference so the RAM body can be garbage-collected.
	 */
	public void releaseDataInRam(){
		this.setDataInRam(null);
	}
	
	private void setDataInRam(byte[] dataInRam) {
		this.dataInRam = dataInRam;
	}

	public byte[] getDataInRam() {
		return dataInRam;
	}

	/**
	 * Must be set before doGetFile: it picks buffer or temp file in writeToTemp, lifts the
	 * save-name requirement and makes copyTempFile do nothing.
	 */
	public void setSaveDataInRam(boolean saveDataInRam) {
		this.saveDataInRam = saveDataInRam;
	}

	public boolean isSaveDataInRam() {
		return saveDataInRam;
	}
	
	/**
	 * With true, waits on this object's monitor while isNeedSuspend stays true; an interrupt ends
	 * the wait early and the download continues. With false, wakes every thread waiting on it.
	 */
	private void suspendCurrentThread(boolean suspend){
		synchronized (this) {
			if(suspend){
				try {
					while (isNeedSuspend) {
						this.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				this.notifyAll();
			}
		}
	}
	
	/**
	 * Clearing the flag also wakes the paused download thread; setting it takes effect only at
	 * that thread's next chunk.
	 */
	public void setNeedSuspend(boolean isNeedSuspend) {
		this.isNeedSuspend = isNeedSuspend;
		if(!isNeedSuspend){
			suspendCurrentThread(false);
		}
	}

	public boolean isNeedSuspend() {
		return isNeedSuspend;
	}
	
}
