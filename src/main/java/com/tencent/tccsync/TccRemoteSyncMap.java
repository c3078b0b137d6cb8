package com.tencent.tccsync;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.core.config.ConfigManager;

public class TccRemoteSyncMap {

    static {
        // Runs once when the class loads, before any call to the native getMapInfo.
        ConfigManager.getInstance().init(ConfigManager.getDefaultConfig());
    }

    private static native int getMapInfo(String phoneGuid, TccSyncMapInfo infoInOut);

    /**
     * 获取map信息
     * @param scenceID
     * @param infoInOut
     * @return native调用返回非0或抛出异常时为false
     */
    public static boolean getLastMapInfo(final String scenceID, TccSyncMapInfo infoInOut) {

        try {
            int ret = TccRemoteSyncMap.getMapInfo(scenceID, infoInOut);
            if (ret != 0) {
                // 未获取到信息
                return false;
            }

        } catch (Throwable e) {
            // The error is logged and the method returns false, since infoInOut may not be filled.
            Logger.e("TccRemoteSyncMap", e.getMessage());
            return false;
        }

        return true;
    }
}
