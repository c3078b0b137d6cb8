/*
 * Declares callbacks a sync run can raise for data blocks, file lists, per-file transfer progress,
 * counters, codes and messages, progress, retries, errors, aborts and completion. It also declares
 * getResultCode2 to read a result back.
 */
package app.sync3;

import java.util.List;

import app.data2.TransferCounters;

public interface SyncListener {
	public void notifyDataBlock(int taskId, int blockIndex, int blockSize, String message);
	public void notifyFileList(int jobId, int totalFiles, int currentFile, List<String> items);
	public void notifyTransfer(int taskId, int index, String path, int totalBytes, int transferred, int direction);
	public void notifyMessage(int code, String message);
	public void notifyCounters(String collector, TransferCounters counters);
	public void notifyCode(int code);
	public void notifyCodeMessage(int code, String message);
	public void notifyProgress(int progress);
	public void notifyRetry(int attempt);
	public void notifyError(int error);
	public void notifyAbort(int reason);
	public void onFinish();
	public int getResultCode2();
}
