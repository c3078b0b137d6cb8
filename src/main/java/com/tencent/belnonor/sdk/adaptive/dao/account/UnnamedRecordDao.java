/*
 * Extends ExcludeSim0LocalPhoneDao so that every record ends up with a name. getRecordOfName scans
 * the item's vCard lines for an N line and builds a placeholder when none is found.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardLine;

public class UnnamedRecordDao extends ExcludeSim0LocalPhoneDao {

    public UnnamedRecordDao(Context context) {
        super(context);
    }

    /**
     * 记录中已有 N 行时返回 null，否则补一个值为“未命名”的 N 行。
     */
    @Override
    protected VCardLine getRecordOfName(BackupItem backupItem,
                                        VCardLine nLine, VCardLine fnLine) {
        // A null item, or one whose isChanged is false, skips the scan and goes straight to the
        // placeholder.
        if (backupItem != null && backupItem.isChanged()) {
            while (!backupItem.isDeleted()) {
                VCardLine contact = backupItem.getContact();
                if (contact != null) {
                    String key = contact.getPart(0);
                    // Only the first part, the property key, is compared, so any N line counts
                    // whatever its value.
                    if (key.equals("N")) {
                        // 有值
                        return null;
                    }
                    backupItem.isEmpty();
                }
            }
        }
        VCardLine vcardLine = new VCardLine();
        vcardLine.appendPart(0, "N");
        vcardLine.appendPart(2, "未命名");
        return vcardLine;
    }

}
