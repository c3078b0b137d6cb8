package app.util;


/**
 * 用于字符编码加密解密
 *
 */
public class CodecUtils {
	
    /**
     * Base64 text of the bytes; null input or any Throwable gives null.
     */
    public static String decryptBytesToString(byte[] zipInp) {
        if(zipInp == null)
            return null;
        
        try {
            return TextCodec.encode(zipInp);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static String decryptString(String zipInp) {
        if(zipInp == null)
            return null;
        
        try {

            // The text is turned into UTF-8 bytes before encoding.
            byte[] bytes = zipInp.getBytes("UTF-8");
            return TextCodec.encode(bytes);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * Bytes of the Base64 text; null on null input or bad input.
     */
    public static byte[] encryptToBytes(String txt) {
        if(txt == null)
            return null;
        
        byte[] bytes = null;
        try {

            bytes = TextCodec.decode(txt);
            
        } catch (Throwable e) {
            e.printStackTrace();
            bytes = null;
        }
        
        return bytes;
    }
}
