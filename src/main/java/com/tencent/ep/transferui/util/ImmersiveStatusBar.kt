/*
 * Extension helpers that recolor an Activity's status bar or let content draw beneath it, plus a
 * lookup of the system status bar height. Both setters return early below Lollipop and clear
 * translucent-status mode before the color takes effect. On Marshmallow and later,
 * setupStatusBarColor picks the light-status-bar bit from the color through isColorLight, while
 * setupImmersiveStatusBar sets that bit in every case.
 */
package com.tencent.ep.transferui.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt

fun Activity.setupStatusBarColor(@ColorInt color: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
    val window = this.window
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.statusBarColor = color
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val isLightColor = isColorLight(color)
        // Read-modify-write keeps any other system UI flags already on the decor view, so only the
        // light-status-bar bit changes.
        var flags = window.decorView.systemUiVisibility
        flags = if (isLightColor) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        window.decorView.systemUiVisibility = flags
    }
}

fun Activity.setupImmersiveStatusBar() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
    val window = this.window
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT
    var flags = window.decorView.systemUiVisibility
    flags = flags or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
    window.decorView.systemUiVisibility = flags
}

fun Activity.getStatusBarHeight(): Int {
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}

private fun isColorLight(color: Int): Boolean {
    // Weighted luminance subtracted from 1; e.g. mid gray (128,128,128) gives 128/255 ≈ 0.502,
    // darkness ≈ 0.498, so it counts as light and gets dark icons.
    val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
    return darkness < 0.5
}
