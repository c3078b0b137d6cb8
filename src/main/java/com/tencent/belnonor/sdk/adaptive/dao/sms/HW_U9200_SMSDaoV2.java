/*
 * Only passes the context to HW_Base_SMSDaoV2, which supplies all behaviour.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 华为U9200短信处理类
 *
 */
public class HW_U9200_SMSDaoV2 extends HW_Base_SMSDaoV2 {

	public HW_U9200_SMSDaoV2(Context mContext) {
		super(mContext);
	}

}
