/*
 * Uses the base fill unchanged, including the delete of a non-bookmark row that has the same
 * title.
 */
package com.tencent.qqpim.sdk.adaptive.dao.bookmark;

import android.content.Context;

/**
 * 三星5570
 */
public class Sumsung_GT_S5570_BookMarkDaoV2 extends SamSung_Base_BookMarkDaoV2 {

	public Sumsung_GT_S5570_BookMarkDaoV2(Context context) {
		super(context);
	}

}
