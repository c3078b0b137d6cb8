/*
 * Formats one byte as two lowercase hex digits, so -1 gives ff.
 */
package com.tencent.ep.transfer

private fun Byte.toHex(): String = "%02x".format(this)
