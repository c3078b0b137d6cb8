/*
 * Collects the parameters of one sync request: identity and credentials, session naming, paging
 * and index limits, server and name strings, and image size limits. The constructor fixes the
 * image limits from the screen size. populate, setLimits and setAccountInfo each fill a group of
 * fields in one call, and checkState then reports the first missing required value as a numeric
 * code. A nested AccountType enum carries numeric codes, which populate stores and typeFromCode
 * maps back to constants.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;

/**
 * 同步请求相关信息类
 */
public class SyncRequest {
	private String account;
	private String deviceId;
	private String sessionName;
	private String sessionId;
	private byte syncType;
	private byte[] key;
	private byte[] token;
	private byte[] signature;
	private String cookie;
	private short maxRetry;
	private int startIndex;
	private int endIndex;
	private short maxPackageSize;
	private String extraInfo;
	private int pageSize;
	private int protocolVersion;
	private String localName;
	private String serverUrl;
	private String remoteName;
	private String description;
	/**
	 * seqList, slot and timestamp have no setters and nothing in this class assigns them, so their
	 * getters return null, 0 and 0 on every instance.
	 */
	private ArrayList<Integer> seqList;
	private int slot;
	private short maxWidth;
    private short maxHeight;
	private byte flags;
	private int totalEntries;
	/**
	 * retryIndex starts at -1, pageIndex and pageCount at 0, and enabled at true. The remaining
	 * fields keep Java's defaults until they are set.
	 */
	private int retryIndex = -1;
    private long timestamp;
	private int pageIndex = 0;
	private int pageCount = 0;
	private boolean enabled = true;

	private SyncProgress syncInfo = null;
	
	/**
	 * PlatformInfo.isLargeScreen() is read once, here. A large screen gives maxWidth and maxHeight
	 * of 640 and any other screen gives 256; no setter changes them afterwards.
	 */
	public SyncRequest() {
		// 获取屏幕的信息
		if(PlatformInfo.isLargeScreen()) {
	        this.maxWidth = 640;
	        this.maxHeight = 640;
		}
		else {
	        this.maxWidth = 256;
	        this.maxHeight = 256;
		}
	}
	
	/**
	 * Each constant carries a fixed code from 1 to 6 in declaration order, from QQ as 1 to VKEY as
	 * 6.
	 */
	public static enum AccountType {
		QQ(1),     // qq type
		MOBILE(2),   // mobile type
		EMAIL(3),  // email type
		FACEBOOK(4), // facebook type
		THIRDPARTY(5),// third party type
		VKEY(6);      // vkey type
		
		private int code;

		private AccountType(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}
	
	
	/**
	 * set request value
	 * 
     * @param deviceId the device 
     * @param accountType account type
     * @param cookie the cookie
     * @param totalEntries the number of entries to sync.
     * @param pageSize the page size of the request.
     * @param extraInfo the other info added for sync.
     * @param syncType sync type
     * @param flags flags
     * @param sessionName the session name
     * @param key key
     * @param token the token
     * @param signature the signature
     */
	public void populate(String deviceId, AccountType accountType, String cookie, int totalEntries, int pageSize, String extraInfo, byte syncType, byte flags, String sessionName, byte[] key, byte[] token, byte[] signature) { 
		// A null accountType throws NullPointerException at the protocolVersion step, by which
		// point deviceId has already been set.
		setDeviceId(deviceId);
		// The account type's code is what gets stored as protocolVersion, so passing
		// AccountType.EMAIL makes getProtocolVersion() return 3.
		setProtocolVersion(accountType.getCode());
		setCookie(cookie);
		setTotalEntries(totalEntries);
		setPageSize(pageSize); 
		setExtraInfo(extraInfo);
		setSyncType(syncType);
		setFlags(flags);
		setSessionName(sessionName);
		// The key, token and signature arrays are stored by reference, so later changes the caller
		// makes to those arrays show through the getters.
		setKey(key);
		setToken(token);		
		setSignature(signature);
	}
	
	
	
    public void setLimits(short maxRetry, int startIndex) {
		setMaxRetry(maxRetry);
		setStartIndex(startIndex);
    }

    /**
     * Besides the account, server and name strings, this also sets endIndex, which pairs with the
     * startIndex set by setLimits.
     */
    public void setAccountInfo(String account, String serverUrl, String localName, String remoteName, String description,int endIndex) {
		setAccount(account);
		setServerUrl(serverUrl);
		setLocalName(localName);
		setRemoteName(remoteName);
		setDescription(description);
		setEndIndex(endIndex);
    }
	
	/**
	 * check all field is valid 
	 * 
	 * @return error code
	 */
	public int checkState() {
		// The do-while(false) block runs once, and each break skips the remaining checks. Only the
		// first failure is reported, and 0 means all six checks passed.
		int stateCode = 0;
		
		do {
			//check deviceId
			if(this.deviceId == null || this.deviceId.length() == 0) {
				stateCode = 1;
				break;
			}
			
			// The account must have at least six characters; with a valid deviceId, an account of
			// "12345" yields 2.
			if(this.account == null || this.account.length() < 6) {
				stateCode = 2;
				break;
			}
			
			
			// Key and token must both be non-null and non-empty; signature is not checked here.
			if(this.key == null || this.key.length == 0) {
				stateCode = 3;
				break;
			}
			
			if(this.token == null || this.token.length == 0) {
				stateCode = 4;
				break;
			}
			
			if(this.sessionName == null || this.sessionName.length() == 0) {
				stateCode = 5;
				break;
			}
			
			// extraInfo is the last check. Cookie, serverUrl and the index and paging fields are
			// not examined, so a 0 result says nothing about them.
			if(this.extraInfo == null || this.extraInfo.length() == 0) {
				stateCode = 6;
				break;
			}
		} while(false);
		
		return stateCode;
	}


	public void setSyncType(byte syncType) {
		this.syncType = syncType;
	}


	public byte getSyncType() {
		return this.syncType;
	}


	public void setFlags(byte flags) {
		this.flags = flags;
	}


	public byte getFlags() {
		return this.flags;
	}


	public void setAccount(String account) {
		this.account = account;
	}


	public String getAccount() {
		return this.account;
	}


	public void setKey(byte[] key) {
		this.key = key;
	}


	public byte[] getKey() {
		return this.key;
	}


	public void setToken(byte[] token) {
		this.token = token;
	}


	public byte[] getToken() {
		return this.token;
	}


	public void setSignature(byte[] signature) {
		this.signature = signature;
	}


	public byte[] getSignature() {
		return this.signature;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}


	public String getSessionName() {
		return this.sessionName;
	}

	public void setServerUrl(String url) {
		this.serverUrl = url;
	}


	public String getServerUrl() {
		return this.serverUrl;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getLocalName() {
		return localName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<Integer> getSeqList() {
		return this.seqList;
	}

	public void setMaxPackageSize(short maxPackageSize) {
		this.maxPackageSize = maxPackageSize;
	}


	public short getMaxPackageSize() {
		return this.maxPackageSize;
	}


	public void setMaxRetry(short maxRetry) {
		this.maxRetry = maxRetry;
	}


	public short getMaxRetry() {
		return this.maxRetry;
	}


	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}


	public int getStartIndex() {
		return startIndex;
	}


	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}


	public int getEndIndex() {
		return endIndex;
	}


	public void setCookie(String cookie) {
		this.cookie = cookie;
	}


	public String getCookie() {
		return cookie;
	}


	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}


	public int getPageSize() {
		return pageSize;
	}


	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}


	public String getExtraInfo() {
		return extraInfo;
	}


	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	public String getDeviceId() {
		return deviceId;
	}


	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}


	public int getProtocolVersion() {
		return protocolVersion;
	}
	
	public short getMaxWidth() {
		return maxWidth;
	}
	
	public short getMaxHeight() {
		return maxHeight;
	}
	
	public int getSlot() {
		return this.slot;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean getEnabled() {
		return this.enabled;
	}
	
	/**
	 * Maps 1, 2, 3 and 6 to QQ, MOBILE, EMAIL and VKEY. 4 maps to THIRDPARTY, whose own code is 5,
	 * and 5 or any other value falls back to QQ, so FACEBOOK is never returned.
	 */
	public static AccountType typeFromCode(int code) {
		AccountType accountType = AccountType.QQ;
		switch(code) {
			case 1:
				accountType = AccountType.QQ;
				break;
			case 2:
				accountType = AccountType.MOBILE;
				break;
			case 3:
				accountType = AccountType.EMAIL;
				break;
			case 4:
				accountType = AccountType.THIRDPARTY;
				break;
			case 6:
				accountType = AccountType.VKEY;
				break;
			default:
				accountType = AccountType.QQ;
				break;
		}
		
		return accountType;
	}


	public int getPageIndex() {
		return pageIndex;
	}


	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}


	public int getPageCount() {
		return pageCount;
	}


	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}


	public SyncProgress getSyncInfo() {
		return syncInfo;
	}


	public void setSyncInfo(SyncProgress syncInfo) {
		this.syncInfo = syncInfo;
	}


	public int getTotalEntries() {
		return this.totalEntries;
	}


	public void setTotalEntries(int totalEntries) {
		this.totalEntries = totalEntries;
	}

	public void setRetryIndex(int retryIndex) {
		this.retryIndex = retryIndex;
	}

	public int getRetryIndex() {
		return this.retryIndex;
	}
}
