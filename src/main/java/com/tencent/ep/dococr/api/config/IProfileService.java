package com.tencent.ep.dococr.api.config;

import android.app.Activity;
import android.content.Context;

/**
 * 个人信息服务，获取配置
 */
public interface IProfileService
{
    /**
     * 客户端产品ID
     *
     * @return int 产品Id
     */
    int getProductId();

    /**
     * 获取GUID
     *
     * @return String GUID
     */
    String getGuid();

    /**
     * 跳转到反馈界面
     */
    void jumpToFeedback();

    /**
     * 检查是否登录
     *
     * @param context Activity 当前界面
     * @param callback ICheckLoginCallback 登录回调
     */
    void checkLogin(Activity context, ICheckLoginCallback callback);

    /**
     * 打开网页
     *
     * @param context Activity 当前界面
     * @param url String 地址
     */
    void openWebView(Activity context, String url);

    /**
     * 分享OCR生成的文件
     *
     * @param context Activity 当前界面
     * @param ocrFile String 分享OCR生产的文件
     */
    void shareOcrTxtFile(Activity context, String ocrFile);

    /**
     * 上传文件，获取云文件ID
     *
     * @param context Activity 当前界面
     * @param uploadFile String 上传的文件
     * @param callback IUploadFileCallback 回调
     */
    void uploadFileToCloud(Activity context, String uploadFile, IUploadFileCallback callback);

    /**
     * 跳转到主页来
     * @param context 上下文
     */
    void jumpToMainPage(Context context);
}
