package com.tencent.ep.transferui.permission

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import com.tencent.ep.transfer.log.TransferLog

/**
 * 电池优化白名单：检测、申请，以及"要不要再提示用户"的节奏记录。
 *
 * 用户点过引导后 3 天内、拒绝后 7 天内不再主动提示。
 */
object BatteryOptHelper {

    private const val TAG = "BatteryOptHelper"
    private const val SP_NAME = "transferui_battery_opt"
    private const val KEY_PROMPTED_AT = "prompted_at"
    private const val KEY_DECLINED_AT = "declined_at"
    private const val PROMPT_INTERVAL_MS = 3 * 24 * 60 * 60 * 1000L
    private const val DECLINE_INTERVAL_MS = 7 * 24 * 60 * 60 * 1000L

    /** API 23 以下没有电池优化，视为已在白名单。 */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return try {
            val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            pm?.isIgnoringBatteryOptimizations(context.packageName) ?: false
        } catch (t: Throwable) {
            TransferLog.w(TAG, "isIgnoringBatteryOptimizations failed: ${t.message}")
            false
        }
    }

    /** 未在白名单，且距上次点过引导、上次拒绝都已过了各自的间隔时才提示。 */
    fun shouldPromptUser(context: Context): Boolean {
        if (isIgnoringBatteryOptimizations(context)) return false
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        if (now - sp.getLong(KEY_PROMPTED_AT, 0L) < PROMPT_INTERVAL_MS) return false
        if (now - sp.getLong(KEY_DECLINED_AT, 0L) < DECLINE_INTERVAL_MS) return false
        return true
    }

    /** 拉起系统"忽略电池优化"申请；不可用时退到电池优化列表页。 */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimizations(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        try {
            context.startActivity(
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    .setData(Uri.parse("package:" + context.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (t: Throwable) {
            TransferLog.w(TAG, "request ignore battery optimizations failed: ${t.message}")
            context.startActivity(
                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    fun recordPrompted(context: Context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .edit().putLong(KEY_PROMPTED_AT, System.currentTimeMillis()).apply()
    }

    fun recordUserDeclined(context: Context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .edit().putLong(KEY_DECLINED_AT, System.currentTimeMillis()).apply()
    }

    /** 按手机厂商给出一句开启位置的提示。 */
    fun vendorExtraTip(): String {
        val brand = Build.MANUFACTURER.orEmpty().lowercase()
        return when {
            brand.contains("xiaomi") || brand.contains("redmi") ->
                "小米手机：设置 > 应用设置 > 应用管理 > 本应用 > 省电策略选「无限制」，并开启「自启动」"
            brand.contains("huawei") || brand.contains("honor") ->
                "华为/荣耀手机：设置 > 应用和服务 > 应用启动管理 > 本应用，改为手动管理并全部允许"
            brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus") ->
                "OPPO/一加手机：设置 > 电池 > 应用耗电管理 > 本应用，允许后台运行与自启动"
            brand.contains("vivo") || brand.contains("iqoo") ->
                "vivo 手机：设置 > 电池 > 后台耗电管理 > 本应用，选择「允许后台高耗电」"
            else ->
                "请在系统设置的应用管理中，允许本应用自启动与后台运行"
        }
    }
}
