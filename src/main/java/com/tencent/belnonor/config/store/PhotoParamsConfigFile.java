/*
 * Keeps the backup photo parameters config file under the shared config dir, with its temp
 * version, version and md5 in PreferenceStore. Each method locks on the class object, so all
 * instances share a single lock. The md5 is encrypted with the default key and Base64 encoded on
 * save, and getMd5 decodes and decrypts it back.
 */
package com.tencent.belnonor.config.store;

import android.content.Context;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.EncryptTool;

/**
 * 备份照片参数配置文件
 */
public class PhotoParamsConfigFile extends ConfigFileBase {
    
    private static final String logTag = PhotoParamsConfigFile.class.getSimpleName();

    @Override
    public String getTempFilePath(Context context) {
        return getConfigDir(context) + "belnonor_photo_params_config_file_temp";
    }

    @Override
    public String getFilePath(Context context) {
        return getConfigDir(context) + "belnonor_photo_params_config_file.dat";
    }

    @Override
    public String getTempFileName() {
        return "belnonor_photo_params_config_file_temp";
    }

    @Override
    public void replaceFile(String newFile, String destFile) {
        synchronized ( PhotoParamsConfigFile.class ) {
            // Delete the target, copy the temp file over it, then delete the temp file, all under
            // the class lock so two replaces cannot interleave.
            FileUtils.deleteFile( destFile );
            FileUtils.copyFile( newFile, destFile );
            FileUtils.deleteFile( newFile );
        }
    }

    @Override
    public void setTempVersion(int version) {
        // Written under P_P_C_F_T. getTempVersion reads the same key, with 0 when it was never
        // written.
        synchronized ( PhotoParamsConfigFile.class ) {
            PreferenceStore.getInstance().putInt("P_P_C_F_T", version);
        }
    }

    @Override
    public int getTempVersion() {
        synchronized ( PhotoParamsConfigFile.class ) {
            return PreferenceStore.getInstance().getInt("P_P_C_F_T", 0);
        }
    }

    @Override
    public int getVersion() {
        synchronized ( PhotoParamsConfigFile.class ) {
            // The version is read from S_B_C_F_V rather than a P_P_C_F_ key like the other values
            // of this class; with nothing stored there it is 0.
            return PreferenceStore.getInstance().getInt("S_B_C_F_V", 0);
        }
    }

    @Override
    public void setMd5(byte[] md5) {
        synchronized ( PhotoParamsConfigFile.class ) {
            // 保存Md5
            String guidEncryString = new String( Base64Util.encode( EncryptTool.encryptBytesWithDefaultKey(md5) ) );
            Logger.d(logTag, "setConfigFileMd5() guidEncryString = " + guidEncryString);
            PreferenceStore.getInstance().putString("P_P_C_F_M", guidEncryString);
        }
    }

    @Override
    public byte[] getMd5() {
        synchronized ( PhotoParamsConfigFile.class ) {
            // 读取Md5
            String smsString = PreferenceStore.getInstance().getString("P_P_C_F_M", null);
            // Returns an empty array when no md5 was ever saved, otherwise the decrypted bytes.
            if (null == smsString) {
                return new byte[0];
            } else {
                Logger.d(logTag, "getSyncRecommendConfigFileMD5() encryptSmsString = " + smsString);
                return EncryptTool.decryptBytesWithDefaultKey( Base64Util.decode( smsString.getBytes() ) );
            }
        }
    }
}
