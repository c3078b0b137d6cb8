/*
 * Lists outcomes a snapshot can record; SnapshotItem defaults to SUCCESS.
 */
package com.tencent.ep.transferui.model

enum class SnapshotResult {
    SUCCESS,
    FAILED,
    PARTIAL
}
