package pelmelix.common.tcc;

/**
 * One message handed to the native SMS checker: sender, text and what to check it for
 * (uiCheckType 0 for the spam check, 1 for the payment check).
 */
public class SmsCheckInput {
    public String sender = "";
    public String sms = "";
    public int uiCheckType = 0;
}
