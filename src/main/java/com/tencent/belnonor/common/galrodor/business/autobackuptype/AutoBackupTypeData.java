/*
 * Holds the backup type parsed from a push command, plus that command's header.
 */
package com.tencent.belnonor.common.galrodor.business.autobackuptype;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class AutoBackupTypeData {
    public GalroDorConfigEntry header;

    /**
     * 备份类型
     */
    public int backupType;
}
