/*
 * Records the channel on which each device and message id pair first arrived, and optionally the
 * reply sent for it, with every public method synchronized. register claims a key only once, and
 * origin and cachedReply look that key up afterwards. Entries beyond maxEntries are evicted oldest
 * first.
 */
package com.tencent.ep.transfer.protocol

/**
 * 跟踪消息 ID 的来源通道，并缓存对应回复，避免跨通道重复响应或响应风暴
 */
class ControlChannelTracker(
    private val maxEntries: Int = 256
) {
    /**
     * Insertion order lets trim drop the oldest registration; a repeated register does not refresh
     * an entry's position.
     */
    private val entries = LinkedHashMap<Key, Entry>()

    private data class Key(
        val deviceId: String,
        val messageId: String
    )

    private data class Entry(
        val origin: ControlChannel,
        var replyBytes: ByteArray? = null
    )

    @Synchronized
    fun register(deviceId: String, messageId: String, origin: ControlChannel): Boolean {
        val key = Key(deviceId, messageId)
        if (entries.containsKey(key)) {
            return false
        }
        entries[key] = Entry(origin)
        trim()
        return true
    }

    @Synchronized
    fun origin(deviceId: String, messageId: String): ControlChannel? {
        return entries[Key(deviceId, messageId)]?.origin
    }

    @Synchronized
    fun cacheReply(deviceId: String, messageId: String, replyBytes: ByteArray) {
        // Does nothing if the key was never registered or was evicted; the copy keeps later
        // changes by the caller out of the cache.
        entries[Key(deviceId, messageId)]?.replyBytes = replyBytes.copyOf()
    }

    @Synchronized
    fun cachedReply(deviceId: String, messageId: String): ByteArray? {
        return entries[Key(deviceId, messageId)]?.replyBytes?.copyOf()
    }

    @Synchronized
    fun clear() {
        entries.clear()
    }

    private fun trim() {
        while (entries.size > maxEntries) {
            val iterator = entries.keys.iterator()
            if (!iterator.hasNext()) return
            iterator.next()
            iterator.remove()
        }
    }
}
