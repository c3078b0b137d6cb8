/*
 * Counts mergeable duplicate contacts, then sets the main chat red dot and the doctor's
 * repeat-contact flag from whether any exist, and stores the count under me_c_d_c.
 */
package weltelor;

import android.Manifest;

import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;

import app.contacts.MergeServiceLocator;
import doctor.stats.RunningState;
import healthcheck.DoctorUtil;
import app.reddot.RedDotManager;
import prefs.SharedPrefsSettings;

public class MeWelteLorTask extends ScanTask {

    @Override
    public void scan() {
        // Without the check allowance or the READ_CONTACTS permission the scan is skipped, but the
        // dot is still cleared and 0 is stored, so an earlier count does not remain.
        if (PermissionCheckLimit.shouldNotCheckAndRunLimit()) {
            RedDotManager.getInstance().setMainChatRedDot(false);
            saveCount(0);
            return;
        } else if (!PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS)) {
            RedDotManager.getInstance().setMainChatRedDot(false);
            saveCount(0);
            return;
        }
        // The running flag is set only around the merge-count query; the early-return paths never
        // touch it.
        RunningState.setRunning(true);
        int count = MergeServiceLocator.getMergeService().getMergeCount();
        boolean hasData = (count > 0);
        DoctorUtil.setHasRepeatContact(hasData);
        if (hasData) {
            RedDotManager.getInstance().setMainChatRedDot(true);
        } else {
            RedDotManager.getInstance().setMainChatRedDot(false);
        }
        saveCount(count);
        RunningState.setRunning(false);
    }

    private void saveCount(int count) {
        if (count < 0) {
            count = 0;
        }
        SharedPrefsSettings.getInstance().putInt("me_c_d_c", count);
    }
}
