/*
 * Converts between sync-layer models and message objects. It wraps an encoded Bundle2 into a
 * DataPackage, fills a ConfigMessage from a SyncRequest, and maps type codes between two numbering
 * schemes. The methods share no state.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.processor;

import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncRequest;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncRequest.AccountType;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import app.messages.Bundle2;
import app.messages.ConfigMessage;
import app.messages.PacketHeader;

public class DhwPackageHelper {

	public DhwPackageHelper() {
	}

	public DataPackage getCommandPackage2(Bundle2 p, byte[] baseVersionCode) {
		DataPackage pack = null;
		if (p == null) {
			Logger.i("DhwPackageHelper",
					"getCommandPackage() p = null");
		} else {
			// Base64Util.encode also receives baseVersionCode. A null result leaves pack null, so
			// callers get null both for a null bundle and for a failed encoding.
			byte[] bytes = Base64Util.encode(
					p.toByteArray(), baseVersionCode);
			if (bytes == null) {
				Logger.i("DhwPackageHelper",
						"getCommandPackage() bytes = null");
			} else {
				DataPackage.PackageType type = DataPackage.PackageType.TYPE_PACKAGE_DATA;
				// A versionCode of zero marks the package as a command; any other value keeps the
				// data type.
				if (p.config.versionCode == 0) {
					type = DataPackage.PackageType.TYPE_PACKAGE_COMMAND;
				}

				pack = new DataPackage(p.config.revision,
						p.config.versionCode, bytes, type);
			}
		}

		return pack;
	}

	public ConfigMessage buildPacket(SyncRequest dhwSyncRequest) {
		ConfigMessage cs = new ConfigMessage();

		if (dhwSyncRequest != null) {
			PacketHeader ph = new PacketHeader();
			ph.deviceId = dhwSyncRequest.getDeviceId();

			// A protocol version that matches none of the four AccountType codes falls back to 1,
			// the same value QQ gets.
			int temp = 1;
			if (dhwSyncRequest.getProtocolVersion() == AccountType.QQ.getCode()) {
				temp = 1;
			} else if (dhwSyncRequest.getProtocolVersion() == AccountType.EMAIL
					.getCode()) {
				temp = 3;
			} else if (dhwSyncRequest.getProtocolVersion() == AccountType.MOBILE
					.getCode()) {
				temp = 2;
			} else if (dhwSyncRequest.getProtocolVersion() == AccountType.FACEBOOK
					.getCode()) {
				temp = 4;
			}

			ph.accountType = temp;
			cs.details = ph;
			cs.email = dhwSyncRequest.getSessionName();
			cs.mode = dhwSyncRequest.getSyncType();
			cs.alias = dhwSyncRequest.getAccount();
			cs.priorityLevel = dhwSyncRequest.getFlags();
		}

		// A null request still yields an empty ConfigMessage, never null.
		return cs;
	}

	public static int toServerType(int type) {
		// Example: 3 stays 3, 1 stays 1, and every other value, including 0 and 2, becomes 2.
		return 3 == type ? 3 : 1 == type ? 1 : 2;
	}

	// 服务器和客户端的type
	public static int toClientType(int type) {
		// Example: 0 gives 1, 1 gives 2, 2 gives 3, and any other value gives 1.
		return type != 0 ? (type != 2 ? type != 1 ? 1 : 2 : 3) : 1;
	}
}
