package com.tencent.qqpim.sdk.softusage;

import com.b.a.a.c_2;
import com.b.a.a.e_2;
import com.tencent.qqpim.sdk.config.PreferenceStore;
import com.tencent.qqpim.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.wup.PacketUtil;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import norvano.StatusReport;

public class StatusReportProtocol {
	/**
	 * Returns -4 when no buffer was built and -1 for any status other than HTTP 200. Otherwise it
	 * returns the result of parseStatusResponse.
	 */
	public int reportStatus(StatusReport statusReq) {
		byte[] sendBuffer = buildStatusPacket(statusReq);
		int ret = -1;
		if (sendBuffer == null) {
			return -4;
		} else {
			AtomicInteger responseCode = new AtomicInteger();
			byte[] responseBuffer = NetworkUtil.post(sendBuffer, PreferenceStore.getNorvaNoUrl(), responseCode);
			if (responseCode.get() == HttpURLConnection.HTTP_OK) {
				ret = parseStatusResponse(responseBuffer);
			} else {
				return -1;
			}
		}
		return ret;
	}

	private byte[] buildStatusPacket(StatusReport statusReq) {
		e_2 packet = new e_2(true);
		((c_2) packet).a("UTF-8");
		packet.a(1);
		packet.c("norvano");
		packet.d("statusReport");
		packet.a("req", statusReq);
		return Base64Util.encode(packet.a());
	}

	/**
	 * Returns 8194 when the body is null or cannot be decoded, and 8193 otherwise. The decoded
	 * contents are not inspected.
	 */
	private int parseStatusResponse(byte[] respData) {
		if (respData == null) {
			return 8194;
		}
		e_2 jd = PacketUtil.decodePacket(respData);
		if (jd == null) {
			return 8194;
		}

		return 8193;
	}
}
