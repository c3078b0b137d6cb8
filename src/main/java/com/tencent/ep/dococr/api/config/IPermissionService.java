package com.tencent.ep.dococr.api.config;

import android.app.Activity;

import java.util.List;

/**
 * 权限服务
 */
public interface IPermissionService
{
    /**
     * These values equal the platform manifest permission names.
     */
    String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    String PERMISSION_CAMERA = "android.permission.CAMERA";

    /**
     * The comments below describe when each method is called; the permission list passed to
     * onDenied holds the refused ones.
     */
    interface RequestCallback
    {
        /**
         * 所有权限已经授予好
         */
        void onAllowed();

        /**
         * 权限被拒绝
         *
         * @param deniedPermissionList List<String> 拒绝授予的权限列表
         */
        void onDenied(List<String> deniedPermissionList);
    }

    /**
     * 请求权限
     *
     * @param activity      Activity 界面
     * @param permissions   String[] 权限数组
     * @param reason        String 请求权限的理由
     * @param requestResult RequestCallback 结果回调
     */
    void requestPermission(Activity activity, String[] permissions, String reason, RequestCallback requestResult);

    /**
     * 是否SD卡权限
     *
     * @return boolean true：有权限；false：没有权限
     */
    boolean hasSdPermission();

    /**
     * 是否有摄像头的权限
     *
     * @return boolean true：有权限；false：没有权限
     */
    boolean hasCameraPermission();
}
