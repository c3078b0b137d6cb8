/*
 * Loads contact groups asynchronously through a ContactMergeManager created for each run, with
 * reporting turned off. The result arrives in the callback field, which publishes it to four
 * places: the main plugin red dot, the DoctorUtil flag, a stored group count and problem 106 of
 * PelbeRenProblemHandler. When the permission limit applies or no network is available, the run
 * returns at once and leaves all earlier published values as they were.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import app.AppContext;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

import network.NetworkChecker;

import app.reddot.RedDotManager;

import healthcheck.DoctorUtil;

import contact.merge.ContactGroup;
import contact.merge.ContactMergeManager;

import prefs.SharedPrefsSettings;

public class CheckMultiphoneTask extends BgTaskBase {
    private static final String TAG = "CheckMultiphoneTask";


    public CheckMultiphoneTask(int taskType, Object taskData) {
        super(taskType, taskData);
    }
    @Override
    public void run() {
        if (PermissionCheckLimit.shouldNotCheckAndRunLimit() || !NetworkChecker.isNetworkAvailable(AppContext.context)) {
            return;
        }

        ContactMergeManager manager = new ContactMergeManager();
        // The callback is set before loading starts, so the load already has somewhere to deliver
        // its result.
        manager.setCallback(mGetContactListener);
        manager.setReportEnabled(false);
        manager.loadMultiPhoneContacts(AppContext.context, false);
    }

    private ContactMergeManager.ResultCallback mGetContactListener = new ContactMergeManager.ResultCallback() {

        @Override
        public void onResult(int resultCode, ArrayList<ContactGroup> groups, boolean cached) {
            // Codes follow the inline labels: 0 is success, 1 is an expired login key and 2 is
            // failure. Any other code changes nothing.
            switch (resultCode) {
                case 0: { // Result_Success
                    // A null or empty list counts as a success with no groups: the flags go false
                    // and 0 is stored. With 3 groups, the else branch instead stores 3 and reports
                    // problem 106 as true with count 3.
                    if (groups == null || groups.size() <= 0) {
                        FileLog.logInfo(TAG, "Result_Success false");
                        RedDotManager.getInstance().setMainPluginRedDot(false);
                        DoctorUtil.setHasMultiPhoneContact(false);
                        saveMultiPhoneContactNum(0);
                        PelbeRenProblemHandler.updateProblem(
                                106,
                                false, 0);
                    } else {
                        FileLog.logInfo(TAG, "Result_Success true");
                        RedDotManager.getInstance().setMainPluginRedDot(true);
                        DoctorUtil.setHasMultiPhoneContact(true);
                        saveMultiPhoneContactNum(groups.size());
                        PelbeRenProblemHandler.updateProblem(
                                106, true,
                                groups.size());
                    }
                    break;
                }
                // Unlike the success paths, the expired-key and failure branches do not write the
                // stored count, so the value from the last success stays in prefs.
                case 1: { // Result_LoginKey_Expire
                    FileLog.logInfo(TAG, "Result_LoginKey_Expire");
                    RedDotManager.getInstance().setMainPluginRedDot(false);

                    DoctorUtil.setHasMultiPhoneContact(false);
                    PelbeRenProblemHandler.updateProblem(
                            106,
                            false, 0);
                    break;
                }
                case 2: { // Result_Fail
                    FileLog.logInfo(TAG, "Result_Fail");
                    RedDotManager.getInstance().setMainPluginRedDot(false);
                    DoctorUtil.setHasMultiPhoneContact(false);
                    PelbeRenProblemHandler.updateProblem(
                            106,
                            false, 0);
                    break;
                }
            }
        }
    };

    /**
     * Negative counts are clamped to 0 before being stored under mu_c_d_c. Both callers pass 0 or
     * a list size, so the clamp only matters for other inputs.
     */
    private void saveMultiPhoneContactNum(int count) {
        if (count < 0) {
            count = 0;
        }
        SharedPrefsSettings.getInstance().putInt(
                "mu_c_d_c", count);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
