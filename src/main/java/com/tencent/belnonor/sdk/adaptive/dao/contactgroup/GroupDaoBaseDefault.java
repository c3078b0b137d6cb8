package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

public class GroupDaoBaseDefault extends GroupDaoBase {
    public GroupDaoBaseDefault(Context context) {
        super(context);
    }
}
