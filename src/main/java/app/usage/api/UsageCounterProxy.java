/*
 * Process-wide UsageCounter that forwards countUsage to a delegate installed later through
 * setDelegate.
 */
package app.usage.api;

import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;

import java.util.List;

public class UsageCounterProxy implements UsageCounter {
    private static UsageCounterProxy instance;
    private UsageCounter delegate;

    private UsageCounterProxy() {
    }

    /**
     * Creates the single instance lazily under the class lock, with a second null check inside the
     * lock.
     */
    public static UsageCounterProxy getInstance() {
        if (instance == null) {
            synchronized (UsageCounterProxy.class) {
                if (instance == null) {
                    instance = new UsageCounterProxy();
                }
            }
        }

        return instance;
    }

    public void setDelegate(UsageCounter delegate) {
        this.delegate = delegate;
    }

    @Override
    public int countUsage(List<BSDKObteRelUsageInfoEntity> usages) {
        if (delegate != null) {
            return delegate.countUsage(usages);
        }

        // Returns -1 while no delegate is set. For example, a three-item list gives -1 before
        // setDelegate and the delegate's answer after it.
        return -1;
    }
}
