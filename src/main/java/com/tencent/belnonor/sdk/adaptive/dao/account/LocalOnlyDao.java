/*
 * Selects undeleted raw contacts whose account name is exactly 'local-contacts', the name several
 * DAOs here set on insert builders.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 *           本地手机联系人
 */
public class LocalOnlyDao extends BaseRawContactDao {

    public LocalOnlyDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        return "deleted = 0 AND account_name ='local-contacts'";
    }

}
