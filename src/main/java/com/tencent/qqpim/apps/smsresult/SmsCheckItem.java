/*
 * Holder that pairs an SmsEntry with its SmsCheckResult; both fields start as null.
 */
package com.tencent.qqpim.apps.smsresult;

import com.tencent.qqpim.apps.smscleanup.cache.SmsEntry;

import pelmelix.common.tcc.SmsCheckResult;

public class SmsCheckItem {
	public SmsEntry cleanupInfo;
	public SmsCheckResult result;
}
