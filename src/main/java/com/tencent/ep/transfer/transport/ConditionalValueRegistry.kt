/*
 * Keeps a thread-safe map from string keys to values behind one lock, and the read properties
 * return copies. The two-argument remove deletes an entry only when the stored object is the very
 * same instance. This lets a caller that holds an older value release it without dropping a value
 * registered later under that key.
 */
package com.tencent.ep.transfer.transport

/**
 * 按key保存当前值；可以只摘除仍指向同一个旧对象的条目，
 * 避免旧调用方误删后来登记的新条目。
 */
internal class ConditionalValueRegistry<T : Any> {

    private val lock = Any()
    private val values = HashMap<String, T>()

    /** 当前已登记的key数量 */
    val size: Int
        get() = synchronized(lock) { values.size }

    /** 当前是否没有任何key */
    val isEmpty: Boolean
        get() = synchronized(lock) { values.isEmpty() }

    /** 当前已登记的key快照 */
    val keys: Set<String>
        get() = synchronized(lock) { values.keys.toSet() }

    /** 当前已登记的值快照 */
    val currentValues: Collection<T>
        get() = synchronized(lock) { values.values.toList() }

    /** 读取某个key当前值 */
    fun get(key: String): T? = synchronized(lock) { values[key] }

    /**
     * 在锁内提交当前值，并返回被替换的旧对象。
     */
    fun replace(
        key: String,
        value: T
    ): T? = synchronized(lock) {
        // HashMap.put returns the previous value, or null when the key was new.
        values.put(key, value)
    }

    /**
     * 无条件摘除key，返回被摘除的值。
     */
    fun remove(key: String): T? = synchronized(lock) {
        values.remove(key)
    }

    /**
     * 只有key当前仍指向同一实例才摘除，避免旧调用方删除后来的新条目。
     */
    fun remove(
        key: String,
        value: T
    ): Boolean = synchronized(lock) {
        // The comparison uses reference identity (===), not equals. A newer value that is equal
        // but distinct is kept.
        if (values[key] === value) {
            values.remove(key)
            true
        } else {
            false
        }
    }

    /** 创建统一快照，避免后续本地操作在遍历时修改 Map */
    fun snapshotEntries(): List<Pair<String, T>> = synchronized(lock) {
        // The list is built under the lock, so it stays fixed while the map changes afterwards.
        values.map { (key, value) -> key to value }
    }

    /** 只清空本地状态 */
    fun clear() {
        synchronized(lock) { values.clear() }
    }
}
