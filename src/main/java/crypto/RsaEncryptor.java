/*
 * Encrypts bytes with RSA for DynamicKey. The key text is decoded with TextCodec into an X.509
 * public key, and the content is encrypted with RSA/ECB/PKCS1Padding. Null content, a key that
 * fails to decode or parse, and content the cipher rejects all return null. That null is what
 * DynamicKey.createDynamicKey checks before hex-encoding.
 */
package crypto;

import app.util.TextCodec;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Utils to compute RSA encryption.
 */
final class RsaEncryptor {
    /**
     * Encrypt the content by RSA algorithm.
     */
    static byte[] encrypt(byte[] content, String rseKey) {
        return rsaEncrypt(content, rseKey);
    }

    /**
     * Encrypt the content by RSA algorithm.
     */
    private static byte[] rsaEncrypt(byte[] content, String rseKey) {
        if (content == null) {
            return null;
        }
        byte[] encryptedContent = null;
        try {
            byte[] publicKey = TextCodec.decode(rseKey);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedContent = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedContent;
    }
}
