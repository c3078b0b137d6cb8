/*
 * Allows at most one in-flight connection attempt per device id. begin hands out a fresh token, or
 * null if the device already has one. The attempt calls isCurrent to check that it has not been
 * superseded, and finish releases the entry only with the matching token. invalidate and clear
 * drop tokens unconditionally, after which the old holder's finish returns false.
 */
package com.tencent.ep.transfer.transport

import java.util.concurrent.atomic.AtomicLong

/**
 * 设备级建连尝试的同步守卫：每个设备同时只允许存在一个建连令牌。
 */
internal class ConnectionAttemptRegistry {

    private val nextToken = AtomicLong(0L)
    private val lock = Any()
    private val activeTokens = HashMap<String, Long>()

    /** 当前同时存在的设备级建连尝试数量 */
    val size: Int
        get() = synchronized(lock) { activeTokens.size }

    /**
     * 尝试为设备登记唯一建连令牌；已有尝试时返回 null。
     * 登记成功后应调用 [finish] 释放。
     */
    fun begin(deviceId: String): Long? {
        // The token is drawn before the lock is taken, so a refused call still uses up a number.
        // Tokens never repeat: after token 3 is invalidated, the next begin gets 4 or higher.
        val token = nextToken.incrementAndGet()
        return synchronized(lock) {
            if (activeTokens.containsKey(deviceId)) {
                null
            } else {
                activeTokens[deviceId] = token
                token
            }
        }
    }

    /** 校验令牌是否仍是该设备的当前令牌 */
    fun isCurrent(deviceId: String, token: Long): Boolean =
        synchronized(lock) { activeTokens[deviceId] == token }

    /** 只有当前令牌才能释放守卫，防止旧尝试误删新尝试 */
    fun finish(deviceId: String, token: Long): Boolean =
        synchronized(lock) {
            // A stale token, such as 3 while 4 is registered, leaves the entry untouched.
            if (activeTokens[deviceId] != token) {
                false
            } else {
                activeTokens.remove(deviceId)
                true
            }
        }

    /** 使该设备的当前尝试立即失效 */
    fun invalidate(deviceId: String): Boolean =
        synchronized(lock) { activeTokens.remove(deviceId) != null }

    /** 查询单个设备当前是否已有建连尝试 */
    fun isConnecting(deviceId: String): Boolean =
        synchronized(lock) { activeTokens.containsKey(deviceId) }

    /** 清理所有建连令牌 */
    fun clear() {
        synchronized(lock) { activeTokens.clear() }
    }
}
