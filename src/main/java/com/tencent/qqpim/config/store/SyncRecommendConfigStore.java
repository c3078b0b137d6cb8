/*
 * Same structure as ObterelConfigStore, but for the sync-recommendation file. Its own file names
 * and PreferenceStore keys keep this store's versions and MD5 apart from the other store's. The
 * paths, the replace step and the metadata accessors work the same way, each locked on this class
 * object so that concurrent callers see whole reads and writes.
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
 * 同步推荐列表配置
 */
public class SyncRecommendConfigStore extends ConfigFileBase {
    
    private static final String TAG = SyncRecommendConfigStore.class.getSimpleName();
    private static final Object sLock = new Object();
   
	@Override
	public String getTempFilePath(Context context) {
		// The name is appended directly to the getConfigDir result and matches getTempFileName, so
		// both describe the same temp file.
		return getConfigDir(context) + "belnonor_sync_recommend_config_file_temp";
	}
	
	@Override
	public String getFilePath(Context context) {
		return getConfigDir(context) + "belnonor_sync_recommend_config_file.dat";
	}
	
	@Override
	public String getTempFileName() {
		return "belnonor_sync_recommend_config_file_temp";
	}
	
	@Override
	public void replaceFile(String from, String to) {
		synchronized (SyncRecommendConfigStore.class) {
			// The target is deleted before the copy and the source only after it, so the temp file
			// is removed only once the copy step has run.
			FileUtils.deleteFile(to);
			FileUtils.copyFile(from, to);
			FileUtils.deleteFile(from);
		}
	}
	
	@Override
	public void setTempVersion(int version) {
		synchronized (SyncRecommendConfigStore.class) {
			PreferenceStore.getInstance().putInt("S_R_C_F_T", version);
		}
	}
	
	@Override
	public int getTempVersion() {
		synchronized (SyncRecommendConfigStore.class) {
			// Reads 0 when no temp version has been stored yet.
			return PreferenceStore.getInstance().getInt("S_R_C_F_T", 0);
		}
	}
	
	@Override
	public int getVersion() {
		synchronized (SyncRecommendConfigStore.class) {
			// Reads 0 when no version has been stored yet.
			return PreferenceStore.getInstance().getInt("S_R_C_F_V", 0);
		}
	}
	
	@Override
	public void setMd5(byte[] md5) {
		synchronized (SyncRecommendConfigStore.class) {
			// Encrypted with the default key, then encoded to Base64. getMd5 decodes and decrypts
			// in reverse, so both sides must use the same steps.
			String guidEncryString = new String(Base64Util.encode(EncryptTool.encryptBytesWithDefaultKey(md5)));
			Logger.d(TAG, "setSyncRecommendConfigFileMD5() guidEncryString = " + guidEncryString);
			PreferenceStore.getInstance().putString("S_R_C_F_M", guidEncryString);
		}
	}
	
	@Override
	public byte[] getMd5() {
		synchronized (SyncRecommendConfigStore.class) {
			String encryptSmsString = PreferenceStore.getInstance().getString("S_R_C_F_M", null);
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
