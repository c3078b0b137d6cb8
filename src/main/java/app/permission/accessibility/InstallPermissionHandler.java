package app.permission.accessibility;

/**
 * Huawei before Android 8 (SecuritySettingsActivity): the switch of the external-source app
 * check is on the security screen itself.
 */
public class InstallPermissionHandler extends BaseAccessibilityHandler {

    private static final String[][] STEPS = {
            {"外部来源应用检查", "External source app check"}
    };

    @Override
    protected String[][] getSteps() {
        return STEPS;
    }
}
