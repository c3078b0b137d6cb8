/*
 * Asks the server who the current user is and keeps the answer as flags on a singleton.
 * getUserIdentity clears the flags and fills a DeviceInfo. requestIdentity then merges a
 * GetUserIdentity packet (request id 20) with a server-list request (id 21) into one body. The
 * reply is split back into packets: id 21 is saved as an AccServerConfig, and id 20 goes through
 * handleIdentityResp, which decrypts the dynamic keys and sets the flags. Most outcomes pass
 * through handleMsgReturn, which maps server and transport codes to the returned code and may
 * update syncFlag and pendingFlag.
 */
package com.tencent.qqpim.sdk.apps;

import com.tencent.belnonor.sdk.apps.AccServerListEncoder;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.sync.datasync.dhw.AccServerConfig;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.DeviceProps;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.device.ConfigFacade;
import crypto.DynamicKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.AccountInfo;
import app.model.Batch;
import app.model.DeviceInfo;
import app.model.IdentityRequest;
import app.model.IdentityResponse;
import protocol.ServerEntry;

/**
 * 获取用户身份
 * 
 */
public class UserIdentityProcessor {
	
	/**
	 * volatile keeps the double-checked lock in getInstance from publishing a half-built instance.
	 */
	private volatile static UserIdentityProcessor instance = null;

	/**
	 * Set from the reply's token field; cleared by reset and at the start of getUserIdentity.
	 */
	private boolean identityToken = false;

	private boolean accountFlag = false;

	private boolean syncFlag = false;

	private boolean pendingFlag = false;

	private UserIdentityProcessor() {
	}

	/**
	 * getUserIdentity clears the same flags, but only after the IMEI check passes.
	 */
	public void reset(){
		this.identityToken = false;

		this.accountFlag = false;

		this.syncFlag = false;

		this.pendingFlag = false;
	}
	public static UserIdentityProcessor getInstance() {
		if (instance == null) {
			synchronized (UserIdentityProcessor.class) {
				if (instance == null) {
					instance = new UserIdentityProcessor();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取用户身份信息
	 * 
	 * @return 结果码，9 imei为空，8 服务器返回有异常
	 */
	public int getUserIdentity() {

		String imei = ImeiUtil.getImei();

		// Returns 9 before the flags are cleared, so an empty IMEI leaves the previous flags in
		// place.
		if (imei == null || imei.length() == 0) {
			return 9;
		}

		pendingFlag = false;
		identityToken = false;
		accountFlag = false;
		syncFlag = false;

		DeviceInfo dinfo = new DeviceInfo();
		dinfo.model = imei;

		Logger.i("GetUserIdentityProcessor", "getUserIdentity():imei = " + dinfo.model);

		dinfo.osVersion = PlatformInfo.getOsVersion();
		dinfo.brand = PlatformInfo.getBrand();
		dinfo.imei = PlatformInfo.getImei();
		dinfo.mac = PlatformInfo.getMacAddress();
		dinfo.density = 0x27;
		// Screen width is cast to short for the DeviceInfo field.
		dinfo.width = (short) DeviceProps.getScreenWidth(ContextHolder.context);
		dinfo.height = 0x1;
		dinfo.flags = 0x2;

		byte[] data = requestIdentity(AccountInfoFactory.getAccountInfo().getAccInfo(), dinfo);

		if (null == data) {
			Logger.e("GetUserIdentityProcessor", "getUserIdentity null == data");
			// 601 maps to 7 in handleMsgReturn.
			return handleMsgReturn(601);
		} else {
			AtomicInteger status = new AtomicInteger();
			data = NetworkUtil.sendDataWithStatus(data, ConfigFacade.getBaseUrl(), status);
			if (status.get() == 200 && data != null) {
				// The reply holds one packet per merged request, told apart by request id below.
				List<com.qq.jce.wup.UniPacket> packs = PacketCodec.split(data);
				return parseIdentityResponses(packs);
			} else {
				Logger.i("GetUserIdentityProcessor", "getUserIdentity recv err");
				// 602 maps to 5 in handleMsgReturn.
				return handleMsgReturn(602);
			}
		}

	}

	private int parseIdentityResponses(List<com.qq.jce.wup.UniPacket> packs) {
		// 8 is returned when no packets arrive or when no usable id-20 packet was found.
		int ret = 8;
		
		if (packs == null || packs.size() <= 0) {
			Logger.e("GetUserIdentityProcessor", "handleTwoResp(): packs empty");
			ret = 8;
			
		}else{
			int cmd = 0;

			IdentityResponse resp = null;
			Batch batchResp = null;

			// Id-21 packets are handled as they are met; an id-20 packet is only kept, and a
			// failed decode leaves any earlier value in resp.
			for (com.qq.jce.wup.UniPacket resps : packs) {
				if (resps == null) {
					continue;
				}
				cmd = resps.getRequestId();

				if (20 == cmd) {// cmd为20，返回账号身份
					try {
						resp = resps.getByClass("resp", new IdentityResponse());
					} catch (Exception e) {
						Logger.e("GetUserIdentityProcessor", "getResp(), " + e.toString());
					}
				} else if (21 == cmd) {// cmd为21，返回服务器配置。
					try {
						batchResp = resps.getByClass("resp", new Batch());
					} catch (Exception e) {
						Logger.e("GetUserIdentityProcessor", "getResp(), " + e.toString());
						batchResp = null;
					}
					// A null batch is ignored inside handleAccServerConfigResp.
					handleAccServerConfigResp(batchResp);
				} 
			}
			ret = handleIdentityResp(resp);
		}		
		return ret;
	}

	private byte[] requestIdentity(AccountInfo user, DeviceInfo dinfo) {
		byte[] data = buildIdentityRequest(user, dinfo);
		if (data == null) {
			return null;
		}

		// Both requests travel in one body; without a token, buildIdentityRequest returns null and
		// the call ends as 601.
		data = PacketCodec.merge(
				data,
				AccServerListEncoder.encodeRequest("norvano", 21, dinfo.osVersion, dinfo.width, user));
		return data;
	}

	/**
	 * Maps codes as follows: 0 gives 0 (pendingFlag true, syncFlag false), 1 or 2 give 2
	 * (pendingFlag false), 3 gives 4, 4 gives 1 (syncFlag true), 5 gives 3, 601 gives 7 and 602
	 * gives 5. Other codes, such as 7 or 8, are returned unchanged.
	 */
	private final int handleMsgReturn(int finalStatus) {
		Logger.i("GetUserIdentityProcessor", "handleMsgReturn() msg.what = " + finalStatus);

		int ret = finalStatus;
		switch (finalStatus) {
			case 0:

				syncFlag = false;
				pendingFlag = true;
				ret = 0;
				break;

			case 1:
			case 2:
				pendingFlag = false;
				ret = 2;
				break;

			case 3:
				ret = 4;
				break;

			case 4:
				syncFlag = true;
				ret = 1;
				break;

			case 5:
				ret = 3;
				break;

			case 601:
				ret = 7;
				break;

			case 602:
				ret = 5;
				break;

			default:
				break;
		}

		return ret;
	}

	/**
	 * 获取帐号标志
	 */
	public boolean isAccountFlag() {
		return accountFlag;
	}

	public void setAccountFlag(boolean accountFlag) {
		this.accountFlag = accountFlag;
	}

	/**
	 * 获取同步标记
	 */
	public boolean isSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(boolean syncFlag) {
		this.syncFlag = syncFlag;
	}

	public boolean isPendingFlag() {
		return pendingFlag;
	}

	private byte[] buildIdentityRequest(AccountInfo user, DeviceInfo dinfo) {
		IdentityRequest msg = new IdentityRequest();
		msg.account = user;
		msg.deviceInfo = dinfo;
		msg.type = 1;
		// An empty dynamic key stops the request here with null.
		String token = DynamicKey.createDynamicKey();

		if (TextUtils.isEmpty(token)) {
			return null;
		}

		msg.token = token;

		com.qq.jce.wup.UniPacket je = new com.qq.jce.wup.UniPacket(true);
		((com.qq.jce.wup.UniAttribute) je).setEncodeName("UTF-8");
		je.setRequestId(20);
		je.setServantName("norvano");
		je.setFuncName("GetUserIdentity");
		je.put("req", msg);

		return je.encode();
	}

	

	private void handleAccServerConfigResp(Batch res) {
		if (res == null) {
			return;
		}

		int ret = res.version;

		Logger.i("GetUserIdentityProcessor", "handleAccServerConfigResp ret:" + ret);

		// Only version 0 replaces the stored server list; any other version leaves it untouched.
		if (ret == 0) {

			AccServerConfig config = new AccServerConfig();

			List<ServerEntry> entries = res.events;

			// Entries with no address are skipped; the rest are added with their port, then saved
			// once.
			for (ServerEntry entry : entries) {
				if (entry == null || TextUtils.isEmpty(entry.address)) {
					continue;
				}

				config.addEntry(entry.address, entry.port);
			}

			config.save();
		}
	}

	private int handleIdentityResp(IdentityResponse res) {
		if (res == null) {
			Logger.e("GetUserIdentityProcessor", "handleIdentityResp resp null");
			return 8;
		}

		// The T3 step takes getKeyR2() as its key, so it follows the call that decrypts R2.
		DynamicKey.decryptKeyR2(res.key, DynamicKey.getKeyR1());

		DynamicKey.decryptT3(res.value, DynamicKey.getKeyR2());

		identityToken = res.token;
		accountFlag = res.accountFlag;
		// Set before mapping; handleMsgReturn clears it again for codes 1 and 2.
		pendingFlag = true;

		Message msg = new Message();
		msg.what = res.code;

		// A success code with an empty T3 becomes 7, which handleMsgReturn returns unchanged.
		if (msg.what == 0 && StringUtil.isEmpty(DynamicKey.getT3())) {
			msg.what = 7;
		}

		Logger.i("GetUserIdentityProcessor", "getUserIdentity msg.what " + msg.what);

		return handleMsgReturn(msg.what);
		
	}

}
