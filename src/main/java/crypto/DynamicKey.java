/*
 * Runs the client side of a dynamic key exchange, keeping its state in static fields.
 * createDynamicKey makes random bytes, stores them as R1, encrypts them with RsaEncryptor and the
 * sync public key, and returns the result as hex. decryptKeyR2 decrypts the server's t2 with R1
 * and stores R2. decryptT3 decrypts t3 with R2 and stores the text. Each step needs the previous
 * step's key. SyncManager reads R2 through getKeyR2 when it first builds its sync processor, so R2
 * must be stored before that.
 */
package crypto;

import app.device.ConfigFacade;
import app.util.Md5Utils;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * 动态密钥
 *
 */

public class DynamicKey {

    // 客户端生成的随机密钥
    private static byte[] keyR1 = null;

    // 由 t2 解出的密钥
    private static byte[] keyR2 = null;

    // 由 t3 解出的字符串
    private static String t3 = null;

    /**
     * 生成 R1，并用RSA公钥加密
     *
     * @return 加密后的 R1 的编码字符串，失败时为null
     */
    public static String createDynamicKey() {
        // The random bytes become R1 before encryption, so R1 is replaced even when the RSA step
        // fails.
        byte[] tempKeys = generateRandomBytes();
        // 客户端生成的密钥
        setKeyR1(tempKeys);
        // RSA加密后的密钥
        byte[] rsadata = null;
        rsadata = RsaEncryptor.encrypt(tempKeys, ConfigFacade.getRsaPublicKeyForSync());
        String rsa = null;
        if (rsadata != null) {
            try {
                // A null RSA result skips encoding, so the method returns null.
                rsa = Md5Utils.toHex(rsadata);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        FileLog.logInfo("DynamicKey", "rsa = " + rsa);
        return rsa;
    }

    /**
     * 生成117字节的随机数据
     */
    private static byte[] generateRandomBytes() {
        // The length is fixed at 117 bytes; a new SecureRandom fills them on each call.
        byte[] aesKey = new byte[117];
        SecureRandom random = new SecureRandom();
        random.nextBytes(aesKey);
        return aesKey;
    }

    /**
     * t2 用 R1 解密
     * <p>
     * 更新 R2（keyR2）
     */
    public static byte[] decryptKeyR2(String t2, byte[] r1) {
        byte[] keyR2Temp = null;
        if (t2 != null) {
            try {
                // A null t2 or a decryption exception leaves the result null, and that null still
                // overwrites any earlier R2.
                keyR2Temp = EncryptTool.decryptStringToBytes(t2, r1);
            } catch (Exception e) {
                FileLog.logError("DynamicKey", e.toString());
            }
        }
        setKeyR2(keyR2Temp);
        return getKeyR2();
    }

    /**
     * t3 用 R2 解密
     */
    public static synchronized String decryptT3(String t3, byte[] r2) {
        FileLog.logInfo("DynamicKey", "decryptT3 : " + t3);
        byte[] t3Bytes = null;
        if (t3 != null) {
            try {
                // A null or failed decryption stores a null T3, replacing the previous one.
                t3Bytes = EncryptTool.decryptStringToBytes(t3, r2);
                FileLog.logInfo("DynamicKey", "t3Bytes : " + t3Bytes.toString());
            } catch (Exception e) {
                FileLog.logError("DynamicKey", e.toString());
                FileLog.logInfo("DynamicKey", "t3Bytes : null");
            }
        }
        String tempT3 = null;
        if (t3Bytes != null) {
            try {
                tempT3 = new String(t3Bytes, "UTF-8");
                FileLog.logInfo("DynamicKey", "new String(t3Bytes, \"UTF-8\") T3 length : " + tempT3.length());
            } catch (UnsupportedEncodingException e2) {
                FileLog.logError("DynamicKey", "decryptT3 e=" + e2.toString());
            }
        }
        setT3(tempT3);
        return getT3();
    }

    /**
     * @return 获取当前的 R1
     */
    public static byte[] getKeyR1() {
        return keyR1;
    }

    /**
     * @param keyR1 设置当前的 R1
     */
    private static void setKeyR1(byte[] keyR1) {
        // For an array, toString logs only the type and identity hash, not the key bytes.
        FileLog.logInfo("DynamicKey", "setKeyR1 : " + keyR1.toString());
        DynamicKey.keyR1 = keyR1;
    }

    /**
     * @return 获取当前的 R2
     */
    public static byte[] getKeyR2() {
        return keyR2;
    }

    /**
     * @param keyR2 设置当前的 R2
     */
    private static void setKeyR2(byte[] keyR2) {
        if (keyR2 != null) {
            FileLog.logInfo("DynamicKey", "setKeyR2 : " + keyR2.toString());
        } else {
            FileLog.logInfo("DynamicKey", "setKeyR2 : null");
        }
        DynamicKey.keyR2 = keyR2;
    }

    /**
     * @return 获取当前的 T3
     */
    public static String getT3() {
        return t3;
    }

    /**
     * @param t3 设置当前的 T3
     */
    private static void setT3(String t3) {
        FileLog.logInfo("DynamicKey", "setT3 length :" + StringUtil.nullToEmpty(t3).length());
        DynamicKey.t3 = t3;
    }

}
