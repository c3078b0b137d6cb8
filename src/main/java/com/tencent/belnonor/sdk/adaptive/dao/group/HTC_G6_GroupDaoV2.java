/*
 * Overrides the inherited DAO's group query to select only the id and title of rows whose deleted
 * flag is 0, with no sort order.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;

/**
 * HTC G6 群组适配：只查询未删除的群组
 */
public class HTC_G6_GroupDaoV2 extends HTC_Base_THREE_GroupDaoV2 {

    public HTC_G6_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // The cursor is returned open; this method never closes it.
        return contentResolver.query(Groups.CONTENT_URI, new String[]{Groups._ID, Groups.TITLE}, Groups.DELETED + "=?", new String[]{"0"}, null);
    }

}
