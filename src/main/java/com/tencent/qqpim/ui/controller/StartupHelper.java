/*
 * Resets shared local state in a fixed order: it clears stored preferences, drops the cloud URL
 * builder and usage-switch singletons, turns the contacts feature flag off and releases the image
 * manager.
 */
package com.tencent.qqpim.ui.controller;

import com.tencent.qqpim.cloud.command.CloudParamUrlBuilder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.model.FeatureFlags;
import com.tencent.qqpim.sdk.h.usage.SoftUseSwitch;
import com.tencent.qqpim.ui.util.ImageManager;

public class StartupHelper {
    
    /**
     * 依次重置各模块的本地状态
     */
    public static void releaseAll() {
        PreferenceStore.clear();
        CloudParamUrlBuilder.releaseInstance();
        SoftUseSwitch.resetInstance();
        FeatureFlags.setContactsEnabled(false);
        ImageManager.getInstance(ContextHolder.context).release();
    }
}
