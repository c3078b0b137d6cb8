/*
 * Shows a full-width share sheet at the bottom of the screen with two target rows and a cancel
 * button. Each row forwards its click to mShareWechatClick or mShareQQClick, read when tapped, and
 * leaves the dialog open; only cancel dismisses it.
 */
package com.tencent.ep.zip.impl.page.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.belnonor.R

class ShareDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_share_dialog, null)
        setContentView(view)
        // Without a window, the full width and bottom gravity are not applied.
        var params = window?.attributes
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            window?.attributes = params
        }
        view.findViewById<LinearLayout>(R.id.ll_share_wechat).setOnClickListener {
            // With a null listener the tap has no effect, and the caller decides when to dismiss.
            mShareWechatClick?.onClick(it)
        }
        view.findViewById<LinearLayout>(R.id.ll_share_qq).setOnClickListener {
            mShareQQClick?.onClick(it)
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    var mShareWechatClick: View.OnClickListener? = null
    var mShareQQClick: View.OnClickListener? = null
}
