package com.tencent.belnonor.service.background.obj;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 涵盖下载的各种动作
 * 
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DownloadType {
    /**
     * 设置文件路径
     */
    int SET_DIR = 0;
    /**
     * 注册监听器
     */
    int REGISTER_LISTENER = 1;
    /**
     * 下载
     */
    int DOWNLOAD = 2;
    /**
     * 暂停下载
     */
    int PAUSE = 3;
    /**
     * 取消下载
     */
    int CANCEL = 4;
}
