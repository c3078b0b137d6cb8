/*
 * Holds process-wide binding state taken from a login-state query: whether the account is bound,
 * plus its key, token, level and extra info. getInstance creates the single instance lazily with
 * double-checked locking on the volatile field, while the getters and setters themselves are
 * unsynchronized.
 */
package com.tencent.qqpim.sdk.apps.security;

public class BindInfo {
	
	private static volatile BindInfo instance = null;
	private boolean bound = false;
	private String bindKey = null;
	private byte level = 0;
	private String bindToken = null;
	private String extraInfo;
	
	public static BindInfo getInstance() {
		if (instance == null) {
			synchronized (BindInfo.class) {
				if (instance == null) {
					instance = new BindInfo();
				}
			}
		}
		return instance;
	}
	
	public boolean isBound() {
		return bound;
	}
	
	public void setBound(boolean bound) {
		this.bound = bound;
	}
	
	public String getBindKey() {
		return bindKey;
	}
	
	public void setBindKey(String bindKey) {
		this.bindKey = bindKey;
	}
	
	public String getBindToken() {
		return bindToken;
	}
	
	public void setBindToken(String bindToken) {
		this.bindToken = bindToken;
	}
	
	public byte getLevel() {
		return level;
	}
	
	public void setLevel(byte level) {
		this.level = level;
	}
	
	/**
	 * Clears key, level and token but leaves bound and extraInfo unchanged.
	 */
	public void reset() {
		bindKey = null;
		level = 0;
		bindToken = null;
		
	}
	
	public String getExtraInfo() {
		return extraInfo;
	}
	
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	
}
