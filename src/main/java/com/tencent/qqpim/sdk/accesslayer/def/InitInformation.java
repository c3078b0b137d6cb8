/*
 * A process-wide holder for the results of an init exchange. It keeps the device-limit, password
 * and login flags, an error message, the last init time, the server data status list, version
 * infos and a support URL. Callers share one lazily created instance through plain getters and
 * setters. Only the creation of that instance is synchronized.
 */
package com.tencent.qqpim.sdk.accesslayer.def;

import NORVANO.DBStatus;

import java.util.Iterator;
import java.util.List;

public class InitInformation {
	public static final byte TWO_WAY_SYNC = 0;
	public static final byte TWO_WAY_SLOW_SYNC = 1;
	public static final byte INIT_SYNC = 2;// 初始化同步
	private boolean isDeivceLimit = false;
	private boolean isNeedPimPwd = false;
	private boolean hasPimPwd = false;
	private boolean isLoginStateEfficacy = false;
	private boolean isInitBeforeSync = false;// 是否初始化
	private String msg = null;// 错误信息
	private long lastInitTime = 0l;// 最后一次初始化时间
	private List mServerDBStatus = null;// 服务查询的通讯录等信息
	private int mServerContactNum = -1;// 服务器通讯录总数
	private int mServerContactGroup = -1;// 联系人分组数
	/**
	 * Because the field is volatile, the double-checked creation in getSingleInstance publishes a
	 * fully built object to other threads.
	 */
	private volatile static InitInformation sInstance;
	private List versionInfos = null;
	private String supportUrl = null;
	private int mSyncStat = 0;

	public int getmSyncStat() {
		return mSyncStat;
	}

	public void setmSyncStat(int mSyncStat) {
		this.mSyncStat = mSyncStat;
	}

	private InitInformation() {
	}

	/**
	 * The first check skips the lock once the instance exists. The second check, made inside the
	 * lock, makes sure that two racing threads create only one instance.
	 */
	public static InitInformation getSingleInstance() {
		if (sInstance == null) {
			synchronized (InitInformation.class) {
				if (sInstance == null) {
					sInstance = new InitInformation();
				}
			}
		}
		return sInstance;
	}

	public boolean isDeivceLimit() {
		return isDeivceLimit;
	}

	public void setIsDeivceLimit(boolean isDeivceLimit) {
		this.isDeivceLimit = isDeivceLimit;
	}

	public boolean isNeedPimPwd() {
		return isNeedPimPwd;
	}

	public void setIsNeedPimPwd(boolean isNeedPimPwd) {
		this.isNeedPimPwd = isNeedPimPwd;
	}

	public boolean isLoginStaticEfficacy() {
		return isLoginStateEfficacy;
	}

	public void setIsLoginStaticEfficacy(boolean isLoginStateEfficacy) {
		this.isLoginStateEfficacy = isLoginStateEfficacy;
	}

	public boolean isInitBeforeSync() {
		return isInitBeforeSync;
	}

	public void setInitBeforeSync(boolean isInitBeforeSync) {
		this.isInitBeforeSync = isInitBeforeSync;
	}

	/**
	 * Resets the device-limit, password-needed and login flags and sets lastInitTime to 0, so
	 * isHasInit then returns false. hasPimPwd, msg, the server counts, the version infos and the
	 * URL keep their values.
	 */
	public void clearInitInfo() {
		isDeivceLimit = false;
		isNeedPimPwd = false;
		isLoginStateEfficacy = false;
		lastInitTime = 0l;
	}

	public void setHasPimPwd(boolean hasPimPwd) {
		this.hasPimPwd = hasPimPwd;
	}

	public boolean isHasPimPwd() {
		return hasPimPwd;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Any positive time counts as initialised. A time of 0 or below does not.
	 */
	public boolean isHasInit() {
		return lastInitTime > 0;
	}

	public long getLastInitTime() {
		return lastInitTime;
	}

	public void setLastInitTime(long lastInitTime) {
		this.lastInitTime = lastInitTime;
	}

	/**
	 * Stores the list as given, then scans it for DBStatus entries whose dataType is 1 and copies
	 * their total count. If several entries match, the last one wins. A null list, or a list with
	 * no match, leaves the previous count in place.
	 */
	public void setServerDAStatus(List serverDAStatus) {
		this.mServerDBStatus = serverDAStatus;
		if (this.mServerDBStatus != null) {
			for (Iterator iterator = mServerDBStatus.iterator(); iterator
					.hasNext();) {
				DBStatus syncDA = (DBStatus) iterator.next();
				if (syncDA.dataType == 1) {
					this.setServerContactNum(syncDA.getTotalCount());
				}
			}
		}
	}

	public void setServerContactNum(int num) {
		this.mServerContactNum = num;
	}

	public void setServerContactGroup(int num) {
		this.mServerContactGroup = num;
	}

	public int getServerContactNum() {
		return this.mServerContactNum;
	}

	public int getServerContactGroup() {
		return mServerContactGroup;
	}

	public List getVersionInfos() {
		return versionInfos;
	}

	public void setVersionInfos(List versionInfos) {
		this.versionInfos = versionInfos;
	}

	public void setSupportUrl(String url) {
		this.supportUrl = url;
	}

	public String getSupportUrl() {
		return this.supportUrl;
	}
}
