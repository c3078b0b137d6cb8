/*
 * Lazily creates one process-wide DefaultNetManager using double-checked locking on a volatile
 * field, so concurrent first calls all receive the same instance.
 */
package com.tencent.belnonor.sdk.libs.netengine;

public class NetEngineProvider {
    private static volatile NetManager instance = null;

    public static NetManager getInstance() {
        if (instance == null) {
            synchronized (NetEngineProvider.class) {
                if (instance == null) {
                    instance = new DefaultNetManager();
                }
            }
        }
        return instance;
    }
}
