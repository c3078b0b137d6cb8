/*
 * Contact DAO variant that inherits all behaviour unchanged from the base KUPAI contact DAO.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

/**
 * KUPAI 5820 联系人适配，直接沿用 KUPAI_Base_ContactDaoV2 的实现
 */
public class KUPAI_5820_ContactDaoV2 extends KUPAI_Base_ContactDaoV2 {

	public KUPAI_5820_ContactDaoV2(Context context) {
		super(context);
	}
}
