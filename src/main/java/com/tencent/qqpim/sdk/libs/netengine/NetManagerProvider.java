/*
 * Lazily creates one shared NetManager with double-checked locking; the volatile field lets other
 * threads see the instance once it is assigned.
 */
package com.tencent.qqpim.sdk.libs.netengine;

/***
 * 
 * 网络管理provider
 *
 *
 */
public class NetManagerProvider {
    private static volatile NetEngine instance = null;

    public static NetEngine getInstance() {
        if (instance == null) {
            synchronized (NetManagerProvider.class) {
                if (instance == null) {
                    instance = new NetManager();
                }
            }
        }
        return instance;
    }
}
