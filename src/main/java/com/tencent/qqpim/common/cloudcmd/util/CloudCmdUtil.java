package com.tencent.qqpim.common.cloudcmd.util;

import com.tencent.qqpim.cloud.push.model.PushBaseResult;

import DorveRio.GalroDorInfo;

/**
 * Copies what a received cloud command says about itself into the base object its handler keeps.
 * The command carries no valid end time, so validEndTime keeps its value (0: no end).
 */
public class CloudCmdUtil {

    public static void fillBaseObject(PushBaseResult base, GalroDorInfo data) {
        base.resultCode = data.status;
    }
}
