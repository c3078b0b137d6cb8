/*
 * Shows a full-width file-source picker at the bottom of the screen with four option rows and a
 * cancel button. Each row calls its listener field, which is read at click time and may be null,
 * and then dismisses the dialog. Every choice therefore closes the sheet, whether or not a handler
 * is set.
 */
package com.tencent.ep.zip.impl.page.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.belnonor.R

class SelectFileSourceDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_select_file_source_dialog, null)
        setContentView(view)
        val params = window?.attributes
        if (params != null) {
            // MATCH_PARENT is the same constant in every LayoutParams class, so taking it from
            // LinearLayout works for the window attributes too.
            params.width = LinearLayout.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            window?.attributes = params
        }
        view.findViewById<LinearLayout>(R.id.ll_select_cloud_file).setOnClickListener {
            // The listener runs before dismiss(), while the dialog is still showing.
            mSelectCloudFileClick?.onClick(it)
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_select_local_file).setOnClickListener {
            mSelectLocalFileClick?.onClick(it)
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_select_wechat_file).setOnClickListener {
            mSelectWechatFileClick?.onClick(it)
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_select_other_file).setOnClickListener {
            mSelectOtherFileClick?.onClick(it)
            dismiss()
        }
        // Cancel only dismisses and calls no listener, so callers get no call at all for a cancel.
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    var mSelectWechatFileClick: View.OnClickListener? = null
    var mSelectCloudFileClick: View.OnClickListener? = null
    var mSelectLocalFileClick: View.OnClickListener? = null
    var mSelectOtherFileClick: View.OnClickListener? = null
}
