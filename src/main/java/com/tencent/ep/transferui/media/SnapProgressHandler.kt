/*
 * Function-typed adapter forwarding each scan count unchanged to listener.onScanProgress.
 */
package com.tencent.ep.transferui.media

internal class SnapProgressHandler(
    private val listener: BackupListener,
) : (Int) -> Unit {
    override fun invoke(count: Int) = listener.onScanProgress(count)
}
