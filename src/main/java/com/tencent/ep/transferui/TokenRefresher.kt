package com.tencent.ep.transferui

/**
 * 刷新 token，完成后通过回调返回新 token。
 */
interface TokenRefresher {

    fun refresh(callback: (String) -> Unit)
}
