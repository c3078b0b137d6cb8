/*
 * Runs on the UI thread and redraws the device card from the current device state.
 */
package com.tencent.ep.transferui.info

internal class BackupStateListenerRunnable(private val listener: BackupStateListenerAction) : Runnable {
    override fun run() {
        this.listener.activity.refreshCardFromDevice()
    }
}
