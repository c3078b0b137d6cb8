package com.tencent.belnonor.ui.synccontact;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

import java.util.List;

/**
 * Callbacks carrying RcmAppInfo lists when loading succeeds, updates or fails.
 */
public interface AppInfoListListener {
    void onAppInfoLoaded(List<RcmAppInfo> appInfoList);
    void onAppInfoUpdated(List<RcmAppInfo> appInfoList);
    void onAppInfoFailed(List<RcmAppInfo> appInfoList);
}
