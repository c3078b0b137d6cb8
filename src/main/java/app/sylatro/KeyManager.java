/*
 * Manages the key material used with the server: it creates a 16-character random key, encrypts it
 * with the configured public key into an encoded secret packet, and caches that pair for reuse.
 * After the handshake, onHandshakeResponse joins the random key with the returned session id,
 * stores the result in memory and in the client's key store, and broadcasts it. invalidateSession
 * drops the session and cached pair when a failing request carries the same random key, so the
 * next getSecretPair2 builds a fresh key. One lock guards session and cachedSecret.
 */
package app.sylatro;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import adb.AppContext;
import adb.CloudRequestUtil;
import adb.SessionKey;
import adb.SharkBaseConfig;

/**
 * 密钥管理器
 */
public class KeyManager {

    /**
     * Random key plus its encoded encrypted form; null until first built and after invalidation
     * with a matching key.
     */
    private Pair<String, byte[]> cachedSecret;
    private final Object lock = new Object();
    private ItemDetail client;
    /**
     * Mutated in place under lock; callers only get copies through getSession.
     */
    private SessionKey session;

    public KeyManager(Context context, ItemDetail client) {
        this.client = client;
        this.session = new SessionKey();
        // Restores a persisted session for the current threadCount, if the key store holds one.
        restoreSession();
    }

    /**
     * 获取当前会话密钥（副本）
     */
    public SessionKey getSession() {
        synchronized (lock) {
            // A copy, so callers cannot change the shared session outside the lock.
            return SessionKey.copy(session);
        }
    }

    /**
     * 获取密钥对：(明文密钥, 加密后的 jce 字节)
     *
     * @param request 请求包，会被写入密钥
     */
    public Pair<String, byte[]> getSecretPair2(ItemDetail.RequestPacket request) throws ProxyException {
        synchronized (lock) {
            // Reuse path: the same pair goes to every request until invalidateSession clears it,
            // and the request's key, when present, gets the cached random key.
            if (cachedSecret != null) {
                if (request.secretKey != null) {
                    if (request.secretKey.randomKey == null) {
                        DebugLog.log("KeyManager", "[shark_debug]getSecretPair(), sharkSend.secretKey.randomKey == null! sharkSeq: " + request.seq);
                    }
                    request.secretKey.randomKey = cachedSecret.first;
                }
                return cachedSecret;
            }

            int configId = client.ids.settings.configId;
            SharkBaseConfig config = client.ids.settings.configProvider.getConfig();
            int encryptType = config.getKeyType();
            String publicKey = config.getPublicKey(configId);
            String keyId = config.getKeyId(configId);

            // 生成随机密钥
            String newRandomKey = randomString(16);

            // 构造并加密 CSSecret
            SecretPacket secretPacket = new SecretPacket();
            secretPacket.version = 1;
            secretPacket.keyType = encryptType;
            secretPacket.keyId = keyId;

            try {
                secretPacket.encryptedKey = PayloadUtil.encryptPayload(KeyCodec.toBytes(newRandomKey), getPublicKeyBytes(encryptType, publicKey), client.ids.getCodec());
            } catch (UnsupportedEncodingException e) {
            }

            // An empty encryption result aborts with ProxyException, leaving cachedSecret and
            // session unchanged.
            if (secretPacket.encryptedKey == null || secretPacket.encryptedKey.length == 0) {
                throw new ProxyException("asymmetricEncrypt(), encrypted result is empty: " + secretPacket.encryptedKey);
            }

            // 转换为 jce 字节
            byte[] secretZalmeRia = CloudRequestUtil.encodeSecret(secretPacket);
            if (secretZalmeRia == null || secretZalmeRia.length == 0) {
                throw new ProxyException("getSecret(), jce bytes of CSSecret is empty: " + secretZalmeRia);
            }

            // 创建新的会话密钥
            synchronized (lock) {
                session.threadCount = client.ids.getThreadCount();
                session.randomKey = newRandomKey;
                session.sessionId = null; // 尚未获得 SessionId
            }
            // getSession re-enters the lock and gives the request its own copy.
            request.secretKey = getSession();

            // 缓存通用密钥
            cachedSecret = new Pair<>(newRandomKey, secretZalmeRia);
            return cachedSecret;
        }
    }

    /**
     * 处理秘钥协商返回秘钥，保存并更新 secretKey
     *
     * @param data 服务器返回的数据
     * @param sharkSecretKey 从请求的 secretKey 中获取的上下文信息
     * @return 构造好的密钥，失败返回 null
     */
    public SessionKey onHandshakeResponse(byte[] data, SessionKey sharkSecretKey) {
        // 解析回包
        ExtraInfo rsp = CloudRequestUtil.decodeInfo(data, new ExtraInfo(), false);
        if (rsp == null) {
            return null;
        }

        // A reply without a session id yields null and leaves the stored session untouched.
        if (TextUtils.isEmpty(rsp.sessionId)) {
            return null;
        }

        // 从请求中获取 randomKey
        String randomKey = null;

        // The request's random key takes precedence; the cached pair is only a fallback, and with
        // neither the handshake result is dropped.
        if (sharkSecretKey == null || sharkSecretKey.randomKey == null) {
            // 请求中没有 randomKey 时使用缓存的密钥
            synchronized (lock) {
                if (cachedSecret != null && cachedSecret.first != null) {
                    randomKey = cachedSecret.first;
                }
            }

            if (randomKey == null) {
                return null;
            }
        } else {
            randomKey = sharkSecretKey.randomKey;
        }

        // 更新会话密钥
        SessionKey sharkSecret = new SessionKey();
        sharkSecret.threadCount = client.ids.getThreadCount();
        sharkSecret.randomKey = randomKey;
        sharkSecret.sessionId = rsp.sessionId;

        saveSession(sharkSecret);
        return sharkSecret;
    }

    /**
     * 清除与请求密钥相同的会话密钥及通用密钥
     *
     * @param reqKey 请求中的密钥
     * @param errorCode 错误码
     */
    public void invalidateSession(SessionKey reqKey, int errorCode) {
        if (reqKey == null || TextUtils.isEmpty(reqKey.randomKey)) {
            return;
        }

        boolean shouldClearSession = false;

        synchronized (lock) {
            // 检查是否是当前会话的密钥导致的错误
            String currentRandomKey = session.randomKey;
            // Clears only when the failing request used the current session's key, so an error
            // from an older key does not wipe a newer session.
            if (!TextUtils.isEmpty(currentRandomKey) && currentRandomKey.equals(reqKey.randomKey)) {
                shouldClearSession = true;
                session.randomKey = null;
                session.sessionId = null;
            }

            // 清除无用的通用密钥
            if (cachedSecret != null && cachedSecret.first != null && cachedSecret.first.equals(reqKey.randomKey)) {
                cachedSecret = null;
            }
        }

        if (shouldClearSession) {
            // 清除持久化的会话密钥
            client.getKeyStore().remove(client.ids.getThreadCount());
        }
    }

    /**
     * 保存新的会话密钥
     */
    private void saveSession(SessionKey sharkSecret) {
        // The in-memory copy is updated first under lock, then persisted and broadcast with error
        // code 0 outside it.
        synchronized (lock) {
            session.threadCount = sharkSecret.threadCount;
            session.randomKey = sharkSecret.randomKey;
            session.sessionId = sharkSecret.sessionId;
        }

        // 持久化
        client.getKeyStore().save(sharkSecret);
        // 广播通知会话密钥已更新
        sendSecretBroadcast(AppContext.getContext(), client.ids.settings.sharkPkg,
                0, sharkSecret);
    }

    /**
     * 从持久化存储恢复会话密钥
     */
    private void restoreSession() {
        SessionKey cached = client.getKeyStore().load(client.ids.getThreadCount());
        if (cached != null) {
            synchronized (lock) {
                session.threadCount = cached.threadCount;
                session.randomKey = cached.randomKey;
                session.sessionId = cached.sessionId;
            }
        }
    }

    // ==================== 私有工具方法 ====================

    /**
     * 获取公钥字节
     */
    private static byte[] getPublicKeyBytes(int encryptType, String publicKey) throws ProxyException {
        // Type 0 keys have their header stripped and go through IntroPrefs.decode; type 1 keys
        // must be exactly 128 characters; type 1 and any other type are decoded by
        // KeyCodec.decodeKey.
        if (encryptType == 0) {
            String pemCert = PayloadUtil.stripPublicKeyHeader(publicKey);
            return IntroPrefs.decode(pemCert, 0);
        } else if (encryptType == 1 && (publicKey == null || publicKey.length() != 128)) {
            throw new ProxyException("SM2 public key must be 128 chars! actually: " + publicKey);
        }
        return KeyCodec.decodeKey(publicKey);
    }

    /**
     * 生成随机字符串
     */
    private String randomString(int length) {
        String ramdomBase = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer tempBuff = new StringBuffer();
        // Each of the length characters is picked uniformly from the 62-character alphabet, so 16
        // characters give 62^16 possible keys.
        SecureRandom rand = new SecureRandom();
        for (int i = 0; i < length; i++) {
            int randNum = rand.nextInt(ramdomBase.length());
            String rand1 = ramdomBase.substring(randNum, randNum + 1);
            tempBuff.append(rand1);
        }
        return tempBuff.toString();
    }

    /**
     * 发送协商密钥广播
     *
     * @param session 协商成功时传递完整会话密钥，失败时传 null
     */
    private static void sendSecretBroadcast(Context context, String sharkPkg, int errorCode, SessionKey session) {
        try {
            // The action carries this app's package name and the intent is limited to that
            // package. Session fields are added only for error code 0 with a non-null session; any
            // throwable is swallowed.
            final String key = String.format("action.sk.got:%s", context.getPackageName());
            Intent intent = new Intent(key);
            intent.setPackage(context.getPackageName());
            intent.putExtra("k.s.p", sharkPkg);
            intent.putExtra("k.rc", errorCode);
            if (errorCode == 0 && session != null) {
                intent.putExtra("k.sc.a", session.threadCount);
                intent.putExtra("k.sc.k", session.randomKey);
                intent.putExtra("k.sc.s", session.sessionId);
            }
            context.sendBroadcast(intent, AppContext.getBroadcastPermission());
        } catch (Throwable e) {
        }
    }
}
