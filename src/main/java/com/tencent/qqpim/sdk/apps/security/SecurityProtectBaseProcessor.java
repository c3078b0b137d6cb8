/*
 * Builds and parses the packets for the verify-code and device-bind exchanges used by both
 * security processors. Each builder copies the AccInfoObject fields into an AccountInfo, sends the
 * request as the req parameter of a norvano call with request id 1, and returns the encoded packet
 * Base64-encoded. The parsers decode the reply through PacketCodec.decodeResponse and return a
 * single int.
 */
package com.tencent.qqpim.sdk.apps.security;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import app.model.AccountInfo;
import app.model.Heartbeat;
import app.model.LoginRequest;
import model.VerifyCodeRequest;
import model.VerifyCodeResponse;

public class SecurityProtectBaseProcessor {

	protected byte[] buildGetVerifyCodeRequest(AccInfoObject accountInfo) {
		
		//账号信息
		AccountInfo ai = new AccountInfo(
				accountInfo.getAccType(),
				accountInfo.getLoginedAccount(),
				accountInfo.getLoginKey(),
				accountInfo.getLcString(),
				accountInfo.getLanguageID());

		VerifyCodeRequest request = new VerifyCodeRequest();
		request.account = ai;
		request.type = 2;

		//包装数据
		UniPacket wup = new UniPacket(true);
		((UniAttribute) wup).setEncodeName("UTF-8");
		wup.setRequestId(1);
		wup.setServantName("norvano");
		wup.setFuncName("getVerifyCode");
		wup.put("req", request);
		
		byte[] wupData = wup.encode();

		return Base64Util.encode(wupData);
	}
	
	
	protected int parseVerifyCodeResp(byte[] rebackData) {
		int ret = 0;
		VerifyCodeResponse resp = (VerifyCodeResponse) PacketCodec.decodeResponse(rebackData,
				new VerifyCodeResponse());
		// A reply that cannot be decoded gives 601, the same value callers return when no request
		// was built.
		if (resp == null) {
			return 601;
		}
		ret = resp.result; 
		Logger.i("SecurityProtectBaseProcessor", "handleAuthorizationVerifyCodeResp result=" + ret);
		return ret;
	}
	
	/**
	 * Returns the reply's seq for a decoded 200 reply, -4 when it cannot be decoded, and the
	 * status itself for any other status; with status 404, for example, it returns 404.
	 */
	protected int parseDeviceBindResp(byte[] rebackData, int retHTTP) {
		//解析返回包
		if(retHTTP == 200) {
			Heartbeat deviceBindResp = (Heartbeat) PacketCodec
					.decodeResponse(rebackData, new Heartbeat());
			if (deviceBindResp == null) {
				Logger.i("SecurityProtectBaseProcessor", "handleVerifyCodeResp deviceBindResp = null");
				return -4;
			} 
			return deviceBindResp.seq;
		}
		return retHTTP;
	}
	
	
	protected byte[] buildDeviceBindRequest(AccInfoObject accountInfo, String verifyCode) {
		//构造请求
		LoginRequest request = new LoginRequest();
		request.account = new AccountInfo(
				accountInfo.getAccType(),
				accountInfo.getLoginedAccount(),
				accountInfo.getLoginKey(),
				accountInfo.getLcString(),
				accountInfo.getLanguageID());
		// The verification code travels in the request's token field.
		request.token = verifyCode;
		
		UniPacket wup = new UniPacket(true);
		((UniAttribute) wup).setEncodeName("UTF-8");
		wup.setRequestId(1);
		wup.setServantName("norvano");
		wup.setFuncName("deviceBind");
		wup.put("req", request);
		
		byte[] sendData = wup.encode();
		
		sendData = Base64Util.encode(sendData);
		
		return sendData;
	}
	
	
}
