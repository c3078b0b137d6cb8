/*
 * Fetches the recycle summary from the server, applies recycle operations to listed items, and
 * removes entries from the local contact sync map. Each network method clears the shared cancelled
 * flag, builds a UniPacket for the norvano servant, posts it through NetworkUtil to
 * PreferenceStore's server URL, and folds the outcome into the PMessage held in the message field.
 * arg1 is 601 when no request body was built, 602 for a non-200 status, a missing body or an
 * undecodable reply, and -9 when the call was cancelled; otherwise it holds values from the reply.
 * updateMapItemDeleteOnLocal edits only the map stored under cacheKey and uses no network.
 */
package com.tencent.qqpim.sdk.apps.recycle;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IRecycleProcessor;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.ContactEntry;
import com.tencent.belnonor.sdk.sync.datasync.dhw.map.SyncMapModel;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import app.model.AccountInfo;
import model.SetDataItemRequest;
import model.SetDataItemResponse;
import app.model.Share;
import app.model.Summary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RecycleProcessor implements IRecycleProcessor {

	/**
	 * Result of the most recent network call; every call replaces it and userCancel writes into
	 * it, so overlapping calls on one instance would overwrite each other's result.
	 */
	private PMessage message;

	private int appType;

	/**
	 * Written by userCancel and read after the blocking send returns, so it is volatile to be seen
	 * across threads.
	 */
	private volatile boolean cancelled;

	private String cacheKey = null;

	public RecycleProcessor(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	/**
	 * Uses the device IMEI, at most 1000 items and the appType field, which nothing in this class
	 * assigns, so it is 0.
	 */
	@Override
	public PMessage getRecycle(AccountInfo account) {
		return getRecycle(account, ImeiUtil.getImei(), (short) 1000,
				this.appType);
	}

	@Override
	public PMessage getRecycle(AccountInfo account, short maxNum) {
		return getRecycle(account, ImeiUtil.getImei(), maxNum, this.appType);
	}

	@Override
	public PMessage getRecycle(AccountInfo account, String imei, short maxNum, int appType) {
		// Clearing first keeps a cancel left over from an earlier call from marking this one.
		cancelled = false;
		message = new PMessage();
		message.msgId = 0;

		byte[] data = buildGetRecycleRequest(account, imei, maxNum, appType);
		if (data == null) {
			Logger.e("RecycleProcessor", "doGetRecycle null == data");
			message.arg1 = 601;
		} else {
			AtomicInteger retHTTP = new AtomicInteger();
			byte[] rebackdata = NetworkUtil.sendHttpData(data, PreferenceStore.getServerUrl(), retHTTP);
			// The flag is read only after sendHttpData returns, so a cancel replaces whatever came
			// back with -9; it is cleared again for the next call.
			if (cancelled) {
				cancelled = false;
				message.arg1 = -9;
			} else {
				if (retHTTP.get() == 200 && rebackdata != null) {
					// retHTTP==200
					Summary summary = (Summary) PacketCodec.decode(rebackdata, "resp", new Summary());

					if (summary == null) {
						message.arg1 = 602;
					} else {
						// On success arg1 to arg3 hold the Summary's year, month and day and obj1
						// its items, so arg1 then carries data rather than a status code.
						message.arg1 = summary.year;
						message.arg2 = summary.month;
						message.arg3 = summary.day;
						message.obj1 = summary.items;
						Logger.i("RecycleProcessor", "msg.arg1=" + message.arg1 + " msg.arg2="
								+ message.arg2);
					}
				} else {
					Logger.i("RecycleProcessor", "[doGetRecycle] recv err");
					message.arg1 = 602;
				}

			}
		}

		return message;
	}

	/**
	 * Puts the account in owner, the IMEI in url, maxNum in ttl and appType in expire, sends it as
	 * the req parameter of getRecycle with request id 1, and returns the packet Base64-encoded.
	 */
	private byte[] buildGetRecycleRequest(AccountInfo account, String imei, short maxNum,
			int appType) {
		Share share = new Share();
		share.owner = account;
		share.url = imei;
		share.ttl = maxNum;

		share.expire = appType;

		UniPacket wup = new UniPacket(true);
		((UniAttribute) wup).setEncodeName("UTF-8");
		wup.setRequestId(1);
		wup.setServantName("norvano");
		wup.setFuncName("getRecycle");
		wup.put("req", share);
		return Base64Util.encode(wup.encode());
	}

	@Override
	public PMessage userCancel() {
		// Also sets NetworkUtil's cancel; the call in progress still reports -9, because it checks
		// this flag once its send returns.
		cancelled = true;
		NetworkUtil.setCancel(true);
		if (message == null) {
			message = new PMessage();
		}
		message.arg1 = -9;
		return message;
	}

	@Override
	public PMessage operateWebRecycle(AccountInfo accountInfo, ArrayList<Integer> items, short type) {
		return operateWebRecycle(accountInfo, items, ImeiUtil.getImei(), type);
	}

	private byte[] buildSetDataItemRequest(AccountInfo account, String imei,
			ArrayList<Integer> items, short type) {
		return buildSetDataItemRequest(account, imei, items, type, 1);
	}

	private byte[] buildSetDataItemRequest(AccountInfo account, String imei,
			ArrayList<Integer> items, short type, int version) {
		SetDataItemRequest request = new SetDataItemRequest();
		request.account = account;
		request.imei = imei;
		request.items = items;
		request.type = type;
		request.mode = 2;

		UniPacket wup = new UniPacket(true);
		((UniAttribute) wup).setEncodeName("UTF-8");
		// version becomes the request id, which the two-request operateWebRecycle reads back to
		// match responses; the packet is returned raw, without Base64.
		wup.setRequestId(version);
		wup.setServantName("norvano");
		wup.setFuncName("setDataItem");
		wup.put("req", request);
		return wup.encode();
	}

	@Override
	public PMessage operateWebRecycle(AccountInfo account, ArrayList<Integer> items, String imei,
			short type) {

		cancelled = false;
		message = new PMessage();
		message.msgId = 1;

		byte[] reqData = Base64Util.encode(buildSetDataItemRequest(account, imei, items, type));
		if (reqData == null) {
			Logger.e("RecycleProcessor", "operateWebRecycle null == data");
			message.arg1 = 601;
		} else {
			AtomicInteger retHttp = new AtomicInteger();
			byte[] rebackData = NetworkUtil.sendHttpData(reqData, PreferenceStore.getServerUrl(), retHttp);
			if (cancelled) {
				cancelled = false;
				message.arg1 = -9;
			} else {
				if (retHttp.get() == 200 && rebackData != null) {
					SetDataItemResponse resp = (SetDataItemResponse) PacketCodec.decode(rebackData,
							"resp", new SetDataItemResponse());
					if (resp == null) {
						message.arg1 = 602;
					} else {
						message.arg1 = resp.result;
					}
					Logger.i("RecycleProcessor", "msg.arg1 " + message.arg1);
				} else {
					Logger.i("RecycleProcessor", "[operateWebRecycle] recv err");
					message.arg1 = 602;
				}

			}

		}
		// arg2 echoes the requested type on every path.
		message.arg2 = type;
		return message;
	}

	@Override
	public PMessage operateWebRecycle(AccountInfo account, ArrayList<Integer> items1, short type1,
			ArrayList<Integer> items2, short type2) {
		cancelled = false;
		message = new PMessage();
		message.msgId = 1;

		String imei = ImeiUtil.getImei();

		// Request ids 1 and 2 tag the two packets so that a failing response can be traced back to
		// its type.
		byte[] reqData1 = buildSetDataItemRequest(account, imei, items1, type1, 1);

		byte[] reqData2 = buildSetDataItemRequest(account, imei, items2, type2, 2);
		message.arg2 = type1;

		if (reqData1 == null || reqData2 == null) {
			Logger.e("RecycleProcessor", "operateWebRecycle null == data");
			message.arg1 = 601;
		} else {
			// The raw packets are merged without Base64, unlike the single-request path.
			byte[] postData = PacketCodec.merge(reqData1, reqData2);
			AtomicInteger retHttp = new AtomicInteger();
			byte[] rebackData = NetworkUtil.sendHttpData(postData, PreferenceStore.getServerUrl(), retHttp);
			if (cancelled) {
				cancelled = false;
				message.arg1 = -9;
			} else {
				if (retHttp.get() == 200 && rebackData != null) {
					List<UniPacket> responseList = PacketCodec.split(rebackData);
					// 响应包依次包含两个请求的结果
					boolean miss = false;
					if (responseList != null && responseList.size() >= 2) {
						// Stops at the first missing packet, undecodable body or nonzero result.
						// For example, results 0 then 5, with the second packet carrying request
						// id 2, leave arg1 at 5 and arg2 at type2, while 0 and 0 leave arg1 at 0
						// and arg2 at type1.
						for (int i = 0; i < 2; i++) {
							UniPacket rsp = responseList.get(i);
							if (rsp == null) {
								message.arg1 = 602;
								miss = true;
								break;
							}
							SetDataItemResponse resp = (SetDataItemResponse) rsp.getByClass("resp",
									new SetDataItemResponse());
							if (resp == null) {
								message.arg1 = 602;
								miss = true;
								break;
							}
							message.arg1 = resp.result;
							// The failing type is chosen by the packet's request id, not by its
							// position in the list.
							if (resp.result != 0) {
								// 有一步处理失败了
								if (rsp.getRequestId() == 1) {
									// 请求号为1，即第一个请求失败
									message.arg2 = type1;
								} else {
									message.arg2 = type2;

								}
								miss = true;
								break;
							}

						}
						if (miss) {
							return message;
						}
					} else {
						Logger.e("RecycleProcessor", "return packet miss sth, packet size less than 2");
						message.arg1 = 602;

					}

				} else {
					Logger.i("RecycleProcessor", "[operateWebRecycle] recv err");
					message.arg1 = 602;
				}

			}

		}

		return message;
	}

	@Override
	public PMessage updateMapItemDeleteOnLocal(ArrayList<Integer> items, boolean key) {
		// A local PMessage is used, so the shared message field is left untouched.
		PMessage message = new PMessage();

		// msgId is 1 when there is nothing to remove and after a save, and 2 only when the map
		// cannot be loaded.
		if (items != null && items.size() != 0) {
			// 如果items为null或者size=0的时候 不需要操作本地map
			SyncMapModel model = new SyncMapModel(cacheKey);

			HashMap<String, ContactEntry> syncMap = model.loadContactMap();
			if (syncMap == null) {
				message.msgId = 2;
			} else {
				// 1.loadSyncMap，2.更改，3.saveSyncMap
				syncMap = removeItems(syncMap, items, key);
				// The whole edited map is written back, so the load, edit and save order is what
				// makes the removals persist.
				model.saveContactMap(syncMap);
				message.msgId = 1;
			}
		} else {
			message.msgId = 1;
		}

		return message;
	}

	/**
	 * Mutates syncMap in place and returns the same map. With key true each item is a map key in
	 * decimal form, so item 42 removes key "42", and absent keys are skipped.
	 */
	private HashMap<String, ContactEntry> removeItems(HashMap<String, ContactEntry> syncMap,
			ArrayList<Integer> items, boolean key) {
		if (key) {
			// 是ikey
			for (Integer integer : items) {
				String ikey = String.valueOf(integer);
				if (syncMap.containsKey(ikey)) {
					syncMap.remove(ikey);
				}
			}
		} else {
			// 是contactIDInt
			for (Integer integer : items) {
				// 遍历map，按条目id找到对应的key并移除
				for (Iterator<ContactEntry> iter = syncMap.values().iterator(); iter.hasNext();) {
					ContactEntry entry = iter.next();
					// With key false each item is compared with the entry's itemId, and only the
					// first matching entry is removed, by its key.
					if (entry.itemId == integer) {
						syncMap.remove(entry.key);
						// Breaking right after the removal stops iterating a map that was just
						// changed, which HashMap's iterator would otherwise reject.
						break;
					}
				}
			}
		}
		return syncMap;
	}
}
