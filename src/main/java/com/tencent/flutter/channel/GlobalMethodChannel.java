/*
 * Lazily created singleton using double-checked locking on the class; it publishes the channel
 * name GlobalMethodChannel as a public constant.
 */
package com.tencent.flutter.channel;

import io.flutter.plugin.common.MethodChannel;

public class GlobalMethodChannel {

    private static final String TAG = "GlobalMethodChannel";

    public static final String GlobalMethodChannelName = "GlobalMethodChannel";

    private MethodChannel methodChannel;

    private static volatile GlobalMethodChannel mInstance;

    public static GlobalMethodChannel getInstance() {
        if (mInstance == null) {
            synchronized (GlobalMethodChannel.class) {
                if (mInstance == null) {
                    mInstance = new GlobalMethodChannel();
                }
            }
        }
        return mInstance;
    }
}
