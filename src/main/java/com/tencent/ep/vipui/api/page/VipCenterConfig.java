/*
 * Public-field settings read by VipCenterPageView; its onCreate only logs a null showConfig,
 * payConfig or downloadCallback.
 */
package com.tencent.ep.vipui.api.page;

public class VipCenterConfig {
    public ButtonConfig showConfig;
    public ViewConfigs payConfig;
    public StringCallback downloadCallback;
    public ConfigSupplier pageInfo;
    public interface StringCallback{
        void onResult(String result);
    }

    public interface ConfigSupplier {
        PageInfo get();
    }
}
