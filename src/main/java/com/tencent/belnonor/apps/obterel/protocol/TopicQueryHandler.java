/*
 * Fetches a topic from the server and copies it into the caller's TopicInfo. queryTopic sends the
 * topic id and type as a SignedPacket inside a Base64-encoded UniPacket, then decodes the reply as
 * an Envelope. The TopicInfo is both input and output: its id and type drive the request, and on
 * success its fields and app list are overwritten from the response payload. The result is 0 on
 * success, -2 when the server reports type -2, and -1 for every other outcome.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

import app.device.ConfigFacade;
import app.jce.Envelope;
import app.jce.HeaderInfo;
import app.jce.SignedPacket;

public class TopicQueryHandler extends AbsObteRelProtocolHandle {

	/**
	 * 获取专题
	 */
	public static int queryTopic(TopicInfo topicInfo) {
		return parseTopicResponse(buildTopicPacket(topicInfo.topicId, topicInfo.topicType), topicInfo);
	}

	private static byte[] buildTopicPacket(String topicId, int topicType) {
		byte[] result = null;
		byte[] data = encodeTopicRequest(topicId, topicType);
		if (data != null) {
			result = NetworkUtil.sendData(data, ConfigFacade.getBaseUrl());
		}
		return result;
	}

	/**
	 * An empty topic id or a negative type yields null, which stops the chain before any network
	 * call and ends in -1.
	 */
	private static SignedPacket makeTopicRequest(String topicId, int type) {
		SignedPacket signedPacket = null;
		if (!TextUtils.isEmpty(topicId) && type >= 0) {
			signedPacket = new SignedPacket();
			signedPacket.signature = topicId;
			signedPacket.flags = type;
			signedPacket.header = buildCommonHead(true);
			signedPacket.body = buildDeviceInfo();
		}
		return signedPacket;
	}

	private static byte[] encodeTopicRequest(String topicId, int type) {
		byte[] result = null;
		SignedPacket req = makeTopicRequest(topicId, type);
		if (req != null) {
			UniPacket pkg = new UniPacket(true);
			pkg.setEncodeName("UTF-8");
			pkg.setRequestId(1);
			pkg.setServantName("backup");
			pkg.setFuncName("GetTopic");
			pkg.put("req", req);
			byte[] data = pkg.encode();
			result = Base64Util.encode(data);
		}
		return result;
	}

	private static int parseTopicResponse(byte[] data, TopicInfo topicInfo) {
		int result = -1;
		if (data != null) {
			UniPacket in = PacketCodec.decode(data);
			if (in != null) {
				Envelope resp = null;
				try {
					resp = in.getByClass("resp",
							new Envelope());
				} catch (Exception e) {
					Logger.e("AbsObteRelProtocloHandle", "handleRecoverQueryResp():" + e.toString());
				}
				// A null payload counts as failure even when type is -2 or 0, so -2 is returned
				// only alongside a payload.
				if (resp != null && resp.payload != null) {
					// Only type 0 reads the payload; -2 is passed through for the caller, and any
					// other type, for example 3, becomes -1.
					switch (resp.type) {
					case -2:
						result = -2;
						break;
					case -1:
						result = -1;
						break;
					case 0:
						result = fillTopicInfo(resp, topicInfo);
						break;
					default:
						result = -1;
						break;
					}
				} else {
					result = -1;
				}
			} else {
				result = -1;
			}
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Always returns 0; apps is replaced by a fresh list, which is empty when the payload lists no
	 * apps.
	 */
	private static int fillTopicInfo(Envelope envelope, TopicInfo topicInfo) {
		topicInfo.topicId = envelope.payload.topicId;
		topicInfo.topicType = envelope.payload.topicType;
		topicInfo.hasMore = envelope.payload.hasMore;

		// Without a display block the topic's text fields keep their previous values.
		if (envelope.payload.display != null) {
			topicInfo.primaryText = envelope.payload.display.primaryText;
			topicInfo.secondaryText = envelope.payload.display.secondaryText;
			topicInfo.title = envelope.payload.display.title;
			topicInfo.tertiaryText = envelope.payload.display.tertiaryText;
			topicInfo.quaternaryText = envelope.payload.display.quaternaryText;
			topicInfo.status = envelope.payload.display.status;
			topicInfo.itemType = envelope.payload.display.itemType;
		}
		List<AppInfo> list = new ArrayList<AppInfo>();
		if (envelope.payload.apps != null) {
			for (HeaderInfo h : envelope.payload.apps) {
				AppInfo appInfo = new AppInfo();

				if (h.display != null) {
					appInfo.primaryText = h.display.primaryText;
					appInfo.secondaryText = h.display.secondaryText;
					appInfo.title = h.display.title;
					appInfo.tertiaryText = h.display.tertiaryText;
					appInfo.quaternaryText = h.display.quaternaryText;
					appInfo.status = h.display.status;
					appInfo.itemType = h.display.itemType;
				}

				if (h.soft != null) {
					// The soft name fills primaryText only when the display block left it empty.
					if (TextUtils.isEmpty(appInfo.primaryText)) {
						appInfo.primaryText = h.soft.name;
					}
					appInfo.packageName = h.soft.packageName;
					appInfo.versionName = h.soft.versionName;
					// The numeric version code is stored as text, so 120 becomes "120".
					appInfo.versionCode = String.valueOf(h.soft.versionCode);
					appInfo.certMd5 = h.soft.certMd5;
					appInfo.size = h.soft.fileSize;
					appInfo.producer = h.soft.producer;
				}
				appInfo.downloadUrl = h.downloadUrl;
				appInfo.iconUrl = h.iconUrl;
				appInfo.score = h.score;
				appInfo.downloadCount = h.downloadCount;
				appInfo.publishTime = h.publishTime;
				// The description is a fallback used only when no display secondary text was set.
				if (TextUtils.isEmpty(appInfo.secondaryText)) {
					appInfo.secondaryText = h.description;
				}

				list.add(appInfo);
			}
		}
		topicInfo.apps = list;

		return 0;
	}

}
