// The discovery ad module's handlers for what a clicked ad opens. Ads are not rebuilt: no ad is ever
// loaded, so they are never called.
package com.tencent.qqpim.discovery;

import android.os.Bundle;

public interface AdDisplayListener {

    void openH5(String url, boolean isAddParams, int positionId, boolean singleTop, Bundle bundle);

    void openAppDetailPage(AdDisplayModel model);

    void openMiniProgram(String appId, String channelId);

    void openAppInnerPage(String uri, String jsonParams);
}
