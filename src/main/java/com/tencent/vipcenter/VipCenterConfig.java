package com.tencent.vipcenter;

import app.AppContext;
import channel.ChannelUtil;
import app.device.DeviceInfoFacade;
import vip.VipConfig;

public class VipCenterConfig implements VipConfig {
    private static final String TAG = "";

    @Override
    public int getVersionCode() {
        return DeviceInfoFacade.getVersionCode();
    }

    @Override
    public int getStatusCode() {
        return DeviceInfoFacade.getStatusCodeFromContext(AppContext.context);
    }

    @Override
    public int getBuildNo() {
        return 0;
    }

    @Override
    public int getSubVersion() {
        return 0;
    }

    @Override
    public String getChannel() {
        return ChannelUtil.getChannel();
    }

    @Override
    public Class<?> getEntryActivityClass() {
        return null;
    }

    @Override
    public String getExtraParam() {
        return null;
    }

    @Override
    public int getPlatform() {
        return 1;
    }

    @Override
    public int getProductId() {
        return 7;
    }

    @Override
    public int getAppId() {
        return 8;
    }

    @Override
    public int getBusinessId() {
        return 8;
    }

    @Override
    public int getTheme() {
        return 0;
    }

    @Override
    public int getMode() {
        return 0;
    }
}
