package com.tencent.qqpim.common.cloudcmd.business.simexception;

import com.tencent.qqpim.cloud.push.model.PushBaseResult;

/**
 * The SIM exception switches of the cloud command, and the command's base data.
 */
public class SIMExceptionConfig {
    public boolean onException;
    public boolean onNormal;
    public PushBaseResult cmdInfo;
}
