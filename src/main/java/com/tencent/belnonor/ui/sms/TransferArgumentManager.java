/*
 * Holds, as a process-wide singleton, the local and remote endpoint details for a device-to-device
 * transfer. initLocalInfo fills in the local identity, detectLocalIp adds the Wi-Fi address, and
 * setRemoteArgument or the single setters record the peer. buildTransferInfo and
 * buildRemoteDeviceInfo package these values into PeerInfo and PairRecord.
 * TransferConnectController reads and writes the same instance: onProgress stores the real server
 * port here.
 */
package com.tencent.belnonor.ui.sms;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.belnonor.transfer.peer.pair.ShareUrlBuilder;
import com.tencent.qqpim.transfer.services.protocol.PlatformType;
import com.tencent.qqpim.ui.util.WifiUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.zip.CRC32;

public class TransferArgumentManager {
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile TransferArgumentManager instance;
	/**
	 * Starts empty and changes only through setLocalIp, so detectLocalIp keeps the previous
	 * address when Wi-Fi gives none.
	 */
	private String localIp = "";
	/**
	 * Set only as a side effect of resolveWifiIp; it is the integer form of the Wi-Fi IP.
	 */
	private int localPortCode;
	private int serverPort;
	private String deviceId;
	private PlatformType deviceType;
	private String deviceName;
	private String hotspotSsid;
	private int deviceIdCrc;
	private String remoteIp;
	private int remotePort;
	private String remoteName;
	private String remoteImei;
	private int remoteVersion;
	/**
	 * Defaults to ANDROID; the five-argument setRemoteArgument leaves it as it is.
	 */
	private PlatformType remoteDeviceType = PlatformType.ANDROID;

	private TransferArgumentManager() {
		
	}
	
	public static TransferArgumentManager getInstance() {
		if (instance == null) {
			synchronized (TransferArgumentManager.class) {
				if(instance == null) {
					instance = new TransferArgumentManager();
				}
			}
		}
		return instance;
	}
	
	public void initLocalInfo(){
		// This default port matches the one TransferConnectController passes to startServer; a
		// started server's port later replaces it through setServerPort.
		serverPort = 12233;
		deviceId = ImeiUtil.getImei();
		deviceType = PlatformType.ANDROID;
		deviceName = PlatformInfo.getDeviceName();
		// Needs ImeiUtil to return the IMEI here, because the CRC is taken from it.
		deviceIdCrc = computeDeviceIdCrc();
		hotspotSsid = generateTempSsid();
	}
	
	public void detectLocalIp(Context context){
		String localIp = resolveWifiIp(context);
		if (!TextUtils.isEmpty(localIp)) {
			setLocalIp(localIp);
		}
		Logger.i("TransferArgumentManage", "initIp localIp = " + this.localIp);
	}

	/**
	 * Returns "888" plus the last five digits of the current millisecond clock; if the clock
	 * string ends in "04321", the SSID is "88804321".
	 */
	private String generateTempSsid() {
		String time = String.valueOf(System.currentTimeMillis());
		String postFix = null;
		// The fallback suffix is used only when the clock string has fewer than five characters.
		if (time != null && time.length() >= 5) {
			postFix = time.substring(time.length() - 5, time.length());
		} else {
			postFix = "12345";
		}
		return "888" + postFix;
	}
	
	public void setRemoteArgument (String remoteIp, int remotePort, String remoteImei, PlatformType remoteDeviceType, String remoteName, int remoteVersion) {
		Logger.i("TransferArgumentManage", "initRemoteArgument() ip = " + remoteIp + " port = " + remotePort + " imei = " +remoteImei);
		this.remoteIp = remoteIp;
		this.remotePort = remotePort;
		this.remoteImei = remoteImei;
		this.remoteDeviceType = remoteDeviceType;
		this.remoteName = remoteName;
		this.remoteVersion = remoteVersion;
	}

	public void setRemoteArgument (String remoteIp, int remotePort, String remoteImei, String remoteName, int remoteVersion) {
		Logger.i("TransferArgumentManage", "initRemoteArgument() ip = " + remoteIp + " port = " + remotePort + " imei = " +remoteImei);
		this.remoteIp = remoteIp;
		this.remotePort = remotePort;
		this.remoteImei = remoteImei;
		this.remoteName = remoteName;
		this.remoteVersion = remoteVersion;
	}
	
	// Device name followed by a random digit from 1 to 9
	public void generateHotspotSsid() {
		Random rand = new Random();
		int num = rand.nextInt(9);
		// For example, nextInt returning 0 gives suffix 1 and 8 gives 9; the modulo leaves 0 to 8
		// unchanged.
		num = num % 9 + 1;
		hotspotSsid = PlatformInfo.getDeviceName() + "_wifi_" + num;
	}
	
	public String getHotspotSsid() {
			return hotspotSsid;
	}

	public int getLocalPortCode() {
		return localPortCode;
	}
	
	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}
	
	public int getServerPort() {
		return serverPort;
	}
	
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	
	public int getDeviceIdCrc() {
		return deviceIdCrc;
	}
	
	public String getRemoteIp() {
		return remoteIp;
	}
	
	public void setRemoteIp(String remoteIp) {
		Logger.i("TransferArgumentManage", "setRemortIp() remoteIp = " + remoteIp);
		this.remoteIp = remoteIp;
	}
	
	public int getRemotePort() {
		return remotePort;
	}
	
	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public PlatformType getRemoteDeviceType() {
		Logger.i("TransferArgumentManage", "remoteDeviceType = " + remoteDeviceType + " this = " + this);
		return remoteDeviceType;
	}

	public void setRemoteDeviceType(PlatformType remoteDeviceType) {
		Logger.i("TransferArgumentManage", "remoteDeviceType = " + remoteDeviceType + " this = " + this);
		this.remoteDeviceType = remoteDeviceType;
	}
	
	public String getRemoteName() {
		return remoteName;
	}
	
	/**
	 * Copies the local fields into a new PeerInfo under the field names shown here; localIp is
	 * whatever the last detectLocalIp or setLocalIp left.
	 */
	public PeerInfo buildTransferInfo() {
		PeerInfo localInfo = new PeerInfo();
		localInfo.ip = deviceId;
		localInfo.pairInfo = deviceType;
		localInfo.model = localIp;
		localInfo.platform = serverPort;
		localInfo.name = deviceName;
		localInfo.port = deviceIdCrc;
		return localInfo;
	}
	
	public PairRecord buildRemoteDeviceInfo() {
		Logger.i("TransferArgumentManage", "getRemoteDeviceInfo() remoteIp = "
				+ remoteIp + " remotePort = " + remotePort + " remoteImei = "
				+ remoteImei);
		PairRecord r = new PairRecord();
		r.deviceName = remoteName;
		r.ip = remoteIp;
		r.port = remotePort;
		r.imei = remoteImei;
		return r;
	}
	
	public String getRemoteAddress() {
		return ShareUrlBuilder.buildUrl(remoteIp, remotePort);
	}
	
	private int computeDeviceIdCrc() {
		CRC32 crc=new CRC32();
		try {
			crc.update(ImeiUtil.getImei().getBytes("UTF-8"));
			// The unsigned 32-bit CRC is narrowed to int, so values above 2^31-1 come out
			// negative; for example, 0xFFFFFFFF becomes -1.
			return (int)crc.getValue();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 0 is returned only when UTF-8 encoding is unavailable.
		return 0;
	}
	
	/**
	 * Returns "" when Wi-Fi is off or any exception occurs; in those cases localPortCode is not
	 * updated.
	 */
	private String resolveWifiIp(Context context) {
		String mLocalIp = "";
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				localPortCode = WifiUtil.getWifiIp(context);
				mLocalIp = WifiUtil.intToIp(localPortCode);
			}
		} catch (Exception ex) {

		}
		return mLocalIp;
	}
	
}
