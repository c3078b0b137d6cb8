// Stand-in for com.tencent.qqpim.discovery.AdDisplayListener of the discovery ad SDK (not in the
// tree, no registry serves it): the app's handlers for what a clicked ad opens. Ads: no ad is ever
// loaded, so the SDK never calls them.
package com.tencent.qqpim.discovery;

import android.os.Bundle;

public interface AdDisplayListener {

    void openH5(String url, boolean isAddParams, int positionId, boolean singleTop, Bundle bundle);

    void openAppDetailPage(AdDisplayModel model);

    void openMiniProgram(String appId, String channelId);

    void openAppInnerPage(String uri, String jsonParams);
}
