/*
 * Resets shared module state in one static call: the preference settings, the image-ads cache and
 * report-switch singletons, and the bitmap loader are reset, and CloudSwitches is set to disabled.
 */
package com.tencent.belnonor.ui.accesslayer;

import app.AppContext;
import app.ui.util.BitmapLoader;

import cloud.quavavex.CloudSwitches;
import prefs.SharedPrefsSettings;

import com.tencent.belnonor.common.galrodor.business.imageads.ImageAdsCache;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.ReportSwitch;

/**
 * 接入层初始化
 *
 */
public class SyncAccessInitializer {
    public static void initModules() {
        SharedPrefsSettings.reset();
        ImageAdsCache.resetInstance();
        ReportSwitch.resetInstance();

        CloudSwitches.setEnabled(false);

        BitmapLoader.getInstance(AppContext.context).reset();
    }

}
