/*
 * Pairs a backup filter with a restore tag. getSelection keeps undeleted raw contacts whose
 * account is missing or is neither USIM nor SIM. insertBatchIdsDefault places every restored
 * contact in account "default" of type com.android.contacts.default.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

/**
 * 备份通讯录时，去掉 account_name 为 USIM 和 SIM 的，备份除此之外的其它通讯录并直接用 account_name为 default 的进行还原。
 */
public class DefaultAccountFilterDao extends BaseRawContactDao {

    public DefaultAccountFilterDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        // 去掉 account_name 为 USIM 和 SIM 的联系人
        return RawContacts.DELETED + " = 0 and (account_name is null or (account_name<>'USIM' and account_name<>'SIM'))";
    }

    @Override
    protected ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        // Only the two account columns are added here; the builder passed in already carries the
        // rest of the insert.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "default")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.android.contacts.default");
    }
}
