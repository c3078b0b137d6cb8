/*
 * Stores one owner object per key under a lock and compares owners by reference. replace installs
 * a new owner and returns the old one. isCurrent and clear succeed only for the exact instance
 * currently stored.
 */
package com.tencent.ep.transfer.transport

/**
 * 用对象身份保存每个key的当前主人，避免旧对象误删新对象。
 */
internal class IdentityOwnerRegistry<T : Any> {

    private val lock = Any()
    private val owners = HashMap<String, T>()

    fun replace(key: String, owner: T): T? = synchronized(lock) {
        owners.put(key, owner)
    }

    fun isCurrent(key: String, owner: T): Boolean = synchronized(lock) {
        owners[key] === owner
    }

    fun clear(key: String, owner: T): Boolean = synchronized(lock) {
        if (owners[key] === owner) {
            owners.remove(key)
            true
        } else {
            false
        }
    }
}
