/*
 * Adjusts the base contact DAO for two cases: a record with no name line gets a placeholder name
 * line, and a group name matching one of three built-in groups marks that a default group exists.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;
import app.transfer.BackupItem;

public class DefaultGroupContactDao2 extends SYSContactDaoV2 {

    public DefaultGroupContactDao2(Context context) {
        super(context);
    }

    // 记录中已有姓名(N)时返回 null，否则返回姓名为“未命名”的记录
    @Override
    protected VCardLine getRecordOfName(BackupItem cur, VCardLine groupName, VCardLine name) {
        // Only a changed item is scanned; each pass fetches a contact line and returns null at the
        // first line whose tag part is "N".
        if (cur != null && cur.isChanged()) {
            while (!cur.isDeleted()) {
                VCardLine info = cur.getContact();
                if (info != null) {
                    if (info.getPart(0).equals("N")) {
                        return null;
                    } else {
                        cur.isEmpty();
                    }
                }
            }
        }

        VCardLine cardLine = new VCardLine();
        cardLine.appendPart(0, "N");
        cardLine.appendPart(2, "未命名");

        return cardLine;
    }

    /**
     * 根据传递进来的分组名字判断本地是否有默认分组
     * 
     * @param nameList
     */
    @Override
    protected void isHasDefaultGroup(String nameList) {
        // Sets the flag but never clears it, so one match stays recorded.
        if ("家人".equals(nameList) || "同事".equals(nameList) || "朋友".equals(nameList)) {
            hasDefaultGroup = true;
        }

    }
}
