package com.tencent.belnonor.sdk.apps;

import com.qq.jce.wup.UniPacket;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.model.AccountInfo;
import app.model.UploadTask;

/**
 *
 *  负责 GetAccServerList 请求参数的编码
 *
 */
public class AccServerListEncoder {
	/**
	 * 获取请求数据的编码数据
	 * @param requestCommand 请求命令
	 * @param requestVersion 请求版本号
	 * @param reqSeqNoPrimary 请求序列号
	 * @param requestTongBuType 请求同步类型
	 * @param accountInfo 查询服务器需要用到的用户信息
	 * @return 请求数据编码
	 */
	public static byte[] encodeRequest(String requestCommand,
			int requestVersion, String reqSeqNoPrimary, int requestTongBuType,
			AccountInfo accountInfo) {
		UploadTask req = new UploadTask();
		req.seqNo = StringUtil.nullToEmpty(reqSeqNoPrimary);
		// requestType is always 2 here. Only the sequence number, sync type and account come from
		// the caller.
		req.requestType = 2;
		req.tongBuType = requestTongBuType;
		req.accountInfo = accountInfo;
		
		UniPacket encoder = new UniPacket(true);
		encoder.setEncodeName("UTF-8");
		encoder.setRequestId(requestVersion);
		encoder.setServantName(requestCommand);
		// This string is passed on every call, whatever requestCommand holds.
		encoder.setFuncName("GetAccServerList");
		encoder.put("req", req);
		return encoder.encode();
	}

	 
}
