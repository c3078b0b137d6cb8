/*
 * Selects every raw contact not marked deleted, with no account filter at all.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class NotDeletedDao extends BaseRawContactDao {

    public NotDeletedDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted= 0";
    }

}
