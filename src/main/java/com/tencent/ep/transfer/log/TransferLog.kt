/*
 * Sends every log call to one replaceable Logger, falling back to android.util.Log when none is
 * set. When a custom logger is installed and tee is on, each message is also written to logcat
 * through the default logger. Every call to the delegate and every tee is wrapped, so a throwing
 * logger never reaches the caller. The delegate and the tee flag are volatile and may be changed
 * from any thread at any time.
 */
package com.tencent.ep.transfer.log

import android.util.Log

/**
 * Transfer 模块的日志门面。
 *
 * 宿主可以用 [setLogger] 注入自己的 [Logger]；未注入时回退到
 * `android.util.Log`。
 *
 * ### 线程安全
 * `delegate` 是 `@Volatile`；整个模块共享同一个实例。
 *
 * ### 错误处理
 * 自定义 [Logger] 若自身抛异常，[TransferLog] 会吞掉。日志绝不允许让
 * 传输逻辑崩溃。
 */
object TransferLog {

    /** 日志输出接口。 */
    interface Logger {
        fun d(tag: String, msg: String)
        fun i(tag: String, msg: String)
        fun w(tag: String, msg: String, tr: Throwable? = null)
        fun e(tag: String, msg: String, tr: Throwable? = null)
        fun v(tag: String, msg: String)
    }

    /**
     * Compared by identity with DefaultLogger to tell whether a custom logger is installed.
     */
    @Volatile private var delegate: Logger = DefaultLogger

    /** logcat 镜像开关，默认 `true`；由 [shouldTee] 读取。 */
    @Volatile private var teeToLogcat: Boolean = true

    /**
     * 注入自定义 logger（线程安全；随时可用）。传 null 即恢复默认。
     */
    @JvmStatic
    fun setLogger(logger: Logger?) {
        delegate = logger ?: DefaultLogger
    }

    /** 当前是否已经挂载自定义 logger（非默认实现）。 */
    @JvmStatic
    fun hasCustomLogger(): Boolean = delegate !== DefaultLogger

    /** 设置 logcat 镜像开关。 */
    @JvmStatic
    fun setTeeToLogcat(enabled: Boolean) { teeToLogcat = enabled }

    /**
     * Tees only when a custom logger is installed. With the default delegate, teeing would write
     * each line to logcat twice.
     */
    private fun shouldTee(): Boolean = teeToLogcat && delegate !== DefaultLogger

    // ─── 日志门面 ──────────────────────────────────────────────
    // logger 自身抛出的异常一律静默吞掉，不能因为日志失败而让传输逻辑崩溃。

    @JvmStatic fun d(tag: String, msg: String) {
        // The delegate is read again in shouldTee, so a concurrent setLogger can change whether
        // this message is teed.
        try { delegate.d(tag, msg) } catch (t: Throwable) {}
        if (shouldTee()) try { DefaultLogger.d(tag, msg) } catch (t: Throwable) {}
    }
    @JvmStatic fun i(tag: String, msg: String) {
        try { delegate.i(tag, msg) } catch (t: Throwable) {}
        if (shouldTee()) try { DefaultLogger.i(tag, msg) } catch (t: Throwable) {}
    }
    /**
     * JvmOverloads also generates a two-argument form, so Java callers can omit tr.
     */
    @JvmStatic @JvmOverloads fun w(tag: String, msg: String, tr: Throwable? = null) {
        try { delegate.w(tag, msg, tr) } catch (t: Throwable) {}
        if (shouldTee()) try { DefaultLogger.w(tag, msg, tr) } catch (t: Throwable) {}
    }
    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, tr: Throwable? = null) {
        try { delegate.e(tag, msg, tr) } catch (t: Throwable) {}
        if (shouldTee()) try { DefaultLogger.e(tag, msg, tr) } catch (t: Throwable) {}
    }
    @JvmStatic fun v(tag: String, msg: String) {
        try { delegate.v(tag, msg) } catch (t: Throwable) {}
        if (shouldTee()) try { DefaultLogger.v(tag, msg) } catch (t: Throwable) {}
    }

    // ─── 默认实现 ──────────────────────────────────────────

    /** 直接写入 android.util.Log 的默认实现。 */
    private object DefaultLogger : Logger {
        override fun d(tag: String, msg: String) { Log.d(tag, msg) }
        override fun i(tag: String, msg: String) { Log.i(tag, msg) }
        override fun w(tag: String, msg: String, tr: Throwable?) {
            // Uses the Log overload without a throwable when tr is null.
            if (tr != null) Log.w(tag, msg, tr) else Log.w(tag, msg)
        }
        override fun e(tag: String, msg: String, tr: Throwable?) {
            if (tr != null) Log.e(tag, msg, tr) else Log.e(tag, msg)
        }
        override fun v(tag: String, msg: String) { Log.v(tag, msg) }
    }
}
