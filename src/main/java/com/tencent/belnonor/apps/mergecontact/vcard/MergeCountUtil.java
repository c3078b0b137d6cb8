/*
 * Keeps a process-wide cache of whether duplicate contacts exist, filled by a background
 * AsyncTask. startLoading runs a quick check (param 2) whose result sets hasLoaded and is reported
 * through listener.onSelectionChanged. forceReload runs a full fetch (param 1) that splits groups
 * into ignored and mergeable lists and reports onDone. hasMergeContacts returns the cached answer
 * once loaded; otherwise it starts a quick load unless one is running, and answers false
 * meanwhile. reset clears the cache so the next query loads again.
 */
package com.tencent.belnonor.apps.mergecontact.vcard;

import android.os.AsyncTask;

import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.belnonor.apps.mergecontact.image.MergeServiceLocator;
import com.tencent.belnonor.apps.mergecontact.model.MergeListener;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.belnonor.sdk.apps.accountfilter.ContactAccountFilter;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public class MergeCountUtil {

	private static List<RepeatContactGroup> ignoredGroups = null;
	private static List<RepeatContactGroup> mergeGroups = null;
	/**
	 * Only one listener is held; setting a new one replaces the old, and callbacks run on the UI
	 * thread from onProgressUpdate.
	 */
	private static MergeListener listener;

	private static boolean hasMergeContact;

	private static boolean hasLoaded;

	private static boolean isLoading;

	static{
		hasMergeContact = false;
		hasLoaded = false;
		isLoading = false;
	}

	/**
	 * 设置合并联系人加载监听器
	 */
	public static void setListener(MergeListener l){
		listener = l;
	}

	/**
	 * 合并联系人是否加载中
	 */
	public static boolean isLoading() {
		return isLoading;
	}

	/**
	 * 是否有联系人需要合并
	 */
	public static boolean hasMergeContacts(){
		Logger.i("MergeCountUtil", "hasLoaded = " + hasLoaded);
		Logger.i("MergeCountUtil", "hasMergeContact = " + hasMergeContact);
		if (hasLoaded) {
			return hasMergeContact;
		}else{
			// isLoading is set before the task starts and cleared only by progress codes 1 and 2,
			// so repeated calls during a quick check start no second task.
			if (!isLoading) {
				startLoading();
			}
			return false;
		}
	}

	/**
	 * 被忽略的联系人
	 */
	public static List<RepeatContactGroup> getIgnoredGroups(){
		return ignoredGroups;
	}

	/**
	 * 合并的联系人
	 */
	public static List<RepeatContactGroup> getMergeGroups(){
		return mergeGroups;
	}

	/**
	 * 重新设置标志位
	 */
	public static void reset(){
		hasLoaded = false;
		hasMergeContact = false;
		mergeGroups = null;
		ignoredGroups = null;
	}

	/**
	 * 参数1：重新获取重复联系人列表；参数2：只检查是否有重复联系人
	 */
	private static class MergeLoadTask extends AsyncTask<Integer, Integer, Void>{
		@Override
		protected void onPreExecute() {
			Logger.i("MergeCountUtil", "MergeContactAT, onPreExecute()");
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			
			if (params != null) {
			for (int param : params) {
				if (param == 1) { 
					
					// The preference flag is set at most once, the first time the account filter
					// is found active.
					if (!PreferenceStore.getInstance().getBoolean("h_g_f_a_f_s", false) &&
							ContactAccountFilter.isAccountFiltered(ContextHolder.context)) {
						PreferenceStore.getInstance().putBoolean("h_g_f_a_f_s", true);
					}
					ArrayList<RepeatContactGroup> resultList = MergeServiceLocator.getService().getRepeatContacts();
					PerfTracker.stop("get_repeat_contact_list");

					ignoredGroups = new ArrayList<RepeatContactGroup>();
					mergeGroups = new ArrayList<RepeatContactGroup>();
					if (resultList != null && resultList.size() > 0) {
						for (RepeatContactGroup group : resultList) {
							
							if (group.isIgnored) {
								ignoredGroups.add(group);
							} else {
								mergeGroups.add(group);
							}
						}
					}
					
					// Any ignored group sets hasMergeContact. Otherwise it is true only when the
					// merge groups hold more items than countIgnoredContacts assigns to the ignore
					// list; for example, 5 items with 5 ignored give false.
					if (ignoredGroups.size() > 0) {
						hasMergeContact = true;
						PerfTracker.report("get_repeat_contact_list", 30589, false, null);
					} else if (mergeGroups.size() > 0) {
						int ingoreListSize = MergeCountCalculator.countIgnoredContacts(mergeGroups);
						Logger.i("MergeCountUtil", "ingoreListSize = " + ingoreListSize);
						int mergeItemSize = 0;
						for (RepeatContactGroup group : mergeGroups) {
							mergeItemSize += (group.matchedNames != null ? group.matchedNames.size() : 0) + (group.matchedContacts != null ? group.matchedContacts.size() : 0);
						}
						if (mergeItemSize > ingoreListSize) {
							hasMergeContact = true;
						}else{
							hasMergeContact = false;
						}
					} else {
						hasMergeContact = false;
					}
					// Code 3 only calls onDone; the full reload leaves hasLoaded and isLoading as
					// they were.
					publishProgress(3);
				}else if(param == 2){
					hasMergeContact = MergeServiceLocator.getService().hasRepeatContacts();
					if (hasMergeContact) {
						publishProgress(1);
					}else{
						
						publishProgress(2);
					}
				}
			}
			}
			return null;
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, so the flag updates for codes 1 and 2 and all listener
			// callbacks happen there.
			if (values != null) {
				
				for (int i = 0, j = values.length; i < j; i++) {
					switch (values[i]) {
					case 1:
						hasLoaded = true;
						isLoading = false;
						
						if (listener != null) {
							listener.onSelectionChanged(true);
						}
						break;
					case 2:
						hasLoaded = true;
						isLoading = false;
						
						if (listener != null) {
							listener.onSelectionChanged(false);
						}
						break;
					case 3:
						if (listener != null) {
							listener.onDone();
						}
						break;
					default:
						break;
					}
				}
			}
			
		}
		
	}
	
	/**
	 * 开始加载合并联系人
	 */
	public static void startLoading(){
		// RunningStateChecker is marked running before each task starts.
		isLoading = true;
		RunningStateChecker.setRunning(true);
		new MergeLoadTask().execute(2);
	}
	
	/**
	 * 强制刷新重复联系人
	 */
	public static void forceReload(){
		RunningStateChecker.setRunning(true);
		new MergeLoadTask().execute(1);
	}

	
}
