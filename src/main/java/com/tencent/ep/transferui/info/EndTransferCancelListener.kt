/*
 * Handles the dialog's cancel button by logging and dismissing the dialog, and leaves the running
 * transfer untouched.
 */
package com.tencent.ep.transferui.info

import android.app.Dialog
import android.view.View

import com.tencent.ep.transfer.log.TransferLog

/** 用户取消结束传输，继续当前传输 */
internal class EndTransferCancelListener(
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        TransferLog.i("BackupProgressActivity", "用户取消结束传输，继续当前传输")
        dialog.dismiss()
    }
}
