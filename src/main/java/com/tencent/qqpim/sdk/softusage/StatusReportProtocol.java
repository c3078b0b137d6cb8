/*
 * Posts a StatusReport as a Base64-encoded UniPacket to the URL from
 * PreferenceStore.getNorvaNoUrl() and reduces the outcome to an int code. reportStatus builds the
 * packet and posts it, and only on HTTP 200 hands the body to parseStatusResponse.
 */
package com.tencent.qqpim.sdk.softusage;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.codec.PacketCodec;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import norvano.StatusReport;

public class StatusReportProtocol {
	public int reportStatus(StatusReport statusReq) {
		byte[] sendBuffer = buildStatusPacket(statusReq);
		int ret = -1;
		if (sendBuffer == null) {
			return -4;
		} else {
			AtomicInteger responseCode = new AtomicInteger();
			byte[] responseBuffer = NetworkUtil.post(sendBuffer, PreferenceStore.getNorvaNoUrl(), responseCode);
			// Any non-200 status returns -1 without the body being looked at.
			if (responseCode.get() == HttpURLConnection.HTTP_OK) {
				ret = parseStatusResponse(responseBuffer);
			} else {
				return -1;
			}
		}
		return ret;
	}

	private byte[] buildStatusPacket(StatusReport statusReq) {
		UniPacket packet = new UniPacket(true);
		((UniAttribute) packet).setEncodeName("UTF-8");
		packet.setRequestId(1);
		packet.setServantName("norvano");
		packet.setFuncName("statusReport");
		packet.put("req", statusReq);
		return Base64Util.encode(packet.encode());
	}

	/**
	 * 8193 means only that a body was present and could be decoded; the decoded packet's fields
	 * are never read, so its contents do not change the result.
	 */
	private int parseStatusResponse(byte[] respData) {
		if (respData == null) {
			return 8194;
		}
		UniPacket jd = PacketCodec.decode(respData);
		if (jd == null) {
			return 8194;
		}

		return 8193;
	}
}
