package com.tencent.qqpim.config.cloud;

import com.tencent.qqpim.config.model.ConfigFileContent;

public class GalroDorConfig extends ConfigFileContent
{
    /**
     * This is only the starting value. GalroDorConfigParser overwrites it with the parsed value.
     */
    public String cmdVersion = "cloud_quavavex_3_0";

    /**
     * 是否打开半长连接
     */
    public boolean isHalfLongConnectionOpen = false;
}
