/*
 * Holds the device, system and product details handed to a transfer engine through initArgs. Three
 * setters fill related groups of fields at once. Every field starts as an empty string or zero, so
 * a group that is never set reads back as those defaults, unless a setter was passed null.
 */
package com.tencent.transfer.apps.transfer;

public class TransferInfo {
	/**
	 * Filled from the locationCode argument of setProductInfo.
	 */
	private String lc = "";
	private String imsi = "";
	private String imei = "";
	private long channelId = 0;
	private String manufactor = "";
	private String model = "";
	private String systemVersion = "";
	private short language = 0;
	private int productType = 0;
	private int networkType = 0;
	private String syncKey = "";

	public void setDeviceInfo(String imsi, String imei, String manufactor,
			String model) {
		this.imsi = imsi;
		this.imei = imei;
		this.manufactor = manufactor;
		this.model = model;
	}

	public void setSystemInfo(String systemVersion, short language,
			int networkType) {
		this.systemVersion = systemVersion;
		this.language = language;
		this.networkType = networkType;
	}

	public void setProductInfo(String locationCode, long channelId,
			int productType, String syncKey) {
		this.lc = locationCode;
		this.channelId = channelId;
		this.productType = productType;
		// Routed through its own setter, which also lets the sync key be replaced on its own
		// later.
		this.setSyncKey(syncKey);
	}

	public String getLc() {
		return lc;
	}

	public String getImsi() {
		return imsi;
	}

	public String getImei() {
		return imei;
	}

	public long getChannelId() {
		return channelId;
	}

	public String getManufactor() {
		return manufactor;
	}

	public String getModel() {
		return model;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public short getLanguage() {
		return language;
	}

	public int getProductType() {
		return productType;
	}

	public int getNetworkType() {
		return networkType;
	}

	public String getSyncKey() {
		return syncKey;
	}

	public void setSyncKey(String syncKey) {
		this.syncKey = syncKey;
	}

}
