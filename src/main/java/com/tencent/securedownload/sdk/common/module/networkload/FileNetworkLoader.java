/*
 * Manages the disk files behind download tasks. A task downloads into "<fileName>.qdld", and
 * finishTask renames that file to the final name. startTask deletes both files and attaches a
 * DownloadThread that starts from byte zero. resumeTask sizes the existing file to set
 * downloadedSize and progress, then attaches a thread that appends when the task is resumable.
 * Start, resume and delete first cancel any thread already on the task. Every file operation
 * returns without acting when fileName is not a plain name.
 */
package com.tencent.securedownload.sdk.common.module.networkload;

import java.io.File;
import java.util.List;

/**
 * 文件下载器
 */
class FileNetworkLoader<T extends NetworkLoadTask> extends AbstractNetworkLoader<T> {
	
	// 下载应用默认路径
	private String saveDir;
	
	/**
	 * Unlike ensureSaveDir, this also replaces a plain file at the path with a directory.
	 */
	public void setSaveDir(String dir) {
        saveDir = dir;
        File file = new File(saveDir);
		if(!file.exists()) {
			file.mkdirs();
		} else {
			if(!file.isDirectory()) {
				file.delete();
				file.mkdirs();
			}
		}
	}
	
	@Override
	protected void startTask(T task) {
		if(task.downloadThread != null) {
			((DownloadThread)task.downloadThread).cancel();
			task.downloadThread = null;
		}

		// An empty savePath falls back to the loader's directory, but the file paths below are
		// always built from saveDir.
		if(task.savePath == null || task.savePath.length() == 0){
			task.savePath = saveDir;
		}

		ensureSaveDir();
		if(!isPlainFileName(task.fileName)) {
			return;
		}
		String filePath = saveDir + File.separator + task.fileName;
		String tempFilePath = filePath + ".qdld";
		File file = new File(filePath);
		if(file.exists()){
			file.delete();
		}
		File tempFile = new File(tempFilePath);
		if(tempFile.exists()) {
			tempFile.delete();
		}
		// 从头开始下载
		task.downloadedSize = 0;
		// The false flag means the thread does not append to the freshly deleted temp file.
		DownloadThread<T>downloadThread = new DownloadThread<T>(task, false, tempFilePath);
		downloadThread.setListener(this);
		task.downloadThread = downloadThread;
	}

	/**
	 * 取消任务的下载线程，并检查任务文件是否已完整存在。
	 * @param task
	 */
	protected void verifyTaskFile(T task) {
		if(task.downloadThread != null) {
			((DownloadThread)task.downloadThread).cancel();
			task.downloadThread = null;
		}
		String filePath = task.savePath + File.separator + task.fileName;
		File file = new File(filePath);
		if(file.exists() && file.length() == task.totalSize && task.totalSize > 0){
			// TASK FILE ALREADY EXISTS!
		}
	}

	@Override
	protected void resumeTask(T task) {
		if(task.downloadThread != null) {
			((DownloadThread)task.downloadThread).cancel();
			task.downloadThread = null;
		}
		ensureSaveDir();
		if(!isPlainFileName(task.fileName)) {
			return;
		}
		// Unlike startTask, paths here come from the task's own savePath.
		String filePath = task.savePath + File.separator + task.fileName;
		String tempFilePath = filePath + ".qdld";
		File finished = new File(filePath);
		File unfinished = new File(tempFilePath);
		// 不支持断点续传时丢弃未完成的临时文件
		if (!task.resumable) {
			// For a non-resumable task, the partial file is renamed to ".bk" and then deleted, so
			// unfinished no longer exists and measures 0 bytes below.
			String temp = new StringBuilder(String.valueOf(filePath)).append(".bk").toString();
			File tempfile = new File(temp);
			if (tempfile.exists()) {
				tempfile.delete();
			}
			unfinished.renameTo(tempfile);
			tempfile = new File(temp);
			if (tempfile.exists()) {
				tempfile.delete();
			}
			unfinished = new File(tempFilePath);
		}
		// 已完整下载的文件优先
		if(finished.exists() && finished.length() == task.totalSize && task.totalSize > 0){
			unfinished = finished;
		} else {
			filePath = tempFilePath;
		}
		task.downloadedSize = unfinished.length();
		if(task.totalSize > 0) {
			// For example, a resumable task with totalSize 200 and a 50-byte temp file gets
			// downloadedSize 50, progress 0.25, and an appending thread.
			task.progress = ((float)task.downloadedSize)/task.totalSize;
		} else {
			task.progress = 0;
		}
		DownloadThread<T>downloadThread = null;
		if (!task.resumable || task.downloadedSize == 0) {
			downloadThread = new DownloadThread<T>(task, false, filePath);
		} else {
			downloadThread = new DownloadThread<T>(task, true, filePath);
		}
		downloadThread.setListener(this);
		task.downloadThread = downloadThread;
	}

	@Override
	protected void deleteTask(T task) {
		// Called first so that any running thread is cancelled before its files are deleted.
		verifyTaskFile(task);
		if(!isPlainFileName(task.fileName)) {
			return;
		}
		// 1.删除finish文件
		String filePath = task.savePath + File.separator + task.fileName;
		File file = new File(filePath);
		if(file.exists()){
			file.delete();
		}
		// 删除unfinished文件
		file = new File(filePath+".qdld");
		if(file.exists()){
			file.delete();
		}
	}

	@Override
	protected void deleteTasks(List<T> ts) {
		int size = ts.size();
		for(int i = 0; i < size; i++){
			T t = ts.get(i);
			deleteTask(t);
		}
	}

	@Override
	protected void finishTask(T task) {
		moveTempToTarget(task);
	}
	
	/**
	 * An existing final file is deleted first so the temp file takes its place. Nothing happens
	 * when no temp file exists.
	 */
	private void moveTempToTarget(T task) {
		if(!isPlainFileName(task.fileName)) {
			return;
		}
		String filePath = task.savePath + File.separator + task.fileName;
		File finishFile = new File(filePath);
		File unfinishFile = new File(filePath+".qdld");
		if(unfinishFile.exists()) {
			if(finishFile.exists()) {
				finishFile.delete();
			}
			unfinishFile.renameTo(finishFile);
		}
	}

    private void ensureSaveDir(){
    	File file = new File(saveDir);
    	if(!file.exists()) {
    		file.mkdirs();
    	}
    }

    private static boolean isPlainFileName(String name) {
    	if(name == null) {
    		return true;
    	}
    	return !name.equals(".") && !name.equals("..") && name.equals(new File(name).getName());
    }
}
