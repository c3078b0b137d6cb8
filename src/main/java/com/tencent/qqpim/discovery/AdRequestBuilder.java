// Stand-in for com.tencent.qqpim.discovery.AdRequestBuilder of the discovery ad SDK (not in the
// tree, no registry serves it): the request a listener is told about; callers cast it to the
// AdActionHandler they made. Ads: no ad is ever loaded.
package com.tencent.qqpim.discovery;

public abstract class AdRequestBuilder {
}
