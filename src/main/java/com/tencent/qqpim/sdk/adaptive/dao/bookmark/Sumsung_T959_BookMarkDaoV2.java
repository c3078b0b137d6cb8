/*
 * Inherits the base fill as it is: the TITLE and URL copy, the delete of a same-title non-bookmark
 * row, and the fixed values.
 */
package com.tencent.qqpim.sdk.adaptive.dao.bookmark;

import android.content.Context;

/**
 * 三星t959
 */
public class Sumsung_T959_BookMarkDaoV2 extends SamSung_Base_BookMarkDaoV2 {

	public Sumsung_T959_BookMarkDaoV2(Context context) {
		super(context);
	}

}
