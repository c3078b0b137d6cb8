package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

/**
 * HTC One X Plus 群组适配：群组 id 列使用 groups._id
 */
public class HTC_One_X_Plus_GroupDaoV2 extends HTC_Base_TWO_GroupDaoV2 {

    public HTC_One_X_Plus_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String getIdColumn() {
        return "groups._id";
    }

}
