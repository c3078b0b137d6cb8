/*
 * Background writer that drains RequestInfo chunks from an IoBufferManager queue and writes each
 * chunk's data into the file at filePath, keeping one RandomAccessFile per chunk type. It waits on
 * waitLock while the queue is empty, and it calls notifyAll on notifyLock whenever the backlog
 * drops below wakeThreshold. Bytes written per type are counted to place the first write of each
 * newly opened handle. A chunk marked finished closes the files and ends the thread. When a
 * listener is set, a fifth consecutive IO failure or any other exception closes the files and
 * reports an error through onTaskUpdate.
 */
package app.download;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseLongArray;

import com.tencent.wscl.wsdownloader.module.networkload.util.IoErrorUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import download.error.SimpleNetworkException;
import download.listener.DownloadListener2;
import download.model.RequestInfo;
import download.model.WorkerThread;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DataWriteThread extends WorkerThread
{
	private final            Object             waitLock;
	private                  String             filePath;
	private                  IoBufferManager    pool;

	private                  int                wakeThreshold  = 0;
	private volatile         boolean            running        = true;

	private                  SparseArray<RandomAccessFile> openFiles = new SparseArray<RandomAccessFile>(2);

	private                  int                errorCount;
	private		   		     DownloadListener2  listener;
	private		   		     Object             notifyLock;

	public DataWriteThread(String fp, IoBufferManager ioPool, Object notifier, Object waitLocker, long totalLength)
	{
		notifyLock = notifier;
		waitLock = waitLocker;
		pool = ioPool;

		filePath = fp;
		// One queued chunk per 8 KiB of total length, e.g. a 1 MiB total gives a threshold of 128
		// pending chunks.
		wakeThreshold = (int) (totalLength / (8 * 1024));
		setName("DataWriteThread");
	}

	public void setWriteListener(DownloadListener2 listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		// SparseLongArray exists only from API 18, so older devices store boxed Longs in a
		// SparseArray; both map a chunk type to the bytes written for it.
		Object fileSizes = null;
		if(Build.VERSION.SDK_INT >= 18)
			fileSizes = new SparseLongArray(2);
		else
			fileSizes = new SparseArray<Long>(2);
		
		RequestInfo chunk = null;
		while (running)
		{
			if (chunk == null)
				chunk = pool.dequeue();
			if(chunk == null)
			{
				// Polling again while holding the lock catches a chunk that arrived after the
				// unlocked poll; after waking, continue restarts the loop, which polls again.
				synchronized (waitLock)
				{
					chunk = pool.dequeue();
					if (chunk == null)
					{
						try {
							waitLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				continue;
			}
			
			if (chunk.finished)
			{
				FileLog.logError("DataWriteThread", "allEnd");
				closeAllFiles();
				// Clearing after closing leaves no closed handles in the map.
				openFiles.clear();
				if (listener != null)
				{
					listener.onTaskUpdate(null);
				}
				break;
			}

			RandomAccessFile raf = null;
			try
			{
				raf = openFiles.get(chunk.type);
				if (raf == null)
				{
					// Each type gets its own handle on the same file, positioned at chunk.size
					// plus the bytes already written for that type; e.g. after a handle is dropped
					// with 4096 bytes written and size 0, writing resumes at 4096. Later writes
					// continue sequentially from the handle's position.
					raf = new RandomAccessFile(new File(filePath), "rw");
					openFiles.put(chunk.type, raf);
					long position = 0;
					if(Build.VERSION.SDK_INT >= 18)
						position = ((SparseLongArray)fileSizes).get(chunk.type);
					else{
						Long temp = (Long) ((SparseArray)fileSizes).get(chunk.type);
						position = temp == null ? 0 : temp.longValue();
					}
					raf.seek(chunk.size + position);
				}
				
				raf.write(chunk.data);
				// Resetting on success means only consecutive failures count toward the limit.
				errorCount = 0;

				if(Build.VERSION.SDK_INT >= 18)
				{
					long cur = ((SparseLongArray)fileSizes).get(chunk.type);
					// SparseLongArray.get returns 0 for a missing key, so the first write stores
					// the length; both branches produce the same running total.
					if (cur == 0)
					{
						((SparseLongArray)fileSizes).put(chunk.type, chunk.data.length);
					} else
					{
						cur += chunk.data.length;
						((SparseLongArray)fileSizes).put(chunk.type, cur);
					}
				}
				else
				{
					Long temp = (Long) ((SparseArray)fileSizes).get(chunk.type);
					if(temp == null)
					{
						((SparseArray)fileSizes).put(chunk.type, Long.valueOf(chunk.data.length));
					}
					else
					{
						temp = temp + chunk.data.length;
						((SparseArray)fileSizes).put(chunk.type, temp);
					}
				}

				// Wakes any thread waiting on notifyLock once the backlog is small enough.
				if (pool.pendingSize() < wakeThreshold)
				{
					synchronized (notifyLock)
					{
						try
						{
							notifyLock.notifyAll();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				
				if (listener != null)
				{
					listener.onProgress(chunk.type, chunk.data.length);
				}

				// The buffer and chunk go back to their pools only after the write and the
				// progress callback are done with them.
				pool.recycleBuffer(chunk.data);
				pool.recycleChunk(chunk);
				chunk = null;
			}
			catch (IOException ex)
			{
			    FileLog.logError("DataWriteThread", "ioexception:" + ex.getMessage());
				ex.printStackTrace();
				// The failed handle is closed and removed so the next attempt reopens it and seeks
				// from the recorded count; the chunk stays set and is retried.
				if (raf != null)
				{
					try
					{
						raf.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					openFiles.remove(chunk.type);
				}
				// Post-increment: the fifth consecutive failure (errorCount 4 before incrementing)
				// takes this path. Code is -3 when IoErrorUtil.isSdCardFull matches, -6 when
				// isSdCardError matches, otherwise -19.
				if (errorCount++ > 3)
				{
					if (listener != null)
					{
						int code = -19;
						if (IoErrorUtil.isSdCardFull(ex))
						{
							code = -3;
						}
						else if (IoErrorUtil.isSdCardError(ex))
						{
							code = -6;
						}
						closeAllFiles();
						listener.onTaskUpdate(new SimpleNetworkException(code, "DataWriteThread ioexception:" + ex.getMessage()));
						return;
					}
					// Without a listener the failing chunk is dropped and the loop moves on.
					chunk = null;
				}
			}
			catch(Exception ex)
			{
			    FileLog.logError("DataWriteThread", "exception:" + ex.getMessage());
				ex.printStackTrace();
				// The chunk is dropped; without a listener the loop keeps running.
				chunk = null;
				if (listener != null)
				{
					closeAllFiles();
					listener.onTaskUpdate(new SimpleNetworkException(-19, "DataWriteThread exception:" + ex.getMessage()));
					return;
				}
			}
		}
	}

	private void closeAllFiles()
	{
		for (int i = 0, s = openFiles.size(); i < s; ++i)
		{
			RandomAccessFile raf = openFiles.valueAt(i);
			if (raf != null)
			{
				try
				{
					raf.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
