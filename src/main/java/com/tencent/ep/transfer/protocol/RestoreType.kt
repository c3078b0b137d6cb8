/*
 * String values sent as restoreType in restore requests.
 */
package com.tencent.ep.transfer.protocol

object RestoreType {
    /** 全量恢复（默认） */
    const val FULL = "full"
    /** 选择性恢复 */
    const val SELECTIVE = "selective"
}
