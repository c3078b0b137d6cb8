/*
 * Loads contacts that have several phone numbers through ContactMergeManager. In the result
 * callback it turns the plugin red dot, the doctor flag and problem entry 106 on or off, and
 * stores the group count under mu_c_d_c. scan only starts the load; every state change happens in
 * onResult, chosen by the what code.
 */
package weltelor;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

import app.AppContext;
import contact.merge.ContactGroup;
import contact.merge.ContactMergeManager;
import healthcheck.DoctorUtil;
import app.reddot.RedDotManager;
import network.NetworkChecker;
import prefs.SharedPrefsSettings;

public class PelbeRenScanTask extends ScanTask {

    private static final String TAG = "c";

    @Override
    public void scan() {
        if (PermissionCheckLimit.shouldNotCheckAndRunLimit()) {
            return;
        }
        // Without a network no load starts and nothing is changed, so the previous dot and stored
        // count remain.
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            ContactMergeManager manager = new ContactMergeManager();
            manager.setCallback(callback);
            manager.setReportEnabled(false);
            manager.loadMultiPhoneContacts(AppContext.context, false);
        }
    }

    private void saveCount(int count) {
        if (count < 0) {
            count = 0;
        }
        SharedPrefsSettings.getInstance().putInt("mu_c_d_c", count);
    }

    /**
     * Created along with the task instance, so it is already set when scan hands it to the
     * manager.
     */
    private ContactMergeManager.ResultCallback callback = new ContactMergeManager.ResultCallback() {

        @Override
        public void onResult(int what, ArrayList<ContactGroup> multiPhoneList, boolean hitCache) {
            // Code 0, logged as success, reflects the list size. Codes 1 and 2 clear the dot and
            // flag but leave the stored count as it was. Any other code is ignored.
            switch (what) {
                case 0: {
                    // A null list is treated like an empty one. Example: three groups turn the dot
                    // on, save 3 and update problem 106 with 3.
                    if ((multiPhoneList != null) && multiPhoneList.size() > 0) {
                        FileLog.logInfo(TAG, "Result_Success true");
                        RedDotManager.getInstance().setMainPluginRedDot(true);
                        DoctorUtil.setHasMultiPhoneContact(true);
                        saveCount(multiPhoneList.size());
                        PelbeRenProblemHandler.updateProblem(106, true, multiPhoneList.size());
                    } else {
                        FileLog.logInfo(TAG, "Result_Success false");
                        RedDotManager.getInstance().setMainPluginRedDot(false);
                        DoctorUtil.setHasMultiPhoneContact(false);
                        saveCount(0);
                        PelbeRenProblemHandler.updateProblem(106, false, 0);
                    }
                    break;
                }
                case 1: {
                    FileLog.logInfo(TAG, "Result_LoginKey_Expire");
                    RedDotManager.getInstance().setMainPluginRedDot(false);
                    DoctorUtil.setHasMultiPhoneContact(false);
                    break;
                }
                case 2: {
                    FileLog.logInfo(TAG, "Result_Fail");
                    RedDotManager.getInstance().setMainPluginRedDot(false);
                    DoctorUtil.setHasMultiPhoneContact(false);
                    break;
                }
                default:
                    break;
            }
        }
    };

}
