/*
 * Wraps TccTeaEncryptDecrypt encryption and decryption with null checks, UTF-8 text conversion and
 * exception handling, so every method except the two raw default-key pass-throughs reports failure
 * by returning null instead of throwing. The string methods turn text into UTF-8 bytes, or parse
 * hex, and then hand off to encryptBytes and decryptBytes for a caller key, or to the library's
 * default-key calls. Encryption errors are written through FileLog, and decryption errors through
 * the Android Log.
 */
package com.tencent.wscl.wslib.platform;

import android.util.Log;

import app.util.Md5Utils;
import com.tencent.tccsync.TccTeaEncryptDecrypt;

public class EncryptTool {

    /**
     * Passes straight through with no null or length checks, unlike encryptBytes.
     */
    public static byte[] encryptBytesWithDefaultKey(byte[] data) {
        return TccTeaEncryptDecrypt.encryptWithDefaultKey(data);
    }

    public static byte[] decryptBytesWithDefaultKey(byte[] data) {
        return TccTeaEncryptDecrypt.decryptWithDefaultKey(data);
    }

    // 获取加密成二进制数据
    public static byte[] encryptStringWithDefaultKey(String data) {
        // Null text gives null. A failure while encoding to UTF-8 also gives null, after its stack
        // trace is printed.
        if (data == null) {
            return null;
        }

        byte[] bytesData;
        try {
            bytesData = data.getBytes(("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // This default-key path skips encryptBytes, so an empty string is still handed to the
        // library instead of being returned as-is.
        return TccTeaEncryptDecrypt.encryptWithDefaultKey(bytesData);
    }

    public static byte[] encryptStringToBytes(String data, byte[] key) {
        if (data == null || key == null) {
            FileLog.logError("EncryptTool", "encryptStringToBytes data or key is null");
            return null;
        }

        byte[] stringBytes;
        try {
            stringBytes = data.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Goes through encryptBytes, so an empty string comes back as an empty, unencrypted array.
        return encryptBytes(stringBytes, key);
    }

    public static String decryptBytesToStringWithDefaultKey(byte[] data) {
        if (data == null) {
            Log.e("EncryptTool", "decryptBytesToString data null");
            return null;
        }

        // A null result from the library is treated as a failed decryption and reported as null.
        byte[] decryptedData = TccTeaEncryptDecrypt.decryptWithDefaultKey(data);
        if (decryptedData == null) {
            Log.e("EncryptTool", "decryptBytesToString decrypted data null");
            return null;
        }

        // Stays null if building the UTF-8 string throws, so callers get null both for missing
        // data and for undecodable bytes.
        String string = null;
        try {
            string = new String(decryptedData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    public static String decryptBytesToString(byte[] data, byte[] key) {
        if (key == null || data == null) {
            Log.e("EncryptTool", "decryptBytesToString data or key is null");
            return null;
        }

        byte[] decryptedData = decryptBytes(data, key);
        if (decryptedData == null) {
            return null;
        }

        String string = null;
        try {
            string = new String(decryptedData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    public static byte[] decryptStringToBytes(String encryptedText, byte[] key) {
        if (key == null || encryptedText == null) {
            Log.e("EncryptTool", "decryptStringToBytes data or key is null");
            return null;
        }

        try {
            // The ciphertext is expected as hex text. Any exception thrown while parsing it or
            // decrypting it is caught below and gives null.
            byte[] byBytesData = Md5Utils.fromHex(encryptedText);
            byte[] byResultData = decryptBytes(byBytesData, key);
            if (byResultData == null) {
                return null;
            } else {
                return byResultData;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encryptBytes(byte[] data, byte[] key) {
        if (data == null || key == null) {
            FileLog.logError("EncryptTool", "encrypt data or key null");
            return null;
        }
        // An empty input array is returned as the same array without encryption. decryptBytes does
        // the same, so empty data survives a round trip.
        if (data.length == 0) {
            FileLog.logError("EncryptTool", "encrypt data len is 0");
            return data;
        }

        try {
            return TccTeaEncryptDecrypt.encrypt(data, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decryptBytes(byte[] encryptText, byte[] key) {
        if (encryptText == null || key == null) {
            Log.e("EncryptTool", "decrypt data or key null");
            return null;
        }
        if (encryptText.length == 0) {
            Log.e("EncryptTool", "decrypt(): data.length == 0");
            return encryptText;
        }
        // The ciphertext length must be a multiple of 4. For example, 10 bytes is rejected with
        // null before the library is called, while 16 bytes is passed on.
        if (encryptText.length % 4 != 0) {
            Log.d("EncryptTool", "decrypt(): data.length " + encryptText.length);
            return null;
        }

        // Exceptions thrown by the library are turned into a null result.
        try {
            return TccTeaEncryptDecrypt.decrypt(encryptText, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
