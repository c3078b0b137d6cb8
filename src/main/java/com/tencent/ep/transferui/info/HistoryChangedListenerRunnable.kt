/*
 * On the UI thread, reloads the backup history list first and then refreshes the device card.
 */
package com.tencent.ep.transferui.info

internal class HistoryChangedListenerRunnable(private val listener: HistoryChangedListenerAction) : Runnable {
    override fun run() {
        this.listener.activity.loadSnapshots()
        this.listener.activity.refreshCardFromDevice()
    }
}
