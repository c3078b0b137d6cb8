package com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback;

import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncCounter;

import java.util.List;

/**
 * Sync protocol callback interface
 */
public interface ProtocolCallback {

	
	/**
	 * 响应了文件名列表
	 */
	public void onDataListReceived(int actionId, int ret, int ret2, List<String> fileList);

	/**
	 * 响应了文件发送列表
	 */
	public void onFileSent(int actionId, int index, String fileList);
	
	/**
	 * 发送或接收进度消息
	 * 
	 * @param actionId
	 * @param taskId
	 * @param fileName
	 * @param ret
	 * @param totalSize
	 * @param sentSize
	 */
	public void onProgress(int actionId, int taskId, String fileName, int ret, int totalSize, int sentSize);
	
	/**
	 * @param ackNo
	 * @param message
	 */
	public void onMessage(int ackNo, String message);
	
	
	/**
	 * 同步结束消息
	 * 
	 * @param ackNo
	 * @param info
	 */
	public void onSyncFinished(String ackNo, SyncCounter info);

	/**
	 * 错误消息
	 * 
	 * @param errorNo
	 * @param message
	 */
	public void onError(int errorNo, String message);

	/**
	 * 开始消息
	 * 
	 * @param actionId
	 */
	public void onStepStart(int actionId);


	/**
	 * 结束消息
	 * 
	 * @param actionId
	 */
	public void onStepEnd(int actionId);

	/**
	 * 取消消息
	 */
	public void onCancel();


	/**
	 * 重试消息
	 * 
	 * @param ackNo
	 */
	public void onRetry(int ackNo);

	/**
	 * 包应答消息
	 * 
	 * @param ackNo
	 */
	public void onPackageAck(int ackNo);

	/**
	 * 通知消息
	 * 
	 * @param ackNo
	 */
	public void onNotify(int ackNo);
	
	/**
	 * Returns the protocol version of this callback. It is the only method here that returns a
	 * value. onSyncFinished alone takes its ackNo as a String, while the other ack-numbered
	 * callbacks take an int.
	 */
	public int getProtocolVersion();
}
