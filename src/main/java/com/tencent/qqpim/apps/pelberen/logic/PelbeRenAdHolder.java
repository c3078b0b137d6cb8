/*
 * Pairs an ad's action handler with its display model so both can be passed around as one object.
 */
package com.tencent.qqpim.apps.pelberen.logic;

import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;

/**
 * 广告信息的容器
 *
 */
public class PelbeRenAdHolder {
    public AdActionHandler adInfo;
    public AdDisplayModel displayModel;
}
