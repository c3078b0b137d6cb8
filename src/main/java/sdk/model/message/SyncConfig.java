/*
 * Mutable holder for one sync's settings, filled in one call by configure and partly restored by
 * reset. configure overwrites every field except listener and cipherHelper. It forces the batch
 * limits and IMEI back to their defaults instead of taking them from its arguments. reset restores
 * defaults only for the batch limits, protocol type, account, login client string, key, IMEI, user
 * info, user key, user token, retry count and last error.
 */
package sdk.model.message;

import com.tencent.wscl.wslib.platform.FileLog;

import app.data2.CallLogQuery;
import app.data2.StreamStats;

/**
 * 同步配置参数
 */

public class SyncConfig {
	//		================================================================================
	//		TAG
	//		================================================================================  
	private static final String TAG = "b";

	//		================================================================================
	//		Fields
	//		================================================================================   
	private String userKey = "";

	private String userToken = "";
	
	private String account = "";

	private String lcString = "";
	
	private String userInfo = "";

	/**
	 * -1 until configure sets it, and again after reset.
	 */
	private int  protocolType = -1;
	
	/** 同步最大数量 */
	private int maxBatchCount = 500;

	/** 同步最大包限制 */
	private int maxBatchBytes = 32000;

	/**
	 * Holds the caller's array itself, not a copy; null after reset.
	 */
	private byte[] key;
	
	/**
	 * 作用:同步标记位
	 */
	private short flags;

	/**
	 * configure and reset both set this to empty; only setImei can give it another value.
	 */
	private String imei = "";

	private int mode = 0;

	/**
	 * 3 by default and after reset; configure replaces it with whatever is passed in its
	 * retryCount position.
	 */
	private int retryCount = 3;


	private boolean encrypted = false;

	private StreamStats listener=null;
	private CallLogQuery cipherHelper =null;

	/**
	 * Public, written directly by configure from restrictToWifi; reset leaves it unchanged.
	 */
	public  boolean enabled;

	/**
	 * Both start at -1. reset restores lastError to -1 but leaves lastStatus at its last
	 * configured value.
	 */
	private int lastError = -1;

	private int lastStatus = -1;

	//		================================================================================
	//		Getter & Setter
	//		================================================================================  
	private void setMaxBatchCount(int value){
		maxBatchCount = value;
	}
	private void setMaxBatchBytes(int value) {
		maxBatchBytes = value;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}
	public byte[] getKey() {
		return key;
	}

	/**
	 *	 属性: IMEI
	 */
	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 *	 属性: account
	 *	 标识用户
	 */
	public void setAccount(String account){
		// Logs every change, including the empty account set by reset.
		FileLog.logInfo(TAG, "setAccount = "+ account);
		this.account = account;
	}
	/**
	 *	 属性: account
	 *	 标识用户
	 */
	public String getAccount(){
		return this.account;
	}

	public void setLcString(String lcString){
		this.lcString = lcString;
	}
	public String getLcString(){
		return this.lcString;
	}


	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}



	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}
	public int getProtocolType(){
		return this.protocolType;
	}

	public void setUserKey(String userKey){
		this.userKey = userKey;
	}
	public String getUserKey(){
		return this.userKey;
	}

	public void setUserToken(String token){
		this.userToken = token;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}


	//		================================================================================
	//		Methods
	//		================================================================================  

	/**
	 * Reset the default sync configuration parameters.
	 */
	public void reset() {
		resetDefaults();
	}


	/**
	 * Configure the sync configuration parameters.
	 */
	public void configure(
			int protocolType,
			String account,
			String lcString,
			byte[] key,
			String userInfo,
			String userKey,
			String userToken,
			int retryCount,
			boolean encrypted,
			int backMode,
			int backFlag,
			int lastError,
			int lastStatus,
			boolean restrictToWifi
	) {
		// Every configure call resets the limits to 500 items and 32000 bytes.
		this.setMaxBatchCount(500);
		this.setMaxBatchBytes(32000);
		this.setImei("");
		this.setProtocolType(protocolType);
		this.setAccount(account);
		this.setLcString(lcString);
		this.setKey(key);
		this.setUserInfo(userInfo);
		this.setUserKey(userKey);
		this.setUserToken(userToken);
		this.setRetryCount(retryCount);
		this.setEncrypted(encrypted);
		this.setMode(backMode);
		// The cast keeps only the low 16 bits of backFlag: 70000 becomes 4464, while -1 stays -1.
		this.setFlags((short)backFlag);
		this.setLastError(lastError);
		this.setLastStatus(lastStatus);
		this.enabled = restrictToWifi;
	}



	/**
	 * Mode, flags, encrypted, lastStatus, enabled, listener and cipherHelper keep their values
	 * across a reset.
	 */
	private void resetDefaults() {
		this.setMaxBatchCount(500);
		this.setMaxBatchBytes(32000);
		this.setProtocolType(-1);
		this.setAccount("");
		this.setLcString("");
		this.setKey(null);
		this.setImei("");
		this.setUserInfo("");
		this.setUserKey("");
		this.setUserToken("");
		this.setRetryCount(3);
		this.setLastError(-1);
	}

	/**
	 * Set if the package need encrypted.
	 * @param encrypted if the package need encrypted
	 */
	public void setEncrypted(final boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * @return back mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param mode back mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public StreamStats getListener() {
		return listener;
	}

	public void setListener(StreamStats listener) {
		this.listener = listener;
	}

	public CallLogQuery getCipherHelper() {
		return cipherHelper;
	}

	public void setCipherHelper(CallLogQuery cipherHelper) {
		this.cipherHelper = cipherHelper;
	}

	public short getFlags(){
		return this.flags;
	}

	public void setFlags(short flags) {
		this.flags = flags;
	}
	public int getLastError() {
		return lastError;
	}
	public void setLastError(int lastErrorCode) {
		this.lastError = lastErrorCode;
	}
	public int getLastStatus() {
		return lastStatus;
	}
	public void setLastStatus(int lastStatus) {
		this.lastStatus = lastStatus;
	}
}
