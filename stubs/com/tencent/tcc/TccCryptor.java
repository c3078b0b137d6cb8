// Stands in for com.tencent.tcc.TccCryptor of the native crypto core (no registry serves its
// library). Java replacement: the same padded TEA as com.tencent.tccsync.TccTeaEncryptDecrypt,
// which it hands on to; a null key means the default key, which is this replacement's own (the
// native library's default key is not available, so data it encrypted does not decrypt here).
package com.tencent.tcc;

import com.tencent.tccsync.TccTeaEncryptDecrypt;

public class TccCryptor {

    public static byte[] encrypt(byte[] data, byte[] key) {
        return key == null ? TccTeaEncryptDecrypt.encryptWithDefaultKey(data) : TccTeaEncryptDecrypt.encrypt(data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return key == null ? TccTeaEncryptDecrypt.decryptWithDefaultKey(data) : TccTeaEncryptDecrypt.decrypt(data, key);
    }
}
