/*
 * Sends two kinds of request over HTTP POST as Base64-encoded UniPacket bodies: a usage report
 * through postRequest and an order post through postText. Each public method calls a private
 * builder, which fills a UniPacket with a servant name, a function name and a named payload. The
 * builder encodes the packet and Base64-encodes the bytes, and the method posts the result to a
 * URL read from PreferenceStore. postRequest judges success by the HTTP status alone, while
 * postText decodes the reply with PacketCodec and maps its "resp" field to a local status code. No
 * state is kept between calls.
 */
package com.tencent.qqpim.sdk.softusage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.crypto.DeviceIdProvider;
import com.tencent.qqpim.sdk.h.transport.SyncTransport;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import app.jce.AccountInfo;
import app.jce.GroupList;
import app.jce.OrderRequest;
import app.jce.TextIntMap;
import app.jce.TimestampInfo;

public class SoftUsageInfoProtocol implements SyncTransport {
	@Override
	public int postRequest(TextIntMap sendData, GroupList recvData) {
		// Both payloads must be non-null; a null one returns 8194 before any packet is built or
		// any network call is made.
		if (sendData == null || recvData == null) {
			return 8194;
		}

		byte[] sendBuffer = buildReportPacket(sendData, recvData);

		int transportRet = -1;
		if (sendBuffer == null) {
			return -4;
		} else {
			AtomicInteger responseCode = new AtomicInteger();
			// Only the status code written into responseCode is used here; the returned body is
			// ignored.
			NetworkUtil.post(sendBuffer, PreferenceStore.getSoftUsageReportUrl(), responseCode);

			// An HTTP 200 yields 8193, and any other status, including the AtomicInteger's initial
			// 0 if nothing was written, yields -1.
			if (responseCode.get() == HttpURLConnection.HTTP_OK) {
				transportRet = 8193;
			} else {
				transportRet = -1;
			}
		}

		return transportRet;
	}

	private byte[] buildReportPacket(TextIntMap sendData, GroupList recvData) {
		UniPacket packet = new UniPacket(true);

		((UniAttribute) packet).setEncodeName("UTF-8");
		packet.setRequestId(1);

		packet.setServantName("report");
		packet.setFuncName("reportSoftUsageInfo_V001");

		// The receiver must read the payloads under these exact key names, suikey and suilist.
		packet.put("suikey", sendData);
		packet.put("suilist", recvData);

		return Base64Util.encode(packet.encode());
	}

	@Override
	public int postText(String productName, String buyerName) {
		// 2 is the fallback result and is returned unchanged when the buffer is null, the reply
		// body is null, decoding fails or no "resp" field can be read.
		int retCode = 2;
		byte[] sendBuffer = buildAddPostPacket(productName, buyerName);
		if (sendBuffer == null) {
		} else {
			AtomicInteger responseCode = new AtomicInteger();
			byte[] responseBuffer = NetworkUtil.post(sendBuffer, PreferenceStore.getSupportApiUrl(), responseCode);
			if (responseBuffer == null) {
				Logger.i("SoftUsageInfoProtocol", "respData = null");
			} else {
				UniPacket revPacket = null;
				// A null from decode is handled like a missing reply and leaves the result at 2.
				revPacket = PacketCodec.decode(responseBuffer);
				if (revPacket == null) {
					Logger.i("SoftUsageInfoProtocol", "revPacket = null");
				} else {
					TimestampInfo resp = null;
					try {
						// A failure in getByClass is caught and printed, which leaves resp null so
						// the result stays 2.
						resp = revPacket.getByClass("resp", new TimestampInfo());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (resp == null) {
						Logger.i("SoftUsageInfoProtocol", "resp = null");
					} else {
						// map the server result code to the local status
						switch (resp.day) {
							// For example, day 0 gives 1 and -2 gives 3, while an unlisted value
							// such as 5 falls to the default and also gives 1.
							case 0 :
								retCode = 1;
								break;
							case -1 :
								retCode = 2;
								break;
							case -2 :
								retCode = 3;
								break;
							default :
								retCode = 1;
								break;
						}
					}
				}
			}
		}
		return retCode;
	}

	private byte[] buildAddPostPacket(String productName, String buyerName) {
		// The account object is dereferenced without a null check; it supplies the account name
		// for both orderNo and nickname, and the login key for avatarUrl.
		IAccountInfo iAccountInfoObject = AccountInfoFactory.getAccountInfo();
		OrderRequest req = new OrderRequest();
		req.productName = StringUtil.nullToEmpty(productName);
		req.buyerName = StringUtil.nullToEmpty(buyerName);
		req.orderNo = iAccountInfoObject.getAccount();

		AccountInfo accountInfo = new AccountInfo();
		accountInfo.userId = StringUtil.nullToEmpty(ImeiUtil.getImei());
		accountInfo.nickname = iAccountInfoObject.getAccount();
		// Account type 1 marks the header as non-VIP; every other type value, including 0, marks
		// it VIP.
		if (iAccountInfoObject.getAccountType() == 1) {
			accountInfo.isVip = false;
		} else {
			accountInfo.isVip = true;
		}
		String channel = PreferenceStore.getInstance().getString("CHANNEL", "");
		// A missing or empty CHANNEL preference falls back to the default channel from
		// DeviceIdProvider, and nullToEmpty then guarantees a non-null string.
		if (TextUtils.isEmpty(channel)) {
			channel = new DeviceIdProvider().getDefaultChannel();
		}
		accountInfo.channel = StringUtil.nullToEmpty(channel);
		accountInfo.country = "YOUR_APP_ID";
		accountInfo.avatarUrl = StringUtil.nullToEmpty(iAccountInfoObject.getLoginKey());
		accountInfo.region = StringUtil.nullToEmpty(PlatformInfo.getRegion());
		accountInfo.platform = 2;
		// The app's own versionName and versionCode go into city and gender. If the package lookup
		// throws, the exception is printed, both fields keep their defaults and the packet is
		// still built.
		try {
			PackageManager manager = ContextHolder.context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ContextHolder.context.getPackageName(), 0);
			accountInfo.city = StringUtil.nullToEmpty(info.versionName);
			accountInfo.gender = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		accountInfo.token = StringUtil.nullToEmpty(PlatformInfo.getToken());
		req.header = accountInfo;

		UniPacket packet = new UniPacket(true);
		((UniAttribute) packet).setEncodeName("UTF-8");
		packet.setRequestId(1);
		packet.setServantName("supportapi");
		packet.setFuncName("AddPost");
		packet.put("req", req);

		// Encoding and then Base64-encoding gives the same wire form as the usage report.
		byte[] packetBytes = packet.encode();
		return Base64Util.encode(packetBytes);
	}
}
