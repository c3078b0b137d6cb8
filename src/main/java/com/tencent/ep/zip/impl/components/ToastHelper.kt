package com.tencent.ep.zip.impl.components

import android.widget.Toast
import app.AppContext

/**
 * Short or long toasts of the unzip module, shown from any context.
 */
object ToastHelper {

    @JvmStatic
    fun showToast(text: String, long: Boolean) {
        Toast.makeText(AppContext.context, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
