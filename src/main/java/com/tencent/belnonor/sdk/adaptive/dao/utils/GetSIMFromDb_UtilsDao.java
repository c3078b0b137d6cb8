/*
 * Picks, from the device model in Build.MODEL, which contacts column and which value mark a
 * contact as stored on the SIM card. The constructor runs both selectors once, so the two fields
 * hold a model-specific pair. Any model not listed keeps the defaults account_name and SIM.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * 获取SIM卡列
 * 
 */
public class GetSIMFromDb_UtilsDao extends UtilsDao {

	public GetSIMFromDb_UtilsDao(Context context) {
		super(context);
		getSimColumnField();
		getSimColumnValue();
	}

	@Override
	protected String getMidle() {
		return null;
	}

	private final String COLUMN_NUMBER = "number";
	private final String COLUMN_PERSON = "person";
	private final Uri PHONE_URI = Uri.parse("content://contacts/phones");

	private String simColumnField = "account_name";
	private String simColumnValue = "SIM";

	/**
	 * Matches exact model strings only; for example, on a GT540 the column becomes _sync_account.
	 */
	private void getSimColumnField() {
		if (("ADR6350".equals(Build.MODEL) || "HTC Desire S"
				.equals(Build.MODEL))) {
			simColumnField = null;
			simColumnField = "account_name";
		} else if ("GT540".equals(Build.MODEL)) {
			simColumnField = null;
			simColumnField = "_sync_account";
		} else if ("ZTE-C N600".equals(Build.MODEL)) {
			simColumnField = null;
			simColumnField = "mode_id";
		} else if ("SCH-i809".equals(Build.MODEL)){
			simColumnField = null;
			simColumnField = "account_name";
		}
	}

	/**
	 * Must stay in step with getSimColumnField: each model branch there has a matching one here,
	 * so ZTE-C N600 pairs mode_id with the value 1.
	 */
	private void getSimColumnValue() {
		if (("ADR6350".equals(Build.MODEL) || "HTC Desire S"
				.equals(Build.MODEL))) {
			simColumnValue = null;
			simColumnValue = "SIM";
		} else if ("GT540".equals(Build.MODEL)) {
			simColumnValue = null;
			simColumnValue = "sim";
		} else if ("ZTE-C N600".equals(Build.MODEL)) {
			simColumnValue = null;
			simColumnValue = "1";
		} else if ("SCH-i809".equals(Build.MODEL)){
			simColumnValue = null;
			simColumnValue = "vnd.sec.contact.phone";
		}
	}
}
