/*
 * Returns the file's name lowercased under the JVM's default locale.
 */
package com.tencent.ep.transfer

import java.io.File
import java.util.Locale

private fun File.lowerCaseFileName(): String {
    return name.lowercase(Locale.getDefault())
}
