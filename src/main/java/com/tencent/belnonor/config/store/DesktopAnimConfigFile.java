/*
 * Keeps the desktop animation config file under the shared config dir and stores its temp version,
 * version and md5 in PreferenceStore. Every method locks on the class object, so all instances
 * share one lock and a file replace cannot interleave with another method of this class on another
 * thread. The md5 is encrypted with the default key and Base64 encoded before saving, and getMd5
 * reverses both steps.
 */
package com.tencent.belnonor.config.store;

import android.content.Context;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;
import com.tencent.wscl.wslib.platform.EncryptTool;
import app.util.Md5Utils;

/**
 * 桌面动画配置文件
 */
public class DesktopAnimConfigFile extends ConfigFileBase {

	private static final String logTag = DesktopAnimConfigFile.class.getSimpleName();
	
	@Override
	public String getTempFilePath(Context context) {
		return getConfigDir(context) + "belnonor_desktop_anim_config_file_temp";
	}

	@Override
	public String getFilePath(Context context) {
		return getConfigDir(context) + "belnonor_desktop_anim_config_file.dat";
	}
	
	@Override
	public String getTempFileName() {
		return "belnonor_desktop_anim_config_file_temp";
	}

	@Override
	public void replaceFile(String newFile, String destFile) {
		// 同步
		synchronized ( DesktopAnimConfigFile.class ) {
			// Delete, copy, then delete the source: between the first delete and the copy the
			// target does not exist, and if the copy fails without throwing the source is still
			// removed.
			FileUtils.deleteFile( destFile );
			FileUtils.copyFile( newFile, destFile );
			FileUtils.deleteFile( newFile );
		}
	}
	
	@Override
	public void setTempVersion(int version) {
		synchronized ( DesktopAnimConfigFile.class ) {
			PreferenceStore.getInstance().putInt("D_A_C_F_T", version);
		}
	}
	
	@Override
	public int getTempVersion() {
		synchronized ( DesktopAnimConfigFile.class ) {
			// Returns 0 when the key was never written.
			return PreferenceStore.getInstance().getInt("D_A_C_F_T", 0);
		}
	}
	
	@Override
	public int getVersion() {
		synchronized ( DesktopAnimConfigFile.class ) {
			// No method of this class writes D_A_C_F_V, so this reads 0 unless that key has been
			// stored.
			return PreferenceStore.getInstance().getInt("D_A_C_F_V", 0);
		}
	}
	
	@Override
	public void setMd5(byte[] md5) {
		synchronized ( DesktopAnimConfigFile.class ) {
			// 保存Md5
			if ( md5 == null ) {
				// A null md5 is saved as an empty string, which getMd5 does not treat as missing:
				// only a null preference gives the empty array.
				PreferenceStore.getInstance().putString("D_A_C_F_M", "");
			} else {
				String hexstring = "";
				try
				{
					// The UTF-8 text is only logged; the stored value is built from the raw bytes.
					hexstring = new String( md5, "UTF-8" );
				} catch (UnsupportedEncodingException e) {
					hexstring = "";
				}
				Logger.i(logTag, "setConfigFileMd5 hex = " + hexstring);
				String encryptConfigMd5String = new String( Base64Util.encode( EncryptTool.encryptBytesWithDefaultKey(md5) ) );
				PreferenceStore.getInstance().putString("D_A_C_F_M", encryptConfigMd5String);
			}
		}
	}

	@Override
	public byte[] getMd5() {
		synchronized ( DesktopAnimConfigFile.class ) {
			// 读取Md5
			String encryptDesktopAnimString = PreferenceStore.getInstance().getString("D_A_C_F_M", null);
			if (null == encryptDesktopAnimString) {
				return new byte[0];
			} else {
				Logger.d(logTag, "getDesktopAnimConfigFileMD5() encryptDesktopAnimString = " + encryptDesktopAnimString);
				byte[] decryptDesktopAnimByte = EncryptTool.decryptBytesWithDefaultKey( Base64Util.decode( encryptDesktopAnimString.getBytes() ) );
				
				Logger.i(logTag, "getConfigFileMd5 hex = " + Md5Utils.toHex(decryptDesktopAnimByte));
				return decryptDesktopAnimByte;
			}
		}
	}
}
