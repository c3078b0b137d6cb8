package app.permission.accessibility;

/**
 * OPPO from Android 8 (com.oppo.settings.SettingsActivity): the install check of apps from
 * outside the store is under the security screen.
 */
public class PermissionSettingsWatcher extends BaseAccessibilityHandler {

    private static final String[][] STEPS = {
            {"安全", "Security"},
            {"安装外部来源应用时验证", "安装外部来源应用", "Verify apps from external sources"}
    };

    @Override
    protected String[][] getSteps() {
        return STEPS;
    }
}
