/*
 * Performs one blocking request/response round trip. The LoginRequest is packed into a
 * MessageInfo, wrapped in a UniPacket, Base64-encoded and posted over HTTP to the configured
 * server URL. The reply is decoded into an Ack and copied into a LoginResult. Every path returns a
 * non-null result: local failures come back as 601 or 602 instead of being thrown.
 */
package com.tencent.qqpim.qqyunlogin.model;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.wup.WupUtil;
import com.qq.jce.wup.UniPacket;

import java.util.concurrent.atomic.AtomicInteger;

import app.jce.Ack;
import app.jce.MessageInfo;

/**
 * 接口协议
 */
public class TalvaZaProtocol {
	
	private final String logTag = "TalvazaProtocol";
	
	
	
	public TalvaZaProtocol() {;
	}
	
	public LoginResult send(LoginRequest request) {
		byte[] requestData = null;
		try {
			requestData = encodeRequest(request);
		} catch (Exception e) {
			Logger.i(logTag, "talvaza constructRequestData exception e=" + e.toString());
		}
		// Encoding exceptions are caught above and also end here, so any encode failure yields
		// 601.
		if (requestData==null) {
			Logger.i(logTag, "talvaza requestData = null");
			LoginResult r = new LoginResult();
			r.setResultCode(601);
			return r;
		}
		 
		// sendHttpData reports the HTTP status through this holder, and any status other than 200
		// yields 602.
		AtomicInteger retHttpCode = new AtomicInteger();
		byte[] response = NetworkUtil.sendHttpData(requestData, PreferenceStore.getServerUrl(), retHttpCode);
		int r = retHttpCode.get();
		if (r!=200) {
			Logger.i(logTag, "talvaza sendHttpData retHttp not 200");
			LoginResult result = new LoginResult();
			result.setResultCode(602);
			return result;
		}
		
		
		return decodeResponse(response);
	}
	
	private byte[] encodeRequest(LoginRequest request) {
		MessageInfo messageInfo = new MessageInfo();
		
		// Request fields map onto MessageInfo as follows: type carries the action, title the
		// account, priority the client type, content the device id, sender the code and tags the
		// login keys.
		messageInfo.type = request.action;
		messageInfo.title = request.account;
		messageInfo.priority = request.clientType;
		messageInfo.content = request.deviceId;
		if (request.code!=null) {
			messageInfo.sender = request.code;
		}
		if (request.loginKeys!=null) {
		    messageInfo.tags = request.loginKeys;
		}
		
		UniPacket wup = new UniPacket(true);
		wup.setEncodeName("UTF-8");
		wup.setRequestId(1);
		wup.setServantName("norvano");
		wup.setFuncName("pimrequest");
		wup.put("req", messageInfo);
		byte[] bufferBytes = wup.encode();
		return Base64Util.encode(bufferBytes);
	}
	
    private LoginResult decodeResponse(byte[] rawData) {
        Ack ack = (Ack)WupUtil.decode(rawData, "result", new Ack());
        LoginResult result;
        // An undecodable reply also maps to 602, the same code as a non-200 status.
        if (ack == null) {
            result = new LoginResult();
            result.setResultCode(602);
        } else {
            result = new LoginResult();
            result.setResultCode(ack.code);
            result.setTips(ack.message);
        }
        return result;
    }
	
	
}
