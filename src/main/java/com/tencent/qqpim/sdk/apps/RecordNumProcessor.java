/*
 * Asks the server for cloud record counts and SMS counts, and hands each outcome to an observer as
 * an android Message. requestRecordNum encodes a GetRecordNum request for ids 1, 3 and 5, decodes
 * the Layout reply and stores the counts in static fields, so every instance shares the last
 * values read through the static getters; it then reports the result code to the perf stats.
 * requestSmsNum sends a GetSMSNum request and passes the decoded data on as Message.obj. Both
 * methods wait for NetworkUtil.sendDataWithStatus to return and then call the observer on the same
 * thread.
 */
package com.tencent.qqpim.sdk.apps;

import android.os.Message;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.report.ReportInfoBuilder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.AccountInfo;
import app.model.Layout;
import app.model.Notice;
import app.model.Range;
import app.model.SmsNumRequest;
import app.model.SmsNumResponse;

public class RecordNumProcessor {

	/**
	 * Static, so shared by all instances; holds the name of the last decoded Layout reply.
	 */
	private static String lastToken = null;
	private IGetRecordNumObserver observer;

	/**
	 * Private, so instances come only from the observer constructor; a null observer still lets
	 * requestRecordNum update the counts and report.
	 */
	private RecordNumProcessor() {
	}

	/**
	 * 构造实例
	 *
	 * @param observer 服务器端返回结果会触发observer.getRecordNumFinished(Message message)
	 */
	public RecordNumProcessor(IGetRecordNumObserver observer) {
		this.observer = observer;
	}

	// 云端记录条数
	private static int contactNum = -1;

	/**
	 * Reads -1 until a reply carries a range list, or when that list has no entry with left 1.
	 */
	public static int getContactNum() {
		return contactNum;
	}

	public static int getGroupNum() {
		return groupNum;
	}

	public static int getSmsNum() {
		return smsNum;
	}

	/**
	 * A later reply with a range list resets and overwrites this value.
	 */
	public static void setContactNum(int contactNum) {
		RecordNumProcessor.contactNum = contactNum;
	}

	/** 联系人额外条数 */
	private static int contactNumExtra = -1;
	/** 分组额外条数 */
	private static int groupNumExtra = -1;
	/** 通话记录额外条数 */
	private static int callLogNumExtra = -1;

	public static int getContactNumExtra() {
		return contactNumExtra;
	}

	public static int getCallLogNumExtra() {
		return callLogNumExtra;
	}

	private static int groupNum = -1;
	private static int smsNum = -1;

	public void requestRecordNum() {
		PerfStatsDelegate.recordPair(30271, ReportInfoBuilder.buildReportInfoSimple(31));
		String imei = ImeiUtil.getImei();
		Logger.i("GetRecordNumProcessor", "getRecordNumOfContact():imei = " + imei);

		// 返回信息
		Message msgReturn = Message.obtain();
		// what 1 marks a record-count result; requestSmsNum uses 2, so one observer can tell the
		// replies apart.
		msgReturn.what = 1;

		// The loop below reads these ids back from Range.left: 1 fills the contact fields, 3
		// groupNum and 5 smsNum.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(Integer.valueOf(1));
		ids.add(Integer.valueOf(3));
		ids.add(Integer.valueOf(5));

		byte[] data = buildRecordNumRequest(AccountInfoFactory.getAccountInfo().getAccInfo(), imei, ids);

		if (null == data) {
			Logger.e("GetRecordNumProcessor", "getCloudData null == data");
			msgReturn.arg1 = 601;
		} else {
			AtomicInteger status = new AtomicInteger();
			data = NetworkUtil.sendDataWithStatus(data, PreferenceStore.getEncryptKey(), status);
			// For example, status 500 or a null body gives arg1 602 and leaves every count
			// untouched.
			if (status.get() == 200 && data != null) {
				Layout recordResp = (Layout) PacketCodec.decode(data, "resp", new Layout());
				if (null == recordResp) {
					msgReturn.arg1 = 602;
				} else {
					// reportRequestResult treats a count of 0 as success.
					msgReturn.arg1 = recordResp.count;
					lastToken = recordResp.name;
					ArrayList<Range> arrayList = recordResp.rects;

					// A null list keeps the previous counts; a present list resets all six, so
					// types missing from it read -1.
					if (null != arrayList) {
						// Contact counts reset only when a list arrives. Group and SMS counts are
						// reset too, so they read -1 if missing from the list.
						contactNum = -1;
						groupNum = -1;
						smsNum = -1;
						contactNumExtra = -1;
						groupNumExtra = -1;
						callLogNumExtra = -1;

						Iterator<Range> it = arrayList.iterator();
						while (it.hasNext()) {
							Range r = it.next();
							// For example, a range with left 1, top 120, right 3, bottom 2 and
							// depth 7 sets contactNum 120, contactNumExtra 3, groupNumExtra 2 and
							// callLogNumExtra 7; if left repeats, the last entry wins.
							if (r.left == 1) {
								contactNum = r.top;
								contactNumExtra = r.right;
								groupNumExtra = r.bottom;
								callLogNumExtra = r.depth;
							} else if (r.left == 3) {
								groupNum = r.top;
							} else if (r.left == 5) {
								smsNum = r.top;
							}
						}
					}
				}
				Logger.i("GetRecordNumProcessor", "mMsg.arg1 " + msgReturn.arg1);
			} else {
				Logger.i("GetRecordNumProcessor", "getCloudData recv err");
				msgReturn.arg1 = 602;
			}
		}
		// The observer gets the message before the result is reported.
		if (observer != null) {
			observer.getRecordNumFinished(msgReturn);
		}
		reportRequestResult(msgReturn.arg1);

	}

	/**
	 * Code 0 records event 32; any other code, such as 601 or 602, records event 33 together with
	 * that code.
	 */
	private void reportRequestResult(int resultCode) {
		if (resultCode == 0) {
			PerfStatsDelegate.recordPair(30271, ReportInfoBuilder.buildReportInfoSimple(32));
		} else {
			PerfStatsDelegate.recordPair(30271,
					ReportInfoBuilder.buildReportInfoSimple(33, resultCode));
		}

	}

	private byte[] buildRecordNumRequest(AccountInfo account, String imei, final ArrayList<Integer> ids) {
		Notice msg = new Notice();

		msg.sender = account;
		msg.title = imei;
		msg.kind = 2;
		msg.ids = ids;

		com.qq.jce.wup.UniPacket je = new com.qq.jce.wup.UniPacket(true);
		((com.qq.jce.wup.UniAttribute) je).setEncodeName("UTF-8");
		je.setRequestId(1);
		je.setServantName("norvano");
		je.setFuncName("GetRecordNum");
		je.put("req", msg);
		// Base64 is applied here, so the caller sends the returned bytes unchanged.
		return Base64Util.encode(je.encode());
	}

	/**
	 * 获取短信条数
	 *
	 * @param types
	 */
	public void requestSmsNum(ArrayList<Integer> types) {

		// 请求数据
		byte[] data = buildSmsNumRequest(AccountInfoFactory.getAccountInfo().getAccInfo(), ImeiUtil.getImei(), types);

		AtomicInteger status = new AtomicInteger();
		data = NetworkUtil.sendDataWithStatus(data, PreferenceStore.getEncryptKey(), status);

		// 返回信息
		Message msgReturn = Message.obtain();
		// what 2 marks an SMS-count result for the shared observer callback.
		msgReturn.what = 2;

		if (status.get() == 200 && data != null) {

			SmsNumResponse orderpanel = (SmsNumResponse) PacketCodec.decode(data, "resp", new SmsNumResponse());

			if (null == orderpanel) {
				msgReturn.arg1 = 602;
			} else {
				// On success obj carries the decoded data as it came from the reply.
				msgReturn.arg1 = orderpanel.result;
				msgReturn.obj = orderpanel.data;
			}

		} else {
			msgReturn.arg1 = 602;
		}

		if (observer != null) {
			observer.getRecordNumFinished(msgReturn);
		}
	}

	private byte[] buildSmsNumRequest(AccountInfo account, String imei, ArrayList<Integer> types) {
		SmsNumRequest msg = new SmsNumRequest();

		msg.account = account;
		msg.imei = imei;
		msg.types = types;

		com.qq.jce.wup.UniPacket je = new com.qq.jce.wup.UniPacket(true);
		((com.qq.jce.wup.UniAttribute) je).setEncodeName("UTF-8");
		je.setRequestId(1);
		je.setServantName("norvano");
		je.setFuncName("GetSMSNum");
		je.put("req", msg);
		return Base64Util.encode(je.encode());
	}
}
