/*
 * Keeps per-file header values in SharedPrefsSettings. The key bytes are encrypted with
 * EncryptTool's default key, text-encoded, and stored under "C_F_M_P_" plus the id. The seq is
 * stored as an int under "C_F_T_P_" plus the id, so id 12 uses "C_F_M_P_12" and "C_F_T_P_12".
 * storeHeaderInfo writes both values and the getters read them back, all under one class lock.
 */
package app.config;

import app.util.Md5Utils;
import app.util.TextCodec;

import app.sync.protocol.MessageStruct;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import prefs.SharedPrefsSettings;

import java.io.UnsupportedEncodingException;

public class ConfigFileMd5Store {
	private static final String TAG = "b";
	
	private ConfigFileMd5Store(){ 
		
	}

	/**
	 * doStorageHeaderInfo 保存配置到本地
	 */
    static void storeHeaderInfo(MessageStruct inputConfigFile) {
		synchronized(ConfigFileMd5Store.class) {
			// Both values are keyed by message.version, the same number the engine logs as the
			// file id.
			saveMd5(inputConfigFile.version, inputConfigFile.key);
            saveTimestamp(inputConfigFile.version, inputConfigFile.seq);
		}
	}
    
	/**
	 * 获取配置文件 md5
	 */
	public static byte[] getConfigFileMd52(int configFileId) {
        synchronized (ConfigFileMd5Store.class) {
            String encodeMd5 = SharedPrefsSettings.getInstance().getString("C_F_M_P_" + configFileId, null);
            if (encodeMd5 == null) {
                // When no entry is stored, the result is an empty array, not null.
                return new byte[0];
            }
            FileLog.logDebug(TAG, "getConfigFileMd5() encodeMd5 = " + encodeMd5);
            // Reverses saveMd5: the stored text is decoded first, then decrypted.
            byte[] md5 = EncryptTool.decryptBytesWithDefaultKey(TextCodec.decode(encodeMd5));
            FileLog.logInfo(TAG, "getConfigFileMd5() hexMd5 = " + Md5Utils.toHex(md5));
            return md5;
        }
	}

    public static int getConfigFileTimestamp(int configFileId) {
        synchronized (ConfigFileMd5Store.class) {
            // Returns 0 when nothing is stored for the id.
            return SharedPrefsSettings.getInstance().getInt("C_F_T_P_" + configFileId, 0);
        }
    }

	private static void saveMd5(int key, byte[] value) {
		if(value == null){
			// Null key bytes skip encryption, and these two entries are written directly instead.
			SharedPrefsSettings.getInstance().putString("D_A_C_F_M", "");
			SharedPrefsSettings.getInstance().putString("C_F_M_P_" + key, null);
			return;
		}
		
		String md5Hex = "";
		try {
			// UTF-8 is a charset every Java platform must support, so the empty catch is not
			// reached. md5Hex feeds only the log line.
			md5Hex = new String(value, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			
		}
		FileLog.logInfo(TAG, "doStorageMd5 md5Hex = " + md5Hex);
		
		byte encrypt[] = EncryptTool.encryptBytesWithDefaultKey(value);
		String encodeMd5 = TextCodec.encode(encrypt);
		SharedPrefsSettings.getInstance().putString("C_F_M_P_" + key, encodeMd5);
		
	}

    private static void saveTimestamp(int key, int value) {
        SharedPrefsSettings.getInstance().putInt("C_F_T_P_" + key, value);
    }
}
