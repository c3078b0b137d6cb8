/*
 * Routes cloud command results to per-command handlers and records their timing and outcome.
 * Handlers are registered by id in a GalroDorObserverRegistry. requestCloudCmds asks the
 * requester, which was given this dispatcher as its callback, to fetch each id. Results come back
 * through onCmdResult (string params) or onUpdateResult (an Envelope bean). Each result looks up
 * its handler, removes the registration so it serves only one result, calls handleCmd, and then
 * saves and reports the timing; a result with no registered handler is dropped.
 */
package com.tencent.qqpim.cloud.cmd.dispatch;

import android.content.Context;

import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.qqpim.galrodor2.GalroDorCallback;
import com.tencent.qqpim.galrodor2.GalroDorType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.Logger;

import jce.PackageHead;
import app.proto.Envelope;
import app.proto.Payload;

import java.util.List;

public final class GalroDorDispatcher implements GalroDorCallback {
	
	private static final String TAG = GalroDorDispatcher.class.getSimpleName();
	
	
	/**
	 * 观察者列表
	 */
	private GalroDorObserverRegistry registry;
	
	/**
	 * 请求者
	 */
	private GalroDorRequester requester;

	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param galroDorType 云命令类型
	 */
	public GalroDorDispatcher(Context context, GalroDorType galroDorType) {
		this.registry = new GalroDorObserverRegistry();
		this.requester = new GalroDorRequester(context, galroDorType, this);
	}
	
	
	/**
	 * registerObserver
	 * 
	 * @param cmdId cmdId
	 * @param handler handler
	 */
	public void registerObserver(int cmdId, CmdHandler handler) {
		// An existing registration is kept, so registering a second handler for a pending id has
		// no effect until the first handler's result arrives.
		if (!registry.isRegistered(cmdId)) {
			registry.register(cmdId, handler);
		}
	}
	
	/**
	 * requestCloudCmds
	 * 
	 * @param cmdIdList 命令ID列表
	 */
	public void requestCloudCmds(List<Integer> cmdIdList){
		if (cmdIdList == null || cmdIdList.size() <= 0) {
			return;
		}
		
		// Requesting registers nothing. Handlers must already be registered, or their results are
		// dropped.
		for (Integer galroDorId : cmdIdList) {
			Logger.i(TAG, "requestGalroDor() cmdId = " + galroDorId);
			requester.requestGalroDor2(galroDorId);
		}
	}
	
	@Override
	public void onCmdResult(int cmdId, Payload metaInfo, int resultCode, List<String> params, long finishTime, long receiveTime, PackageHead packageHead) {
		Logger.i(TAG, "onResult() cmdId = " + cmdId);
		// On success, the id carried in the payload wins over the requested one. For example, a
		// request for 7 answered with code 12 goes to the handler for 12 and leaves 7 registered.
		// Failures fall back to cmdId.
		int galroDorID = (resultCode == 0 && metaInfo != null) ? metaInfo.code : cmdId;
		
		CmdHandler businessObsv = registry.getObserver(galroDorID);
		if (businessObsv == null) {
			Logger.i(TAG, "onResult() fuck, businessObsv == null");
			return;
		}
		// The registration is removed before handling, so a handler that re-registers itself
		// during handleCmd is kept for the next result.
		registry.unregister(galroDorID);
		
		if (resultCode != 0) {
			Logger.i(TAG, "onResult() retCode = " + resultCode);
			//过滤掉请求到无新配置命令  上报成功问题
	        businessObsv.handleCmd(resultCode, null, null, finishTime, receiveTime, packageHead);
	        
			// 1006: 无新配置命令
			if (resultCode != 1006) {
				Logger.i(TAG, "onResult() retCode != GalroDorErrCodeDefineList.RET_NO_NEW_CONFIG_CMD");
				// On this path the save happens only after the handler has run, and for 1006
				// nothing is saved or reported at all.
				int version = (metaInfo == null ? 0 : metaInfo.version); 
				GalroDorReportUtil.saveReportParams(galroDorID, finishTime, receiveTime, version);
				GalroDorReportUtil.reportResult(galroDorID, metaInfo, finishTime, receiveTime, resultCode);
				
				 // Which failure counter is recorded depends on whether the network is available
				 // at report time.
				 if (!NetworkUtil.isNetworkAvailable()) {
					 PerfStatsDelegate.recordCount(31050);
				 } else {
					 PerfStatsDelegate.recordCount(30957);
				 }
	        }
			return;
		}
		
		if (params != null) {
			int version = (metaInfo == null ? 0 : metaInfo.version); 
			// Params are saved before the handler runs; finishTime and receiveTime are stored as
			// the start and end times.
			GalroDorReportUtil.saveReportParams(galroDorID, finishTime, receiveTime, version);
			// parseCmd may return null; the handler still gets code 0 and must deal with the null
			// bean itself.
			Object cmdInfo = businessObsv.parseCmd(params);
			businessObsv.handleCmd(0, metaInfo, cmdInfo, finishTime, receiveTime, packageHead);
			GalroDorReportUtil.reportResult(galroDorID, metaInfo, finishTime, receiveTime, resultCode);
			PerfStatsDelegate.recordCount(30956);
		} else {
			// Missing params count as code 1003, both for the handler and for the report.
			businessObsv.handleCmd(1003,
					null, null, finishTime, receiveTime, packageHead);
			int version = (metaInfo == null ? 0 : metaInfo.version); 
			GalroDorReportUtil.saveReportParams(galroDorID, finishTime, receiveTime, version);
			GalroDorReportUtil.reportResult(galroDorID, metaInfo, finishTime, receiveTime,
					1003);
		}
	}
	
	@Override
	public void onUpdateResult(int cmdId, Payload metaInfo, int resultCode, Envelope objectBusinessBean, long finishTime, long receiveTime) {
		// Unlike onCmdResult, the lookup always uses the given cmdId, and the handler gets a null
		// PackageHead.
		CmdHandler businessObsv = registry.getObserver(cmdId);
		if (businessObsv == null) {
			Logger.i(TAG, "onSoftUpdateResult() fuck businessObsv == null");
			return;
		}
		registry.unregister(cmdId);
		
		if (resultCode != 0) {
			int version = (metaInfo == null ? 0 : metaInfo.version); 
			// Here params are saved before the handler runs, on both paths.
			GalroDorReportUtil.saveReportParams(cmdId, finishTime, receiveTime, version);
			businessObsv.handleCmd(resultCode, null, null, finishTime, receiveTime, null);
			GalroDorReportUtil.reportResult(cmdId, metaInfo, finishTime, receiveTime, resultCode);
			
			if (!NetworkUtil.isNetworkAvailable()) {
				PerfStatsDelegate.recordCount(31050);
			} else {
				PerfStatsDelegate.recordCount(30957);
			}
			return;
		} 
		
		int version = (metaInfo == null ? 0 : metaInfo.version); 
		GalroDorReportUtil.saveReportParams(cmdId, finishTime, receiveTime, version);
		businessObsv.handleCmd(0, metaInfo, objectBusinessBean, finishTime, receiveTime, null);
		GalroDorReportUtil.reportResult(cmdId, metaInfo, finishTime, receiveTime, resultCode);
		PerfStatsDelegate.recordCount(30956);
	}
	
}
