/*
 * Returns the host app's version name, reading it once and caching it in a volatile field; a
 * lookup that throws logs a warning and yields an empty string.
 */
package com.tencent.ep.transfer.util

import android.content.Context

import com.tencent.ep.transfer.log.TransferLog
import app.util.AppInfo

private const val TAG = "HostAppVersion"

/**
 * 宿主 app 版本号（来自 PackageManager 的 versionName）。
 *
 * 特点：
 * - 首次读取后缓存在此处。
 * - 出错 / 取不到一律返回空字符串，不抛异常，不影响业务主流程。
 */
@Volatile
private var cachedVersion: String? = null

fun hostAppVersion(context: Context): String {
    cachedVersion?.let { return it }
    val version = runCatching {
        AppInfo.getVersionName(context.applicationContext).orEmpty()
    }.getOrElse { e ->
        TransferLog.w(TAG, "read host appVersion failed: ${e.message}")
        ""
    }
    // Empty results are cached too, so a failed read is never retried.
    cachedVersion = version
    TransferLog.i(TAG, "host appVersion=$version")
    return version
}
