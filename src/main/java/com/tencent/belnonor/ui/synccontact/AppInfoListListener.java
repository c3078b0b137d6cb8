/*
 * Callbacks that receive RcmAppInfo lists, with separate hooks for cached, normal and game apps.
 */
package com.tencent.belnonor.ui.synccontact;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

import java.util.List;

public interface AppInfoListListener {
    void onCachedAppsLoaded(List<RcmAppInfo> appInfoList);
    void onNormalAppsLoaded(List<RcmAppInfo> appInfoList);
    void onGameAppsLoaded(List<RcmAppInfo> appInfoList);
}
