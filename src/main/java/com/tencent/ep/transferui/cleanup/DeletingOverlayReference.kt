package com.tencent.ep.transferui.cleanup

/**
 * Activity 中 deletingOverlay 属性的引用。
 */
private fun deletingOverlayReference(activity: CleanupSpaceActivity) =
    activity::deletingOverlay
