/*
 * Turns protocol objects into transport data. getCommandPackage2 serializes and encrypts a Bundle2
 * into a Packet, buildHeader fills a ConfigMessage from account details, and two static helpers
 * translate small integer codes.
 */
package app.sync.session;

import android.text.TextUtils;

import app.messages.Bundle2;
import app.messages.ConfigMessage;
import app.messages.PacketHeader;

import com.tencent.belnonor.sdk.utils.GuidManager;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import app.data2.AccountInfo2;
import app.data2.Packet;

public final class PackageConverter {

	private static final String TAG = "a";


	public Packet getCommandPackage2(Bundle2 p) {
		if (p == null) {
			FileLog.logInfo(TAG, "getCommandPackage() p = null");
			return null;
		}
		// A failed encryption gives a null packet rather than one with unencrypted bytes.
		byte[] encryptBytes = EncryptTool.encryptBytesWithDefaultKey(p.toByteArray());
		if (encryptBytes == null) {
			FileLog.logInfo(TAG, "getCommandPackage() bytes = null");
			return null;
		}
		// versionCode 0 marks a command packet; any other value, such as 5, makes a data packet,
		// which TransferController keeps for resending until it is acknowledged.
		Packet.PacketType packageType = (p.config.versionCode == 0) ? Packet.PacketType.TYPE_PACKAGE_COMMAND : Packet.PacketType.TYPE_PACKAGE_DATA;
		return new Packet(p.config.revision, p.config.versionCode, encryptBytes, packageType);
	}

	/**
	 * Keeps 1 and 3 and turns every other value, including 0 and 2, into 2.
	 */
	static int mapPackageType(int t) {
		switch (t) {
			case 3:
				return 3;
			case 1:
				return 1;
			default:
				return 2;
		}
	}

	/**
	 * A null account gives an empty header. App ids that match no listed account type keep account
	 * type 1. When the nickname is empty, header.nickname falls back to another account field.
	 */
	public ConfigMessage buildHeader(AccountInfo2 accountInfo) {
		ConfigMessage header = new ConfigMessage();
		if (null != accountInfo) {
			PacketHeader ci = new PacketHeader();
			ci.account = accountInfo.getAccount();
			// Starts at 1, which the first check keeps; the EMAIL id gives 3 and MOBILE 2, so the
			// numbers do not follow the order of the checks.
			int loginMethod = 1;
			if (accountInfo.getAppId() == AccountInfo2.AccountType.QQ.toInt()) {
				loginMethod = 1;
			} else if (accountInfo.getAppId() == AccountInfo2.AccountType.EMAIL.toInt()) {
				loginMethod = 3;
			} else if (accountInfo.getAppId() == AccountInfo2.AccountType.MOBILE.toInt()) {
				loginMethod = 2;
			} else if (accountInfo.getAppId() == AccountInfo2.AccountType.FACEBOOK.toInt()) {
				loginMethod = 4;
			}

			ci.accountType = loginMethod;
			header.details = ci;
			header.alias = accountInfo.getPhoneNumber();
			header.mode = accountInfo.getLoginMethod();
			header.nickname = accountInfo.getNickname();
			if (TextUtils.isEmpty(header.nickname)) {
				header.nickname = accountInfo.getPassword();
			}
			// Only whether nickname and email are set goes to the log, while the GUID is logged in
			// full.
			FileLog.logInfo(TAG, "header.nickname set = " + !TextUtils.isEmpty(header.nickname));
			header.priorityLevel = accountInfo.getClientType();
			header.email = accountInfo.getPassword();
			header.locale = GuidManager.getGuid();
			FileLog.logInfo(TAG, "header.email set = " + !TextUtils.isEmpty(header.email));
			FileLog.logInfo(TAG, "header.oldGuid = " + header.locale);
		}
		return header;
	}

	/**
	 * 0 and any unknown value give 1, 1 gives 2, and 2 gives 3.
	 */
	static int mapStateType(int k) {
		switch (k) {

			default:
			case 0:
				return 1;
			case 2:
				return 3;
			case 1:
				return 2;
		}
	}
	
}
