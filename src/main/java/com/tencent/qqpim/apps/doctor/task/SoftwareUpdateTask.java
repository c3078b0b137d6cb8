/*
 * Checks for software updates at most once per calendar day while the network is available, and
 * caches the outcome as a boolean under W_H_S_T_U. ConfigFlagTask also reads that key. A fresh
 * check loads local items through SoftChecker, then queries updates through ObteRelProtocolFacade
 * and compares them with the ignored packages from SoftConfigStore. After a successful query it
 * stores the check time under L_S_C_U_S. With no network, a same-day repeat or a failed query, it
 * returns the cached flag instead.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.DoctorLogReporter;
import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.belnonor.apps.obterel.check.SoftChecker;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelManageSoftFragmentActivity;
import com.tencent.qqpim.apps.obterel.protocol.ObteRelProtocolFacade;
import com.tencent.belnonor.apps.obterel.store.SoftConfigStore;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 设备检测:软件更新
 */
public class SoftwareUpdateTask extends DoctorTask{
	
	private static final String TAG = SoftwareUpdateTask.class.getSimpleName();
	
	public SoftwareUpdateTask(Checker checker) {
		super(checker);
		this.taskType = 18;
	}

	@Override
	public CheckContext executeCheck() {
	    Logger.i(TAG, "run()");
        CheckContext checkInfo = new CheckContext();
        checkInfo.total = 18;
        checkInfo.max = 0;
        if (NetworkUtil.isNetworkAvailable()) {
            // 检查当天是否已经检查过
            long l = PreferenceStore.getInstance().getLong("L_S_C_U_S", 0L);
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(l);
            int day = c1.get(Calendar.DAY_OF_YEAR);
            Calendar c2 = Calendar.getInstance();
            int day2 = c2.get(Calendar.DAY_OF_YEAR);
            // A query runs when the day of year differs, or when the day matches but the year
            // differs. Example: the same day of year one year apart still queries.
            if ((day != day2) || (day==day2 && c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR))) {
	            SoftChecker s = new SoftChecker(ContextHolder.context, true);
                // 检查更新
    	        List<SoftwareItem> items = s.loadItems(false, true, false);
    	        List<SoftwareItem> retList = new ArrayList<SoftwareItem>();
    	        List<String> ignoreIndex = new SoftConfigStore().loadIgnoreIndex(); 
    	        // A return of 0 counts as success. Any other value returns the cached flag and
    	        // leaves L_S_C_U_S unchanged, so a later call on the same day queries again.
    	        if (ObteRelProtocolFacade.queryCheckUpdate(items, retList) == 0) {
    	            if (retList != null && retList.size() > 0) {
                        // 检查是否被忽略
                        if (ignoreIndex != null && ignoreIndex.size() > 0) {
                            boolean ignore = false;
                            // ignore becomes true as soon as one update's package is not in the
                            // ignored list. Example: updates A and B with only A ignored finds B,
                            // so skipped and the flag are true. Only when every update is ignored
                            // are they false.
                            for (SoftwareItem item : retList) {
                                if (!ignoreIndex.contains(item.getPackageName())) {
                                    ignore = true;
                                    break;
                                }
                            }
                            if (ignore) {
                                checkInfo.skipped = true;
                                PreferenceStore.getInstance().putBoolean("W_H_S_T_U", true);
                            } else {
                                checkInfo.skipped = false;
                                PreferenceStore.getInstance().putBoolean("W_H_S_T_U", false);
                            }
                        } else {
                            // With no ignored packages recorded, any returned update sets skipped
                            // and the flag to true.
                            checkInfo.skipped = true;
                            PreferenceStore.getInstance().putBoolean("W_H_S_T_U", true);
                        }
                    } else {
                        Logger.i(TAG, "result.needHandle = false");
                        // A null or empty result list means no updates, so skipped and the flag
                        // are both false.
                        checkInfo.skipped = false;
                        PreferenceStore.getInstance().putBoolean("W_H_S_T_U", false);
                    }
                    // The timestamp is written only after a successful query, and after the flag,
                    // so the daily gate counts from the last good query.
                    PreferenceStore.getInstance().putLong("L_S_C_U_S", System.currentTimeMillis());
    	        } else {
    	            checkInfo.skipped = PreferenceStore.getInstance().getBoolean("W_H_S_T_U", false);
                    Logger.i(TAG, "result.needHandle ConfigDao1 = " + checkInfo.skipped);
    	        }
	        } else {
	            checkInfo.skipped = PreferenceStore.getInstance().getBoolean("W_H_S_T_U", false);
                Logger.i(TAG, "result.needHandle ConfigDao2 = " + checkInfo.skipped);
	        }
        } else {
            checkInfo.skipped = PreferenceStore.getInstance().getBoolean("W_H_S_T_U", false);
            Logger.i(TAG, "result.needHandle ConfigDao3 = " + checkInfo.skipped);
        }
        
        return checkInfo;
    }

    @Override
    public void startResultActivity(Activity activity, int requestCode) {
        Logger.i(TAG, "action() CheckSoftwareUpdate4DetectTask");
        
        // 18 matches this task's taskType, and it is reported before the screen opens.
        DoctorLogReporter.reportFixResult(18);
        Intent i = new Intent(activity, ObterelManageSoftFragmentActivity.class);
        i.putExtra("localsoft", true);
        i.putExtra("JUMP_From_DETECT_ACTIVITY", true);
        activity.startActivityForResult(i, requestCode);
    }

}
