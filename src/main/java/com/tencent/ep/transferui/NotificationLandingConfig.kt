/*
 * Holds the host's idle landing Activity and extras in volatile fields written only by the setter,
 * which copies the Bundle so later caller edits don't show, and clears extras on null.
 */
package com.tencent.ep.transferui

import android.os.Bundle

/**
 * 通知落地页配置。
 *
 * 宿主通过 [setIdleLandingActivity] 把自己的空闲页 Activity 及其 extras 注册进来，
 * extras 会被复制一份保存。
 */
object NotificationLandingConfig {

    @Volatile
    var idleLandingActivity: Class<*>? = null
        private set

    @Volatile
    var idleLandingExtras: Bundle? = null
        private set

    @JvmStatic
    @JvmOverloads
    fun setIdleLandingActivity(activity: Class<*>, extras: Bundle? = null) {
        idleLandingActivity = activity
        idleLandingExtras = extras?.let { Bundle(it) }
    }
}
