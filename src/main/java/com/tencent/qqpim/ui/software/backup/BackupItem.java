/*
 * Software list row extended with a backup state, timestamp and selection flag.
 */
package com.tencent.qqpim.ui.software.backup;

import com.tencent.qqpim.ui.software.SoftwareListItem;

public class BackupItem extends SoftwareListItem {

    public BackupState state2;

    public long timeStamp;

    public boolean checked;
}
