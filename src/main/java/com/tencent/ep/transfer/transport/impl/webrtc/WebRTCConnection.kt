/*
 * Wraps one WebRTC data channel and its peer connection as a message connection that goes through
 * start, send and close. start registers a channel observer that hands incoming bytes to the
 * ConnectionListener, and it launches a coroutine that drains a bounded queue into the channel, so
 * send only enqueues. A closing channel, a failed send and notifyIceFailure each call
 * notifyDisconnect and then close. Two atomic flags make the disconnect report happen once and
 * make teardown run once.
 */
package com.tencent.ep.transfer.transport.impl.webrtc

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.transport.impl.ConnectionListener
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import org.webrtc.DataChannel
import org.webrtc.PeerConnection

/**
 * WebRTC connection implementation
 *
 * Uses an internal asynchronous send queue so callers do not block on the data channel.
 */
class WebRTCConnection(
    private val initChannel: DataChannel,
    val peerConnection: PeerConnection,
    private val connectionId: String
) {
    companion object {
        private const val TAG = "WebRTCConnection"
        private const val LOG_MESSAGE_DETAIL = false
        
        // Send queue capacity: buffer up to 1000 messages
        // If full, send() will suspend until space is available.
        private const val SEND_QUEUE_CAPACITY = 1000
    }
    
    /**
     * Assigned in start before the observer is registered, so observer callbacks find it set.
     */
    private var listener: ConnectionListener? = null
    
    // Internal async send queue
    private val sendChannel = Channel<ByteArray>(capacity = SEND_QUEUE_CAPACITY)
    /**
     * close cancels this scope, which ends the send loop coroutine.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * False before start and after close. When false, send refuses messages and the send loop
     * stops reporting errors. In close, getAndSet on this flag makes teardown run only once.
     */
    private val isRunning = AtomicBoolean(false)
    /**
     * Makes the listener receive onDisconnect at most once.
     */
    private val disconnectNotified = AtomicBoolean(false)
    private var sendJob: Job? = null
    
    val id: String get() = connectionId
    
    fun start(listener: ConnectionListener) {
        this.listener = listener
        // Set before the observer and the loop exist, so a channel close or send failure reported
        // right away still passes close's guard.
        isRunning.set(true)
        
        // Setup message observer for incoming messages
        setupInitChannelObserver()
        
        // Start async send loop
        startSendLoop()
        
        TransferLog.d(TAG, "[$connectionId] Connection started")
    }
    
    /**
     * Send message to remote device (async, non-blocking).
     * 
     * The message is enqueued and sent asynchronously by the background loop.
     */
    suspend fun send(bytes: ByteArray): TransferResult<Unit> {
        // Rejects sends quickly after close. If close runs after this check, the cancelled queue
        // makes sendChannel.send throw, and the catch below turns that into a failure.
        if (!isRunning.get()) {
            return TransferResult.failure(IllegalStateException("Connection closed"))
        }
        
        return try {
            // Suspends while 1000 messages are already queued. Success means the message was
            // queued, not delivered to the peer.
            sendChannel.send(bytes)
            TransferResult.success(Unit)
        } catch (e: Exception) {
            TransferResult.failure(e)
        }
    }
    
    fun close() {
        // Only the first caller tears down, even when the observer, the send loop and
        // notifyIceFailure race to close.
        if (!isRunning.getAndSet(false)) return

        TransferLog.d(TAG, "[$connectionId] Closing connection")

        // Drops the messages still queued and ends the for loop in the send job.
        sendChannel.cancel()
        sendJob?.cancel()
        scope.cancel()

        // Each step has its own try, so a failure in one step does not skip the later ones.
        try {
            try {
                initChannel.unregisterObserver()
            } catch (e: Exception) {
                TransferLog.w(TAG, "[$connectionId] Error unregistering init observer: ${e.message}")
            }
            
            try {
                initChannel.close()
            } catch (e: Exception) {
                TransferLog.w(TAG, "[$connectionId] Error closing init channel: ${e.message}")
            }
            
            try {
                peerConnection.close()
            } catch (e: Exception) {
                TransferLog.w(TAG, "[$connectionId] Error closing peer connection: ${e.message}")
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "[$connectionId] Error during close: ${e.message}")
        }

        TransferLog.d(TAG, "[$connectionId] Connection closed")
    }
    
    fun isRunning(): Boolean = isRunning.get()
    
    /**
     * Called when ICE connection fails - notifies disconnect and closes the connection.
     */
    fun notifyIceFailure() {
        if (!isRunning.get()) return

        TransferLog.w(TAG, "[$connectionId] ICE FAILED")
        // close never notifies, so the disconnect is reported here first, before resources are
        // released.
        notifyDisconnect()
        close()
    }

    private fun notifyDisconnect() {
        // The first path to get here wins. For example, an ICE failure followed by a CLOSED
        // channel state produces a single onDisconnect.
        if (disconnectNotified.compareAndSet(false, true)) {
            listener?.onDisconnect()
        }
    }

    private fun setupInitChannelObserver() {
        initChannel.registerObserver(object : DataChannel.Observer {
            override fun onStateChange() {
                val state = initChannel.state()
                TransferLog.d(TAG, "[$connectionId] Init channel state: $state")
                
                // CLOSING counts as closed, so teardown starts as soon as closing begins.
                if (state == DataChannel.State.CLOSED || state == DataChannel.State.CLOSING) {
                    notifyDisconnect()
                    close()
                }
            }
            
            override fun onBufferedAmountChange(previousAmount: Long) {}
            
            override fun onMessage(buffer: DataChannel.Buffer) {
                // Copies the bytes from position to limit into a new array, so a 12-byte payload
                // gives a 12-byte array.
                val data = ByteArray(buffer.data.remaining())
                buffer.data.get(data)
                
                listener?.onMessage(data)
            }
        })
    }
    
    /**
     * Starts the background loop to process sending messages.
     */
    private fun startSendLoop() {
        sendJob = scope.launch {
            for (bytes in sendChannel) {
                try {
                    // The second argument, true, marks the message as binary.
                    val buffer = DataChannel.Buffer(ByteBuffer.wrap(bytes), true)
                    val success = initChannel.send(buffer)
                    
                    // A false return and a thrown exception are made to take the same error path.
                    if (!success) {
                        throw RuntimeException("DataChannel send returned false")
                    }
                } catch (e: Exception) {
                    // A failure that happens after close has started is not reported as an error.
                    if (isRunning.get()) {
                        // Notify error -> disconnect -> close
                        listener?.onError(e.message ?: "Send failed")
                        notifyDisconnect()
                        close()
                    }
                    // Any failure stops the loop, and messages still in the queue are never sent.
                    break
                }
            }
        }
    }
}
