/*
 * Wraps text in double quotes with no escaping: abc becomes "abc".
 */
package com.tencent.ep.transferui

internal object QuotingFunction : (String) -> String {
    override fun invoke(it: String): String = "\"$it\""
}
