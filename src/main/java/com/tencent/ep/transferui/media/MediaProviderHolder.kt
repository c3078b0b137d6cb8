package com.tencent.ep.transferui.media

/**
 * [MediaProvider] 的全局持有者。
 *
 * SDK 内部各处通过 [get] 读取已注册的实现。
 */
object MediaProviderHolder {

    /**
     * Volatile so a provider set or cleared on one thread is seen by readers on other threads
     * without locking.
     */
    @Volatile
    private var provider: MediaProvider? = null

    /** 注册（或替换）MediaProvider */
    fun set(provider: MediaProvider) {
        this.provider = provider
    }

    /**
     * 获取已注册的 MediaProvider
     *
     * @throws IllegalStateException 未注入 provider
     */
    fun get(): MediaProvider =
        provider ?: throw IllegalStateException("MediaProvider 未初始化，请在 Info 中提供 mediaProvider 实现")

    /** 获取或 null */
    fun getOrNull(): MediaProvider? = provider

    /** 清除注册 */
    fun clear() {
        provider = null
    }
}
