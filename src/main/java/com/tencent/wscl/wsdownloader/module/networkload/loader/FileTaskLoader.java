/*
 * Handles the on-disk side of each download by overriding the TaskLoader hooks. Each task writes
 * to saveDir/appName plus a ".qdld" temporary file, and finishDownload renames the temporary file
 * to the bare name. Each hook detaches the DownloadThread cached on the task and, for prepare and
 * resume, caches a new thread that reports its write end to this loader. Prepare always starts
 * from zero bytes. Resume chooses between the complete target file and the temporary file and
 * decides whether to continue from downloadedBytes. Remove stops the thread and deletes both
 * files.
 */
package com.tencent.wscl.wsdownloader.module.networkload.loader;

import com.tencent.wscl.wsdownloader.module.networkload.piece.DownloadThread;
import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import java.io.File;
import java.util.List;

/**
 * 文件下载器
 *
 * @param <T> 文件下载任务类型,继承自{@link NetworkLoadTask}
 */
public class FileTaskLoader<T extends NetworkLoadTask> extends TaskLoader<T> {

	/**
	 * 停止下载线程并检查目标文件
	 */
	@Override
	protected void verifyDownloaded(T patchFileLoadTask) {

		// 删除下载线程及相关数据
		if (patchFileLoadTask.downloadThread != null) {
			((DownloadThread) patchFileLoadTask.downloadThread).cancel(false);
			// The thread is cancelled and its reference dropped, so removeDownload can delete the
			// files after this call without the task holding a thread.
			patchFileLoadTask.downloadThread = null;
		}

		// 获取下载的文件
		String targetFileName = patchFileLoadTask.saveDir + File.separator + patchFileLoadTask.appName;
		File targetFile = new File(targetFileName);
		if (targetFile.exists() && targetFile.length() == patchFileLoadTask.totalBytes && patchFileLoadTask.totalBytes > 0) {
		}
	}

	/**
	 * 恢复下载任务
	 *
	 * @param patchFileLoadTask the client task to resume.
	 */
	@Override
	protected void resumeDownload(T patchFileLoadTask) {

		// 删除之前的下载线程
		if (patchFileLoadTask.downloadThread != null) {
			((DownloadThread) patchFileLoadTask.downloadThread).cancel(false);
			// A stale thread is discarded before a new one is built below, so the task never holds
			// two threads.
			patchFileLoadTask.downloadThread = null;
		}

		// 确保文件夹存在
		ensureDirectory();

		// For example, saveDir /sdcard/dl and appName a.apk give the target /sdcard/dl/a.apk and
		// the temporary file /sdcard/dl/a.apk.qdld.
		String targetFilePath = patchFileLoadTask.saveDir + File.separator + patchFileLoadTask.appName;
		// 获取临时文件全路径
		String tempFilePath = targetFilePath + ".qdld";

		File incompleteTempFile = new File(tempFilePath);
		File targetFile = new File(targetFilePath);

		// 如果未支持断点续传，删除之前的临时文件
		if (!patchFileLoadTask.resumable) {
			// When the task cannot resume, the partial temporary file is moved to a ".bk" name and
			// deleted; an old ".bk" is removed first so the rename can succeed.
			String bakFilepath = targetFilePath;
			bakFilepath += ".bk";
			File bakfile = new File(bakFilepath);
			if (bakfile.exists()) {
				bakfile.delete();
			}
			incompleteTempFile.renameTo(new File(bakFilepath));
			if (bakfile.exists()) {
				bakfile.delete();
			}
			new File(tempFilePath);
		}

		// 目标文件已下载完整时使用目标文件, 否则使用临时文件
		String loadFilePath = targetFilePath;
		// The target counts as complete only if it exists, its length equals totalBytes and
		// totalBytes is positive; for example, a 1000-byte file with totalBytes 1000 is loaded in
		// place, and anything else goes to the temporary file.
		if (!targetFile.exists() || targetFile.length() != patchFileLoadTask.totalBytes || patchFileLoadTask.totalBytes <= 0) {

            // 获取临时文件
            incompleteTempFile = new File(tempFilePath);
            // With no temporary file there is nothing to continue, so progress and etag are reset;
            // if the file exists, downloadedBytes is kept as the resume point.
            if (!incompleteTempFile.exists()) {
                // 如果临时文件不存在, 初始化下载进度为0.
                patchFileLoadTask.downloadedBytes = 0;
                patchFileLoadTask.progress = 0f;
                patchFileLoadTask.etag = "";
            }
            loadFilePath = tempFilePath;
		}

		// 下载进度
        if (patchFileLoadTask.totalBytes > 0)
		    patchFileLoadTask.progress = (float) patchFileLoadTask.downloadedBytes / patchFileLoadTask.totalBytes;
        else
            patchFileLoadTask.progress = 0;

		// Progress was set just above as downloadedBytes/totalBytes, so 250 of 1000 gives 0.25,
		// and it is 0 when the size is unknown; the thread continues from downloadedBytes only if
		// the task is resumable and that count is non-zero.
		DownloadThread<T> downloadThread = null;

		// 如果支持断点续传且已有下载进度, 则从下载进度继续下载, 否则从头开始下载.
		if (patchFileLoadTask.resumable && patchFileLoadTask.downloadedBytes != 0) {
			downloadThread = new DownloadThread<T>(patchFileLoadTask, true, loadFilePath);
		}
		else {
			downloadThread = new DownloadThread<T>(patchFileLoadTask, false, loadFilePath);
		}
		// The new thread is cached on the task so later hooks can cancel it.
		downloadThread.onWriteEnd(this);

		// 缓存下载线程
		patchFileLoadTask.downloadThread = downloadThread;

	}

	/**
	 * 删除下载任务的文件
	 */
	@Override
	protected void removeDownload(T patchFileLoadTask) {

		// 停止下载线程
		verifyDownloaded(patchFileLoadTask);

		// 删除已下载的文件
		String targetFileName = patchFileLoadTask.saveDir + File.separator + patchFileLoadTask.appName;
		// verifyDownloaded runs first, so the thread is cancelled before the target file and the
		// ".qdld" file are deleted.
		File targetFile = new File(targetFileName);
		if (targetFile.exists()) {
			targetFile.delete();
		}

		// 删除下载过程中的临时文件
		File tempFile = new File(targetFileName + ".qdld");
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}

	@Override
	protected void removeDownloads(List<T> TaskList) {

		// Tasks are removed one by one in list order; a null list throws.
		int size = TaskList.size();
		for (int i = 0; i < size; i++) {
			removeDownload(TaskList.get(i));
		}

	}

	/**
	 * 准备下载: 清除旧文件并创建新的下载线程
	 */
	@Override
	protected void prepareDownload(T patchFileLoadTask) {

		// An earlier thread is cancelled with true here, while the verify and resume hooks pass
		// false.
		if (patchFileLoadTask.downloadThread != null) {
			((DownloadThread) patchFileLoadTask.downloadThread).cancel(true);
			patchFileLoadTask.downloadThread = null;
		}

		// 如果用户没有传入, 设置下载到默认文件夹.
		if (patchFileLoadTask.saveDir == null || patchFileLoadTask.saveDir.length() == 0) {
			// A null or empty saveDir falls back to the loader's downloadDir; ensureDirectory
			// creates only downloadDir, so a custom saveDir must already exist.
			patchFileLoadTask.saveDir = this.downloadDir;
		}

		// 获取临时文件全路径,用于下载过程中的临时文件
		String targetFilePath = patchFileLoadTask.saveDir + File.separator + patchFileLoadTask.appName;
		String tempFilePath = targetFilePath + ".qdld";

		// 创建下载目录
		ensureDirectory();

		// 删除已下载成功的文件
		File targetFile = new File(targetFilePath);
		// Both the target file and the temporary file are deleted, which makes preparation always
		// restart from zero bytes.
		if (targetFile.exists()) {
			targetFile.delete();
		}

		// 删除临时下载文件
		targetFile = new File(tempFilePath);
		if (targetFile.exists()) {
			targetFile.delete();
		}

		// 初始化下载进度
		patchFileLoadTask.downloadedBytes = 0;

		// 构建下载线程
		DownloadThread<T> downloadThread = new DownloadThread<T>(patchFileLoadTask, false, tempFilePath);

		// The thread always writes to the temporary file, never from a resume point, so the target
		// name appears only after finishDownload.
		downloadThread.onWriteEnd(this);

		// 缓存线程供下次使用
		patchFileLoadTask.downloadThread = downloadThread;

	}

	@Override
	protected void finishDownload(T patchFileLoadTask) {
		// The completed download becomes visible under appName only at this step.
		renameTempFile(patchFileLoadTask);
	}

	/**
	 * <p>
	 * Rename downloaded temporary file name to target file name.
	 * </p>
	 */
	private void renameTempFile(T loadTask) {

		// 获取目标文件
		String targetFilePath = loadTask.saveDir + File.separator + loadTask.appName;
		File targetFile = new File(targetFilePath);

		// 获取临时文件
		String tempFilePath = targetFilePath + ".qdld";
		File tempFile = new File(tempFilePath);

		// 临时文件重命名为目标文件
		if (tempFile.exists()) {
			// Any existing target is deleted first so the temporary file can take its name.
			if (targetFile.exists()) {
				targetFile.delete();
			}

			tempFile.renameTo(targetFile);
		}

	}

	/**
	 * Make sure directory exists.
	 */
	private void ensureDirectory() {

		// Creates the loader's downloadDir along with any missing parents; a null downloadDir
		// makes the File constructor throw.
		File directory = new File(this.downloadDir);
		if (!directory.exists()) {
			directory.mkdirs();
		}

	}
}
