/*
 * Keeps the SMS config file under the shared config dir, with its temp version, version and md5 in
 * PreferenceStore under S_C_F_ keys. Every method locks on the class object, so instances share
 * one lock. On save the md5 is encrypted with the default key and Base64 encoded, with a guard for
 * a null encryption result. On load it is decoded and decrypted, with a guard for a null decode.
 */
package com.tencent.belnonor.config.store;

import android.content.Context;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.EncryptTool;

public class SmsConfigFile extends ConfigFileBase {

	private static final String logTag = SmsConfigFile.class.getSimpleName();
	
	@Override
	public String getTempFilePath(Context context) {
		return getConfigDir(context) + "belnonor_sms_config_file_temp";
	}

	@Override
	public String getFilePath(Context context) {
		// The final file name does not share the belnonor_sms prefix of the temp file, so the two
		// paths differ in more than a suffix.
		return getConfigDir(context) + "60003_temp.dat";
	}
	
	@Override
	public String getTempFileName() {
		return "belnonor_sms_config_file_temp";
	}

	@Override
	public void replaceFile(String newFile, String destFile) {
		// 同步
		synchronized ( SmsConfigFile.class ) {
			FileUtils.deleteFile( destFile );
			// The copy runs after the target is deleted, and the source is removed afterwards
			// whatever the copy did, unless it throws.
			FileUtils.copyFile( newFile, destFile );
			FileUtils.deleteFile( newFile );
		}
	}
	
	@Override
	public void setTempVersion(int version) {
		synchronized ( SmsConfigFile.class ) {
			PreferenceStore.getInstance().putInt("S_C_F_T", version);
		}
	}
	
	@Override
	public int getTempVersion() {
		synchronized ( SmsConfigFile.class ) {
			return PreferenceStore.getInstance().getInt("S_C_F_T", 0);
		}
	}
	
	@Override
	public int getVersion() {
		synchronized ( SmsConfigFile.class ) {
			return PreferenceStore.getInstance().getInt("S_C_F_V", 0);
		}
	}
	
	@Override
	public void setMd5(byte[] md5) {
		synchronized ( SmsConfigFile.class ) {
			byte[] encryptSms = EncryptTool.encryptBytesWithDefaultKey(md5);
			// When encryption yields null nothing is written, so any previously stored md5 stays
			// in place.
			if( encryptSms == null ) {
			    Logger.i(logTag, "encryptSms==null");
			} else {
			    String guidEncryString = new String( Base64Util.encode( encryptSms ) );
			    Logger.d(logTag, "setSmsConfigFileMD5() guidEncryString = " + guidEncryString);
			    PreferenceStore.getInstance().putString("S_C_F_M", guidEncryString);
			}
		}
	}

	@Override
	public byte[] getMd5() {
		synchronized ( SmsConfigFile.class ) {
			// 读取Md5
			String smsString = PreferenceStore.getInstance().getString("S_C_F_M", null);
			// There are three possible results: an empty array when nothing was stored, null when
			// Base64 decoding yields null, and otherwise the decrypted bytes.
			if (null == smsString) {
				return new byte[0];
			} else {
				Logger.d(logTag, "getSyncRecommendConfigFileMD5() encryptSmsString = " + smsString);
				byte[] smsBytes = Base64Util.decode( smsString.getBytes() );
				if( smsBytes == null ) {
				    return null;
				} else {
				    return EncryptTool.decryptBytesWithDefaultKey( smsBytes );
				}
			}
		}
	}
}
