/*
 * Carries the upload switch and interval parsed from a cloud command, plus that command's config
 * entry.
 */
package com.tencent.belnonor.common.galrodor.business.dataupload;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class UploadResult {

    /**
     * 是否开启
     */
    public boolean enabled;

    /**
     * 上报时间间隔
     */
    public int uploadInterval;

    /**
     * 云指令配置信息
     */
    public GalroDorConfigEntry cmdObject;
}
