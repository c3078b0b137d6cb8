/*
 * Changes only the id column that the configurable group DAO uses, qualifying it with the groups
 * table name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

public class OrderedIdGroupDao extends ConfigurableGroupDao {
    public OrderedIdGroupDao(Context context) {
        super(context);
    }

    @Override
    protected String getIdColumn() {
        return "groups._id";
    }
}
