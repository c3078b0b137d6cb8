/*
 * Replaces the base class's middle fragment with a SQL not-equal test and one bind placeholder,
 * padded with spaces so it can be joined between other text.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class NotEqualMidDao extends UtilsDao {
    public NotEqualMidDao(Context context) {
        super(context);
    }

    @Override
    protected String getMidle(){
        return " <> ? ";
    }
}
