/*
 * Parsed switch command: a nonzero first argument sets isOpen, and baseResult is filled from the
 * payload.
 */
package com.tencent.qqpim.cloud.switchcmd;

import com.tencent.qqpim.cloud.push.model.PushBaseResult;

public class SwitchCmd {

    public boolean isOpen = false;// 开关是否开启
    public PushBaseResult baseResult;
}
