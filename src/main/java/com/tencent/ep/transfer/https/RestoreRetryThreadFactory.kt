/*
 * Thread factory creating daemon threads named https-restore-retry, which do not block the process
 * from exiting.
 */
package com.tencent.ep.transfer.https

import java.util.concurrent.ThreadFactory

internal object RestoreRetryThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "https-restore-retry").apply {
            isDaemon = true
        }
    }
}
