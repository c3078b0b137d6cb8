/*
 * Reports software usage records to a server and reduces the outcome to a status code. sendReport
 * turns each ReportInfo into a SoftwareReportItem, wraps the items and a common head in a
 * UniPacket, Base64-encodes it and posts it to the configured server URL. The reply bytes are then
 * decoded back into a SoftwareReportResp. A null reply, an undecodable packet, a missing resp
 * entry or a non-zero result all become -1.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import com.qq.jce.wup.UniPacket;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.h.usage.ReportInfo;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import jce.SoftwareReportItem;
import jce.SoftwareReportReq;
import jce.SoftwareReportResp;

public class SoftwareReportHandler extends AbsObteRelProtocolHandle {

	/**
	 * 软件使用数据
	 *
	 * @param infors
	 * @return 0为成功
	 * -1为其它失败或异常
	 */
	public static int sendReport(List<ReportInfo> infors) {

		int errorCode = parseResponse(encodePacket(infors));

		return errorCode;
	}

	/**
	 * Returns 0 only when the decoded packet holds a resp entry whose result is 0; an exception
	 * while reading resp is swallowed and treated like a missing response.
	 */
	private static int parseResponse(byte[] data) {
		int result = -1;
		if (data != null) {

			UniPacket inS = PacketCodec.decode(data);
			if (inS != null) {
				SoftwareReportResp rsp = null;
				try {
					rsp = inS.getByClass("resp",
							new SoftwareReportResp());
				} catch (Exception e) {
				}
				if (rsp != null) {
					if (rsp.result == 0) {
						result = 0;
					} else {
						result = -1;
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

	private static byte[] encodePacket(List<ReportInfo> reportInfos) {
		byte[] result = null;
		byte[] data = encodeRequest(reportInfos);
		if (data != null) {
			// Sending only happens when encoding produced bytes. Otherwise null is returned, and
			// parseResponse maps null to -1.
			result = NetworkUtil.sendRequest(data, PreferenceStore.getServerUrl());
		}
		return result;
	}

	/**
	 * The items and head go under the key "req" with servant "backup" and function
	 * "SoftwareReport", and the encoded packet is returned Base64-encoded, which is the form
	 * NetworkUtil sends.
	 */
	private static byte[] encodeRequest(List<ReportInfo> reportInfos) {
		ArrayList<SoftwareReportItem> items = toRequestItems(reportInfos);
		SoftwareReportReq req = new SoftwareReportReq();
		req.items = items;
		req.head = buildCommonHead(false);

		UniPacket pkg = new UniPacket(true);
		pkg.setEncodeName("UTF-8");
		pkg.setRequestId(1);
		pkg.setServantName("backup");
		pkg.setFuncName("SoftwareReport");
		pkg.put("req", req);

		byte[] data = pkg.encode();
		return Base64Util.encode(data);
	}

	private static ArrayList<SoftwareReportItem> toRequestItems(List<ReportInfo> reportInfos) {
		ArrayList<SoftwareReportItem> ret = new ArrayList<SoftwareReportItem>();
		// An empty list still produces and sends a request with zero items.
		for (ReportInfo reportInfo : reportInfos) {
			SoftwareReportItem item = new SoftwareReportItem();

			// Null strings become empty, so every string field of the item is set.
			item.packageName = StringUtil.nullToEmpty(reportInfo.packageName);
			item.softName = StringUtil.nullToEmpty(reportInfo.softName);
			item.versionCode = reportInfo.versionCode;
			item.versionName = StringUtil.nullToEmpty(reportInfo.versionName);
			item.certMd5 = StringUtil.nullToEmpty(reportInfo.certMd5);
			item.useCount = reportInfo.useCount;
			item.channel = StringUtil.nullToEmpty(reportInfo.channel);

			// Types 1 to 5 pass through unchanged; anything else, such as 0 or 6, is sent as 1.
			switch (reportInfo.reportType) {
			case 1:
				item.reportType = 1;
				break;
			case 2:
				item.reportType = 2;
				break;
			case 3:
				item.reportType = 3;
				break;
			case 4:
				item.reportType = 4;
				break;
			case 5:
				item.reportType = 5;
				break;
			default:
				item.reportType = 1;
				break;
			}

			// Nine local source codes fold into four wire values: 5, 6, 7 and 9 join 1, 8 joins 3,
			// and unknown codes such as 0 default to 1.
			switch (reportInfo.source) {
			case 1:
			case 5:
			case 6:
			case 7:
			case 9:
				item.source = 1;
				break;
			case 2:
				item.source = 2;
				break;
			case 3:
			case 8:
				item.source = 3;
				break;
			case 4:
				item.source = 4;
				break;
			default:
				item.source = 1;
				break;
			}

			item.reportTime = reportInfo.reportTime;
			// The flag is inverted on the wire: a delayed app is sent as delayStatus 0, otherwise
			// 1.
			if (reportInfo.delayApp) {
				item.delayStatus = 0;
			} else {
				item.delayStatus = 1;
			}
			item.extraInfo = StringUtil.nullToEmpty(reportInfo.extraInfo);
			ret.add(item);
		}
		return ret;
	}

}
