/*
 * Reports uploads as drained only after requiredZeroSamples consecutive samples each show zero
 * active uploads and quiet time of at least minQuietMs.
 */
package com.tencent.ep.transferui.media

/**
 * 记录是否已经连续观察到“PC 上传已排空”。
 *
 * 只有连续多次观察都满足“无活跃上传且静默时长达到阈值”，才认为上传已经排空；
 * 任何一次不满足都会把连续计数清零。
 */
internal class PcUploadDrainGate(
    private val minQuietMs: Long,
    private val requiredZeroSamples: Int = 2
) {

    private var consecutiveZeroSamples = 0

    fun observe(activeUploads: Int, quietMs: Long): Boolean {
        val drained = activeUploads == 0 && quietMs >= minQuietMs
        // With the default of 2, two drained samples in a row return true on the second; any busy
        // sample resets the streak to 0.
        consecutiveZeroSamples = if (drained) consecutiveZeroSamples + 1 else 0
        return consecutiveZeroSamples >= requiredZeroSamples
    }

    fun zeroSamples(): Int = consecutiveZeroSamples
}
