package pelmelix.common.tcc;

/**
 * What the native SMS checker filled in for a message: the action it advises (uiFinalAction, 2
 * for a message to block), the content type it found and the rule that matched.
 */
public class SmsCheckResult {
    public int uiFinalAction = 0;
    public int uiContentType = 0;
    public String sRule = "";
}
