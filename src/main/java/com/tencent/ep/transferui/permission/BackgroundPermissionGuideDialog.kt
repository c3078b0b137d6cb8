/*
 * Decides whether to show a keep-alive guide dialog and shows it, covering three checks: the
 * battery-optimization whitelist, auto-start and background run. showIfNeeded gates on the current
 * state and on BatteryOptHelper.shouldPromptUser, while showForced skips those gates; both then
 * call showInternal, which re-reads the state, builds the text with buildMessage and picks one
 * primary button action. Vendor checks come from the guide held by PermissionGuideRegistry and are
 * tri-state: true means granted, false means missing and null means undetectable. When nothing is
 * shown, onDismiss runs before returning false; when the dialog is shown, it runs from the
 * dialog's dismiss listener.
 */
package com.tencent.ep.transferui.permission

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog

/**
 * 后台保活权限引导弹窗。
 *
 * 引导用户做两件事：
 *
 * 1. 把应用加入**电池优化白名单**；
 * 2. 在厂商设置里**打开自启动 / 后台运行**权限（检测与跳转由 [PermissionGuideRegistry]
 *    中注册的实现提供）。
 *
 * 普通路径走 [showIfNeeded]，由 [BatteryOptHelper.shouldPromptUser] 决定是否提示；
 * 需要无条件弹出时调 [showForced]。
 *
 * ⚠️ 传入的必须是 Activity（对话框需要 WindowToken）。
 */
object BackgroundPermissionGuideDialog {

    private const val TAG = "BgCyteTroDialog"

    /**
     * 条件成立时弹窗（battery 白名单未加 或 vendor 权限未开）。
     *
     * 全部通过或厂商权限均无法检测时不弹。
     *
     * @param activity  必须是 Activity 上下文（弹窗需要 WindowToken）。
     * @param trigger   触发点描述，仅用于日志
     * @param onDismiss 弹窗关闭时回调（无论点哪个按钮都回调）；未弹出时也会立即回调，可为空
     */
    fun showIfNeeded(
        activity: Activity,
        trigger: String = "",
        onDismiss: (() -> Unit)? = null
    ): Boolean {
        // A finishing Activity cannot host the dialog, so return false at once but still call
        // onDismiss, so callers waiting on it can continue.
        if (activity.isFinishing) {
            onDismiss?.invoke()
            return false
        }

        val whitelisted = BatteryOptHelper.isIgnoringBatteryOptimizations(activity)
        TransferLog.d(
            TAG,
            "showIfNeeded: batteryWhitelisted=$whitelisted, trigger=$trigger"
        )

        // With the battery whitelisted, the vendor values decide. Both true skips, and both null
        // skips. Any other mix shows the dialog, for example autoStart=null with bgRun=false, or
        // any single false. If no guide is registered yet, both values are null and this branch
        // skips, so this path never reaches showInternal's default-guide fallback.
        if (whitelisted) {
            // 电池 OK，再看厂商权限
            val guide = PermissionGuideRegistry.get()
            val autoStart = guide?.hasAutoStartPermission(activity)
            val bgRun = guide?.hasBackgroundRunPermission(activity)

            // 只有当电池 OK + vendor 权限明确检测为已开启时才跳过
            if (autoStart == true && bgRun == true) {
                TransferLog.d(
                    TAG,
                    "skip: battery+vendor all OK, trigger=$trigger"
                )
                onDismiss?.invoke()
                return false
            }

            // 厂商权限均检测不到（返回 null）：跳过，降低打扰。
            if (autoStart == null && bgRun == null) {
                TransferLog.d(
                    TAG,
                    "skip: battery OK & vendor permissions undetectable, trigger=$trigger"
                )
                onDismiss?.invoke()
                return false
            }

            // 电池 OK 但 vendor 权限未开
            TransferLog.d(
                TAG,
                "show: battery OK but vendor permission missing (autoStart=$autoStart, bgRun=$bgRun)"
            )
            // showInternal reads all three states again instead of reusing these values.
            return showInternal(activity, trigger, forced = false, onDismiss = onDismiss)
        }

        // 电池未加白名单 → 由 shouldPromptUser 决定是否提示
        if (!BatteryOptHelper.shouldPromptUser(activity)) {
            TransferLog.d("BgCyteTroDialog", "skip: shouldPromptUser=false, trigger=$trigger")
            onDismiss?.invoke()
            return false
        }

        return showInternal(activity, trigger, forced = false, onDismiss = onDismiss)
    }

    /**
     * 强制弹窗：不经 [BatteryOptHelper.shouldPromptUser] 判断，
     * 即便所有权限都已 OK 也会弹出。
     *
     * @return 是否真的弹出了；Activity 正在结束或弹窗失败时返回 false
     */
    fun showForced(
        activity: Activity,
        trigger: String = "manual",
        onDismiss: (() -> Unit)? = null
    ): Boolean {
        // Same finishing-Activity guard as showIfNeeded, keeping the onDismiss contract.
        if (activity.isFinishing) {
            onDismiss?.invoke()
            return false
        }
        // forced=true disables showInternal's all-OK skip. With every check passing and a guide
        // present, the dialog still appears, with "我知道了" as a close-only button.
        return showInternal(activity, trigger, forced = true, onDismiss = onDismiss)
    }

    /**
     * 实际弹窗：非 forced 时全部权限 OK 则跳过。
     *
     * 内部统一在 try/catch 里保护，任何异常都不应让宿主流程挂掉。
     */
    private fun showInternal(
        activity: Activity,
        trigger: String,
        forced: Boolean,
        onDismiss: (() -> Unit)?
    ): Boolean {
        // Any Throwable below, including one from AlertDialog.show(), is caught at the end; the
        // caller then gets false and onDismiss.
        try {
            // 宿主未注册 guide 时兜底注册一份默认实现
            if (PermissionGuideRegistry.get() == null) {
                // Fallback so that vendor checks and settings jumps have an implementation when
                // the host registered none.
                PermissionGuideRegistry.register(DefaultExternalPermissionGuide)
                TransferLog.d(
                    TAG,
                    "no host guide registered, using DefaultExternalPermissionGuide"
                )
            }

            // The guide stays typed nullable. If it is null, both vendor values are null, and with
            // the battery OK the when below falls to its else branch.
            val guide = PermissionGuideRegistry.get()

            val batteryOk = BatteryOptHelper.isIgnoringBatteryOptimizations(activity)
            val autoStartOk = guide?.hasAutoStartPermission(activity)
            val bgRunOk = guide?.hasBackgroundRunPermission(activity)

            // 非强制模式下全部通过则跳过；强制模式总是弹出
            if (!forced && batteryOk && autoStartOk == true && bgRunOk == true) {
                TransferLog.d(
                    TAG,
                    "skip: all permissions OK, trigger=$trigger"
                )
                onDismiss?.invoke()
                return false
            }

            val message = buildMessage(
                batteryOk = batteryOk,
                autoStartOk = autoStartOk,
                bgRunOk = bgRunOk,
            )

            // 主按钮根据当前缺什么显示不同文案；都 OK 时按钮文案是「我知道了」
            val primaryText: String
            val primaryAction: () -> Unit

            // Branches are tested in order, so one gap drives the button: battery first, then
            // auto-start, then background run. Example: batteryOk=true, autoStartOk=null,
            // bgRunOk=false picks the auto-start branch with "去查看自启动设置". The background-run gap
            // shows only in the message until auto-start reads true.
            when {
                // 没加电池白名单 → 优先引导跳系统电池白名单
                !batteryOk -> {
                    primaryText = "去开启电池优化白名单"
                    primaryAction = {
                        BatteryOptHelper.requestIgnoreBatteryOptimizations(activity)
                    }
                }
                // 电池 OK 但 vendor 自启动可疑/未开 → 跳自启动
                autoStartOk != true && guide != null -> {
                    primaryText = if (autoStartOk == false) {
                        "去开启自启动权限"
                    } else {
                        // autoStartOk == null 表示无法检测，仍引导查看一次
                        "去查看自启动设置"
                    }
                    primaryAction = {
                        try {
                            guide.openAutoStartSettings(activity)
                            // The positive click handler has already called recordPrompted before
                            // this lambda runs. Here it is called again only if the settings
                            // screen opened without throwing; on failure the user gets a Toast
                            // telling them to open it by hand.
                            BatteryOptHelper.recordPrompted(activity)
                        } catch (t: Throwable) {
                            TransferLog.w(
                                TAG,
                                "openAutoStartSettings failed: ${t.message}"
                            )
                            Toast.makeText(
                                activity,
                                "无法打开自启动设置，请手动到「设置」中开启",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // 电池 + 自启动都 OK 但后台运行可疑 → 跳后台运行
                bgRunOk != true && guide != null -> {
                    primaryText = if (bgRunOk == false) {
                        "去开启后台运行"
                    } else {
                        "去查看后台运行设置"
                    }
                    primaryAction = {
                        try {
                            guide.openBackgroundRunSettings(activity)
                            BatteryOptHelper.recordPrompted(activity)
                        } catch (t: Throwable) {
                            TransferLog.w(
                                TAG,
                                "openBackgroundRunSettings failed: ${t.message}"
                            )
                            Toast.makeText(
                                activity,
                                "无法打开后台运行设置，请手动开启",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                // 全部 OK 或无 guide：仅展示文案，按钮只能关闭
                else -> {
                    primaryText = "我知道了"
                    // Empty action: a click still records the prompt and dismisses the dialog.
                    primaryAction = {}
                }
            }

            AlertDialog.Builder(activity)
                .setTitle("开启后台保活，避免备份中断")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(primaryText) { dialog, _ ->
                    TransferLog.i(
                        TAG,
                        "user clicked primary: $primaryText, trigger=$trigger"
                    )
                    // Recorded before running the action, so the prompt counts even if the action
                    // fails. dismiss() then triggers the dismiss listener and, through it,
                    // onDismiss.
                    BatteryOptHelper.recordPrompted(activity)
                    primaryAction()
                    dialog.dismiss()
                }
                .setNegativeButton("暂不") { dialog, _ ->
                    TransferLog.i(TAG, "user declined, trigger=$trigger")
                    // A decline is recorded through recordUserDeclined instead of recordPrompted.
                    BatteryOptHelper.recordUserDeclined(activity)
                    dialog.dismiss()
                }
                .setOnDismissListener {
                    TransferLog.d(TAG, "dialog dismissed, trigger=$trigger")
                    onDismiss?.invoke()
                }
                .show()

            TransferLog.i(
                TAG,
                "shown: trigger=$trigger, batteryOk=$batteryOk, " +
                    "autoStart=$autoStartOk, bgRun=$bgRunOk"
            )
            // true only means show() returned without throwing; onDismiss is left to the listener.
            return true
        } catch (t: Throwable) {
            TransferLog.w(TAG, "showInternal failed: ${t.message}", t)
            onDismiss?.invoke()
            return false
        }
    }

    /**
     * Builds the body text: an intro, one line per check whose mark follows its state, then the
     * vendor tip in bold. The marks are ✓ for true, ✗ for false and ? for null. Battery has no ?
     * line because it is a plain Boolean.
     */
    private fun buildMessage(
        batteryOk: Boolean,
        autoStartOk: Boolean?,
        bgRunOk: Boolean?
    ): CharSequence {
        val sb = SpannableStringBuilder()
        sb.append("为了让手机和电脑之间的连接保持稳定，备份不会因锁屏或长时间后台被系统中断，")
        sb.append("建议完成下面的设置：\n\n")

        // 第 1 项：电池优化
        sb.append(if (batteryOk) "✓ 系统电池优化：已加入白名单\n" else "✗ 系统电池优化：未加入白名单（强烈建议开启）\n")

        // 第 2 项：自启动（vendor）
        sb.append(
            when (autoStartOk) {
                true -> "✓ 自启动权限：已开启\n"
                false -> "✗ 自启动权限：未开启（强烈建议开启）\n"
                null -> "? 自启动权限：无法自动检测，建议手动确认开启\n"
            }
        )

        // 第 3 项：后台运行（vendor）
        sb.append(
            when (bgRunOk) {
                true -> "✓ 后台运行：已允许\n"
                false -> "✗ 后台运行：未允许（建议开启）\n"
                null -> "? 后台运行：无法自动检测，建议手动确认开启\n"
            }
        )

        sb.append("\n")
        // 厂商一句话提示（加粗高亮）—— 来自 BatteryOptHelper.vendorExtraTip
        val tipStart = sb.length
        sb.append(BatteryOptHelper.vendorExtraTip())
        sb.setSpan(
            StyleSpan(Typeface.BOLD),
            tipStart,
            sb.length,
            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Returned as a CharSequence so setMessage keeps the span; converting it to a String would
        // drop the bold.
        return sb
    }
}
