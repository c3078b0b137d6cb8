/*
 * Adjusts name and group handling: a contact with no name record gets a placeholder name, and
 * three fixed group names count as default groups.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

public class Sharp_SH7228U_ContactDaoV2 extends SYSContactDaoV2 {

    public Sharp_SH7228U_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Walks every property from the first. If any property's first value is "N", the contact
     * already has a name and null is returned. Otherwise, including for a null or empty component,
     * a new "N" property is built.
     */
    protected CalendarProperty getRecordOfName(CalendarComponent cc, CalendarProperty name, CalendarProperty nickname) {
        if (cc != null) {
            if (cc.moveToFirst()) {
                while (!cc.isAfterLast()) {
                    CalendarProperty tmp = cc.getCurrentProperty();
                    String str = tmp.getValue(0);
                    if (str.equals("N")) {
                        return null;
                    }
                    cc.moveToNext();
                }
            }
        }
        // No name record present: supply a default "unnamed" one
        CalendarProperty name1 = new CalendarProperty();
        name1.setValue(0, "N");
        name1.setValue(2, "未命名");
        return name1;
    }

    @Override
    protected void isHasDefaultGroup(String groupName) {
        // The flag is only ever set here, never cleared, so once any of the three names matches it
        // stays true.
        if ("家人".equals(groupName) || "同事".equals(groupName) || "朋友".equals(groupName)) {
            hasDefaultGroup = true;
        }
    }
}
