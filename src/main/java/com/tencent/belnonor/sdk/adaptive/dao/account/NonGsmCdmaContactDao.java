/*
 * Keeps undeleted raw contacts whose account name is neither 'GSM' nor 'CDMA'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份GSM和CDMA账户联系人
 *
 *
 */
public class NonGsmCdmaContactDao extends BaseRawContactDao {
	
	public NonGsmCdmaContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		// A null account_name fails both tests, so such rows are left out.
		return "deleted = 0 AND account_name <> 'GSM' AND account_name <> 'CDMA'";
	}

}
