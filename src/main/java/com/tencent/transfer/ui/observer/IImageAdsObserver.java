/*
 * Callback interface: implementers receive a loaded ad image as a Bitmap through showImageAds.
 */
package com.tencent.transfer.ui.observer;

import android.graphics.Bitmap;

/**
 * 广告图片加载完成回调
 */
public interface IImageAdsObserver {
    public void showImageAds(Bitmap bitmap);
}
