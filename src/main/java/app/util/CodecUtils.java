package app.util;

import com.tencent.wscl.wslib.platform.EncryptTool;

/**
 * 用于字符编码加密解密
 *
 */
public class CodecUtils {
	
    /**
     * Null input, a null decrypt result or any Throwable all give null.
     */
    public static String decryptBytesToString(byte[] zipInp) {
        if(zipInp == null)
            return null;
        
        try {
            zipInp = EncryptTool.decryptBytesWithDefaultKey(zipInp);
            String content = null;
            if (zipInp != null) {
                content = new String(zipInp, "UTF-8");
            }
            return content;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static String decryptString(String zipInp) {
        if(zipInp == null)
            return null;
        
        try {

            // The text is turned into UTF-8 bytes before decrypting, so the ciphertext must
            // survive being held as a String.
            byte[] bytes = zipInp.getBytes("UTF-8");
            bytes = EncryptTool.decryptBytesWithDefaultKey(bytes);
            
            String content = null;
            if (bytes != null) {
                content = new String(bytes, "UTF-8");
            }
            return content;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * Returns null on null input or any failure during encoding or encryption.
     */
    public static byte[] encryptToBytes(String txt) {
        if(txt == null)
            return null;
        
        byte[] bytes = null;
        try {

            bytes = txt.getBytes("UTF-8");
            bytes = EncryptTool.encryptBytesWithDefaultKey(bytes);
            
        } catch (Throwable e) {
            e.printStackTrace();
            bytes = null;
        }
        
        return bytes;
    }
}
