/*
 * Inherits PhoneAccountOnlyDao2 unchanged, so it selects the same phone-account raw contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

public class PhoneAccountSubDao extends PhoneAccountOnlyDao2 {

    public PhoneAccountSubDao(Context context) {
        super(context);
    }
}
