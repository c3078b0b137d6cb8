/*
 * Makes the contact DAO link data rows to their contact through the contact_id column, which
 * changeTheDataRawContactId returns as a one-element array.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

/**
 * 数据行关联的联系人 ID 列改用 contact_id
 */
public class ContactIdOnlyDao extends SYSContactDaoV2 {

    public ContactIdOnlyDao(Context context) {
        super(context);
    }

    @Override
    public String[] changeTheDataRawContactId() {
        String[] where = { "contact_id" };
        return where;
    }

}
