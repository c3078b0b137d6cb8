/*
 * Supplies the column names index and name to the base class's two column-name hooks; nothing else
 * differs from the base.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class ColumnNamesDao extends UtilsDao {

    public ColumnNamesDao(Context context) {
        super(context);
    }

    @Override
    public String changeCOLUMN_NAME(){
        return "index";
    }

    @Override
    public String changeItemEqualsName() {
        return "name";
    }

}
