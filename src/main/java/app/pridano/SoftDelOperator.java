/*
 * Deletes stored software entries on the server. deleteSoftware builds a SoftDeleteRequest, wraps
 * it in an encrypted "SoftwareDel" packet for the "backup" servant and posts it. It reads the HTTP
 * status through an AtomicInteger and decodes the reply only after a 200. Every failure returns
 * -1; otherwise the server's resultCode is returned.
 */
package app.pridano;

import BELNONOR.RecoverSoftInfo;
import BELNONOR.SoftDeleteRequest;
import BELNONOR.SoftDeleteResponse;

import app.device.ConfigFacade;
import app.util.WupUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.qq.jce.wup.ObjectCreateException;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SoftDelOperator {

	public int deleteSoftware(String account, ArrayList<RecoverSoftInfo> softs,
			String loginKey, String deviceId, String device) {
		byte[] data = buildDeleteRequestBytes(account, softs, loginKey,
				deviceId, device);
		if (null == data) {
			FileLog.logInfo("SoftDelOperator", "null == data");
			return -1;
		}
		AtomicInteger respcode = new AtomicInteger();
		// sendDataWithStatus writes the HTTP status into respcode and returns the body.
		data = NetworkUtil.sendDataWithStatus(data, ConfigFacade.getBaseUrl(), respcode);

		// Any other status, including the untouched initial 0, gives -1 without reading the body.
		if (respcode.intValue() == 200) {
			FileLog.logInfo("SoftDelOperator", "respcode.intValue = 200");
			return handleDeleteResponse(data);
		} else {
			FileLog.logInfo("SoftDelOperator", "respcode.intValue = -1");
			return -1;
		}

	}

	private byte[] buildDeleteRequestBytes(String account,
			ArrayList<RecoverSoftInfo> softs, String loginKey, String deviceId,
			String device) {
		SoftDeleteRequest reqObj = buildDeleteRequest(account, softs, loginKey,
				deviceId, device);
		if (reqObj == null) {
			return null;
		}
		UniPacket req = new UniPacket(true);
		((UniAttribute) req).setEncodeName("UTF-8");// 使用指定的编码方式
		req.setRequestId(1);
		req.setServantName("backup");
		req.setFuncName("SoftwareDel");
		req.put("req", reqObj);
		return EncryptTool.encryptBytesWithDefaultKey(req.encode());
	}

	private static SoftDeleteRequest buildDeleteRequest(String account,
			ArrayList<RecoverSoftInfo> softs, String loginKey, String deviceId,
			String device) {
		SoftDeleteRequest req = new SoftDeleteRequest();
		// Null strings become empty; softs is passed through as given, even if null.
		req.account = StringUtil.nullToEmpty(account);
		req.softs = softs;
		req.loginKey = StringUtil.nullToEmpty(loginKey);
		req.deviceId = StringUtil.nullToEmpty(deviceId);
		req.device = StringUtil.nullToEmpty(device);
		return req;
	}

	private int handleDeleteResponse(byte[] respData) {
		if (respData == null) {
			return -1;
		}

		UniPacket reqPkt = WupUtils.decodePacket(respData);
		if (reqPkt == null) {
			return -1;
		}
		SoftDeleteResponse obj = null;
		try {
			obj = reqPkt.getByClass("resp",
					new SoftDeleteResponse());
		} catch (ObjectCreateException e) {
			// A decode failure is only logged; obj stays null and the method returns -1 below.
			FileLog.logError("SoftDelOperator", "handleBackupResp(byte[] respData):"
					+ e.toString());
		}

		if (obj == null) {
			return -1;
		} else {
			return obj.resultCode;
		}
	}

}
