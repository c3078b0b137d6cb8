/*
 * Lazily created process-wide singleton using double-checked locking; the volatile field makes a
 * fully constructed instance visible to threads that skip the lock.
 */
package com.tencent.qqpim.transfer.services.net.http.httpserver.process;

public class HttpServiceProvider {

    private HttpServiceProvider() {

    }

    private static volatile HttpServiceProvider instance;

    public static HttpServiceProvider getInstance() {
        if (instance == null) {
            synchronized (HttpServiceProvider.class) {
                if (instance == null) {
                    instance = new HttpServiceProvider();
                }
            }
        }
        return instance;
    }

}
