/*
 * Shared flag and monitor that MobileNewsService uses to hold messages until Flutter has loaded.
 */
package com.tencent.flutter_core.service.news;

public class LockHelper {
    public static boolean isLoaded = false;
    public final static Object flutterLock = new Object();
}
