package app.permission.accessibility;

/**
 * Huawei from Android 8 (SecurityAndPrivacySettingsActivity): the external-source app check is
 * under "more security settings".
 */
public class UnknownSourceHandler extends BaseAccessibilityHandler {

    private static final String[][] STEPS = {
            {"更多安全设置", "More security settings"},
            {"外部来源应用检查", "External source app check"}
    };

    @Override
    protected String[][] getSteps() {
        return STEPS;
    }
}
