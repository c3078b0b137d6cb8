/*
 * Downloads APKs for restore, one task at a time, on the thread that calls startDownload2. For
 * each queued task it either reuses a local APK of matching size or downloads it with
 * HttpDownloader. It checks free space first and validates the file as a ZIP afterwards, then
 * reports each outcome to the listener by task priority. Download callbacks keep a running byte
 * total and a percentage. stopRestore ends the loop from another thread.
 */
package app.pridano;

import app.AppContext;

import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public class SoftFileRestoreOperator implements HttpDownloader.DownloadListener {

	private PridaNoStateListener callback = null;
	private HttpDownloader downloader = null;
	private RecoverQueue downloadQueue = null;
	/**
	 * volatile because stopRestore sets it from another thread while startDownload2 loops on it.
	 */
	private volatile boolean stopped = false;
	private int lastProgress = 0;
	/**
	 * Bytes of the current file already added to downloadedBytes; reset before each download so
	 * onProgress deltas start at zero.
	 */
	private long lastDownloadedSize = 0L;
	public long downloadedBytes = 0L;

	public SoftFileRestoreOperator(PridaNoStateListener mCallback) {
		this.callback = mCallback;
		downloadQueue = new RecoverQueue();
	}

	public boolean addTask(RecoverTask task) {
		return downloadQueue.enqueue(task);
	}

	/**
	 * 正常的一个一个下载
	 */
	public void startDownload2() {
		// Clears an earlier stop so the loop can run again.
		stopped = false;

		boolean bl = initDownloader(AppContext.context);
		if (!bl) {
			return;
		}

		RecoverTask task = null;
		int downloadResult;

		long externalAvailable;
		long internalAvailable;

		while (!stopped) {
			try {
				// An empty queue yields null and the loop waits half a second; a queue exception
				// ends the method without the onStart call below.
				task = downloadQueue.dequeue();
				if (task == null) {
					Thread.sleep(500);
					continue;
				}
			} catch (Exception e) {
				FileLog.logError("SoftFileRestoreQueueOperator", "startDownload():"
						+ e.toString());
				return;
			}
			// 开始下载
			callback.onIndexChanged(task.priority);

			// A task without a URL fails with 8194 before any storage check.
			if (task.url == null || task.url.length() <= 0) {
				callback.onSingleFinished(task.priority, 8194);
				continue;
			}

			String localPath = SoftwareUtils.getLocalApkPath(task.softName,
					task.versionCode);
			boolean exists = localPath != null && localPath.length() > 0;
			File file = null;
			boolean reUse = false;

			// 本地已有同样大小的安装包则直接复用
			if (exists && (file = new File(localPath)).exists()
					&& (file.length() >> 10) == task.size) {
				// Sizes are compared in units of 1024 bytes: a 5,000,000-byte file gives 4882, so
				// it is reused only when task.size is 4882.
				reUse = true;
			}

			externalAvailable = getAvailableBytes(false);
			internalAvailable = getAvailableBytes(true);
			long recoverfileSize = task.size << 10;

			// Needs room internally, and externally too when an external path exists, or the task
			// fails with 8195; e.g. a task.size of 4882 needs 4,999,168 bytes. A reused file is
			// checked as well.
			if (!((recoverfileSize <= internalAvailable) && (StorageUtil.getExternalStoragePath() == null || recoverfileSize <= externalAvailable))) {
				callback.onSingleFinished(task.priority, 8195);
				continue;
			}

			if (!reUse) {
				downloader.setFileName(task.softName + "."
						+ task.versionCode + ".apk");
				downloader.setRequestId(task.index);
				lastDownloadedSize = 0L;
				downloadResult = downloader.download(task.url);
			} else {
				downloadResult = 0;
			}

			FileLog.logError("SoftFileRestoreQueueOperator", "startDownload():"
					+ downloadResult);

			if (downloadResult == 0) {
				if (!reUse) {
					localPath = downloader.getSavePath();
				}
				// Downloaded and reused files alike must read as a ZIP; a valid file's path is
				// stored in packageName.
				if (checkZipFile(localPath)) {
					task.packageName = localPath;
					callback.onSingleFinished(task.priority, 8193);
				} else {
					callback.onSingleFinished(task.priority, 8194);
				}
			} else {
				// error
				int errorCode = 8194;
				// 下载任务失败，根据下载返回码决定结果
				switch (downloadResult) {
					// These two downloader codes give 8196; every other nonzero code gives 8194.
					case -3003 :
					case -5003 :
						errorCode = 8196;
						break;

					default : // 其他，认为是错误
						break;
				}
				callback.onSingleFinished(task.priority, errorCode);
			}
		}
		callback.onStart();
		FileLog.logInfo("SoftFileRestoreQueueOperator",
				"mIsUserStop is true, break the while loop");
	}

	public static boolean checkZipFile(String filePath) {
		boolean ret = true;
		FileInputStream fis = null;
		ZipInputStream zis = null;
		try {
			fis = new FileInputStream((filePath));
			zis = new ZipInputStream(new BufferedInputStream(fis));
			// Reading through every entry makes the stream parse the whole archive, so a read
			// error in any entry returns false.
			while (zis.getNextEntry() != null) {
				int size = 8 * 1024;
				byte[] data = new byte[size];
				zis.read(data, 0, size);
			}
			return ret;
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
			FileLog.logError("SoftFileRestoreQueueOperator", "checkZipfile():"
					+ filePath + ", exception:" + e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
					FileLog.logError("SoftFileRestoreQueueOperator",
							"checkZipfile():" + e.toString());
				}
			}
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
					FileLog.logError("SoftFileRestoreQueueOperator",
							"checkZipfile():" + e.toString());
				}
			}
		}
		return ret;
	}

	public void addTaskById(int index) {
		RecoverTask task = new RecoverTask();
		task.index = index;
		// Removes the matching queued task through RecoverQueue.removeTask and aborts a running
		// download whose request ID, taken from task.index, is the same.
		downloadQueue.removeTask(task);
		if (downloader != null) {
			downloader.requestAbort(index);
		}
	}

	public void stopRestore() {
		// The loop sees the flag on its next pass; cancel goes to any download in progress.
		stopped = true;
		downloadQueue.clear();

		if (downloader != null) {
			downloader.cancel();
		}
		downloadedBytes = 0;
	}

	/**
	 * Free bytes on the internal data storage (internal true) or on the shared external storage;
	 * 0 when it is not mounted or cannot be read.
	 */
	private static long getAvailableBytes(boolean internal) {
		try {
			if (internal) {
				// Any failure, like unmounted external storage, counts as zero free bytes, which
				// fails the space check.
				return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
			}
			if (!StorageUtil.isExternalStorageMounted()) {
				return 0L;
			}
			return StorageUtil.getAvailableExternalStorage();
		} catch (Exception e) {
			FileLog.logError("SoftFileRestoreQueueOperator", "getAvailableBytes():" + e.toString());
			return 0L;
		}
	}

	private boolean initDownloader(Context context) {
		// Prefers external storage and falls back to the app's private files directory.
		String savePath = StorageUtil.getExternalStoragePath();
		if (savePath == null) {
			savePath = context.getFilesDir().getAbsolutePath();
			if (savePath == null) {
				return false;
			}
		}

		downloader = new HttpDownloader(context);
		downloader.setSavePath(savePath + File.separator + SoftwareUtils.getApkDir());
		downloader.setListener(this);
		downloadedBytes = 0;
		return true;
	}

	@Override
	public void onResult(Bundle bundle) {
		FileLog.logInfo("SoftFileRestoreQueueOperator", "onNetworkEvent");
	}

	@Override
	public void onProgress(Bundle bundle) {
		FileLog.logInfo("SoftFileRestoreQueueOperator", "onProgressChanged");
		if (bundle == null)
			return;
		long totalSize = bundle.getLong("key_donwload_file_size");
		long downloadedSize = bundle.getLong("key_donwload_progress");
		// Adds only the growth since the last report: reports of 300 then 800 bytes raise the
		// total by 300 and then 500.
		downloadedBytes += downloadedSize - lastDownloadedSize;
		lastDownloadedSize = downloadedSize;
		int progress = 0;
		if (totalSize != 0L) {
			// Computed in long before the cast: 500 of 2000 bytes gives 25; a zero total keeps 0.
			progress = (int) (downloadedSize * 100 / totalSize);
		}
		// 进度有变化时才通知
		if (progress != lastProgress) {
			lastProgress = progress;
			// The new percentage goes out through the listener's onError method.
			callback.onError(progress);
		}
		FileLog.logInfo("SoftFileRestoreQueueOperator", "onProgressChanged "
				+ downloadedSize + " / " + totalSize + " progress=" + progress);
	}
}
