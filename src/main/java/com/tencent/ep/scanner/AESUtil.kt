package com.tencent.ep.scanner

import android.util.Base64

import com.tencent.ep.transfer.log.TransferLog

import java.security.MessageDigest

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

/**
 * AES 加解密工具
 *
 * 加密规则：
 * 1. 密钥生成：使用 pcGuid 的 MD5 哈希值的前 16 字节
 * 2. IV：使用密钥本身
 * 3. 加密算法：AES/CBC/PKCS5Padding
 * 4. 编码：Base64（NO_WRAP）
 */
object AESUtil {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val ALGORITHM = "AES"
    private const val KEY_SIZE = 16
    private const val TAG = "AESUtil"

    /**
     * AES 加密（使用指定用户的 GUID）
     *
     * 加密流程：
     * 1. 生成 AES 密钥：使用指定用户 GUID 的 MD5 哈希值的前 16 字节
     * 2. IV：使用密钥本身作为 IV
     * 3. 加密：使用 AES/CBC/PKCS5Padding 算法
     * 4. 编码：明文字符串 -> UTF-8 bytes -> 加密 -> Base64
     *
     * @param data 待加密的明文字符串
     * @param pcGuid 指定用户的 GUID（用于生成密钥）
     * @return 加密后的 Base64 字符串，失败返回 null
     */
    fun encrypt(data: String, pcGuid: String): String? {
        return try {
            val key = generateKey(pcGuid)
            val iv = generateIV(key)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            val keySpec = SecretKeySpec(key, ALGORITHM)
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)

            val encryptedBytes = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
            Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Encrypt failed: ${e.message}", e)
            null
        }
    }

    /**
     * AES 解密（使用指定用户的 GUID）
     *
     * 解密流程：
     * 1. 生成 AES 密钥：使用指定用户 GUID 的 MD5 哈希值的前 16 字节
     * 2. IV：使用密钥本身作为 IV
     * 3. 解密：使用 AES/CBC/PKCS5Padding 算法
     * 4. 解码：Base64 -> 解密 -> 明文字符串
     *
     * @param encryptedData 加密后的 Base64 字符串
     * @param pcGuid 指定用户的 GUID（用于生成密钥，必须与加密时使用的相同）
     * @return 解密后的明文字符串，失败返回 null
     */
    fun decrypt(encryptedData: String, pcGuid: String): String? {
        return try {
            val key = generateKey(pcGuid)
            val iv = generateIV(key)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            val keySpec = SecretKeySpec(key, ALGORITHM)
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

            val decodedBytes = Base64.decode(encryptedData, Base64.NO_WRAP)
            val decryptedBytes = cipher.doFinal(decodedBytes)
            String(decryptedBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Decrypt failed: ${e.message}", e)
            null
        }
    }

    /**
     * 生成 AES 密钥
     * 使用 pcGuid 的 MD5 哈希值的前 16 字节
     *
     * @param pcGuid 用户的设备 GUID
     * @return AES 密钥字节数组（16 字节）
     */
    private fun generateKey(pcGuid: String): ByteArray {
        // 使用 MD5 哈希 pcGuid，取前 16 字节作为密钥
        val md5 = MessageDigest.getInstance("MD5")
        val hash = md5.digest(pcGuid.toByteArray(Charsets.UTF_8))
        return hash
    }

    /**
     * 生成 AES IV（初始化向量）
     * 使用密钥本身作为 IV
     *
     * @param key AES 密钥字节数组
     * @return IV 字节数组（16 字节）
     */
    private fun generateIV(key: ByteArray): ByteArray {
        // CBC 模式需要 16 字节的 IV，直接使用密钥的前 16 字节
        return key.copyOf(KEY_SIZE)
    }
}
