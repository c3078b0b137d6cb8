/*
 * Turns a command result into one ResultCallback call that carries a status code and, on success,
 * a CmdResultData. handleCmd takes one of three paths. A non-zero code is forwarded unchanged. A
 * zero code with no Envelope bean becomes 1005. Otherwise the Envelope and the payload's meta and
 * extra are packed and delivered with code 0. Both failure paths also send a cached report under
 * id 200, except for code 1006.
 */
package com.tencent.qqpim.cloud.cmd.business.result;

import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.qqpim.cloud.cmd.dispatch.GalroDorReportUtil;
import com.tencent.wscl.wslib.platform.Logger;

import jce.PackageHead;
import app.proto.Envelope;
import app.proto.Payload;

import java.util.List;

public class CmdResultHandler implements CmdHandler {
		
	private static final String TAG = CmdResultHandler.class.getSimpleName();
	
	
	/**
	 * 结果回调
	 */
	private ResultCallback callback;
	
	
	/**
	 * 构造函数
	 */
	public CmdResultHandler(ResultCallback callback) {
		super();
		this.callback = callback;
	}

	


	/*------------------------------------------------------------------------------------------------------*
	 * CmdHandler impl
	 *------------------------------------------------------------------------------------------------------*/

	@Override
	public Object parseCmd(List<String> params) {
		// No parsing is done here, so a params-based result reaches handleCmd with a null bean and
		// ends as 1005.
		return null;
	}
	
	@Override
	public void handleCmd(int resultCode, Payload payload, Object businessBean, long finishTime, long receiveTime, PackageHead packageHead) {
		Logger.i(TAG, "onObjectBusinessEvent() retCode = " + resultCode);
		
		if (resultCode != 0) {
			
			if (callback != null){
				callback.onResult(resultCode, null);
			}
			// 1006: 无新配置命令，不上报
			if(resultCode != 1006) {
				// Sends the timing saved earlier under id 200 by saveReportParams; if nothing was
				// saved, nothing is sent.
				GalroDorReportUtil.reportFromCache(200, 2);
	        }
			return;
		} 
		
		Envelope envelope = (Envelope) businessBean;
		if (envelope == null) {
			if (callback != null){
				callback.onResult(1005, null);
			}
			GalroDorReportUtil.reportFromCache(200, 2);
			return;
		}
		
		CmdResultData result = new CmdResultData();
		result.payload = envelope;
		// With a null payload, meta and extra stay null, but the result still counts as a success.
		if (payload != null) {
			result.sourceInfo = payload.meta;
			result.extraInfo = payload.extra; 
		}
		if (callback != null){
			callback.onResult(0, result);
		}
	}
	
	
	/*------------------------------------------------------------------------------------------------------*
	 * 结果回调
	 *------------------------------------------------------------------------------------------------------*/

	/**
	 * 
	* @ClassName: ResultCallback 
	 * @Description: 结果回调接口
	 */
	public interface ResultCallback {
		void onResult(int resultCode, CmdResultData resultData);
	}
}
