package com.tencent.ep.scanner

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

import java.util.concurrent.ConcurrentHashMap

/**
 * 扫码模块内的权限申请总线。
 *
 * 无法自行申请系统权限的页面（如 FaqActivity）发出 [PermissionRequest]，由正在监听的
 * ScannerActivity 代为申请，再以同一 requestId 通过 [completeResult] 回传结果。
 * 请求不做缓存：发出时无人监听即被丢弃，请求方靠自身超时兜底。
 */
object ScannerPermissionBus {

    /** 一次存储权限申请，requestId 用来对应结果。 */
    data class PermissionRequest(val requestId: Long)

    private val requests = MutableSharedFlow<PermissionRequest>(extraBufferCapacity = 8)

    private val results = ConcurrentHashMap<Long, CompletableDeferred<Boolean>>()

    /** 存储权限申请流，ScannerActivity 收集。 */
    val storageRequests: SharedFlow<PermissionRequest> = requests

    /** 在发出请求前登记，返回的 Deferred 在 [completeResult] 时得到是否授权。 */
    fun registerResult(requestId: Long): Deferred<Boolean> {
        val deferred = CompletableDeferred<Boolean>()
        results[requestId] = deferred
        return deferred
    }

    /** 去掉登记（已得到结果或已超时）。 */
    fun clearResult(requestId: Long) {
        results.remove(requestId)
    }

    /** 发出请求，不挂起。 */
    fun emitRequest(request: PermissionRequest) {
        requests.tryEmit(request)
    }

    /** 回传结果；未登记或已清除的 requestId 不做任何事。 */
    fun completeResult(requestId: Long, granted: Boolean) {
        results.remove(requestId)?.complete(granted)
    }
}
