package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager

/**
 * 判定监听器是否仍绑定当前 TM 实例。
 *
 * 判定规则：
 * - 实现仍在运行（[RemoteTransferImpl.terminated] 为 false）
 * - 当前仍用同一 TM generation（[RemoteTransferImpl.transferManagerGeneration] 与 [listenerGeneration] 相等)
 * - 当前 [RemoteTransferImpl.transferManager] 与 [listenerOwner] 引用相同
 *
 * 任意条件不满足即视为旧 TM 的延迟回调，调用方应丢弃该次回调。
 */
internal fun RemoteTransferImpl.isCurrentOwner(
    listenerGeneration: Long,
    listenerOwner: TransferManager,
): () -> Boolean = {
    synchronized(repositoryStateLock) {
        // All checks run under repositoryStateLock. The generation must match as well as the
        // identity, so a callback is dropped if the generation moved on, even when the same TM is
        // current.
        !terminated.get() &&
            transferManagerGeneration.get() == listenerGeneration &&
            transferManager != null &&
            transferManager === listenerOwner
    }
}
