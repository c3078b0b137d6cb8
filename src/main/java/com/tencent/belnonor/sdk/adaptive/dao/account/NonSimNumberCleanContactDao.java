/*
 * Keeps undeleted raw contacts outside the 'SIM' account. It adds a group id only when groupDao
 * knows a name for it, and strips spaces and hyphens from phone numbers.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import java.util.ArrayList;

/**
 * 不备份sim联系人并且去除号码中的空格及"-"
 *
 *
 */
public class NonSimNumberCleanContactDao extends BaseRawContactDao {
	
	public NonSimNumberCleanContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND account_name <>'SIM'";
	}

	@Override
	protected void filterGroupNameIsNull(ArrayList<Integer> gps, int _id) {
		// groupDao must already be loaded with the group names for this lookup.
		String groupname = groupDao.getNameAt(_id);
		// A group whose name lookup returns null is left out of gps.
		if (null != groupname) {
			gps.add(_id);
		}
	}
	
	@Override
	protected String needDelNumSpace(String temp) {
		if (null != temp && temp.length() > 0) {
			// For example, "12 34-56" becomes "123456". Null and empty input is returned as given.
			temp = temp.replaceAll(" ", "").replaceAll("-", "");
		}
		return temp;
	}
}
