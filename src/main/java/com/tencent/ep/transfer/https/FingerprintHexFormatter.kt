/*
 * Formats one byte as two lowercase hex digits, for example -1 as ff.
 */
package com.tencent.ep.transfer.https

internal object FingerprintHexFormatter : (Byte) -> String {
    override fun invoke(it: Byte): String = "%02x".format(it)
}
