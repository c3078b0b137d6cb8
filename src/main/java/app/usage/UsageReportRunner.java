/*
 * Runs the shortcut, login and vendor-permission reports once each, in that order, each on a new
 * instance.
 */
package app.usage;

public class UsageReportRunner {

    public static void runAll() {
        new ShortcutReporter().reportShortcutState();
        new LoginStateReporter().reportLoginState();
        new VendorPermissionReporter().reportState();
    }

}
