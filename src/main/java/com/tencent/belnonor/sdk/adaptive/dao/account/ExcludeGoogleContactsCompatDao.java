/*
 * Reuses its parent's account-name filter unchanged and only passes the context up through its
 * constructor.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class ExcludeGoogleContactsCompatDao extends ExcludeGoogleContactsDao {

    public ExcludeGoogleContactsCompatDao(Context argContext) {
        super(argContext);
    }

}
