/*
 * Sends one task check through SharkNetworkManager and turns the reply into a ScdCheckResult. The
 * task number is sent as a LongStruct with command 3150. The intValue, longValue and otherValue of
 * the MixedStruct reply fill retCode, taskNo and res. The callback receives either that result or
 * null.
 */
package scd.check;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.jce.struct2.LongStruct;
import app.jce.struct2.MixedStruct;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

public class ScdCheckRequest implements ScdCheckAction {

	private final static String TAG = "b";
	
	/**
	 * Package-private, so code outside scd.check reaches it through ScdCheckManager.
	 */
	ScdCheckRequest(){
		
	}
	
	@Override
	public void requestScdCheck(long taskNo, final ScdCheckCallback callback) {
		LongStruct req = buildScdCheckRequest(taskNo);
		MixedStruct paramStruct = new MixedStruct();
		SharkNetworkManager.getInstance().sendRequestWithCallback(3150, 0, req, paramStruct, new ResponseCallback() {

			@Override
			public void onFinish(int seqNo, int cmdId, int retCode, int scdRetCode,
					PrileLia scdRet) {
				FileLog.logInfo(TAG, "retCode:cmdId = " + retCode + ":" + cmdId);
				// A reply counts only with transport code 0, reply command 13150 and a MixedStruct
				// body; anything else, including a different command id, sends null to the
				// callback.
				if (retCode == 0 && cmdId == 13150 && scdRet != null && 
						scdRet instanceof MixedStruct) {
					MixedStruct scdCheckRes = (MixedStruct) scdRet;
					FileLog.logInfo(TAG, "scdCheckRes.retCode:scdCheckRes.taskNo:scdCheckRes.res = " + 
							scdCheckRes.intValue + ":" + scdCheckRes.longValue + ":" + scdCheckRes.otherValue);
					ScdCheckResult checkResult = new ScdCheckResult();
					checkResult.retCode = scdCheckRes.intValue;
					checkResult.taskNo = scdCheckRes.longValue;
					checkResult.res = scdCheckRes.otherValue;
					if(callback != null){
						callback.onResult(checkResult);
					}
				}
				else{
					if(callback != null){
						callback.onResult(null);
					}
				}
				
			}
			
		});
	}

	private LongStruct buildScdCheckRequest(long taskNo) {
		LongStruct req = new LongStruct();
		req.value = taskNo;
		return req;
	}
}
