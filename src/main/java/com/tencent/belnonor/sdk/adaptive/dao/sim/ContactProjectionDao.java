/*
 * Supplies a fixed two-column projection, name then number, in place of the UtilsDao default.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class ContactProjectionDao extends UtilsDao{
	public ContactProjectionDao(Context context) {
		super(context);
	}

	@Override
	public String[] getProjection() {
		return new String[] { "name", "number" };
	}
	
}
