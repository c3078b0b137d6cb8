/*
 * Selects non-deleted raw contacts with is_sim not 1 outside the my_profile account, and routes
 * the default add step to addOneByOne.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import java.util.List;

public class ProfileExcludingDao extends BaseRawContactDao {

    public ProfileExcludingDao(Context context) {
        super(context);
    }

    @Override
    protected boolean AddOneByOneDefault(List metodCurList,
            List currentBackupList, int[] resultActions) {
        // All three arguments pass through unchanged, and the boolean from addOneByOne is
        // returned.
        return addOneByOne(metodCurList, currentBackupList, resultActions);
    }

    @Override
    protected String getSelection() {
        return RawContacts.DELETED + " = 0 and is_sim <> 1 and account_name<>'vnd.sec.contact.my_profile'";
    }

}
