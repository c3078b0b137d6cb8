/*
 * Keeps the base SMS DAO behavior but sends its default add hook to the inherited addOneByOne
 * restore.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

import java.util.List;

/**
 * 短信DAO，一条条恢复
 * 
 */
public class SmsAddOneByOneDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsAddOneByOneDao(Context context) {
		super(context);
	}
	
	// 这个方法就是用来判断一条条恢复的
	@Override
	protected boolean AddOneByOneDefault(List opList,List data_block, int[] operation_counts) {
		// Passes all three arguments through unchanged and returns addOneByOne's result as is.
		return addOneByOne(opList,data_block,operation_counts);
	}

}
