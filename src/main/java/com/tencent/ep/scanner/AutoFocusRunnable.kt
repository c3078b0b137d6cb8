/*
 * Re-triggers autofocus on the scanner activity, but only while its camera preview is still
 * running.
 */
package com.tencent.ep.scanner

internal class AutoFocusRunnable(private val callback: ScannerAutoFocusCallback) : Runnable {
    override fun run() {
        if (callback.activity.isPreviewing) {
            callback.activity.triggerAutoFocus()
        }
    }
}
