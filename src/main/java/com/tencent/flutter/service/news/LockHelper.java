/*
 * Shared static monitor and flag that MobileNewsService checks, and waits on, before it handles
 * news messages.
 */
package com.tencent.flutter.service.news;

public class LockHelper {
    static public final Object flutterLock = new Object();
    static public boolean isLoaded = false;
}
