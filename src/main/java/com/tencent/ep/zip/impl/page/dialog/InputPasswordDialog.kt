/*
 * Collects a password in a masked field and reports it through mOnConfirmListener when the dialog
 * closes. Confirming with an empty field only shows a toast. Otherwise the text is stored in
 * mResult and dismiss() runs, and the dismiss listener set in init passes mResult on. Every way of
 * dismissing reaches that listener, so a cancel hands over mResult as it stands, which is empty
 * unless a password was confirmed.
 */
package com.tencent.ep.zip.impl.page.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.tencent.ep.zip.impl.components.ToastHelper
import common.display.ScreenUtil
import com.tencent.belnonor.R

class InputPasswordDialog(context: Context) : Dialog(context) {

    var mResult: String = ""

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_input_password_dialog, null)
        setContentView(view)
        val params = window?.attributes
        params?.width = ScreenUtil.getScreenWidth() * 5 / 6
        window?.attributes = params

        val ok = view.findViewById<TextView>(R.id.tv_confirm)
        val et = view.findViewById<EditText>(R.id.et_password)
        et.isFocusable = true
        et.isFocusableInTouchMode = true
        et.requestFocus()
        et.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // Recolours the confirm text as the field empties or fills. The click handler still makes
        // its own empty check.
        et.addTextChangedListener(PasswordTextWatcher(ok))

        // Keeps the soft keyboard up for the focused field. The !! throws if the dialog has no
        // window.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val cancel = view.findViewById<TextView>(R.id.tv_cancel)
        cancel.setOnClickListener { dismiss() }
        ok.setOnClickListener {
            if (et.text.toString().isEmpty()) {
                ToastHelper.showToast(context.getString(R.string.please_input_password), false)
            } else {
                mResult = et.text.toString()
                dismiss()
            }
        }
        // A Dialog keeps a single dismiss listener, so a caller that sets its own replaces this
        // one and onConfirm stops firing.
        setOnDismissListener {
            mOnConfirmListener?.onConfirm(mResult)
        }
    }

    interface PasswordConfirmListener {
        fun onConfirm(result: String)
    }

    private class PasswordTextWatcher(private val textView: TextView) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            val color = if (s.isNullOrEmpty()) "#DDDDDD" else "#2289FF"
            textView.setTextColor(Color.parseColor(color))
        }
    }


    var mOnConfirmListener: PasswordConfirmListener? = null
}
