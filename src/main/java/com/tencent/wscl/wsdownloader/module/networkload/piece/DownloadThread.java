/*
 * Runs one download task on its own thread. It first probes the server with a ranged request to
 * learn the total size and whether ranges work, then either streams the whole body into the target
 * file or splits the file into threadCount pieces fetched by PieceDownloadThread workers. The
 * workers push DataBlocks into a shared queue that one DataWriteThread drains, and they report
 * back through the PieceListener callbacks. Those callbacks update task progress and the saved
 * "index-offset|index-offset" text used for resuming. run waits on finishLock until onWriteEnd
 * signals, then settles the final task state and reports it once to the FileTaskLoader callback.
 */
package com.tencent.wscl.wsdownloader.module.networkload.piece;

import android.text.TextUtils;

import com.tencent.wscl.wsdownloader.module.networkload.exception.DownloadException;
import com.tencent.wscl.wsdownloader.module.networkload.listener.PieceListener;
import com.tencent.wscl.wsdownloader.module.networkload.model.DataBlock;
import download.model.ConnectionType;
import com.tencent.wscl.wsdownloader.module.networkload.model.PieceInfo;
import com.tencent.wscl.wsdownloader.module.networkload.util.ErrorCodes;
import com.tencent.wscl.wsdownloader.module.networkload.util.HttpConnection;
import com.tencent.wscl.wsdownloader.module.networkload.util.NetworkUtil;
import com.tencent.wscl.wsdownloader.module.networkload.loader.FileTaskLoader;
import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class DownloadThread<T extends NetworkLoadTask> extends Thread implements PieceListener {
	private FileTaskLoader<T> callback;
	/**
	 * Free-memory snapshot taken at construction and handed unchanged to every piece thread and to
	 * the write thread.
	 */
	private long initialFreeMemory = Runtime.getRuntime().freeMemory();
	/**
	 * Read buffer sizes in KB for downloadWithoutRange, picked by measured speed; each is shifted
	 * left by 10 to get bytes, e.g. 64 << 10 = 65536.
	 */
	private static final short[] blockSizesKb = { 8, 64, 128 };
	/**
	 * Used only as the length of the probe range in initTask3, giving the header "bytes=0-307199".
	 */
	private final int pieceSize = 300 * 1024;
	private final T task;
	private AtomicBoolean running = new AtomicBoolean(true);
	private HttpConnection connection = null;
	/**
	 * Copied into task.resultState each time the result is reported from run.
	 */
	private byte resultState = 0;
	/**
	 * Counts retries in handleFailure, which allows three of them (values 0, 1 and 2 pass the
	 * post-increment test); initTask3 resets it to zero after a probe that throws nothing.
	 */
	private byte retryCount = 0;
	private final String filePath;
	/**
	 * Paired with writeEnded: downloadPieces waits on this lock until onWriteEnd sets the flag and
	 * notifies.
	 */
	private Object finishLock = new Object();
	private boolean writeEnded = false;
	/**
	 * Piece threads produce into this queue and the write thread consumes it; a block with isEnd
	 * set tells the writer to stop.
	 */
	private Queue<DataBlock> dataQueue = new LinkedBlockingQueue<DataBlock>();
	private final boolean skipInit;
	private AtomicLong downloadedBytes = new AtomicLong();
	private DownloadException lastException;
	/**
	 * Shared with the workers; every time an end block is queued, this lock is notified so a
	 * waiting writer wakes and sees it.
	 */
	private Object queueLock = new Object();
	private Object progressLock = new Object();
	private ArrayList<String> pieceRecords = new ArrayList<String>();
	private DataWriteThread writeThread;
	/**
	 * Filled by downloadPieces; stopPieceThreads walks it to cancel every worker.
	 */
	private ArrayList<PieceDownloadThread> threads = new ArrayList<PieceDownloadThread>();
	private final String PIECE_SEPARATOR = "|";
	private final String RANGE_SEPARATOR = "-";

	/**
	 * Counts running instances across the whole process under the class lock; activeCounter
	 * mirrors the latest value and is handed to each piece thread.
	 */
	private static int activeThreadCount = 0;
	private AtomicInteger activeCounter = new AtomicInteger();

	/**
	 * Pieces still downloading, keyed by index; when onPieceSucceeded empties it, the end block is
	 * queued.
	 */
	private HashMap<Integer, PieceInfo> pendingPieces = new HashMap<Integer, PieceInfo>();

	private int threadCount = 2;
	private boolean resumable = true; //是否可断续传下载

	/**
	 * 保存所有的piece进度
	 */
	private HashMap<Integer, Long> pieceProgress = new HashMap<Integer, Long>();
	/**
	 * 保存当前要记录的piece进度
	 */
	private StringBuffer progressText = new StringBuffer();

	private byte[] taskLock;

	private static final HashMap<String, byte[]> bufferCache = new HashMap<String, byte[]>();

	/**
	 * Records the network type and name at creation so handleFailure and downloadWithoutRange can
	 * later detect a network change.
	 */
	public DownloadThread(T task, boolean skipInit, String filePath) {

		this.task = task;
		this.filePath = filePath;
		this.skipInit = skipInit;
		task.networkType = NetworkUtil.getConnectionType();
		task.networkName = NetworkUtil.getNetworkName();
		synchronized (bufferCache) {
			byte[] buffer = bufferCache.get(task.taskId);
			if (buffer == null) {
				buffer = new byte[0];//如果缓存里没有，将new的空对象赋给byte[]，这样不同的相同taskId，byte[]是同一个空对象，所以锁是唯一的
				bufferCache.put(task.taskId, buffer);//将这个空对象放入缓存
			}
			taskLock = buffer;//将这个空对象赋给taskLock锁，和其余相同taskId的taskLock锁是同一把的
		}
	}

	/**
	 * Probes the server and fills task.supportRange and task.totalSize; a DownloadException is
	 * routed to handleFailure with isInit true, which may call this method again after a delay.
	 */
	private void initTask3() throws DownloadException {
		try {
			String originalUrl;
			// The backup URL is used only when flagged and non-blank after trimming; otherwise the
			// primary URL is used.
			if (task.useBackupUrl && task.backupUrl != null && task.backupUrl.trim().length() > 0) {
				originalUrl = task.backupUrl;
			} else {
				originalUrl = task.url;
			}
			Logger.i("DownloadThread", "initTask() url = " + originalUrl);
			connection = HttpConnection.create(originalUrl);

			String sendRange = "bytes=" + 0 + '-' + (pieceSize - 1);

			Logger.i("DownloadThread", "initTask() sendRange = " + sendRange);
			connection.setRequestProperty("Range", sendRange);
			// Without a 206 the server did not honour the range, so the probe is repeated on
			// task.url with no Range header.
			if (connection.connect() != 206) {
				//httpcode != 206
				connection.close();
				connection = HttpConnection.create(task.url);
				connection.connect();
			}
			int responseCode = connection.getResponseCode();
			// For 206 the size comes from getTotalLength, the whole file size; for 200 it comes
			// from the body length. Any other code leaves both task fields unchanged.
			if (responseCode == 206) {
				task.supportRange = true;
				task.totalSize = connection.getTotalLength();
				Logger.i("DownloadThread", "initTask() responseCode = " + responseCode + " mSize = " + task.totalSize);
			} else if (responseCode == 200) {
				task.supportRange = false;
				task.totalSize = connection.getContentLength();
				Logger.i("DownloadThread", "initTask() responseCode = " + responseCode + " mSize = " + task.totalSize);
			}
			retryCount = 0;
		} catch (DownloadException e) {
			Logger.e("DownloadThread", e.getErrorCode() + " " + e.getErrorMessage());
			handleFailure(true, e, null);
		} catch (Exception e) {
			throw new DownloadException(-2, "init download task exception " + e.getClass().getName() + " errormsg:" + e.getMessage());
		}
	}

	public void setCallback(FileTaskLoader<T> callback) {
		this.callback = callback;
	}

	/**
	 * Retries the failed step while the task is running, a network was recorded and retries
	 * remain; otherwise it throws. If the task is cancelled during the sleep it returns without
	 * retrying or throwing.
	 */
	private void handleFailure(boolean isInit, DownloadException e, FileOutputStream outputStream) throws DownloadException {
		if (task.networkType != ConnectionType.CT_NONE && running.get() && retryCount++ < 3) {
			long startDelay = 1 * 1000;
			// These error codes get a ten-second wait before the retry instead of one second.
			if (e.getErrorCode() == -1052 ||
					e.getErrorCode() == -3056 ||
					e.getErrorCode() == -3054 ||
					e.getErrorCode() == -3062 ||
					e.getErrorCode() == -7052 ||
					e.getErrorCode() == -3055) {
				startDelay = 10 * 1000;
			}
			try {
				Thread.sleep(startDelay);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			/**
			 * 如果看看下载暂停了
			 */
			if (running.get()) {
				if (connection != null) {
					connection.close();
					connection = null;
				}
				ConnectionType type = NetworkUtil.getConnectionType();
				if (type != ConnectionType.CT_NONE) {
					task.networkType = type;
					task.networkName = NetworkUtil.getNetworkName();
					if (isInit) {
						initTask3();
					} else {
						downloadWithoutRange();
					}
				} else {
					// With no network now, this call takes another retry and sleeps again. Because
					// task.networkType stays at the old value, exhausting the retries then yields
					// -7052 at the network comparison below.
					handleFailure(isInit, e, outputStream);
				}
			}
			return;
		}

		ConnectionType now = NetworkUtil.getConnectionType();
		// A network that differs from the recorded one replaces the original error with -7052;
		// otherwise the original exception propagates.
		if (task.networkType != now) {
			throw new DownloadException(-7052, "DownloadThread tryNetConnect network changes");
		} else {
			throw e;
		}
	}

	@Override
	public void run() {
		// Counted before taking taskLock, so a thread that is waiting behind another with the same
		// taskId is already counted.
		incrementActive();
		boolean completeReported = false;
		// 防止 pause->start，出现多个线程下载同一个任务
		synchronized (taskLock) {
			try {
				// Already complete, so success is reported at once. decrementActive is called here
				// because this return skips the call after the synchronized block; the finally
				// still runs, but completeReported stops a second report.
				if (task.currentSize == task.totalSize && task.currentSize > 0) {
					task.state = 3;
					task.errorCode = 0;
					task.errorMessage = "";
					task.errorDetailCode = -1;
					task.progress = 1f;
					task.resultState = resultState;
					callback.onTaskComplete(task);
					completeReported = true;
					decrementActive();
					return;
				}
				// With skipInit the caller has already filled supportRange and totalSize, so no
				// probe is made.
				if (!skipInit) {
					initTask3();
				}
				if (!task.supportRange) {
					downloadWithoutRange();
				} else {
					downloadPieces();
				}
			} catch (DownloadException e) {
				Logger.e("DownloadThread", e.getErrorCode() + "  " + e.getErrorMessage());
				e.printStackTrace();
				// After cancel no error is recorded, because the finally block sets state 1 for a
				// stopped task.
				if (running.get()) {
					task.state = 2;
					task.errorCode = e.getErrorCode();
					task.errorMessage = e.getErrorMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (running.get()) {
					task.state = 2;
					task.errorCode = -7002;
					task.errorMessage = "final exception " + e.getClass().getName() + " :" + e.getMessage();
				}
			} finally {
				/**
				 * mCurrentSize == mSize带上已经下载完成mCurrentSize > 0
				 * 或者 不能断点续传，下载完成了
				 */
				if ((task.currentSize >= task.totalSize && task.currentSize > 0) || (task.state != 2 && running.get() && !task.supportRange && task.totalSize <= 0 && task.currentSize > 0)) {
					if (task.state != 2) {
						task.errorCode = 0;
						task.errorMessage = "";
					}
					task.errorDetailCode = -1;

					task.state = 3;

				} else if (task.state == 2) {
					task.errorDetailCode = ErrorCodes.getErrorCode(5);
				}
				task.diagnosticInfo = null;
				//拼装本地IP
				if (connection != null) {
					task.hostAddress = connection.getHostAddress();
					// Diagnostic info is collected only when the resolved host is the loopback
					// address and the task failed.
					if ("127.0.0.1".equals(task.hostAddress) && task.state == 2) {
						task.diagnosticInfo = connection.getDiagnosticInfo();
					}
				} else
					task.hostAddress = "";

				task.resultState = resultState;
				// A cancelled task ends in state 1 whatever state was set above.
				if (!running.get()) {
					task.state = 1;
				}
				if (!completeReported) {
					callback.onTaskComplete(task);
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			}
		}
		decrementActive();
	}

	/**
	 * activeCounter is set inside the class lock so it always matches the static count at that
	 * moment.
	 */
	private void incrementActive() {
		synchronized (DownloadThread.class) {
			activeThreadCount++;
			activeCounter.set(activeThreadCount);
		}
	}

	private void decrementActive() {
		synchronized (DownloadThread.class) {
			activeThreadCount--;
			activeCounter.set(activeThreadCount);
		}
	}

	/**
	 * Streams the full body with no Range header into filePath, reusing the connection left by
	 * initTask3 or opening one. Failures go to handleFailure with isInit false, which calls this
	 * method again.
	 */
	private void downloadWithoutRange() throws DownloadException {
		FileOutputStream outputStream = null;
		FileChannel fc = null;
		BufferedInputStream in = null;
		try {
			byte[] buffer = new byte[blockSizesKb[1] << 10];
			// Without a range the body always starts at byte zero, so the file is rewritten from
			// the start.
			task.currentSize = 0;
			outputStream = new FileOutputStream(filePath, false);
			fc = outputStream.getChannel();
			//到达文件指定的位置
			fc.position(task.currentSize);
			if (connection == null) {
				String originalUrl;
				if (task.useBackupUrl && task.backupUrl != null && task.backupUrl.trim().length() > 0) {
					originalUrl = task.backupUrl;
				} else {
					originalUrl = task.url;
				}
				connection = HttpConnection.create(originalUrl);
				connection.connect();
			}
			if (connection.getResponseCode() == 200) {
				in = new BufferedInputStream(connection.getInputStream(), buffer.length);
				long startTime = System.currentTimeMillis();
				int count = 0;
				// Baseline for the speed measurement; with currentSize reset above it is 0.
				long tempFor9KbSize = task.currentSize;
				int readSize = 0;
				final boolean nowifi = NetworkUtil.getConnectionType() != ConnectionType.CT_WIFI;
				while (running.get()) {
					ConnectionType type = NetworkUtil.getConnectionType();
					// Aborts only when the network has dropped to none; a switch to another live
					// network does not stop the read loop.
					if (task.networkType != type && type == ConnectionType.CT_NONE) {
						throw new DownloadException(-7052, "downloadWithoutRange network changes");
					}
					// A read of -1 at the end of the stream falls to the else branch and ends the
					// loop.
					if ((readSize = in.read(buffer)) > 0) {
						outputStream.write(buffer, 0, readSize);
						task.currentSize += readSize;
						count += readSize;
						if (task.totalSize > 0 && task.totalSize <= task.currentSize) {
							task.progress = 1f;
							break;
						}
						if (task.totalSize > 0) {
							task.progress = (float) (task.currentSize) / (float) (task.totalSize);
							callback.onTaskProgress(task);
						}
						if (!running.get()) {
							break;
						}
						// Every 300 KB, speed is measured as bytes per millisecond over the whole
						// time since start (about KB per second). Example: 600000 bytes in 10000
						// ms gives 60, which selects the 64 KB buffer. The value is averaged with
						// the previous task.speed.
						if (count > 300 * 1024) {
							count = 0;
							long costTime = System.currentTimeMillis() - startTime;
							if (costTime <= 0) {
								costTime = 1;
							}
							int tmpSpeed = (int) ((task.currentSize - tempFor9KbSize) / costTime);
							if (task.speed == 0) {
								task.speed = tmpSpeed;
							} else {
								task.speed = (task.speed + tmpSpeed) / 2;
							}
							if (tmpSpeed < 32 + 1) {//32KBPs
								if (buffer.length != blockSizesKb[0] << 10)
									buffer = new byte[blockSizesKb[0] << 10];
								continue;
							}
							if (tmpSpeed < 64 + 1) {
								if (buffer.length != blockSizesKb[1] << 10)
									buffer = new byte[blockSizesKb[1] << 10];
								continue;
							}
							if (buffer.length != blockSizesKb[2] << 10) {
								buffer = new byte[blockSizesKb[2] << 10];
							}
						}
					} else {
						// If the server sent more bytes than it announced, totalSize is raised so
						// the finished state check in run matches.
						if (task.currentSize > task.totalSize && task.totalSize > 0) {
							task.totalSize = task.currentSize;
						}
						break;
					}
				}
			} else {
				// The error code is the HTTP code minus 3000, e.g. 404 becomes -2596.
				DownloadException ex = new DownloadException(connection.getResponseCode() - 3000, "downloadWithoutRange unbreakable download response code is not 200 error, but " + connection.getResponseCode());
				throw ex;
			}
		} catch (DownloadException e) {
			// Streams are closed before retrying because the retry reopens the same file with
			// truncation.
			closeStreams(fc, outputStream, in);
			handleFailure(false, e, null);
		} catch (UnsupportedEncodingException e) {
			throw new DownloadException(-59, "downloadWithoutRange unbreakable download unsupported encoding: " + e.getMessage());
		} catch (IOException e) {
			closeStreams(fc, outputStream, in);
			handleFailure(false, new DownloadException(-3056, "downloadWithoutRange unbreakable download IOException: " + e.getMessage()), null);
		} catch (Exception e) {
			closeStreams(fc, outputStream, in);
			handleFailure(false, new DownloadException(-2, "downloadWithoutRange unbreakable download Exception: " + e.getMessage()), null);
		} finally {
			closeStreams(fc, outputStream, in);
		}
	}

	/**
	 * Each resource is closed on its own, and errors are only printed, so one failed close does
	 * not leave the others open.
	 */
	private void closeStreams(FileChannel fc, FileOutputStream outputStream, BufferedInputStream in) {
		if (fc != null) {
			try {
				fc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (outputStream != null) {
			try {
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (in != null)
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Parses task.pieceProgressText, e.g. "0-1024|1-2048", into index and offset records. Parts
	 * without exactly two fields are skipped, and one parse error discards every record so the
	 * download restarts from the segment starts.
	 */
	private void loadPieceRecords(ArrayList<PieceInfo> localPieceRecords) {
		if (!TextUtils.isEmpty(task.pieceProgressText)) {
			Logger.e("DownloadThread", task.pieceProgressText);
		} else {
			return;
		}
		// split takes a regex in which "|" means alternation, so it is escaped to match the
		// literal separator.
		String[] pieces = task.pieceProgressText.split("\\" + PIECE_SEPARATOR);
		if (pieces == null) {
			return;
		}
		for (int i = 0; i < pieces.length; i++) {
			String[] ranges = pieces[i].split(RANGE_SEPARATOR);
			if (ranges != null && ranges.length == 2) {
				try {
					PieceInfo info = new PieceInfo();
					info.index = Integer.valueOf(ranges[0]);
					info.offset = Long.valueOf(ranges[1]);
					localPieceRecords.add(info);
				} catch (Exception e) {
					e.printStackTrace();
					localPieceRecords.clear();
					return;
				}
			}
		}
	}

	/**
	 * Splits the file into threadCount contiguous segments of totalSize / threadCount bytes, with
	 * the last segment taking the remainder. Example: 1001 bytes and two threads give 0-499 and
	 * 500-1000. Each worker writes to filePath plus "." plus its index.
	 */
	private void downloadPieces() {
		boolean hasRecords = false;
		pendingPieces.clear();

		long segSize = task.totalSize / threadCount;

		ArrayList<PieceInfo> localPieceRecords = new ArrayList<PieceInfo>();
		loadPieceRecords(localPieceRecords);
		if (localPieceRecords.size() != 0) {
			Collections.sort(localPieceRecords, new PieceComparator());
			// Each saved offset is added to the segment start of the piece with the same index.
			hasRecords = true;
		}

		for (int i = 0; i < threadCount; i++) {
			PieceInfo item = new PieceInfo();

			long start = segSize * i;
			item.index = i;
			if (hasRecords) {
				for (PieceInfo record : localPieceRecords) {
					if (record.index == i) {
						start += record.offset;
						// Seeding pieceProgress with the restored offset keeps the saved value
						// measured from the segment start, so later progress adds to it.
						pieceProgress.put(i, record.offset);
					}
				}
			}

			long end = segSize * (i + 1) - 1;
			if (i == threadCount - 1) {
				end = task.totalSize - 1;
			}
			item.offset = start;
			item.end = end;
			item.filePath = filePath + "." + i;
			Logger.e("DownloadThread", item.index + ":" + item.offset + "-" + item.end);

			/**
			 * 由于断点续传的关系，可能有些分片是完成的，
			 */
			if (end < start) {
				continue;
			}

			pendingPieces.put(i, item);

			PieceDownloadThread<T> threadItem = new PieceDownloadThread<T>(i, start, end, 0, item.filePath, task, dataQueue, progressLock, queueLock, downloadedBytes, initialFreeMemory, activeCounter);
			threadItem.setListener(this);
			threadItem.setPriority(Thread.MAX_PRIORITY);
			threads.add(threadItem);
			if (running.get()) {
				threadItem.start();
			}
		}

		// The writer starts only when some piece is pending. This thread then blocks until
		// onWriteEnd sets writeEnded or the task stops running.
		if (threads.size() != 0) {
			writeThread = new DataWriteThread(filePath, dataQueue, progressLock, queueLock, downloadedBytes, initialFreeMemory);
			writeThread.setListener(this);
			if (running.get()) {
				writeThread.start();
			}

			synchronized (finishLock) {
				try {
					while (!writeEnded && running.get()) {
						finishLock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Every piece was already complete, so the size is set to mark the task done for the
			// check in run.
			task.currentSize = task.totalSize;
		}
		Logger.e("DownloadThread", "结束了");
	}

	/**
	 * Stops the download and records whether the stop allows resuming, which onWriteEnd uses to
	 * choose state 2 or 1. The queue is cleared and one end block added so the writer stops
	 * without writing pending data.
	 */
	public void cancel(boolean resume) {
		running.set(false);
		this.resumable = resume;
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.e("DownloadThread", "mDownloadDataQueue size:" + dataQueue.size());
		dataQueue.clear();
		DataBlock tmpBlock = new DataBlock();
		tmpBlock.isEnd = true;
		dataQueue.add(tmpBlock);
		Logger.e("DownloadThread", dataQueue.size() + "");
		synchronized (queueLock) {
			queueLock.notifyAll();
		}
		this.stopPieceThreads();
	}

	@Override
	public void onPieceProgress(int index, long length) {
		try {
			if (running.get()) {
				task.currentSize += length;
				task.progress = (float) (task.currentSize) / (float) (task.totalSize);

				Long many = pieceProgress.get(index);
				if (many == null) {
					pieceProgress.put(index, length);
				} else {
					many += length;
					pieceProgress.put(index, many);
				}

				//保存piece进度
				try {
					if (progressText.length() > 0) {
						progressText.delete(0, progressText.length());
					}
					for (Map.Entry<Integer, Long> entry : pieceProgress.entrySet()) {
						progressText.append(entry.getKey() + RANGE_SEPARATOR + entry.getValue()).append(PIECE_SEPARATOR);
					}
					if (progressText.length() > 0) {
						// Removes the trailing separator left after the last entry.
						progressText.deleteCharAt(progressText.length() - 1);
					}
				} catch (Exception e) {
					progressText = new StringBuffer();
				}
				task.pieceProgressText = progressText.toString();
				if (running.get()) {
					callback.onTaskProgress(task);
				}
			} else {
				Logger.e("DownloadThread", "pieceDownloadProgress:++++++++++++++++++++++++++" + this.toString() + " " + task.currentSize + " progress:" + task.progress + " " + task.pieceProgressText);
			}
		} catch (DownloadException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPieceFailed(int index, DownloadException ex) {
		Logger.e("DownloadThread", "downloadFail:" + index);
		this.lastException = ex;
		stopPieceThreads();
		if (running.get()) {
			Logger.e("DownloadThread", dataQueue.size() + "");
			DataBlock block = new DataBlock();
			//结束标志
			block.isEnd = true;
			dataQueue.add(block);
			Logger.e("DownloadThread", dataQueue.size() + "");
			synchronized (queueLock) {
				queueLock.notifyAll();
			}
		}
	}

	/**
	 * Each worker's listener is cleared before cancelling so a stopped worker no longer calls back
	 * into this object.
	 */
	private void stopPieceThreads() {
		try {
			PieceDownloadThread<T> thread = null;
			for (Iterator<PieceDownloadThread> iterator = threads.iterator(); iterator.hasNext(); ) {
				thread = iterator.next();
				if (thread != null && thread instanceof PieceDownloadThread) {
					thread.setListener(null);
					thread.cancel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPieceSucceeded(int index) {
		Logger.e("DownloadThread", "downlaodSuccess:" + index);
		if (running.get()) {
			pendingPieces.remove(index);
			if (pendingPieces.size() == 0) {
				DataBlock block = new DataBlock();
				//结束标志
				block.isEnd = true;
				dataQueue.add(block);
				synchronized (queueLock) {
					queueLock.notifyAll();
				}
			}
		}
	}

	@Override
	public void onWriteEnd(DownloadException e) {
		Logger.e("DownloadThread", "pieceDownloadWriteEnd");
		if (e != null) {
			stopPieceThreads();
			if (this.resumable) {
				task.state = 2;
			} else {
				task.state = 1;
			}

			task.errorCode = e.getErrorCode();
			task.errorMessage = e.getErrorMessage();
		} else if (task.currentSize < task.totalSize) {
			if (this.resumable) {
				task.state = 2;
			} else {
				task.state = 1;
			}
			if (lastException != null) {
				task.errorCode = lastException.getErrorCode();
				task.errorMessage = lastException.getErrorMessage();
				lastException = null;
			}
		}
		synchronized (finishLock) {
			writeEnded = true;
			finishLock.notifyAll();
		}
	}
}
