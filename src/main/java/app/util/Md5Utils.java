/*
 * Computes MD5 digests of strings, byte arrays and files, and converts between byte arrays and hex
 * text. The methods that return bytes (md5Bytes, md5Digest, md5OfFilePath/md5File) feed toHex in
 * the md5Hex... wrappers, and a null digest passes through them as null. Caught checked failures
 * are printed and become null instead of being thrown. md5Hex is the odd one out: it gives
 * lowercase hex and uses the default charset, while toHex gives uppercase.
 */
package app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 用于计算md5
 */
public class Md5Utils {
    


    /**
     * These digits are lowercase and indexed by nibble value, but toHex upper-cases its final
     * string anyway.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    
    /**
     * 将一个字符串进行md5计算
     * @param txt
     * @return 以二进制的字节数组的形式返回MD5
     */
    public static byte[] md5Bytes(String txt) {
        try {
            // UTF-8 is fixed here, so the digest does not depend on the platform charset.
            byte[] bytes = txt.getBytes("UTF-8");
            return md5Digest(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 
     * @param bytes
     * @return 以二进制的字节数组的形式返回MD5
     */
    public static byte[] md5Digest(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 将一个字符串进行md5计算
     * @param txt
     * @return  返回十六进制表示的md5文件（长度为32）
     */
    public static String md5Hex(String txt) {
        String md5String = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // BigInteger with signum 1 reads the digest as a non-negative number. BigInteger drops
            // leading zero bytes, so %032x pads the result back to 32 lowercase chars. For
            // example, a digest starting 0x00 would otherwise print only 30 digits. getBytes()
            // here uses the platform default charset.
            md5String = String.format("%032x", new BigInteger(1, md.digest(txt.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Stays null when MD5 is unavailable.
        return md5String;
    }

    /**
     * 根据文件的路径计算md5
     * @param filePath
     * @return 返回byte的形式
     */
    public static byte[] md5OfFilePath(String filePath) {
        // A null or empty path returns null without touching the file system.
        if(TextUtils.isEmpty(filePath))
            return null;

        File file = new File(filePath);
        return md5File(file);
    }

    /**
     * 根据文件计算md5
     * @param file
     * @return 返回byte的形式
     */
    public static byte[] md5File(File file) {
        if(file == null)
            return null;
        
        // A missing file gives null. A directory passes this check, then fails to open and lands
        // in the catch.
        if(!file.exists())
            return null;
        
        
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int read = 0;
            // read returns -1 only at end of stream. The guard skips a 0-byte read and the loop
            // keeps going.
            do {
                read = is.read(buffer);
                if (read > 0) {
                    md5.update(buffer, 0, read);
                }
            } while (read != -1);
            
            // Returning inside try still runs finally, so the stream is closed on success as well
            // as on failure.
            return md5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only when opening, reading or getting the MD5 instance threw.
        return null;
    }
    
    /**
     * 返回十六进制的字符串形式
     * @param bytes
     * @return
     */
    public static String toHex(byte[] bytes) {
        if(bytes == null)
            return null;
        
        
        StringBuilder ret = new StringBuilder(bytes.length * 3);
        
        for (byte c: bytes) {
            // Masking with 0xFF maps a negative byte into 0..255. For example, (byte)0xAB is -85
            // and becomes 171; 171 >> 4 = 10 picks 'a' and 171 & 0x0f = 11 picks 'b', giving "AB"
            // after upper-casing.
            int upper = ((int)c) & 0xFF;
            ret.append(HEX_DIGITS[upper >> 4]);
            ret.append(HEX_DIGITS[upper & 0x0f]);
        }
        // The output is uppercase, unlike md5Hex's lowercase.
        return ret.toString().toUpperCase(Locale.US);
    }
    
    /**
     * Parses pairs of hex digits in either case into bytes, and null or empty text gives null.
     * With an odd length the last digit is dropped, because result holds length/2 entries and only
     * odd positions store a byte. For example, "abc" yields one byte, 0xab.
     */
    public static byte[] fromHex(String txt) {
        if(txt == null || txt.equals("")) {
            return null;
        }
        
        String content = txt.toLowerCase(Locale.US);
        byte[] result = new byte[content.length() / 2];
        

        char[] inp = content.toCharArray();
        if (inp == null) {
            return null;
        }
        
        byte temp = (byte) 0 ;
        int length=inp.length;
        int j=0;
        for(int i =0; i <length;i ++){
            int index = "0123456789abcdef".indexOf(inp[i]);
            
            if (i % 2 == 0) {
                // temp & 0 clears the previous pair's byte before the high nibble goes in. For
                // example, with "3f", i=0 sets temp to 0x30 and i=1 ORs in 15, storing 0x3f.
                temp = (byte) (temp & 0);
                temp = (byte) (temp | (index << 4));
            }else{
                temp = (byte) (temp | index);
                result[j] = temp;
                j++;
            }
        }

        return result;
    }
    
    /**
     * Gives the uppercase hex of the UTF-8 MD5 of txt.
     */
    public static String md5HexUtf8(String txt) {
        byte[] bytes = md5Bytes(txt);
        return toHex(bytes);
    }
    
    
    /**
     * Gives uppercase hex, or null when the path is empty, the file is missing or reading fails.
     */
    public static String md5HexOfFile(String filePath) {
        byte[] bytes = md5OfFilePath(filePath);
        return toHex(bytes);
    }
    
    /**
     * Gives the uppercase hex of an MD5 taken over raw bytes.
     */
    public static String md5HexOfBytes(byte[] data) {
        byte[] bytes = md5Digest(data);
        return toHex(bytes);
    }
}
