/*
 * Holds a list of tip texts with the start and end seconds during which they apply.
 */
package com.tencent.belnonor.common.galrodor.business.featuretips;

import java.util.List;

/**
 * 功能Tips提示
 *
 */
public class FeatureTipsInfo {
    public com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry cmdInfo;
    public long startTime;
    public long endTime;
    public List<String> tips;
}
