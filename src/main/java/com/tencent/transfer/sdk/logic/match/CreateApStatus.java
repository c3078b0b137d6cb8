/*
 * States of an access-point hotspot, with no attached numeric values.
 */
package com.tencent.transfer.sdk.logic.match;

public enum CreateApStatus {
	/**
	 * 成功开启AP热点
	 */
	AP_OPEN_SUCC,

	/**
	 * ap热点开启失败
	 */
	AP_OPEN_FAIL,

	/**
	 * ap热点未开启
	 */
	AP_CLOSE, 
	AP_OPENING
}
