/*
 * Builds a GetCloudData request from an account, nickname, gender and tags, posts it, and turns
 * the decoded OrderPage reply into a PMessage. getCloudData drives the flow: requestCloudData
 * Base64-encodes the UniPacket bytes from buildSilenceAppRequest, then the body is posted with the
 * stored encrypt key. On success the reply's page, size and orders fill arg1, arg2 and obj1. The
 * reply's size is saved under the preference key L_G_S_D_T and sent back as the level on the next
 * call, so calls share state through the preference store.
 */
package com.tencent.qqpim.sdk.apps;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetCloudDataProcessor;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.AccountInfo;
import app.model.OrderPage;
import app.model.Profile;

/**
 * 获取Cloud数据接口
 * 
 */
public class CloudDataProcessor implements IGetCloudDataProcessor {
	/**
	 * The field is volatile so the double-checked lock in getInstance never hands out a half-built
	 * instance.
	 */
	private static volatile CloudDataProcessor instance = null;

	public static CloudDataProcessor getInstance() {
		if (instance == null) {
			synchronized (CloudDataProcessor.class) {
				if (instance == null) {
					instance = new CloudDataProcessor();
				}
			}
		}
		return instance;
	}

	/**
	 * 从云端获取数据
	 * 
	 * @param user 帐号信息
	 * @return arg1 为结果码，601 请求数据为空，602 接收或解析失败
	 */
	@Override
	public PMessage getCloudData(AccountInfo user, String nickname, int gender, ArrayList<String> tags) {
		PMessage pmsg = new PMessage();
		pmsg.msgId = 1;
		int age = 1000;// 年龄
		// Defaults to 0 until a successful reply has stored its size under this key.
		int level = PreferenceStore.getInstance().getInt("L_G_S_D_T", 0);
		int score = 2;// 得分
		byte[] data = requestCloudData(user, nickname, gender, age, level, tags, score);
		Logger.i("GetCloudDataProcessor", "getCloudData():imei = " + nickname);

		if (null == data) {
			Logger.e("GetCloudDataProcessor", "getCloudData null == data");
			pmsg.arg1 = 601;
		} else {
			AtomicInteger status = new AtomicInteger();
			// status receives the HTTP status; the returned bytes replace the request buffer.
			data = NetworkUtil.post(data, PreferenceStore.getEncryptKey(), status);
			// A non-200 status or a null body both end as 602.
			if (status.get() == 200 && data != null) {
				OrderPage opage = (OrderPage) PacketCodec.decode(data, "resp", new OrderPage());
				if (null == opage) {
					pmsg.arg1 = 602;
				} else {
					// On success arg1 holds the page number instead of a result code.
					pmsg.arg1 = opage.page;
					pmsg.arg2 = opage.size;
					PreferenceStore.getInstance().putInt("L_G_S_D_T", opage.size);
					pmsg.obj1 = opage.orders;
				}
				Logger.i("GetCloudDataProcessor", "mMsg.arg1 " + pmsg.arg1);
			} else {
				Logger.i("GetCloudDataProcessor", "getCloudData recv err");
				pmsg.arg1 = 602;
			}
		}

		return pmsg;
	}

	private byte[] requestCloudData(AccountInfo accounts, String imei, int gender, int age, int level, ArrayList<String> tags, int score) {
		byte[] data = buildSilenceAppRequest(accounts, imei, gender, age, level, tags, score);

		data = Base64Util.encode(data);
		return data;
	}

	private byte[] buildSilenceAppRequest(AccountInfo accounts, String imei, int gender, int age, int level, ArrayList<String> tags, int score) {
		Profile profile = new Profile();
		profile.user = accounts;
		profile.nickname = imei;
		profile.gender = gender;
		profile.age = age;
		profile.level = level;
		profile.tags = tags;
		profile.score = score;

		// Request id 1 and function name GetCloudData identify the call; the profile travels under
		// the key "req", and the reply is read under "resp".
		com.qq.jce.wup.UniPacket je = new com.qq.jce.wup.UniPacket(true);
		((com.qq.jce.wup.UniAttribute) je).setEncodeName("UTF-8");
		je.setRequestId(1);
		je.setServantName("norvano");
		je.setFuncName("GetCloudData");
		je.put("req", profile);
		return je.encode();
	}

}
