/*
 * Contract for turning a list of usage records into one int count.
 */
package app.usage.api;

import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;

import java.util.List;

public interface UsageCounter {
    int countUsage(List<BSDKObteRelUsageInfoEntity> usages);
}
