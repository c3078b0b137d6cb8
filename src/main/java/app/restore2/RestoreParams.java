package app.restore2;

import app.config2.ConfigResult;

/**
 * Config 40687 (RestoreConfigParser): the threshold for the software restore and recommend pages
 * and their texts: the toast, and for the "ignore" and "few" cases the message, sub-message and
 * the positive and negative buttons, once for restoring and once for recommending (rcmd).
 */
public class RestoreParams extends ConfigResult {
    public int threshold = -1;
    public String restoreToast;
    public String restoreIgnoreMsg;
    public String restoreIgnoreSubMsg;
    public String restoreIgnorePositive;
    public String restoreIgnoreNegative;
    public String restoreFewMsg;
    public String restoreFewSubMsg;
    public String restoreFewPositive;
    public String restoreFewNegative;
    public String rcmdToast;
    public String rcmdIgnoreMsg;
    public String rcmdIgnoreSubMsg;
    public String rcmdIgnorePositive;
    public String rcmdIgnoreNegative;
    public String rcmdFewMsg;
    public String rcmdFewSubMsg;
    public String rcmdFewPositive;
    public String rcmdFewNegative;

    @Override
    public String toString() {
        return "RestoreParams{threshold=" + threshold + ", restoreToast=" + restoreToast + ", rcmdToast=" + rcmdToast + "}";
    }
}
