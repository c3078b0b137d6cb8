/*
 * Carries device and login details for one client, both between processes and to and from JSON.
 * writeToParcel and the Parcel constructor must keep the same field order, and toJson and fromJson
 * must keep the same short keys. On the way back, both routes turn null or absent strings into
 * empty strings and absent numbers into 0. As a result, an object restored from this class's own
 * output has no null string fields.
 */
package com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import util.PLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的用处：手机信息
 */

public class PMobileInfo implements Parcelable {

	/**
	 * Fields start as empty strings or 0, so a fresh object can be parcelled or converted without
	 * null checks. screenWidth, screenHeight and loginType rely on the int default of 0.
	 */
	public int platformType = 0;                            //平台类型
	public String account = "";                                // 帐号
	public String imei = "";                                // imei
	public String guid = "";                                //  guid
	public String loginKey = "";                            // 登录key
	public String loginChannel = "";                        //登录渠道
	public String sessionKey = "";                          //skey
	public String accountClient = "";                       //accountClient
	public int screenWidth;                                 //屏幕宽度
	public int screenHeight;                                //屏幕高度
	public String a2Key = "";                               //a2key
	public String openId = "";                              // openid
	public int versionCode = 0;                             //版本信息
	public int loginType;                                 //登录类型
	public String deviceName = "";                          //设备名称
	public String deviceVersion = "";                       //设备版本号
	public String countryCode = "";                         //国家/地区码
	public String oldQqOpenId = "";                         //旧版qq登录的openId
	public String oldQqUid = "";                         //旧版qq登录的 uid
	public String uin = "";                             //uin

	/**
	 * @param dest 对象序列化流
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each null string is replaced by "", so the Parcel constructor reads an empty string
		// instead of null. Ints are written as they are.
		dest.writeInt(platformType);
		dest.writeString(this.account == null ? "" : this.account);
		dest.writeString(this.imei == null ? "" : this.imei);
		dest.writeString(this.guid == null ? "" : this.guid);
		dest.writeString(this.loginKey == null ? "" : this.loginKey);
		dest.writeString(this.loginChannel == null ? "" : this.loginChannel);
		dest.writeString(this.sessionKey == null ? "" : this.sessionKey);
		dest.writeString(this.accountClient == null ? "" : this.accountClient);
		dest.writeInt(this.screenWidth);
		dest.writeInt(this.screenHeight);
		dest.writeString(this.a2Key == null ? "" : a2Key);
		dest.writeString(this.openId == null ? "" : openId);
		dest.writeInt(this.versionCode);
		dest.writeInt(this.loginType);
		dest.writeString(this.deviceName == null ? "" : deviceName);
		dest.writeString(this.deviceVersion == null ? "" : deviceVersion);
		dest.writeString(this.countryCode == null ? "" : countryCode);
		dest.writeString(oldQqOpenId == null ? "" : oldQqOpenId);
		dest.writeString(oldQqUid == null ? "" : oldQqUid);
		dest.writeString(this.uin == null ? "" : uin);
	}

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Rebuilds instances through the protected Parcel constructor. newArray only allocates the
	 * array.
	 */
	public static final Creator<PMobileInfo> CREATOR = new Creator<PMobileInfo>() {

		/**
		 * @param in 对象序列化流
		 */
		@Override
		public PMobileInfo createFromParcel(Parcel in) {
			return new PMobileInfo(in);
		}

		@Override
		public PMobileInfo[] newArray(int size) {
			return new PMobileInfo[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: platformType, seven strings, the two screen
	 * ints, two strings, versionCode, loginType, then six strings. A change on one side shifts
	 * every later field.
	 */
	protected PMobileInfo(Parcel in) {
		this.platformType = in.readInt();
		this.account = in.readString();
		this.imei = in.readString();
		this.guid = in.readString();
		this.loginKey = in.readString();
		this.loginChannel = in.readString();
		this.sessionKey = in.readString();
		this.accountClient = in.readString();
		this.screenWidth = in.readInt();
		this.screenHeight = in.readInt();
		this.a2Key = in.readString();
		this.openId = in.readString();
		this.versionCode = in.readInt();
		this.loginType = in.readInt();
		this.deviceName = in.readString();
		this.deviceVersion = in.readString();
		this.countryCode = in.readString();
		this.oldQqOpenId = in.readString();
		this.oldQqUid = in.readString();
		this.uin = in.readString();

	}

	/**
	 * The public no-arg constructor is used by fromJson and by callers that fill the fields
	 * directly.
	 */
	public PMobileInfo() {
	}

	/**
	 * Returns null if building the object throws JSONException. A null field value makes
	 * JSONObject.put drop the key, so fromJson later reads that field as an empty string.
	 */
	public String toJson() {
		String string = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pt", platformType);
			jsonObject.put("act", account);
			jsonObject.put("imei", imei);
			jsonObject.put("guid", guid);
			jsonObject.put("lkey", loginKey);
			jsonObject.put("lc", loginChannel);
			jsonObject.put("skey", sessionKey);
			jsonObject.put("aclnt", accountClient);
			jsonObject.put("sw", screenWidth);
			jsonObject.put("sh", screenHeight);
			jsonObject.put("a2key", a2Key);
			jsonObject.put("oid", openId);
			jsonObject.put("vc", versionCode);
			jsonObject.put("lt", loginType);
			jsonObject.put("dn", deviceName);
			jsonObject.put("dv", deviceVersion);
			jsonObject.put("cc", countryCode);
			jsonObject.put("oqoid", oldQqOpenId);
			jsonObject.put("oquid", oldQqUid);
			jsonObject.put("uin", uin);

			string = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * optString and optInt turn missing keys into "" for strings and 0 for ints. For example,
	 * {"pt":2} yields platformType 2 with every string field empty.
	 */
	public static PMobileInfo fromJson(String json) {
		try {
			PMobileInfo mobileInfo = new PMobileInfo();
			JSONObject jsonObject = new JSONObject(json);
			mobileInfo.platformType = jsonObject.optInt("pt");
			mobileInfo.account = jsonObject.optString("act");
			mobileInfo.imei = jsonObject.optString("imei");
			mobileInfo.guid = jsonObject.optString("guid");
			mobileInfo.loginKey = jsonObject.optString("lkey");
			mobileInfo.loginChannel = jsonObject.optString("lc");
			mobileInfo.sessionKey = jsonObject.optString("skey");
			mobileInfo.accountClient = jsonObject.optString("aclnt");
			mobileInfo.screenWidth = jsonObject.optInt("sw");
			mobileInfo.screenHeight = jsonObject.optInt("sh");
			mobileInfo.a2Key = jsonObject.optString("a2key");
			mobileInfo.openId = jsonObject.optString("oid");
			mobileInfo.versionCode = jsonObject.optInt("vc");
			mobileInfo.loginType = jsonObject.optInt("lt");
			mobileInfo.deviceName = jsonObject.optString("dn");
			mobileInfo.deviceVersion = jsonObject.optString("dv");
			mobileInfo.countryCode = jsonObject.optString("cc");
			mobileInfo.oldQqOpenId = jsonObject.optString("oqoid");
			mobileInfo.oldQqUid = jsonObject.optString("oquid");
			mobileInfo.uin = jsonObject.optString("uin");
			return mobileInfo;
		} catch (JSONException e) {
			// Text that is not a valid JSON object is logged and gives null, so callers must check
			// the result.
			PLogger.error("PMobileInfo", e);
		}
		return null;
	}

}
