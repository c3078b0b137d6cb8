/*
 * Holds phonebook column names chosen at construction from the device model that PlatformInfo
 * reports. The constructor runs initAccountColumn and then initSimColumn. Each one maps a few
 * exact model strings to an account or SIM column value and leaves the default for any other
 * model. getMidle returns null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class PhoneBookColumnDao extends UtilsDao{

	public PhoneBookColumnDao(Context context) {
		super(context);
		initAccountColumn();
		initSimColumn();
	}

	private final String numberColumn = "number";
	private final String personColumn = "person";
	private final Uri phonesUri = Uri.parse("content://contacts/phones");
	
	/**
	 * Field initializers run before the constructor body, so these defaults are already set when
	 * the init methods may overwrite them.
	 */
	private String accountNameColumn = "account_name";
	private String simColumn = "SIM";

	// Column names differ by device model; unknown models keep the defaults
	private void initAccountColumn() {
		String model = PlatformInfo.getModel();
		if ("ADR6350".equals(model) || "HTC Desire S".equals(model)) {
			accountNameColumn = "account_name";
		} else if ("GT540".equals(model)) {
			accountNameColumn = "_sync_account";
		} else if ("ZTE-C N600".equals(model)) {
			accountNameColumn = "mode_id";
		} else if ("SCH-i809".equals(model)) {
			accountNameColumn = "account_name";
		}
	}

	private void initSimColumn() {
		String model = PlatformInfo.getModel();
		if ("ADR6350".equals(model) || "HTC Desire S".equals(model)) {
			simColumn = "SIM";
		} else if ("GT540".equals(model)) {
			simColumn = "sim";
		} else if ("ZTE-C N600".equals(model)) {
			// For this model the value is the digit string from String.valueOf(1), not a word.
			simColumn = String.valueOf(1);
		} else if ("SCH-i809".equals(model)) {
			simColumn = "vnd.sec.contact.phone";
		}
	}

	@Override
	protected String getMidle() {
		return null;
	}
	
}
