/*
 * Shows a full-width sheet at the bottom of the screen with three option rows and a cancel button.
 * Each row forwards its click to the matching public listener field, which is read at click time,
 * so the fields can be assigned after construction. The rows do not dismiss the dialog; only
 * cancel does.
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

class OpenThirdAppDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_open_third_app_dialog, null)
        setContentView(view)
        var params = window?.attributes
        // Skipped when the dialog has no window, which leaves the layout's default size and
        // position.
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            window?.attributes = params
        }
        view.findViewById<LinearLayout>(R.id.ll_open_wechat).setOnClickListener {
            // With a null listener the row does nothing, and the caller closes the dialog itself.
            mOpenWechatClick?.onClick(it)
        }
        view.findViewById<LinearLayout>(R.id.ll_open_qq).setOnClickListener {
            mOpenQQClick?.onClick(it)
        }
        view.findViewById<LinearLayout>(R.id.ll_open_business_wechat).setOnClickListener {
            mOpenBusinessWechatClick?.onClick(it)
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    var mOpenWechatClick: View.OnClickListener? = null
    var mOpenQQClick: View.OnClickListener? = null
    var mOpenBusinessWechatClick: View.OnClickListener? = null
}
