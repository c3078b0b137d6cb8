/*
 * Counts one of two usage IDs, depending on whether a login key is present, through
 * SoftUseUploadController.
 */
package app.usage;

import alrinix.DataProtectionAccessor;
import app.report2.SoftUseUploadController;

final class LoginStateReporter {

    public void reportLoginState() {
        if (DataProtectionAccessor.hasLoginKey()) {
            SoftUseUploadController.reportCount(IDs.ID_31696, true);
        } else {
            SoftUseUploadController.reportCount(IDs.ID_31697, true);
        }
    }
}
