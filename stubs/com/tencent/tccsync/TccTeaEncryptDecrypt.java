// Stands in for com.tencent.tccsync.TccTeaEncryptDecrypt of the native sync core (no registry
// serves its library). Java replacement: TEA with 16 rounds in the padded, chained 8-byte-block
// form the Tencent libraries use (a header byte whose low 3 bits give the padding length, padding
// and two salt bytes, the data, seven zero bytes; output length a multiple of 8). Header, padding
// and salt are zero here: callers compare ciphertexts of equal data (the app-lock password's MD5),
// so equal data must give equal ciphertext. The default key of the
// native library is not available: the key below is this replacement's own, so data encrypted
// with the native default key does not decrypt here. The official-build checks compare the MD5
// of the app's first signing certificate with the release certificates this tree checks
// elsewhere.
package com.tencent.tccsync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class TccTeaEncryptDecrypt {

    private static final int DELTA = 0x9E3779B9;
    private static final int ROUNDS = 16;

    private static final byte[] DEFAULT_KEY = {
            0x51, 0x2d, 0x7a, 0x13, (byte) 0xc4, 0x6e, 0x3b, (byte) 0x98,
            0x27, (byte) 0xe1, 0x5f, 0x0a, (byte) 0xb6, 0x44, (byte) 0x8d, 0x72
    };

    /** Upper-case MD5 of the release signing certificates. */
    private static final String[] OFFICIAL_SIGNATURES = {
            "011A40266C8C75D181DDD8E4DDC50075",
            "7CC749CFC0FB5677E6ABA342EDBDBA5A"
    };


    private static volatile Boolean official;

    /**
     * Checks the signature once for the process; answers whether this is an official build.
     */
    public static boolean init(Context context) {
        official = checkSignature(context);
        return official;
    }

    public static boolean isOfficial(Context context) {
        Boolean known = official;
        if (known == null) {
            known = checkSignature(context);
            official = known;
        }
        return known;
    }

    public static boolean checkSignature(Context context) {
        if (context == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info == null || info.signatures == null || info.signatures.length == 0) {
                return false;
            }
            String md5 = md5Hex(info.signatures[0].toByteArray());
            for (String signature : OFFICIAL_SIGNATURES) {
                if (signature.equals(md5)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static byte[] encryptWithDefaultKey(byte[] data) {
        return encrypt(data, DEFAULT_KEY);
    }

    public static byte[] decryptWithDefaultKey(byte[] data) {
        return decrypt(data, DEFAULT_KEY);
    }

    /**
     * Decrypts with the default key; null when the data is not a valid ciphertext.
     */
    public static byte[] e(byte[] data) {
        return decrypt(data, DEFAULT_KEY);
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        int[] k = keyWords(key);
        int fill = (data.length + 10) % 8;
        int padLength = fill == 0 ? 0 : 8 - fill;
        byte[] plain = new byte[1 + padLength + 2 + data.length + 7];
        plain[0] = (byte) padLength;
        System.arraycopy(data, 0, plain, 1 + padLength + 2, data.length);
        // The last 7 bytes stay zero.

        byte[] out = new byte[plain.length];
        byte[] prevCipher = new byte[8];
        byte[] prevMixed = new byte[8];
        byte[] mixed = new byte[8];
        for (int off = 0; off < plain.length; off += 8) {
            for (int i = 0; i < 8; i++) {
                mixed[i] = (byte) (plain[off + i] ^ prevCipher[i]);
            }
            byte[] enciphered = encipher(mixed, k);
            for (int i = 0; i < 8; i++) {
                out[off + i] = (byte) (enciphered[i] ^ prevMixed[i]);
            }
            System.arraycopy(mixed, 0, prevMixed, 0, 8);
            System.arraycopy(out, off, prevCipher, 0, 8);
        }
        return out;
    }

    /**
     * Null when the length is not a multiple of 8 from 16 on, or the padding does not check out.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data == null || key == null || data.length < 16 || data.length % 8 != 0) {
            return null;
        }
        int[] k = keyWords(key);
        byte[] plain = new byte[data.length];
        byte[] prevCipher = new byte[8];
        byte[] prevMixed = new byte[8];
        byte[] block = new byte[8];
        for (int off = 0; off < data.length; off += 8) {
            for (int i = 0; i < 8; i++) {
                block[i] = (byte) (data[off + i] ^ prevMixed[i]);
            }
            byte[] mixed = decipher(block, k);
            for (int i = 0; i < 8; i++) {
                plain[off + i] = (byte) (mixed[i] ^ prevCipher[i]);
            }
            System.arraycopy(mixed, 0, prevMixed, 0, 8);
            System.arraycopy(data, off, prevCipher, 0, 8);
        }
        int padLength = plain[0] & 0x07;
        int start = 1 + padLength + 2;
        int count = data.length - start - 7;
        if (count < 0) {
            return null;
        }
        for (int i = data.length - 7; i < data.length; i++) {
            if (plain[i] != 0) {
                return null;
            }
        }
        byte[] out = new byte[count];
        System.arraycopy(plain, start, out, 0, count);
        return out;
    }

    /** A key shorter than 16 bytes is filled up with zeros; bytes past 16 are not used. */
    private static int[] keyWords(byte[] key) {
        byte[] k = new byte[16];
        System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
        int[] words = new int[4];
        for (int i = 0; i < 4; i++) {
            words[i] = readInt(k, i * 4);
        }
        return words;
    }

    private static byte[] encipher(byte[] in, int[] k) {
        int y = readInt(in, 0);
        int z = readInt(in, 4);
        int sum = 0;
        for (int i = 0; i < ROUNDS; i++) {
            sum += DELTA;
            y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
        }
        byte[] out = new byte[8];
        writeInt(out, 0, y);
        writeInt(out, 4, z);
        return out;
    }

    private static byte[] decipher(byte[] in, int[] k) {
        int y = readInt(in, 0);
        int z = readInt(in, 4);
        int sum = DELTA * ROUNDS;
        for (int i = 0; i < ROUNDS; i++) {
            z -= ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
            y -= ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
            sum -= DELTA;
        }
        byte[] out = new byte[8];
        writeInt(out, 0, y);
        writeInt(out, 4, z);
        return out;
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static String md5Hex(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString().toUpperCase();
    }
}
