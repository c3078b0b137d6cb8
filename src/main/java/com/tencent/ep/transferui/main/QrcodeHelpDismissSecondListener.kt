/*
 * Closes the QR-code help dialog it was given on any tap, the same as the other dismiss listener.
 */
package com.tencent.ep.transferui.main

import android.app.Dialog
import android.view.View

/**
 * 二维码帮助弹窗的另一个点击监听器 — 点击后关闭弹窗。
 */
internal class QrcodeHelpDismissSecondListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
