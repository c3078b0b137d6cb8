/*
 * Buffers packages received from the network and hands them to the sync engine one at a time.
 * Producers put PMessages on recvQueue, obtained through getRecvQueue. Each poll method first
 * drains that queue into waitingList, converting each message. Message id 4099 is decoded from its
 * byte payload into a data or command package; any other id becomes a procedure package.
 * insertPackage keeps non-data packages ahead of data packages, so control traffic is handled
 * before queued data.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.engine;

import static com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage.PackageType.TYPE_PACKAGE_COMMAND;
import static com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage.PackageType.TYPE_PACKAGE_DATA;
import static com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage.PackageType.TYPE_PACKAGE_PROCEDUE;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.sync.datasync.dhw.processor.SyncProtocolPackHelper;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;
import com.tencent.wscl.wslib.platform.Logger;

import messages.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 功能：接收数据包池
 */
public class RecvDataPackagePool {

	/**
	 * 下行数据包解码工具类实例
	 */
	private SyncProtocolPackHelper packageDecoder = new SyncProtocolPackHelper();
	/**
	 * 网络收包队列
	 */
	private LinkedBlockingQueue<PMessage> recvQueue = new LinkedBlockingQueue<PMessage>();
	/**
	 * 用于排队等候处理的数据包（收到之后马上构建数据包形式放到该队列）
	 */
	private List<DataPackage> waitingList = new ArrayList<DataPackage>();

	/**
	 * 获取数据队列
	 */
	public LinkedBlockingQueue<PMessage> getRecvQueue() {
		return recvQueue;
	}

	/**
	 * 获取下一个数据包
	 */
	public DataPackage pollNextPackage() {
		// Can return null: when nothing arrives within the 40-second wait, or when the thread is
		// interrupted while waiting.
		drainQueueWithWait(recvQueue, waitingList);
		return removeFirstPackage(waitingList);
	}

	/**
	 * 获取下一个数据包
	 */
	public DataPackage pollNextPackageAfterDrain() {
		drainQueue(recvQueue, waitingList);
		return removeFirstPackage(waitingList);
	}

	/**
	 * Unlike the other poll methods, this leaves the package it returns in the waiting list.
	 */
	public DataPackage pollLastDataPackage() {
		drainQueue(recvQueue, waitingList);
		return findLastDataPackage(waitingList);
	}

	/**
	 * 清空接收队列
	 */
	public void clearRecvQueue() {
		// Only the incoming queue is cleared; packages already moved to waitingList stay there.
		recvQueue.clear();
	}

	/**
	 * 执行等待流程
	 */
	private void drainQueueWithWait(LinkedBlockingQueue<PMessage> netRecvQueue, List<DataPackage> waitingProcessQueue) {

		int waitingCount = waitingProcessQueue.size();
		int netCount = netRecvQueue.size();
		PMessage msg;

		// The thread blocks only when nothing at all is pending; otherwise it takes just what is
		// already queued, without waiting.
		if (waitingCount == 0 && netCount == 0) {
			try {
				msg = netRecvQueue.poll(40, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and nothing is drained, so the caller's
				// removeFirstPackage finds the list empty and returns null.
				Thread.currentThread().interrupt();
				return;
			}
		} else {
			msg = netRecvQueue.poll();
		}

		while (msg != null) {
			DataPackage dataPack = null;
			int msgId = msg.msgId;
			if (4099 == msgId) {
				dataPack = parseDataPackage(msg);
			} else {
				dataPack = createProcedurePackage(msg);
			}
			insertPackage(waitingProcessQueue, dataPack);
			msg = netRecvQueue.poll();
			if (msg == null) {
				break;
			}
		}
	}

	/**
	 * 执行排队流程
	 */
	private void drainQueue(LinkedBlockingQueue<PMessage> netRecvQueue, List<DataPackage> waitingProcessQueue) {

		Logger.i("DhwRecvDataPackagePool", "schedule pack begin. netRecvQueue size:" + netRecvQueue.size()
				+ " waitingProcessQueue size:" + waitingProcessQueue.size());

		PMessage msg = netRecvQueue.poll();
		while (msg != null) {
			DataPackage dataPack = null;
			int msgId = msg.msgId;
			if (4099 == msgId) {
				dataPack = parseDataPackage(msg);
			} else {
				dataPack = createProcedurePackage(msg);
			}
			insertPackage(waitingProcessQueue, dataPack);
			msg = netRecvQueue.poll();
			if (msg == null) {
				break;
			}
		}

		Logger.i("DhwRecvDataPackagePool", "schedule pack end. netRecvQueue size:" + netRecvQueue.size()
				+ " waitingProcessQueue size:" + waitingProcessQueue.size());
	}

	/**
	 * 解码请求数据包消息载荷
	 */
	private DataPackage parseDataPackage(PMessage message) {
		DataPackage dataPack = null;
		if (message != null && message.obj1 != null) {
			// obj1 is expected to hold the raw bytes. If the decoder returns null, this method
			// returns null, and insertPackage then drops the message without adding it.
			byte[] streamByte = (byte[]) message.obj1;
			Bundle bundle = packageDecoder.unpackPacket(streamByte);
			if (bundle != null) {
				DataPackage.PackageType pkgType = packageDecoder.isDataPack(bundle) ? TYPE_PACKAGE_DATA
						: TYPE_PACKAGE_COMMAND;
				dataPack = new DataPackage(pkgType, bundle, message.msgId, message.arg1);
			}
		}
		return dataPack;
	}

	/**
	 * 创建程序流程数据包实例
	 */
	private DataPackage createProcedurePackage(PMessage message) {
		// Procedure packages carry no bundle; they keep the message id, arg1 and obj2, which is
		// read as a String.
		return (message != null) ? (new DataPackage(TYPE_PACKAGE_PROCEDUE, null, message.msgId, message.arg1,
				(String) message.obj2)) : (null);
	}

	/**
	 * 插入一个数据包
	 * 
	 * @param waitingList 插入列表
	 * @param dataPackage 一个数据包
	 */
	private boolean insertPackage(List<DataPackage> waitingList, DataPackage dataPackage) {
		boolean inserted = false;
		if (waitingList != null && dataPackage != null) {
			// Data packages go to the tail in arrival order.
			if (TYPE_PACKAGE_DATA == dataPackage.packageType) {
				inserted = waitingList.add(dataPackage);
			} else {
				// 非数据包排在已有命令包之后、第一个其他类型包之前
				int listSize = waitingList.size();
				int insertIndex = 0;
				// The index ends just past the leading run of command packages. For example,
				// inserting into [CMD, CMD, DATA] gives index 2, so the new package lands between
				// the commands and the data. For an empty list, or one that starts with a
				// non-command, the index is 0.
				for (int i = 0; i < listSize; i++) {
					DataPackage pkg = waitingList.get(i);
					if (pkg == null) {
						insertIndex = i;
					} else if (TYPE_PACKAGE_COMMAND == pkg.packageType) {
						insertIndex = i + 1;
					} else {
						insertIndex = i;
						break;
					}
				}
				waitingList.add(insertIndex, dataPackage);
				inserted = true;
			}
		}
		return inserted;
	}

	/**
	 * 移除并返回等待列表中的第一个数据包
	 * 
	 * @param waitingList 等待处理的数据包列表
	 * @return 第一个数据包，列表为空时返回null
	 */
	private DataPackage removeFirstPackage(List<DataPackage> waitingList) {
		return (waitingList != null && !waitingList.isEmpty()) ? waitingList.remove(0) : null;
	}

	/**
	 * 获取收包池中最后一个数据类型的数据包，没有时返回遍历到的最后一个元素
	 */
	private DataPackage findLastDataPackage(List<DataPackage> waitingList) {
		DataPackage lastPack = null;
		if (waitingList != null && !waitingList.isEmpty()) {
			Logger.i("DhwRecvDataPackagePool", "getLastEle size:" + waitingList.size());
			// Scans backwards for a data package. If there is none, the returned value is the
			// element at index 0, the last one visited; for example, [CMD, PROC] returns the CMD
			// package.
			for (int index = waitingList.size() - 1; index >= 0; index--) {
				lastPack = waitingList.get(index);
				if (lastPack != null && lastPack.packageType == TYPE_PACKAGE_DATA) {
					return lastPack;
				}
			}
		} else {
			Logger.i("DhwRecvDataPackagePool", "getLastEle size 0");
		}
		return lastPack;
	}
}
