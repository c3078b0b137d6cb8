/*
 * Callback contract for receiving message bytes, error text and disconnect notices.
 */
package com.tencent.ep.transfer.transport.impl

interface ConnectionListener {
    fun onMessage(data: ByteArray)
    /**
     * Errors arrive as plain strings, not exceptions.
     */
    fun onError(error: String)
    fun onDisconnect()
}
