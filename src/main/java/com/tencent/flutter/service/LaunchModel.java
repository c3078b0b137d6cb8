package com.tencent.flutter.service;

/**
 * 启动模式
 */
public class LaunchModel {

    /**
     * 自动停止
     */
    public static final int AUTO_STOP = 0;

    /**
     * 手动停止
     */
    public static final int MANUAL_STOP = 1;
}
