/*
 * Keeps the doctor config file under the shared config dir, with its temp version, version and md5
 * in PreferenceStore under D_C_F_ keys. Each method locks on the class object, so instances share
 * one lock. The md5 is encrypted with the default key and Base64 encoded on save, then decoded and
 * decrypted on load.
 */
package com.tencent.belnonor.config.store;

import android.content.Context;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.EncryptTool;

public class DoctorConfigFile extends ConfigFileBase {

	private static final String logTag = DoctorConfigFile.class.getSimpleName();
	
	@Override
	public String getTempFilePath(Context context) {
		return getConfigDir(context) + "belnonor_doctor_config_file_temp";
	}

	@Override
	public String getFilePath(Context context) {
		return getConfigDir(context) + "belnonor_doctor_config_file.dat";
	}
	
	@Override
	public String getTempFileName() {
		return "belnonor_doctor_config_file_temp";
	}

	@Override
	public void replaceFile(String newFile, String destFile) {
		// 同步
		synchronized ( DoctorConfigFile.class ) {
			// The old file is removed first and the new one copied in; the downloaded source is
			// deleted afterwards, even if the copy did not succeed without throwing.
			FileUtils.deleteFile( destFile );
			FileUtils.copyFile( newFile, destFile );
			FileUtils.deleteFile( newFile );
		}
	}
	
	@Override
	public void setTempVersion(int version) {
		synchronized ( DoctorConfigFile.class ) {
			PreferenceStore.getInstance().putInt("D_C_F_T", version);
		}
	}
	
	@Override
	public int getTempVersion() {
		synchronized ( DoctorConfigFile.class ) {
			return PreferenceStore.getInstance().getInt("D_C_F_T", 0);
		}
	}
	
	@Override
	public int getVersion() {
		synchronized ( DoctorConfigFile.class ) {
			// Reads D_C_F_V with default 0; no method of this class writes that key.
			return PreferenceStore.getInstance().getInt("D_C_F_V", 0);
		}
	}
	
	@Override
	public void setMd5(byte[] md5) {
		synchronized ( DoctorConfigFile.class ) {
			// 保存Md5
			String guidEncryString = new String( Base64Util.encode( EncryptTool.encryptBytesWithDefaultKey(md5) ) );
			Logger.d(logTag, "setSyncRecommendConfigFileMD5() guidEncryString = " + guidEncryString);
			PreferenceStore.getInstance().putString("D_C_F_M", guidEncryString);
		}
	}

	@Override
	public byte[] getMd5() {
		synchronized ( DoctorConfigFile.class ) {
			// 读取Md5
			String smsString = PreferenceStore.getInstance().getString("D_C_F_M", null);
			// A never-saved md5 gives an empty array, which CloudConfigFetcher sends as md5Bin.
			if (null == smsString) {
				return new byte[0];
			} else {
				Logger.d(logTag, "getSyncRecommendConfigFileMD5() encryptSmsString = " + smsString);
				return EncryptTool.decryptBytesWithDefaultKey( Base64Util.decode( smsString.getBytes() ) );
			}
		}
	}
}
