/*
 * Detect-screen check for mergeable contacts, timed by PerfTracker. When more than 30 minutes
 * (1,800,000 ms) have passed since the D_L_T_M_C_S timestamp, skipped comes from
 * MergeServiceLocator's hasMergeableContacts(). Inside that window it is false without scanning.
 * The result action opens MergeContactAutoActivity for a result with JUMP_From_DETECT_ACTIVITY set
 * to true.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.mergecontact.image.MergeServiceLocator;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.securedownload.sdk.util.PreferenceStore;

public class MergeContactDetectTask extends DoctorTask {

    public MergeContactDetectTask(Checker runnable) {
        super(runnable);
        this.taskType = 4;
    }

    @Override
    public CheckContext executeCheck() {
    	
    	PerfTracker.begin("doctor_detect_contact_merge_scan");
    	
        CheckContext result = new CheckContext();
        result.total = 4;
        result.max = 0;
        // Same key and default as the desktop merge check; this task reads the timestamp but does
        // not update it.
        long lastCheckTime = PreferenceStore.getInstance().getLong("D_L_T_M_C_S", 0L);
        // With the default 0 the window has always passed, so a first run always scans.
        if (lastCheckTime + 30 * 60 * 1000 < System.currentTimeMillis()) {
            result.skipped = MergeServiceLocator.getService().hasMergeableContacts();
        } else {
            result.skipped = false;
        }

        // The measured time includes the scan only on runs outside the 30-minute window.
        PerfTracker.report("doctor_detect_contact_merge_scan", 30586, true, "BelnoNor_App_Inner_Check_Repeat_Contact_Performance");
        
        return result;
    }

    @Override
    public void startResultActivity(Activity context, int requestCode) {
        Intent intent = new Intent(context, MergeContactAutoActivity.class);
        intent.putExtra("JUMP_From_DETECT_ACTIVITY", true);
        context.startActivityForResult(intent, requestCode);
    }
}
