/*
 * Carries one install-magic switch: its flag (off by default), its validity window in
 * milliseconds, and the command's config entry.
 */
package com.tencent.belnonor.common.galrodor.business.installmagic;

/*
 * InstallMagic功能开关信息
 */
public class InstallMagicInfo {
    public com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry cmdInfo;

    public boolean enabled = false;

    public long startTime;

    public long endTime;
}
