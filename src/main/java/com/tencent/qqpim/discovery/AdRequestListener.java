// Stand-in for com.tencent.qqpim.discovery.AdRequestListener of the discovery ad SDK (not in the
// tree, no registry serves it): told when an AdActionHandler's request ended and when one of its
// ads was shown or clicked. Ads: no ad is ever loaded, so a request always ends empty.
package com.tencent.qqpim.discovery;

public interface AdRequestListener {

    /** The request ended; its ads, none here, are in ((AdActionHandler) request).getAdMap(). */
    void onRequestFinished(AdRequestBuilder request);

    void onAdClicked(AdDisplayModel model);

    void onAdShown(AdDisplayModel model);
}
