/*
 * Keeps the global config file under the shared config dir, with its temp version, version and md5
 * in PreferenceStore. Each method locks on the class object, so every instance shares one lock and
 * a replace cannot overlap a version or md5 access in this class. The md5 is encrypted with the
 * default key and Base64 encoded when saved, and getMd5 decodes and decrypts it.
 */
package com.tencent.belnonor.config.store;

import android.content.Context;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.EncryptTool;

/**
 * 全局配置文件
 */
public class GlobalConfigFile extends ConfigFileBase {

    private static final String logTag = GlobalConfigFile.class.getSimpleName();
    
    @Override
    public String getTempFilePath(Context context) {
        return getConfigDir(context) + "belnonor_global_config_file_temp";
    }

    @Override
    public String getFilePath(Context context) {
        return getConfigDir(context) + "belnonor_global_config_file.dat";
    }
    
    @Override
    public String getTempFileName() {
        return "belnonor_global_config_file_temp";
    }

    @Override
    public void replaceFile(String newFile, String destFile) {
        // 同步
        synchronized ( GlobalConfigFile.class ) {
            // Order matters: the target is deleted before the copy so a stale file is not left in
            // place, and the temp source is deleted only after the copy.
            FileUtils.deleteFile( destFile );
            FileUtils.copyFile( newFile, destFile );
            FileUtils.deleteFile( newFile );
        }
    }
    
    @Override
    public void setTempVersion(int version) {
        synchronized ( GlobalConfigFile.class ) {
            // Stored under G_C_F_T; getTempVersion reads the same key and gives 0 when it is
            // absent.
            PreferenceStore.getInstance().putInt("G_C_F_T", version);
        }
    }
    
    @Override
    public int getTempVersion() {
        synchronized ( GlobalConfigFile.class ) {
            return PreferenceStore.getInstance().getInt("G_C_F_T", 0);
        }
    }
    
    @Override
    public int getVersion() {
        synchronized ( GlobalConfigFile.class ) {
            // The version is read under G_C_F_F_V, a key no method of this class writes, so it
            // reads 0 unless that key has been stored.
            return PreferenceStore.getInstance().getInt("G_C_F_F_V", 0);
        }
    }
    
    @Override
    public void setMd5(byte[] md5) {
        synchronized ( GlobalConfigFile.class ) {
            // 保存Md5
            String guidEncryString = new String( Base64Util.encode( EncryptTool.encryptBytesWithDefaultKey(md5) ) );
            Logger.i(logTag, "setConfigFileMd5() guidEncryString = " + guidEncryString);
            PreferenceStore.getInstance().putString("G_C_F_M", guidEncryString);
        }
    }
    
    @Override
    public byte[] getMd5() {
        synchronized ( GlobalConfigFile.class ) {
            // 读取Md5
            String smsString = PreferenceStore.getInstance().getString("G_C_F_M", null);
            // Only a missing preference gives the empty array; any stored string goes through
            // decode and decrypt.
            if (null == smsString) {
                return new byte[0];
            } else {
                Logger.i(logTag, "getSyncRecommendConfigFileMD5() encryptSmsString = " + smsString);
                return EncryptTool.decryptBytesWithDefaultKey( Base64Util.decode( smsString.getBytes() ) );
            }
        }
    }
}
