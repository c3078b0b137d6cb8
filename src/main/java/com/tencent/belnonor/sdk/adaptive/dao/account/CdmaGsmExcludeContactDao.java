/*
 * Overrides getSelection to keep undeleted raw contacts outside the 'CDMA' and 'GSM' accounts.
 * Under SQL null rules, rows with a null account_name fail both tests and are dropped as well.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份CDMA和GSM账户联系人
 *
 *
 */
public class CdmaGsmExcludeContactDao extends BaseRawContactDao {
	
	public CdmaGsmExcludeContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND account_name <> 'CDMA' AND account_name <> 'GSM'";
	}

}
