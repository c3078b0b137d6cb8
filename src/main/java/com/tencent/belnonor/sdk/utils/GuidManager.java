/*
 * Stores one identifier string in up to three places and reads it back: a hidden file under the
 * external storage root, the same relative file under the public DCIM directory, and a
 * Settings.System entry. Each place holds the identifier encrypted with EncryptTool's default key
 * and then hex-encoded. saveGuid writes to every place and ignores each result. getGuid reads in
 * the fixed order external storage, DCIM, settings, then the fallback, and returns the first
 * non-empty decrypted value. File names and the settings key all start with getAccountKeyPrefix,
 * so each signed-in account has its own entries. Both public methods are synchronized on the
 * class, so a save and a read never interleave.
 */
package com.tencent.belnonor.sdk.utils;

import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import app.AppContext;
import com.tencent.qqpim.sdk.util.StorageUtil;
import app.util.TextCodec;
import account.AccountApiProvider;

import com.qq.taf.jce.HexUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Storage the guid to sdcard;Storage the guid to DCIM dir;Storage the guid to system settings;
 *
 * Reads the guid from these places in turn and returns the first one found
 */
public class GuidManager {
    private final static String TAG = "a";

    /**
     * Every member is static, so the class is never instantiated.
     */
    private GuidManager() {
    }

    /**
     * A null or empty guid returns before any write, so a blank value can never overwrite stored
     * copies. Each put returns a boolean that is discarded, so a failure in one place does not
     * stop the writes to the others.
     */
    public static synchronized void saveGuid(String guid) {
        if(TextUtils.isEmpty(guid)){
            return;
        }
        putGuidWithWesync2(guid);
        putGuidWithDcim(guid);
        putGuidWithSystemSetting2(guid);
        putGuidFallback(guid);
    }

    /**
     * The first non-empty value wins and later places are not consulted. For example, if the
     * external storage file is missing but the DCIM file decrypts, the DCIM value is returned and
     * settings are never read. A value found in a later place is not copied back to the earlier
     * ones. Because getGuidFallback returns null, the result is null when all three places miss.
     */
    public static synchronized String getGuid() {
        String guid = null;
        guid = getGuidWithWesync2();
        if (!TextUtils.isEmpty(guid)) {
            return guid;
        } else {
            // This is logged only on a miss, so the logged value is always null or empty.
            FileLog.logInfo(TAG, "getGuidWithWesync = " + guid);
        }
        guid = getGuidWithDcim();
        if (!TextUtils.isEmpty(guid)) {
            return guid;
        } else {
            FileLog.logInfo(TAG, "getGuidWithDCIM = " + guid);
        }
        guid = getGuidWithSystemSetting2();
        if(!TextUtils.isEmpty(guid)){
            return guid;
        }else {
            FileLog.logInfo(TAG, "getGuidWithSystemSetting = " + guid);
        }
        guid = getGuidFallback();
        return guid;
    }

    /**
     * guid存放到 $sdcard/.belnonor_guid/{账号前缀}_belnonor_guid.dat</br>
     *
     * @return 是否成功
     */
    private static boolean putGuidWithWesync2(String guid) {
        FileLog.logInfo(TAG, "putGuidWithWesync() guid = " + guid);
        String sdcardPathWesync;
        try {
            // The path is built inside a try because the storage path or account lookup may throw.
            // In that case the method returns false without touching the disk.
            sdcardPathWesync = StorageUtil.getExternalStoragePath() + "/.belnonor_guid/"
                + getAccountKeyPrefix() + "_belnonor_guid.dat";
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        FileLog.logInfo(TAG, "putGuidWithWesync() sdcardPathWesync = " + sdcardPathWesync);
        FileWriter fileWriter = null;
        try {
            File file = new File(sdcardPathWesync);
            // The parent directory and the file are created only when the file does not exist yet.
            // A false result from mkdirs or createNewFile is only logged, and a real failure
            // surfaces as an exception from the FileWriter below.
            if (!file.exists()) {
                boolean wesyncDirRet = file.getAbsoluteFile().getParentFile().mkdirs();
                FileLog.logInfo(TAG, "putGuidWithWesync() wesyncDirRet = " + wesyncDirRet);
                boolean createNewFileRet = file.createNewFile();
                FileLog.logInfo(TAG, "putGuidWithWesync() createNewFileRet = " + createNewFileRet);
            }
            // Opening the writer truncates the file before encryption runs. If encryption then
            // yields nothing, the file is left empty, and getGuidWithWesync2 treats an empty file
            // as a miss.
            fileWriter = new FileWriter(file);
            String guidEncryptHex = encryptGuid(guid);
            if (TextUtils.isEmpty(guidEncryptHex)) {
                return false;
            } else {
                FileLog.logInfo(TAG, "putGuidWithWesync() guidEncryptHex = " + guidEncryptHex);
                // The hex text is written with no line terminator, so the reader's single readLine
                // returns all of it.
                fileWriter.write(guidEncryptHex);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileWriter != null) {
                try {
                    // Closing flushes the written characters to disk. A close failure is only
                    // logged, and the return value has already been chosen in the try block.
                    fileWriter.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取guid
     */
    private static String getGuidWithWesync2() {
        // The path must be built exactly as in putGuidWithWesync2. Otherwise the reader looks for
        // a different file and always misses.
        String sdcardPathWesync;
        try {
            sdcardPathWesync = StorageUtil.getExternalStoragePath() + "/.belnonor_guid/"
                + getAccountKeyPrefix() + "_belnonor_guid.dat";
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        FileLog.logInfo(TAG, "getGuidWithWesync() sdcardPathWesync = " + sdcardPathWesync);
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            File file = new File(sdcardPathWesync);
            if (!file.exists()) {
                return null;
            } else {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                // Only the first line is read. For an empty file readLine returns null, which
                // falls through to the null return.
                String guidEncryptHex = bufferedReader.readLine();
                FileLog.logInfo(TAG, "getGuidWithWesync() guidEncryptHex = " + guidEncryptHex);
                if (!TextUtils.isEmpty(guidEncryptHex)) {
                    // decryptGuid returns null for malformed hex or a failed decryption, so a
                    // corrupt file also counts as a miss.
                    String guid = decryptGuid(guidEncryptHex);
                    FileLog.logInfo(TAG, "getGuidWithWesync() guid = " + guid);
                    return guid;
                } else {
                    return null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps, and closing an
            // already closed Reader has no effect, so the second close is harmless.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * guid存放到 $DCIM/.belnonor_guid/{账号前缀}_belnonor_guid.dat</br>
     *
     * @return 是否成功
     */
    private static boolean putGuidWithDcim(String guid) {
        FileLog.logInfo(TAG, "putGuidWithDCIM() guid = " + guid);
        String sdcardPathDcim;
        try {
            // Builds the same relative folder and file name as the external storage copy, but
            // under the public DCIM directory, so the two copies live in separate folders.
            sdcardPathDcim =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + "/.belnonor_guid/" + getAccountKeyPrefix()
                    + "_belnonor_guid.dat";
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        FileLog.logInfo(TAG, "putGuidWithDCIM() sdcardPathDcim = " + sdcardPathDcim);
        FileWriter fileWriter = null;
        try {
            File file = new File(sdcardPathDcim);
            if (!file.exists()) {
                boolean dcimDirRet = file.getAbsoluteFile().getParentFile().mkdirs();
                FileLog.logInfo(TAG, "putGuidWithDCIM() dcimDirRet = " + dcimDirRet);
                boolean createNewFileRet = file.createNewFile();
                FileLog.logInfo(TAG, "putGuidWithDCIM() createNewFileRet = " + createNewFileRet);
            }
            // As in the external storage writer, the file is truncated before encryption, and an
            // empty result leaves an empty file.
            fileWriter = new FileWriter(file);
            String guidEncryptHex = encryptGuid(guid);
            if (TextUtils.isEmpty(guidEncryptHex)) {
                return false;
            } else {
                FileLog.logInfo(TAG, "putGuidWithDCIM() guidEncryptHex = " + guidEncryptHex);
                fileWriter.write(guidEncryptHex);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取guid
     */
    private static String getGuidWithDcim() {
        String sdcardPathDcim;
        try {
            // This must match the path in putGuidWithDcim for the copy to be found.
            sdcardPathDcim =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + "/.belnonor_guid/" + getAccountKeyPrefix()
                    + "_belnonor_guid.dat";
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        FileLog.logInfo(TAG, "getGuidWithDCIM() sdcardPathDcim = " + sdcardPathDcim);
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            File file = new File(sdcardPathDcim);
            if (!file.exists()) {
                return null;
            } else {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                // As in getGuidWithWesync2, only the first line is read, and an empty or
                // undecryptable value yields null.
                String guidEncryptHex = bufferedReader.readLine();
                FileLog.logInfo(TAG, "getGuidWithDCIM() guidEncryptHex = " + guidEncryptHex);
                if (!TextUtils.isEmpty(guidEncryptHex)) {
                    String guid = decryptGuid(guidEncryptHex);
                    FileLog.logInfo(TAG, "getGuidWithDCIM() guid = " + guid);
                    return guid;
                } else {
                    return null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 存 systemSetting 作为配置项
     * 
     * @param guid  guid
     * @return 是否成功
     */
    private static boolean putGuidWithSystemSetting2(String guid) {
        FileLog.logInfo(TAG, "putGuidWithSystemSetting() guid = " + guid);
        try {
            // Encryption runs before the key is built, so nothing is written to settings when it
            // fails.
            String guidEncyrptHex = encryptGuid(guid);
            if (TextUtils.isEmpty(guidEncyrptHex)) {
                return false;
            } else {
                FileLog.logInfo(TAG, "putGuidWithSystemSetting() guidEncyrptHex = "
                    + guidEncyrptHex);
            }
            // The setting key is the account prefix plus a fixed suffix. When signed out it is
            // "belnonor_guid" + "belnonor_guid_system_setting_key" =
            // "belnonor_guidqqpim_guid_system_setting_key".
            String guidKey = getAccountKeyPrefix() + "belnonor_guid_system_setting_key";
            FileLog.logInfo(TAG, "guidKey = " + guidKey);
            // putString reports false when the settings provider rejects the write. Any thrown
            // exception is logged below and also reported as false.
            return Settings.System.putString(AppContext.context.getContentResolver(), guidKey, guidEncyrptHex);
        } catch (Throwable e) {
            FileLog.logError(TAG, "putGuidWithSystemSetting(): " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读 systemSetting
     */
    private static String getGuidWithSystemSetting2() {
        try {
            // This key must match the one built in putGuidWithSystemSetting2, including the
            // account prefix.
            String guidKey = getAccountKeyPrefix() + "belnonor_guid_system_setting_key";
            FileLog.logInfo(TAG, "guidKey = " + guidKey);
            // getString returns null for a key that was never written, and that null leads to the
            // null return below.
            String guidEncyrptHex = Settings.System.getString(AppContext.context.getContentResolver(), guidKey);
            if(TextUtils.isEmpty(guidEncyrptHex)){
                return null;
            }else {
                FileLog.logInfo(TAG, "getGuidWithSystemSetting() guidEncyrptHex = "
                        + guidEncyrptHex);
            }
            String guid = decryptGuid(guidEncyrptHex);
            FileLog.logInfo(TAG, "getGuidWithSystemSetting() guid = " + guid);
            return guid;
        } catch (Throwable e) {
            FileLog.logError(TAG, "getGuidWithSystemSetting(): " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The guid is encrypted with the default key and then hex-encoded, two characters per byte, so
     * 16 encrypted bytes become a 32-character string. A null buffer or empty hex gives null, and
     * every caller treats null as a failed write.
     */
    private static String encryptGuid(String guid) {
        byte[] guidEncryptBuffer = EncryptTool.encryptStringWithDefaultKey(guid);
        if(guidEncryptBuffer == null){
            return null;
        }
        String guidEncryptHex = HexUtil.bytes2HexStr(guidEncryptBuffer);
        if(TextUtils.isEmpty(guidEncryptHex)){
            return null;
        }
        return guidEncryptHex;
    }

    /**
     * This is the reverse of encryptGuid. An empty decrypted string is turned into null, so
     * callers only need an emptiness test.
     */
    private static String decryptGuid(String guidEncyrptHex) {
        byte[] guidEncryptBuffer = HexUtil.hexStr2Bytes(guidEncyrptHex);
        if(guidEncryptBuffer == null){
            return null;
        }
        String guid = EncryptTool.decryptBytesToStringWithDefaultKey(guidEncryptBuffer);
        if(TextUtils.isEmpty(guid)){
            return null;
        }
        return guid;
    }

    /**
     * 基于用户之间的隔离，按当前账号生成存储key的前缀
     */
    private static String getAccountKeyPrefix() {
        try {
            String userAccount = AccountApiProvider.getAccount().getAccount();
            FileLog.logInfo(TAG, "userAccount = " + userAccount);
            if (TextUtils.isEmpty(userAccount)) {
                return "belnonor_guid";
            } else {
                byte[] userAccountEncryptBuffer = EncryptTool.encryptStringWithDefaultKey(userAccount);
                String userAccountEncryptBase64 = TextCodec.encode(userAccountEncryptBuffer);
                FileLog.logInfo(TAG, "userAccountEncryptBase64 = " + userAccountEncryptBase64);
                return userAccountEncryptBase64;
            }
        }catch (Exception e){
            return "belnonor_guid";
        }
    }

    /**
     * This always returns null, so getGuid returns null when the three real places all miss.
     */
    private static String getGuidFallback(){
        return null;
    }

    /**
     * This writes nothing and always reports false, and saveGuid ignores that result.
     */
    private static boolean putGuidFallback(String guid){
        return false;
    }
}
