package com.tencent.ep.transferui.media

import android.content.Context
import kotlinx.coroutines.runBlocking

/**
 * [MediaProvider] implementation backed by [Scanner].
 */
class DefaultMediaProvider(private val context: Context) : MediaProvider {

    init {
        // Scanner is initialised for every provider instance, before any scan can run.
        Scanner.init(context)
    }

    // Blocks the calling thread until the scan has finished.
    override fun scanAllMediaFiles(): Pair<List<MediaItem>, List<MediaItem>> =
        runBlocking { Scanner.scanAllMediaFiles() }
}
