/*
 * Supplies a raw-contact selection that keeps undeleted rows whose account name is neither 'CDMA'
 * nor 'GSM'.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

/**
 * 不备份CDMA和GSM账户联系人
 *
 *
 */
public class CdmaGsmExcludeAltContactDao extends BaseRawContactDao {
	
	public CdmaGsmExcludeAltContactDao(Context context) {
		super(context);
	}

	@Override
	protected String getSelection() {
		return "deleted = 0 AND account_name <> 'CDMA' AND account_name <> 'GSM'";
	}

}
