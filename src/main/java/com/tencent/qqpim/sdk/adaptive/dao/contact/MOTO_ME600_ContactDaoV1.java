/*
 * Adapts the old Contacts API contact DAO for this device. It queries the People table directly
 * and drops contacts that come from the SIM. When a vendor query throws or returns no rows, it
 * closes the cursor and falls back to the parent's query. Every new contact is tagged with "blur"
 * as both its sync account and its source.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.sync.contact.SYSContactDaoV1;

import java.util.ArrayList;

/**
 * MOTOROLA ME600手机v1接口适配
 */
public class MOTO_ME600_ContactDaoV1 extends SYSContactDaoV1 {
    public MOTO_ME600_ContactDaoV1(Context context) {
        super(context);
    }

    /**
     * Returns the vendor cursor only if it holds at least one row, already moved to the first row.
     * A thrown query or an empty result is logged or closed, and the parent's cursor is returned
     * instead.
     */
    @Override
    protected Cursor queryContactCursor() {
        // 查询失败或无数据时使用父类的查询
        Cursor tpNum = null;
        try {
            tpNum = contentResolver.query(Contacts.People.CONTENT_URI, new String[] {
                    "_id", "source_name"
            }, null, null, sortOrder);
        } catch (Throwable e1) {
            Logger.e("MOTO_ME600_ContactDaoV1", "getAllEntityId Throwable " + e1.getMessage());
        }
        Cursor tp = tpNum;
        if (tp != null && tp.moveToFirst()) {
            return tpNum;
        }
        if (tpNum != null) {
            tpNum.close();
        }
        return super.queryContactCursor();
    }

    /**
     * Reads column 1, which is source_name in the projection queryContactCursor requests. A row is
     * skipped when that column equals the SIM marker. The loop uses moveToNext, so it starts at
     * the row after the cursor's current position.
     */
    @Override
    protected void addEntityIds(ArrayList entityIDs, Cursor tp) {
        while (tp.moveToNext()) {
            // 跳过来源为SOURCE_SIM_CONTACTS的联系人
            if ("SOURCE_SIM_CONTACTS".equals(tp.getString(1))) {
                continue;
            }
            entityIDs.add(tp.getString(tp.getColumnIndex("_id")));
        }
    }

    /**
     * Filters on _sync_account in SQL, not on source_name, and requests no sort order. It keeps
     * the same empty-or-failed fallback as queryContactCursor.
     */
    @Override
    protected Cursor queryNumberCursor() {
        // 排除SOURCE_SIM_CONTACTS账户的联系人，查询失败或无数据时使用父类的查询
        Cursor tpNum = null;
        try {
            tpNum = contentResolver.query(Contacts.People.CONTENT_URI, new String[] {
                    "_id"
            }, "_sync_account<>?", new String[] {
                    "SOURCE_SIM_CONTACTS"
            }, null);
        } catch (Throwable e1) {
            Logger.e("MOTO_ME600_ContactDaoV1", "queryNumber Throwable " + e1.getMessage());
        }
        Cursor tp = tpNum;
        if (tp != null && tp.moveToFirst()) {
            return tpNum;
        }
        if (tpNum != null) {
            tpNum.close();
        }
        return super.queryNumberCursor();
    }

    /**
     * Both keys get the same value, so new contacts match the account and source columns that the
     * queries above filter on.
     */
    @Override
    protected void initInsertValues() {
        this.insertValues.put("_sync_account", "blur");
        this.insertValues.put("source_name", "blur");
    }
}
