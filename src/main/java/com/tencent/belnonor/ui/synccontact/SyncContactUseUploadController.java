/*
 * Maps a screen's class name to a reporter object, and for the other-data sync screen also uses
 * its DATA_TYPE parameter. Each reporter records a fixed counter id through PerfStatsDelegate for
 * show, click and work events. All three public entry points get a reporter from
 * getUseUploadController2 and call one method on it. Reporters are shared instances created on
 * first use, except the fallback, which is built fresh each time and records nothing. Work events
 * are reported only when the activity's intent carries an IS_FROM_RECOMMEND extra equal to YES,
 * ignoring case.
 */
package com.tencent.belnonor.ui.synccontact;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelRecoverFragmentActivity;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioMainActivity;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the usage statistics reporter for a screen and reports show, click and work events.
 */
public class SyncContactUseUploadController {

    /**
     * Each implementation maps the three events to its own counter ids. The shown callers use a
     * reporter for a single call and then drop it, so implementations keep no per-call state.
     */
    private interface UseUploadCallback {
        void onShow();

        void onClick();

        void onWork();
    }

    /**
     * Reporter chosen for OtherDataSyncActivity when DATA_TYPE is activity_type_calllog.
     */
    private static class CallLogSyncController implements UseUploadCallback {
        /**
         * Holds the shared instance and stays null until the first getInstance call. It is
         * volatile so that a thread reading it sees a fully built object.
         */
        private static volatile UseUploadCallback instance = null;

        /**
         * Creates the instance on the first call and returns that same object afterwards. The
         * method is synchronized on the class, so the inner block takes the same lock again, and
         * creation runs at most once.
         */
        static synchronized UseUploadCallback getInstance() {
            if (null == instance) {
                synchronized (CallLogSyncController.class) {
                    if (null == instance) {
                        instance = new CallLogSyncController();
                    }
                }
            }
            return instance;
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onShow()
         */
        @Override
        public void onShow() {
            // Every reporter and event in this class uses a distinct counter id, so each screen's
            // show, click and work counts stay separate.
            PerfStatsDelegate.recordCount(30569);
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onClick()
         */
        @Override
        public void onClick() {
            PerfStatsDelegate.recordCount(30573);
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onWork()
         */
        @Override
        public void onWork() {
            PerfStatsDelegate.recordCount(30578);
        }

    }

    /**
     * Reporter chosen for OtherDataSyncActivity when DATA_TYPE is activity_type_sms.
     */
    private static class SmsSyncController implements UseUploadCallback {

        private static volatile UseUploadCallback instance = null;

        /**
         * Same create-once pattern as CallLogSyncController.getInstance, locked on this class.
         */
        static synchronized UseUploadCallback getInstance() {
            if (null == instance) {
                synchronized (SmsSyncController.class) {
                    if (null == instance) {
                        instance = new SmsSyncController();
                    }
                }
            }
            return instance;
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onShow()
         */
        @Override
        public void onShow() {
            PerfStatsDelegate.recordCount(30568);
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onClick()
         */
        @Override
        public void onClick() {
            PerfStatsDelegate.recordCount(30572);
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onWork()
         */
        @Override
        public void onWork() {
            PerfStatsDelegate.recordCount(30577);
        }

    }

    /**
     * Reporter chosen for OtherDataSyncActivity when DATA_TYPE is activity_type_software.
     */
    private static class SoftwareSyncController implements UseUploadCallback {

        private static volatile UseUploadCallback instance = null;

        static synchronized UseUploadCallback getInstance() {
            if (null == instance) {
                synchronized (SoftwareSyncController.class) {
                    if (null == instance) {
                        instance = new SoftwareSyncController();
                    }
                }
            }
            return instance;
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onShow()
         */
        @Override
        public void onShow() {
            PerfStatsDelegate.recordCount(30570);
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onClick()
         */
        @Override
        public void onClick() {
            PerfStatsDelegate.recordCount(30574);
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onWork()
         */
        @Override
        public void onWork() {
            PerfStatsDelegate.recordCount(30579);
        }

    }

    /**
     * Reporter chosen for MergeContactAutoActivity; the parameter map plays no part in selecting
     * it.
     */
    private static class MergeContactController implements UseUploadCallback {

        private static volatile UseUploadCallback instance = null;

        static synchronized UseUploadCallback getInstance() {
            if (null == instance) {
                synchronized (MergeContactController.class) {
                    if (null == instance) {
                        instance = new MergeContactController();
                    }
                }
            }
            return instance;
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onShow()
         */
        @Override
        public void onShow() {
            PerfStatsDelegate.recordCount(30582);
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onClick()
         */
        @Override
        public void onClick() {
            PerfStatsDelegate.recordCount(30575);
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onWork()
         */
        @Override
        public void onWork() {
            PerfStatsDelegate.recordCount(30580);
        }

    }

    /**
     * 微信
     */
    private static class JalteRioController implements UseUploadCallback {

        private static volatile UseUploadCallback instance = null;

        static synchronized UseUploadCallback getInstance() {
            if (null == instance) {
                synchronized (JalteRioController.class) {
                    if (null == instance) {
                        instance = new JalteRioController();
                    }
                }
            }
            return instance;
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onShow()
         */
        @Override
        public void onShow() {
            PerfStatsDelegate.recordCount(30571);
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onClick()
         */
        @Override
        public void onClick() {
            PerfStatsDelegate.recordCount(30576);
        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onWork()
         */
        @Override
        public void onWork() {
            PerfStatsDelegate.recordCount(30581);
        }

    }

    /**
     * Reporter chosen for ObterelRecoverFragmentActivity.
     */
    private static class ObteRelHistoryController implements UseUploadCallback {

        private static volatile UseUploadCallback instance = null;

        static synchronized UseUploadCallback getInstance() {
            if (null == instance) {
                synchronized (ObteRelHistoryController.class) {
                    if (null == instance) {
                        instance = new ObteRelHistoryController();
                    }
                }
            }
            return instance;
        }

        /**
         * Only show and click record a count for this screen.
         */
        @Override
        public void onShow() {
            PerfStatsDelegate.recordCount(30706);
        }

        @Override
        public void onClick() {
            PerfStatsDelegate.recordCount(30707);
        }

        /**
         * Records nothing, so useUploadOnWork from ObterelRecoverFragmentActivity has no
         * effect even when IS_FROM_RECOMMEND is "YES".
         */
        @Override
        public void onWork() {
        }
    }

    /**
     * Fallback for unmatched screens or data types. It has no shared instance, so every lookup
     * that misses creates a new object.
     */
    private static class UnknowController implements UseUploadCallback {

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onShow()
         */
        @Override
        public void onShow() {

        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onClick()
         */
        @Override
        public void onClick() {

        }

        /* (non-Javadoc)
         * @see com.tencent.belnonor.ui.synccontact.SyncContactUseUploadController.UseUploadCallback#onWork()
         */
        @Override
        public void onWork() {

        }

    }

    /**
     * Class names are compared ignoring case. A null activityName matches none of them and falls
     * through to the fallback.
     */
    private static UseUploadCallback getUseUploadController2(String activityName, Map<String, String> paramMap) {
        UseUploadCallback callbackAction = null;
        if (OtherDataSyncActivity.class.getName().equalsIgnoreCase(activityName)) {
            // Starts empty, so a null paramMap is handled the same way as a missing DATA_TYPE.
            String dataType = "";
            if (null != paramMap) {
                dataType = paramMap.get("DATA_TYPE");
            }
            // A missing key yields null, which TextUtils.isEmpty treats like an empty string, so
            // no reporter is chosen. For example, DATA_TYPE "ACTIVITY_TYPE_SMS" picks the SMS
            // reporter because case is ignored, while an unlisted value leaves callbackAction
            // null.
            if (!TextUtils.isEmpty(dataType)) {
                if ("activity_type_sms".equalsIgnoreCase(dataType)) {
                    callbackAction = SmsSyncController.getInstance();
                } else if ("activity_type_software".equalsIgnoreCase(dataType)) {
                    callbackAction = SoftwareSyncController.getInstance();
                } else if ("activity_type_calllog".equalsIgnoreCase(dataType)) {
                    callbackAction = CallLogSyncController.getInstance();
                }
            }
        } else if (MergeContactAutoActivity.class.getName().equalsIgnoreCase(activityName)) {
            // For screens other than OtherDataSyncActivity the parameter map is not read at all.
            callbackAction = MergeContactController.getInstance();
        } else if (JalteRioMainActivity.class.getName().equalsIgnoreCase(activityName)) {
            callbackAction = JalteRioController.getInstance();
        } else if (ObterelRecoverFragmentActivity.class.getName().equalsIgnoreCase(activityName)) {
            callbackAction = ObteRelHistoryController.getInstance();
        }
        // no reporter for this screen or data type: use one that does nothing
        if (null == callbackAction) {
            callbackAction = new UnknowController();
        }
        // Logs the chosen reporter using its default toString.
        Logger.i("SyncContactUseUploadController", "getUseUploadController():" + callbackAction);
        return callbackAction;
    }

    /**
     * show UI
     */
    public static void useUploadOnShow(String activityName, Map<String, String> paramMap) {
        Logger.i("SyncContactUseUploadController", "UseUploadOnShow():" + activityName);

        // Any screen name is accepted; an unknown one reaches the no-op fallback, so the call
        // records nothing instead of failing.
        getUseUploadController2(activityName, paramMap).onShow();
    }

    /**
     * UI clicking
     */
    public static void useUploadOnClick(String activityName, Map<String, String> paramMap) {
        Logger.i("SyncContactUseUploadController", "UseUploadOnClick():" + activityName);

        // Resolves the reporter again on every call; apart from the fallback, the same shared
        // instance is returned each time.
        getUseUploadController2(activityName, paramMap).onClick();
    }

    /**
     * begin to work
     */
    public static void useUploadOnWork(Activity activity, Map<String, String> paramMap) {
        Logger.i("SyncContactUseUploadController", "UseUploadOnWork():" + activity);
        // activity must be non-null, since getIntent is called on it directly. A null intent means
        // nothing is reported.
        Intent intent = activity.getIntent();
        if (null != intent) {
            String isFromRecommend = intent.getStringExtra("IS_FROM_RECOMMEND");
            Logger.i("SyncContactUseUploadController", "IS_FROM_RECOMMEND:" + isFromRecommend);
            // Work events are dropped before any reporter lookup unless the extra equals YES in
            // any case. A missing extra gives null, which equalsIgnoreCase rejects.
            if ("YES".equalsIgnoreCase(isFromRecommend)) {
                // Uses the runtime class name, so a subclass of a listed activity does not match
                // and gets the no-op reporter.
                getUseUploadController2(activity.getClass().getName(), paramMap).onWork();
            }
        }
    }

    /**
     * begin to work
     */
    public static void useUploadOnWorkForType(Activity activity, String type) {
        // Wraps the type in a new map under DATA_TYPE, the only key the lookup reads. For example,
        // an OtherDataSyncActivity opened with IS_FROM_RECOMMEND=YES and type
        // activity_type_calllog records the call-log work counter, while a null type selects the
        // fallback.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("DATA_TYPE", type);
        useUploadOnWork(activity, paramMap);
    }

}
