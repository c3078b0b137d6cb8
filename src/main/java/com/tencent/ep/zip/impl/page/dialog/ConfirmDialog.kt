/*
 * Shows a centred dialog with a title, content text, and confirm and cancel buttons, all set by
 * the caller after construction. The layout is inflated once into mView, and each setter finds its
 * TextView in it again, so setters work before or after show().
 */
package com.tencent.ep.zip.impl.page.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import common.display.ScreenUtil
import com.tencent.belnonor.R

class ConfirmDialog(context: Context) : Dialog(context) {
    private val mView: View

    init {
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = LayoutInflater.from(context)
        mView = inflater.inflate(R.layout.layout_confirm_dialog, null)
        setContentView(mView)
        val params = window?.attributes
        // Five-sixths of ScreenUtil's width, multiplied before the Int division: a width of 1000
        // gives 5000 / 6 = 833.
        params?.width = ScreenUtil.getScreenWidth() * 5 / 6
        window?.attributes = params
    }

    fun setCancelTextColor(color: Int) {
        mView.findViewById<TextView>(R.id.tv_cancel).setTextColor(color)
    }

    fun setTitle(title: String?) {
        mView.findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setContent(content: String?) {
        mView.findViewById<TextView>(R.id.tv_content).text = content
    }

    fun setConfirmText(text: String?) {
        mView.findViewById<TextView>(R.id.tv_confirm).text = text
    }

    fun setCancelText(text: String?) {
        mView.findViewById<TextView>(R.id.tv_cancel).text = text
    }

    fun setOnCancelClickListener(clickListener: View.OnClickListener?) {
        mView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(clickListener)
    }

    /**
     * Neither click listener dismisses the dialog, so the handler has to do it. Passing null
     * clears the handler.
     */
    fun setOnConfirmListener(clickListener: View.OnClickListener?) {
        mView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(clickListener)
    }
}
