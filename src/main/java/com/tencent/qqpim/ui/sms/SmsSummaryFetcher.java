/*
 * Requests one page of SMS conversation summaries for an account and group from the server and
 * turns the reply into an SmsSummaryResult. fetchSummary builds a Base64-encoded packet with
 * buildRequest, posts it to the configured server URL and, on HTTP 200, hands the reply bytes to
 * parseResponse. Failures come back as result codes rather than exceptions: 601 when the request
 * cannot be built or the reply cannot be decoded, and 602 for any non-200 status.
 */
package com.tencent.qqpim.ui.sms;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.ui.object.SelectableItem;
import com.tencent.wscl.wslib.codec.StructCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import app.model.AccountInfo;
import model.SmsSummaryItem;
import model.SmsSummaryRequest;
import model.SmsSummaryResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SmsSummaryFetcher {
	
	public SmsSummaryResult fetchSummary(AccInfoObject accObj, String gid, int start, int length) {
		SmsSummaryResult result = null;
		
		byte[] data = null;
		try {
			data = buildRequest(accObj, gid, start, length);
		} catch (Exception e) {
			Logger.i("GetSmsConversationProtocol", "checkLoginState constructCheckLoginStateData exception e=" + e.toString());
		}
		
		if (null == data) {
			result = new SmsSummaryResult();
			result.setResultCode(601);
			return result;
		} else {
			// post reports the status code through this holder.
			AtomicInteger status = new AtomicInteger();
			byte[] ret = NetworkUtil.post(data, PreferenceStore.getServerUrl(), status);
			if (status.get() != 200) {
				result = new SmsSummaryResult();
				result.setResultCode(602);
			} else {
				result = parseResponse(ret);
			}
		}
		
		return result;
	}

	/**
	 * Wraps the account credentials from accObj, this device's id, and the gid, start and length
	 * paging values into one request.
	 */
	private byte[] buildRequest(AccInfoObject accObj, String gid, int start, int length) {
		AccountInfo accountInfo = new AccountInfo(accObj.getAccType(), accObj.getLoginedAccount(), 
				accObj.getLoginKey(), accObj.getLcString(), PlatformInfo.getDeviceId());
		
		SmsSummaryRequest request = new SmsSummaryRequest();
		request.accountInfo = accountInfo;
		request.gid = gid;
		request.start = start;
		request.length = length;
		
		// The request goes under the key "req" in a UTF-8 packet that names the service and
		// function to call, and the encoded bytes are Base64-encoded before sending.
		UniPacket uniPacket = new UniPacket(true);
		((UniAttribute) uniPacket).setEncodeName("UTF-8");
		uniPacket.setRequestId(1);
		uniPacket.setServantName("norvano");
		uniPacket.setFuncName("GetSMSSummary");
		uniPacket.put("req", request);
		
		byte[] data = uniPacket.encode();
		return Base64Util.encode(data);
	}

	private SmsSummaryResult parseResponse(byte[] data) {
		// A null decode result maps to 601, the same code as a build failure.
		SmsSummaryResponse response = (SmsSummaryResponse) StructCodec.decode(data, new SmsSummaryResponse());
		if (null == response) {
			SmsSummaryResult result = new SmsSummaryResult();
			result.setResultCode(601);
			return result;
		} else {
			SmsSummaryResult result = new SmsSummaryResult();
			result.setResultCode(response.resultCode);
			result.setTotalCount(response.totalCount);
			result.setUnreadCount(response.unreadCount);
			result.setPageIndex(response.pageIndex);
			List<SmsSummaryItem> slist = response.items;
			List<SelectableItem> tlist = new ArrayList<SelectableItem>();
			// A null item list yields an empty list, so getItems is non-null on this path.
			if (null != slist) {
				for (SmsSummaryItem sitem : slist) {
					SelectableItem titem = new SelectableItem();
					titem.setAddress(sitem.address);
					titem.setName(sitem.name);
					titem.setTime(sitem.time);
					titem.setCount(sitem.count);
					tlist.add(titem);
				}
			}
			result.setItems(tlist);
			return result;
		}
	}

}
