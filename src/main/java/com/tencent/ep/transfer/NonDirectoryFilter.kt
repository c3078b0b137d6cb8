/*
 * True for any file that is not a directory, including paths that don't exist.
 */
package com.tencent.ep.transfer

import java.io.File

private fun File.isNonDirectoryFile(): Boolean {
    return !isDirectory
}
