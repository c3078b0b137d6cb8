/*
 * Turns data sync results into statistics records through PerfStatsDelegate. onResults walks the
 * results and tasks lists side by side, maps each result code to a sync type, and calls
 * reportItem. reportItem records one count per task and, for some page index and page size pairs,
 * one more record. onDone records whether the DATA_CHANGE_CHECK_SWITCH preference is on, and
 * onSuccess records counts that depend on success and on the MIUI check.
 */
package com.tencent.qqpim.sdk.h.usage;

import com.tencent.belnonor.sdk.h.usage.FeatureIdUtil;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.sdk.defines.SyncTask;
import com.tencent.qqpim.sdk.h.callback.ResultCallback;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import app.ui.util.MiuiJumpUtil;

import java.util.List;

public class ReportSyncer implements ResultCallback {

	
	/**
	 * A null task records nothing. After the count, only page index 4 or 16 with page size 213 or
	 * 203, or page index 1 with any size, adds a record. For example, index 16 with size 203
	 * records span 30029.
	 */
	private void reportItem(int syncType, int firstSync, SyncTask task){
		if(task != null){
            int pF = task.getPageIndex();
            int pS = task.getPageSize();
            
            PerfStatsDelegate.recordCount(30142);
            switch(pF){
            case 4:{
                if(213 == pS){
                    PerfStatsDelegate.recordSpan(30034, syncType, firstSync, 4);
                }else if(203 == pS){
                    PerfStatsDelegate.recordSpan(30028, syncType, firstSync, 4);
                }
                break;
            }
            case 16:{
                if(213 == pS){
                    PerfStatsDelegate.recordSpan(30035, syncType, firstSync, 4);
                }else if(203 == pS){
                    PerfStatsDelegate.recordSpan(30029, syncType, firstSync, 4);
                }
                break;
            }
            case 1:
            {
                PerfStatsDelegate.recordArray(FeatureIdUtil.primaryFeatureIds, syncType, firstSync, 4);
                break;
            }
            default:
                break;
            }            
		}
	}
	
	@Override
	public void onResults(List<DataSyncResult> results, List<SyncTask> tasks) {
		if (results != null && tasks != null) {
			// Pairs stop at the shorter list: 3 results and 2 tasks report 2 items.
			int nMin = results.size() > tasks.size() ? tasks.size() : results.size();
			// an unknown result keeps the previous item's sync type
			int nSyncType = 1;
			for (int i = 0; i < nMin; i++) {
				// Code 0 gives type 1, code 4 gives type 2, and codes 1, 2, 3, 5 and 6 give type
				// 0.
				switch (results.get(i).getResult()) {
				case 0:
					nSyncType = 1;
					break;
				case 1:
					nSyncType = 0;
					break;
				case 2:
					nSyncType = 0;
					break;
				case 3:
					nSyncType = 0;
					break;
				case 4:
					nSyncType = 2;
					break;
				case 5:
					nSyncType = 0;
					break;
				case 6:
					nSyncType = 0;
					break;
				default:
					break;
				}
				// getErrCode is passed as the firstSync argument.
				reportItem(nSyncType, results.get(i).getErrCode(), tasks.get(i));
			}
		}
	}

	@Override
	public void onDone() {
		// An unset preference counts as off and records 0.
		if (PreferenceStore.getInstance().getBoolean("DATA_CHANGE_CHECK_SWITCH", false)) {
			PerfStatsDelegate.recordPair(30006, 1);
		}else{
			PerfStatsDelegate.recordPair(30006, 0);	
		}
	}
	
	@Override
	public void onSuccess(boolean bSyncSuccess){
		// On MIUI, a successful sync records 30206, 30002, 30205 and 39998. Elsewhere, success
		// records 30002 and 39998, and failure records only 39998.
		if (bSyncSuccess) {
			if (MiuiJumpUtil.isMiuiVersion()) {
				PerfStatsDelegate.recordCount(30206);
			}
			PerfStatsDelegate.recordCount(30002);
		}
		if (MiuiJumpUtil.isMiuiVersion()) {
			PerfStatsDelegate.recordCount(30205);
		}
		PerfStatsDelegate.recordCount(39998);
	}
}
