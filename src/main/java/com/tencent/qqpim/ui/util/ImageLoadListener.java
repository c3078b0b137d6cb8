package com.tencent.qqpim.ui.util;

import android.graphics.Bitmap;

/**
 * 图片加载的监听器
 */
public interface ImageLoadListener {
    /**
     * 图片加载完成时回调
     * 
     * @param id 图片Id
     * @param bf bitmap数据
     * @param uri 图片uri
     */
    public void onImageLoaded(int id, Bitmap bf, String uri);

    /**
     * 图片更新时回调
     * 
     * @param id 图片Id
     * @param bf bitmap数据
     * @param uri 图片uri
     */
    public void onImageUpdated(int id, Bitmap bf, String uri);

}
