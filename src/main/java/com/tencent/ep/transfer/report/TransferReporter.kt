/*
 * Callback that receives a report event code with string key-value parameters.
 */
package com.tencent.ep.transfer.report

fun interface TransferReporter {
    fun report(eventCode: String, params: Map<String, String>)
}
