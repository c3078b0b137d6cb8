/*
 * Adds nothing to the base group DAO: it only forwards the Context, keeping all inherited
 * behavior.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.Context;

public class GroupDaoBaseDefault extends SYSContactGroupDaoV2 {
    public GroupDaoBaseDefault(Context context) {
        super(context);
    }
}
