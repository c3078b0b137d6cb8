/*
 * Static entry point that forwards usage reports and flush requests to one registered UsageSink;
 * any call made before a sink is set is dropped without effect.
 */
package com.tencent.securedownload.sdk.task;

import com.tencent.securedownload.sdk.task.usage.UsageSink;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 使用统计插件宿主。
 */
public class SoftUseController {

    private static UsageSink sink = null;

    /**
     * Only a call that finds no sink takes effect, so later calls keep the existing sink, and
     * passing null leaves it unset for a later call to fill.
     */
    public static void setSink(UsageSink mobserImp) {
        if (sink == null) {
            Logger.e("SoftUseUploadController", "mobser == null");
            sink = mobserImp;
        }
    }

    public static void report(int featureId, String paramValues) {
        if (sink != null) {
            sink.report(featureId, paramValues);
        }
    }

    public static void upload() {
        if (sink != null) {
            sink.flush();
        }
    }
}
