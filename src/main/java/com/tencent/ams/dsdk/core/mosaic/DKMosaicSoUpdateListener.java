/*
 * Rebuilds the mosaic engine's so-file configuration list whenever so configs are updated, then
 * hands it to PerReqViewModel. Type-1 entries from the update and the cached type-1 config are
 * converted to HeadBindable and merged by version, so each version appears once. The loader switch
 * is pushed before the list.
 */
package com.tencent.ams.dsdk.core.mosaic;

import com.tencent.ams.dsdk.cache.SoConfigCache;
import com.tencent.ams.dsdk.core.DKConfiguration;
import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.data.SoConfig;
import com.tencent.ams.dsdk.fodder.SoConfigManager;
import com.tencent.ams.dsdk.utils.DLog;
import com.tencent.ams.mosaic.PerReqViewModel;
import com.tencent.ams.mosaic.load.HeadBindable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mosaic引擎 so 文件更新监听
 */
public class DKMosaicSoUpdateListener implements SoConfigManager.OnSoConfigUpdateListener {
    private static final String TAG = "DKMosaicSoUpdateListener";

    @Override
    public void onUpdated(List<SoConfig> configs) {
        DLog.i(TAG, "onUpdated, configs: " + configs);
        // 以 version 为 key 合并配置
        Map<String, HeadBindable> soConfigMap = new HashMap<>();
        // 1.收集新配置中 mosaic 引擎的 so 配置
        if (configs != null && !configs.isEmpty()) {
            for (SoConfig config : configs) {
                if (config != null && config.engineType == 1) {
                    HeadBindable headBindable = DKMosaicEngineHelper.getInstance().toQuickJSSOConfig(config);
                    if (headBindable != null) {
                        // A later config with the same version replaces an earlier one from this
                        // update.
                        soConfigMap.put(headBindable.version, headBindable);
                    }
                }
            }
        }
        // 2.加入缓存中的 so 配置，同 key 时覆盖
        SoConfig currentConfig = SoConfigCache.getInstance().getSoConfig(1);
        if (currentConfig != null) {
            HeadBindable headBindable = DKMosaicEngineHelper.getInstance().toQuickJSSOConfig(currentConfig);
            if (headBindable != null) {
                // For example, if the update yields versions a and b and the cache yields b, the
                // cached b replaces the new b, which leaves two entries.
                soConfigMap.put(headBindable.version, headBindable);
            }
        }

        // HashMap values come in no defined order.
        List<HeadBindable> newConfigs = new ArrayList<>(soConfigMap.values());
        PerReqViewModel.getInstance().setUseNewSoLoader(DKConfiguration.isUseNewSoLoader());
        PerReqViewModel.getInstance().updateSoConfigs(DKEngine.getApplicationContext(), newConfigs);
    }
}
