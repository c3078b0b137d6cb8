/*
 * Builds the single ad request ADFetcher uses: ten ads for the SplashAdProxy ad id, sized to the
 * screen and limited to a fixed set of template types.
 */
package com.tencent.ep.splashAD.inner;

import com.tencent.ep.splashAD.adpublic.SplashAdProxy;
import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdRequestData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ADRequestBuilder {
    private AdRequestData buildRequest(int id, int requestNum, ArrayList types, int w, int h) {
        AdRequestData req = new AdRequestData();
        req.positionId = id;
        req.adCount = requestNum;
        req.templateTypes = types;
        req.width = w;
        req.height = h;
        return req;
    }

    public AdActionHandler buildPreloadRequest() {
        List<AdRequestData> list = new ArrayList<AdRequestData>();
        int requestNum = 10;
        int w = ScreenUtils.getScreenWidth();
        int h = ScreenUtils.getScreenHeight();

        // These twelve types are exactly the union of AdTypeChecker's image, video and special
        // sets. A type added here but not there would be requested but never downloaded by
        // ADFileManager.
        ArrayList list1 = new ArrayList(Arrays.asList(25, 39, 75, 280, 124, 240, 324, 308, 213, 224, 104, 358));
        AdRequestData req1 = buildRequest(SplashAdProxy.getAdId(), requestNum, list1, w, h);
        list.add(req1);
        ADLog.info("ADRequest", "preloadDisAdInfo : " + req1.toString());

        return new AdActionHandler(list);
    }
}
