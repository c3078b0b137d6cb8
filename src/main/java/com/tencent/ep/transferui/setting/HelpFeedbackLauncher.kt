package com.tencent.ep.transferui.setting

import android.app.Activity
import com.tencent.ep.transfer.log.TransferLog
import kotlin.jvm.JvmStatic

/**
 * 帮助与反馈启动器。
 *
 * 作用:
 *  模块自身并不持有帮助反馈的入口实现,而是通过 [Provider] 接口由宿主注入。
 *
 * 注入:
 *  - [setProvider] 重复注入会以最后一次为准
 *
 * 注意:
 *  - 调用方在 [launch] 返回 `false` 时,应该自行走兜底
 *  - 本 Launcher 不捕获 Provider 抛出的异常
 *
 * 线程安全:
 *  - [provider] 为 @Volatile 字段,[setProvider] / [launch] 可跨线程调用
 */
object HelpFeedbackLauncher {

    private const val TAG = "HelpFeedbackLauncher"

    /**
     * 宿主侧"帮助与反馈"启动代理接口。
     */
    interface Provider {
        /**
         * 打开"帮助与反馈"入口页。
         *
         * @param activity 当前 [Activity]
         */
        fun launchHelpAndFeedback(activity: Activity)
    }

    @Volatile
    private var provider: Provider? = null

    /**
     * 注入宿主 Provider。
     *
     * 不注入时,[launch] 直接返回 false,由调用方做兜底处理。
     *
     * @param p 宿主提供的启动器,传入 null 可清空
     */
    @JvmStatic
    fun setProvider(p: Provider?) {
        provider = p
        TransferLog.i(TAG, "setProvider: ${if (p != null) "已注入帮助反馈代理" else "已清空"}")
    }

    /**
     * 请求打开"帮助与反馈"入口页。
     *
     * @param activity 当前 [Activity]
     * @return 已提交给宿主侧代理返回 true,宿主未注入返回 false
     */
    @JvmStatic
    fun launch(activity: Activity): Boolean {
        // This log reads provider separately, so providerInjected may differ from the provider
        // actually used below.
        TransferLog.i(
            TAG,
            "launch: 请求打开帮助反馈, " +
                "activity=${activity.javaClass.simpleName}, " +
                "providerInjected=${provider != null}"
        )
        // Read the volatile field once so a concurrent setProvider(null) after the null check
        // cannot turn the call into a null dereference.
        val current = provider
        if (current != null) {
            // If this throws, the exception propagates and neither true nor the dispatch log is
            // produced.
            current.launchHelpAndFeedback(activity)
            TransferLog.i(TAG, "launch: 已分发给宿主代理, activity=${activity.javaClass.simpleName}")
            return true
        }
        TransferLog.w(TAG, "launch: provider 未注入，返回 false 供调用方兜底")
        return false
    }
}
