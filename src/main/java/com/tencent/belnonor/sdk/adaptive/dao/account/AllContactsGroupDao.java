/*
 * Makes the contact DAO resolve its default group by name and send default-group handling through
 * the category path.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * Uses the "所有联系人" (all contacts) group as the default group.
 */
public class AllContactsGroupDao extends SYSContactDaoV2 {

    public AllContactsGroupDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected int getDefaultGroupId() {
        // The id comes from a lookup by the group's display name, so the result depends on a group
        // with exactly that name.
        return getGroupId("所有联系人");
    }

    @Override
    protected void hasDrfaultGroupDefault(ArrayList arg_insertBatch_Operations, int category, int groupId) {
        // Passes the same list, category and group id through unchanged.
        handleOperationsFromCategory(arg_insertBatch_Operations, category, groupId);
    }

}
