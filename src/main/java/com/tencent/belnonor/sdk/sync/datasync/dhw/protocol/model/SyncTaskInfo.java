/*
 * Mutable record of one sync task: session key, user account, name, path and host strings, three
 * integer status fields and a timestamp. Each sits behind a plain getter and setter with no
 * checks.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model;

public class SyncTaskInfo {
	private String sessionKey = null;
	private String userAccount = null;
	private String name = null;
	private String path = null;
	private String host = null;
	private int status;
	/**
	 * state and retryCount start at -1, status and timestamp at 0, and the strings at null, so a
	 * getter called before its setter returns these values.
	 */
	private int state = -1;
	private int retryCount = -1;
	private long timestamp =0;
	
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getSessionKey() {
		return this.sessionKey;
	}
	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}
	public String getUserAccount() {
		return this.userAccount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public int getRetryCount() {
		return this.retryCount;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return this.name;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return this.state;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPath() {
		return this.path;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return this.status;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getHost() {
		return this.host;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
