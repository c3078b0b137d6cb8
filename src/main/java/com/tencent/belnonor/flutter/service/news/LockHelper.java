/*
 * Shared static flag and monitor that MobileNewsService waits on before handling messages.
 */
package com.tencent.belnonor.flutter.service.news;

/**
 * 等待flutter加载完成时使用的锁
 */
public class LockHelper {

    public static boolean isLoaded = false;
    public static final Object flutterLock = new Object();

}
