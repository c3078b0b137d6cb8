package com.tencent.belnonor.permission.taiji.ui;

/**
 * 预览界面回调
 */
public interface PreviewPageCallback {

    /**
     * 页面消失回调
     */
    void onDismiss();
}
