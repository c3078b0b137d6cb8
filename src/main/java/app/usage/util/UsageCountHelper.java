/*
 * Static shortcut to the UsageCounterProxy singleton; it returns -1 while that proxy has no
 * delegate.
 */
package app.usage.util;

import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;

import java.util.ArrayList;

import app.usage.api.UsageCounterProxy;

public class UsageCountHelper {
    public static int countUsage(ArrayList<BSDKObteRelUsageInfoEntity> usages) {

        return UsageCounterProxy.getInstance().countUsage(usages);
    }
}
