/*
 * Supplies ConfigFileBase with the names and persisted metadata of one config file. It provides a
 * temp path and a final .dat path under getConfigDir, and a replace step that moves the temp file
 * over the final one. It also keeps a temp version, a version and an MD5 in PreferenceStore. Each
 * accessor locks on the class object, so reads and writes from different threads don't interleave.
 */
package com.tencent.qqpim.config.store;

import com.tencent.belnonor.config.store.ConfigFileBase;
import android.content.Context;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 软件盒子推荐配置
 */
public class ObterelConfigStore extends ConfigFileBase {

    private static final String TAG = ObterelConfigStore.class.getSimpleName();
    
	@Override
	public String getTempFilePath(Context context) {
		// The name is appended directly to the getConfigDir result with no separator added, and
		// matches getTempFileName.
		return getConfigDir(context) + "belnonor_obterel_config_file_temp";
	}
	
	@Override
	public String getFilePath(Context context) {
		return getConfigDir(context) + "belnonor_obterel_config_file.dat";
	}
	
	@Override
	public String getTempFileName() {
		return "belnonor_obterel_config_file_temp";
	}
	
	@Override
	public void replaceFile(String from, String to) {
		synchronized (ObterelConfigStore.class) {
			// The target is deleted before the copy and the source only after it, so the temp file
			// is removed only once the copy step has run.
			FileUtils.deleteFile(to);
			FileUtils.copyFile(from, to);
			FileUtils.deleteFile(from);
		}
	}
	
	@Override
	public void setTempVersion(int version) {
		synchronized (ObterelConfigStore.class) {
			PreferenceStore.getInstance().putInt("S_B_C_F_T", version);
		}
	}
	
	@Override
	public int getTempVersion() {
		synchronized (ObterelConfigStore.class) {
			// Both the temp version and the version read 0 when they were never stored.
			return PreferenceStore.getInstance().getInt("S_B_C_F_T", 0);
		}
	}
	
	@Override
	public int getVersion() {
		synchronized (ObterelConfigStore.class) {
			return PreferenceStore.getInstance().getInt("S_B_C_F_V", 0);
		}
	}
	
	@Override
	public void setMd5(byte[] md5) {
		synchronized (ObterelConfigStore.class) {
			// Stored encrypted with the default key, as Base64. getMd5 undoes this by decoding and
			// then decrypting, so the two methods must change together.
			String guidEncryString = new String(Base64Util.encode(EncryptTool.encryptBytesWithDefaultKey(md5)));
			Logger.d(TAG, "setSyncRecommendConfigFileMD5() guidEncryString = " + guidEncryString);
			PreferenceStore.getInstance().putString("S_B_C_F_M", guidEncryString);
		}
	}
	
	@Override
	public byte[] getMd5() {
		synchronized (ObterelConfigStore.class) {
			String encryptSmsString = PreferenceStore.getInstance().getString("S_B_C_F_M", null);
			if(encryptSmsString == null) {
				// With nothing stored, an empty array is returned rather than null, so callers can
				// check the length without a null check.
				return new byte[0];
			} else {
				Logger.d(TAG, "getSyncRecommendConfigFileMD5() encryptSmsString = " + encryptSmsString);	
				return EncryptTool.decryptBytesWithDefaultKey(Base64Util.decode(encryptSmsString.getBytes()));
			}
		}
	}
}
