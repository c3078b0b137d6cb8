package com.tencent.belnonor.sdk.apps;

import com.b.a.a.e_2;
import com.tencent.wscl.wslib.platform.StringNormalizer;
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
		req.seqNo = StringNormalizer.normalize(reqSeqNoPrimary);
		// requestType is always 2 here. Only the sequence number, sync type and account come from
		// the caller.
		req.requestType = 2;
		req.tongBuType = requestTongBuType;
		req.accountInfo = accountInfo;
		
		e_2 encoder = new e_2(true);
		encoder.a("UTF-8");
		encoder.a(requestVersion);
		encoder.c(requestCommand);
		// This string is passed on every call, whatever requestCommand holds.
		encoder.d("GetAccServerList");
		encoder.a("req", req);
		return encoder.a();
	}

	 
}
