/*
 * Plain holder that pairs a BackupItem source with a creation time and a display name.
 */
package contact.monitor;

import app.transfer.BackupItem;

public class DeletedContactRecord {

    public BackupItem source;

    public long createTime;

    public String displayName;

}
