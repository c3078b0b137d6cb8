/*
 * Function-typed adapter passing each log message unchanged to listener.onLog.
 */
package com.tencent.ep.transferui.media

internal class HttpsLogHandler(
    private val listener: BackupListener,
) : (String) -> Unit {
    override fun invoke(msg: String) = listener.onLog(msg)
}
