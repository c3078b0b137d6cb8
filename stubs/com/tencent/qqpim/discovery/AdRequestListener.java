// Told when an AdActionHandler's request ended and when one of its ads was shown or clicked. Ads are
// not rebuilt: no ad is ever loaded, so a request always ends empty.
package com.tencent.qqpim.discovery;

public interface AdRequestListener {

    /** The request ended; its ads, none here, are in ((AdActionHandler) request).getAdMap(). */
    void onRequestFinished(AdRequestBuilder request);

    void onAdClicked(AdDisplayModel model);

    void onAdShown(AdDisplayModel model);
}
