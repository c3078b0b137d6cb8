/*
 * Holds one lazily created, process-wide instance and a UsageCountSource delegate that each
 * setDelegate call replaces.
 */
package app.usage.holder;

public class ProxyHolder implements UsageCountSource {
    private static ProxyHolder instance;
    private UsageCountSource delegate;

    private ProxyHolder() {
    }

    /**
     * Created on the first call under the class lock, with a second null check inside the lock.
     */
    public static ProxyHolder getInstance() {
        if (instance == null) {
            synchronized (ProxyHolder.class) {
                if (instance == null) {
                    instance = new ProxyHolder();
                }
            }
        }

        return instance;
    }

    public void setDelegate(UsageCountSource delegate) {
        this.delegate = delegate;
    }
}
