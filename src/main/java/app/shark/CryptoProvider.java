/*
 * Singleton CipherAlgorithm whose encrypt, decrypt and sign each pass the data and key unchanged
 * to the matching method a, b or c of com.tencent.tmf.gm.b_2, with no checks or conversion of
 * their own.
 */
package app.shark;

import sharkcore.CipherAlgorithm;

/**
 * 加密实现提供者
 */
public class CryptoProvider implements CipherAlgorithm {
    private static volatile CryptoProvider INSTANCE = null;

    private CryptoProvider() {

    }

    /**
     * Double-checked locking: the volatile field makes a thread that skips the lock see a fully
     * constructed instance.
     */
    public static CryptoProvider getInstance() {
        if (INSTANCE == null) {
            synchronized (CryptoProvider.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CryptoProvider();
                }
            }
        }
        return INSTANCE;
    }


    @Override
    public byte[] encrypt(byte[] orignalData, byte[] key) {
        return com.tencent.tmf.gm.b_2.a(orignalData, key);
    }

    @Override
    public byte[] decrypt(byte[] encData, byte[] key) {
        return com.tencent.tmf.gm.b_2.b(encData, key);
    }

    @Override
    public byte[] sign(byte[] data, byte[] key) {
        return com.tencent.tmf.gm.b_2.c(data, key);
    }
}
