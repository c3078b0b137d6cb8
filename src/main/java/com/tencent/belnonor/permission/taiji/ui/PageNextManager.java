/*
 * Keeps three callbacks in static fields so separate parts of the process can pass them along
 * without holding references. Each setter replaces the previous value, each getter returns null
 * until its setter has run, and access is not synchronized.
 */
package com.tencent.belnonor.permission.taiji.ui;

import pelmelix.common.module.pgsdk.PageNextCallback;

public class PageNextManager {

    /**
     * callback and pageNextCallback are separate slots of the same type; setting one leaves the
     * other unchanged.
     */
    private static PageNextCallback callback;
    private static PageNextCallback pageNextCallback;
    private static PreviewPageCallback previewPageCallback;

    public static PageNextCallback getCallback() {
        return callback;
    }

    public static void setCallback(PageNextCallback callback) {
        PageNextManager.callback = callback;
    }

    public static PageNextCallback getPageNextCallback() {
        return pageNextCallback;
    }

    public static PreviewPageCallback getPreviewPageCallback() {
        return previewPageCallback;
    }

    public static void setPageNextCallback(PageNextCallback pageNextCallback) {
        PageNextManager.pageNextCallback = pageNextCallback;
    }

    public static void setPreviewPageCallback(PreviewPageCallback previewPageCallback) {
        PageNextManager.previewPageCallback = previewPageCallback;
    }
}
