/*
 * Logs each uncaught throwable with its thread name and full stack trace, then passes it to the
 * handler supplied at construction.
 */
package com.tencent.ep.transferui.cleanup

import android.util.Log
import com.tencent.ep.transfer.log.TransferLog

private class UncaughtCrashHandler(
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, e: Throwable) {
        TransferLog.e("CleanupSpaceActivity", ">>> ❌❌❌ UNCAUGHT EXCEPTION in thread=${thread.name}: ${e.javaClass.simpleName}: ${e.message}")
        TransferLog.e("CleanupSpaceActivity", ">>> stacktrace: ${Log.getStackTraceString(e)}")
        // When defaultHandler is null, nothing further runs after logging.
        defaultHandler?.uncaughtException(thread, e)
    }
}
