/*
 * Counts, on a background thread, the duplicate-contact groups that can be merged. It splits them
 * into groups merged automatically (same name) and groups that need a manual choice, then reports
 * to the callback only whether each count is above zero. A per-instance lock makes overlapping
 * checks on the same checker run one after another. The callback is invoked even when the scan
 * throws.
 */
package com.tencent.qqpim.service.share.notice;

import android.content.Context;

import com.tencent.belnonor.apps.mergecontact.image.ContactGroup;
import com.tencent.belnonor.apps.mergecontact.image.IgnoreListManager;
import com.tencent.belnonor.apps.mergecontact.image.MergeContactUtil;
import com.tencent.belnonor.sdk.apps.accountfilter.ContactAccountFilter;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MergeContactChecker {

    /**
     * Guards each run's body so two threads started from this instance never scan at once;
     * separate checker instances do not share it.
     */
    private Object lock = new Object();

    /**
     * Returns at once; the result arrives later on the new thread under callback code 1001, so
     * callers must not expect it on their own thread.
     */
    public void checkMergeContacts(final ShareCallback callback, final Context mContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    int manualMergeCount = 0;
                    int autoMergeCount = 0;
                    try {
                        PerfStatsDelegate.recordCount(30787);

                        // The preference flag is only consulted while false; once the account
                        // filter has been found active the flag stays set, and this check is
                        // skipped on later runs.
                        if (!PreferenceStore.getInstance().getBoolean("h_g_f_a_f_s", false)) {
                            if (ContactAccountFilter.isAccountFiltered(mContext)) {
                                PreferenceStore.getInstance().putBoolean("h_g_f_a_f_s", true);
                            }
                        }

                        MergeContactUtil mergeContactUtil = new MergeContactUtil();
                        LinkedList<ContactGroup> contactGroups = mergeContactUtil.getMergeContactList();
                        if (null != contactGroups) {
                            HashMap<String, Integer> ignoreGroupSameName = new HashMap<String, Integer>();
                            HashMap<Integer, List<String>> ignoreGroup = new HashMap<Integer, List<String>>();
                            IgnoreListManager.loadIgnoreList(ignoreGroupSameName, ignoreGroup);
                            // Null groups are skipped. Example: one same-name group, one other
                            // group not in the ignore lists and one other group that is ignored
                            // give auto 1 and manual 1, so both flags are true.
                            for (ContactGroup group : contactGroups) {
                                if (group != null) {
                                    if (group.sameName == true) {
                                        autoMergeCount++;
                                    } else {
                                        // Ignore lists are applied only to groups without the
                                        // same-name mark; a same-name group counts as automatic
                                        // even if it is listed.
                                        if (!IgnoreListManager.isIgnoredGroup(ignoreGroupSameName, ignoreGroup, group)) {
                                            manualMergeCount++;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success or after any Throwable, so the caller always hears
                        // back; after a failure the flags reflect only the groups counted before
                        // it.
                        try {
                            DataEntity data = new DataEntity();
                            data.put("has_auto_merge_contact", autoMergeCount > 0);
                            data.put("has_manual_merge_contact", manualMergeCount > 0);
                            callback.onResultGot(1001, data);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        PerfStatsDelegate.stopTiming();
                    }
                    
                }
            }
        }).start();
    }
    
}
