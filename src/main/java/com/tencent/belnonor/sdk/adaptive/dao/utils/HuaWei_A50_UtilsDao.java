/*
 * Overrides the SIM contacts URI with the sim adn provider and narrows the projection to the name
 * and number columns.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * 华为A50需要特殊的SIM卡联系人URI
 *
 */

public class HuaWei_A50_UtilsDao extends UtilsDao {
	public HuaWei_A50_UtilsDao(Context context) {
		super(context);
	}

	@Override
	public Uri getUri() {
		return Uri.parse("content://sim/adn");
	}

    /**
     * 重写投影，只读取姓名和号码
     */
    @Override
    public String[] getProjection() {
        // Each call returns a fresh two-element array.
        String[] columns = new String[] { "name",
                "number" };
        return columns;
    }

}
