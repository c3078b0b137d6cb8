/*
 * Thread factory naming each thread https-health-deadline and marking it daemon, so these threads
 * never keep the process alive.
 */
package com.tencent.ep.transfer.https

import java.util.concurrent.ThreadFactory

internal object HealthDeadlineThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "https-health-deadline").apply {
            isDaemon = true
        }
    }
}
