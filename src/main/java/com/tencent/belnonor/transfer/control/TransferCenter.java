/*
 * Declares the operations for a peer-to-peer data transfer: starting, restarting and stopping an
 * HTTP server, serving data, running a heartbeat for a pair and queuing downloads, plus listeners
 * for connection requests, transfer events and heartbeat loss.
 */
package com.tencent.belnonor.transfer.control;

import com.tencent.belnonor.transfer.heartbeat.HeartbeatListener;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.qqpim.transfer.logic.FileInfo;
import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.qqpim.transfer.services.TransferServerListener;
import com.tencent.qqpim.transfer.services.request.RequestCallback;

import java.util.List;

/***
 * 数据传输控制中心接口
 */
public interface TransferCenter {

	public void init(PeerInfo pairInfo);

	/**
	 * TransferCenterClient keeps one listener per kind, so each register call replaces the earlier
	 * listener.
	 */
	public void registerConnectListener(RequestCallback callback);

	public void registerTransferListener(TransferServerListener callback);

	/**
	 * 注册一个心跳包监听者
	 */
	public void registerHeartbeatListener(HeartbeatListener callback);

	/**
	 * 开启httpserver
	 */
	public void startHttpServer();

	/**
	 * 重启服务
	 */
	public void restartHttpServer();

	/**
	 * 关闭httpserver
	 */
	public void stopHttpServer();

	/**
	 * 开始提供数据服务
	 */
	public void startTransfer();

	/**
	 * 停止提供数据服务
	 */
	public void stopTransfer();

	/**
	 * 开始心跳包
	 */
	public void startHeartbeat(PairRecord pairRecord);

	/**
	 * 停止心跳包
	 */
	public void stopHeartbeat();

	/**
	 * 添加下载文件列表
	 */
	public void addDownloadTasks(List<FileInfo> list);

	/**
	 * 添加下载任务
	 */
	public void addDownloadTask(TransferTask task);

}
