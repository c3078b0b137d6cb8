/*
 * Fetches the list of recoverable apps synchronously over an encrypted packet channel instead of
 * the guid-based sender. queryRecover builds a RecoverRequest with device info and query type,
 * wraps it in a UniPacket, encrypts it, posts it to the configured base URL and decodes the reply
 * into an AppInfoList. The returned resultCode is 0 on success, -2 when the server says -2, and -1
 * for every other failure: no reply, an undecodable packet, a missing response object or another
 * server code.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.ContactItem;
import BELNONOR.RecoverItemInfo;
import BELNONOR.RecoverRequest;
import BELNONOR.RecoverResponse;

import app.applist3.AppInfoList;
import app.device.ConfigFacade;
import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import app.util.WupUtils;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

/** 
 * 恢复APP信息
 */
public class SoftwareRecoverProtocol extends ObterelConverter {
	
	
	/**
	 * 返回软件恢复信息
	 * 
	 * @return
	 */
	public static AppInfoList queryRecover(int appCount){
		// appCount is passed on as the request's queryType.
		AppInfoList ret = new AppInfoList();
		byte[] responseBuf = requestRecover(appCount);
		if(responseBuf == null){
			ret.resultCode = -1;
			return ret;
		} else
			return parseRecoverResponse(responseBuf);
	}
	
	/**
	 * 请求恢复信息
	 * 
	 * @return
	 */
	private static byte[] requestRecover(int appCount) {
		byte[] lRetbuf = null;

		// 组包
		byte[] postBuf= buildRecoverRequest(appCount);
		if(postBuf == null)
			return lRetbuf;

		// A null reply from sendData becomes resultCode -1 in queryRecover.
		lRetbuf = NetworkUtil.sendData(postBuf, ConfigFacade.getBaseUrl());

		return lRetbuf;
	}

	/**
	 * 建立软件恢复请求包
	 * 
	 * @return
	 */
	private static byte[] buildRecoverRequest(int recoverType) {
		byte[] arrRet = null;

		RecoverRequest seem = createRecoverRequest();
		seem.queryType = recoverType;
		if (seem == null)
			return null;

		// Servant, function name and key must match what the server expects; the reply is read
		// back under "software_recover_resp".
		UniPacket shellPacketSend = new UniPacket(true);

		((UniAttribute) shellPacketSend).setEncodeName( "UTF-8");
		shellPacketSend.setRequestId(1);
		shellPacketSend.setServantName("backup");
		shellPacketSend.setFuncName("softwareRecover");

		shellPacketSend.put("software_recover_req", seem);

		arrRet = shellPacketSend.encode();

		// Encrypted after encoding, using EncryptTool's default key.
		arrRet = EncryptTool.encryptBytesWithDefaultKey(arrRet);
		return arrRet;
	}
	
	/**
	 * 生成manager请求恢复软件请求pojo
	 * 
	 * @return
	 */
	private static RecoverRequest createRecoverRequest() {

		RecoverRequest manaReq = new RecoverRequest();

		ContactItem contactItem = ObterelRequestBuilder.buildDeviceInfo();
		if (contactItem == null) {
			return null;
		}

		manaReq.deviceInfo = contactItem;

		return manaReq;

	}
	
	private static AppInfoList parseRecoverResponse(byte[] responseBuf){
		AppInfoList ret = new AppInfoList();
		
		if(responseBuf == null){
			ret.resultCode = -1;
			return ret;
		}
		
		// A packet that does not decode gives -1.
		UniPacket httpPacketResult = WupUtils.decodePacket(responseBuf);
		if(httpPacketResult == null){
			ret.resultCode = -1;
			return ret;
		}
		
		RecoverResponse pojo = null;
		try {
			pojo = httpPacketResult.getByClass("software_recover_resp",
					new RecoverResponse());
		} catch (Exception e) {
			// The exception is only logged; the null check below turns it into -1.
			FileLog.logError("AbsObteRelProtocloHandle", "handleRecoverQueryResp():" + e.toString());
		}
		if(pojo == null){
			ret.resultCode = -1;
			return ret;
		}	
		
		if(pojo.resultCode == -2){
			ret.resultCode = -2;
			return ret;
		}
		
		// On success apps is always non-null, possibly empty, while totalCount comes from the
		// server even when items is null or empty.
		if(pojo.resultCode == 0){
			ret.apps = new ArrayList<LocalAppInfo>();
			ret.totalCount = pojo.totalCount;
			if (pojo.items != null && pojo.items.size() > 0) {
				
				for (RecoverItemInfo item : pojo.items) {
					LocalAppInfo info = new LocalAppInfo();
					info.setPackageName(item.packageName);
					info.setVersionName(item.versionName);
					info.setAppName(item.softName);
					info.setUid(item.versionCode);
					info.setIconUrl(item.iconUrl);
					info.setSize(item.fileSize);
					ret.apps.add(info);
				}
			}
			ret.resultCode = 0;
		} else
			ret.resultCode = -1;
		return ret;
	}
}
