// The discovery ad module's request a listener is told about; callers cast it to the AdActionHandler
// they made. Ads are not rebuilt: no ad is ever loaded.
package com.tencent.qqpim.discovery;

public abstract class AdRequestBuilder {
}
