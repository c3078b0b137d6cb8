/*
 * Builds single-item metric reports about cloud commands and sends them through the shared
 * SharkClient. No response object or callback is passed, so nothing comes back to the caller.
 * reportRecvMessage sends a receipt report on service 13, with command id 0. reportExecResult
 * sends an execution report on service 21, tagged with rcmd. The private constructor leaves only
 * the static methods usable.
 */
package com.tencent.qqpim.galrodor2;

import app.proto.DetailedMetrics;
import app.proto.GroupList;
import app.proto.ItemList;
import app.proto.Metrics;
import app.proto.Payload;

import com.tencent.qqpim.core.network.shark.SharkClient;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public final class GalroDorReporter {
	/**
	 * Tag for logger.
	 */
	private static final String TAG = GalroDorReporter.class.getSimpleName();

	private GalroDorReporter() {
	}

	/**
	 * 上传指令收取报告。
	 */
	public static void reportRecvMessage(int rcmd, Payload conch, long taskId, long taskSeqno, int retCode) {

		Logger.d(TAG, "uploadReportRecvMessage() cmdId / retCode = " + rcmd + " / " + retCode);
		final byte serviceId = 13;
		ItemList itemList = new ItemList();
		itemList.items = new ArrayList<Metrics>();
		Metrics reportItem = new Metrics();
		reportItem.startTime = taskId;
		reportItem.endTime = taskSeqno;
		// When conch is null, hits falls back to 0 and misses falls back to rcmd; otherwise both
		// come from the payload's version and code.
		reportItem.hits = conch == null ? 0 : conch.version;
		reportItem.misses = conch != null ? conch.code : rcmd;
		// errors is 1 when retCode is 0 and 2 for any other value, e.g. retCode -3 gives 2.
		reportItem.errors = 1;
		if (retCode != 0) {
			reportItem.errors = 2;
		}
		itemList.items.add(reportItem);
		// invoke shark req
		SharkClient.getInstance().send(serviceId,
				0, itemList, null, null);

	}

	/**
	 * 上报指令执行报告。
	 */
	public static void reportExecResult(int rcmd, long taskId, long taskSeqno, int msgLen, int retCode) {
		Logger.d(TAG, "uploadReportExecResult() cmdId / retCode = " + rcmd + " / " + retCode);
		final byte serviceId = 21;
		GroupList cReq = new GroupList();
		cReq.groups = new ArrayList<DetailedMetrics>();
		DetailedMetrics reportItem = new DetailedMetrics();
		reportItem.startTime = taskId;
		reportItem.endTime = taskSeqno;
		reportItem.requests = 1;
		reportItem.successes = msgLen;
		reportItem.failures = rcmd;
		reportItem.retries = 0;
		reportItem.timeouts = retCode;
		reportItem.bytesIn = 0;
		// The cast keeps only the low 32 bits of the millisecond clock, so the stored value wraps
		// and can be negative.
		reportItem.bytesOut = (int) System.currentTimeMillis();
		cReq.groups.add(reportItem);
		// invoke shark req
		SharkClient.getInstance().send(serviceId,
				rcmd, cReq, null, null);

	}
}
