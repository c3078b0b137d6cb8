/*
 * Sets an Activity's status bar colour and, on API 23 and up, turns the status bar icons dark when
 * isColorLight finds the colour bright, and light otherwise.
 */
package com.tencent.ep.scanner

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 设置 Activity 的沉浸式状态栏。
 *
 * @param color 状态栏背景色
 */
fun Activity.setupStatusBarColor(color: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return

    val window = this.window
    // The bar-background flag must be set and the translucent flag cleared, or the statusBarColor
    // assignment below is not drawn.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.statusBarColor = color

    // 根据背景色亮度设置状态栏文字颜色
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val isLight = isColorLight(color)
        var flags = window.decorView.systemUiVisibility
        flags = if (isLight) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        window.decorView.systemUiVisibility = flags
    }
}

private fun isColorLight(color: Int): Boolean {
    // Weights red, green and blue by 0.299/0.587/0.114 for perceived brightness: white gives
    // darkness 0 and counts as light, while pure red gives 0.701 and counts as dark.
    val darkness = 1 - (0.299 * Color.red(color) / 255 +
            0.587 * Color.green(color) / 255 +
            0.114 * Color.blue(color) / 255)
    return darkness < 0.5
}
