/*
 * Pairs an SMS record with its check result as two public fields.
 */
package app.smscheck;

import sms.cleanup.SmsRecord;

import pelmelix.common.tcc.SmsCheckResult;

public class SmsCheckInfo {
    public SmsRecord info;
    public SmsCheckResult result;
}
