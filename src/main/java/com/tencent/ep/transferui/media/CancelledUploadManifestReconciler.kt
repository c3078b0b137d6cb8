/*
 * Recounts files, bytes, photos and videos among the pending files whose keys appear in the
 * manifest, and falls back to the client's counts when the manifest looks less complete.
 */
package com.tencent.ep.transferui.media

internal object CancelledUploadManifestReconciler {
    data class PendingFile(
        val key: String,
        val size: Long,
        val isVideo: Boolean,
    )

    data class Counts(
        val files: Int,
        val bytes: Long,
        val photos: Int,
        val videos: Int,
    )

    fun reconcile(
        pendingFiles: List<PendingFile>,
        manifestKeys: Set<String>,
        clientConfirmedKeys: Set<String>,
        clientCounts: Counts,
    ): Counts {
        /**
         * If any client-confirmed key is missing from the manifest, the manifest is treated as
         * incomplete and its counts are not used.
         */
        if (!manifestKeys.containsAll(clientConfirmedKeys)) {
            return clientCounts
        }

        var files = 0
        var bytes = 0L
        var photos = 0
        var videos = 0
        pendingFiles.forEach { pending ->
            if (pending.key in manifestKeys) {
                files++
                bytes += pending.size
                if (pending.isVideo) videos++ else photos++
            }
        }
        /**
         * For example, if the client counted 5 files but only 4 match the manifest, the client
         * counts are kept.
         */
        if (files < clientCounts.files) {
            return clientCounts
        }
        return Counts(files = files, bytes = bytes, photos = photos, videos = videos)
    }
}
