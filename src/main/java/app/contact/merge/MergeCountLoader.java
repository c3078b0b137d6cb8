/*
 * Runs merge-service queries on an AsyncTask and keeps the results in static fields shared across
 * the app. Flag 1 (startGroupLoad) fetches the merge results, splits them into mergeable and other
 * groups, and decides hasMergeContacts. Flag 2 (startMergeContactCheck) only asks the service for
 * a count. processSteps runs on the background thread and posts a progress code for each step.
 * notifyProgress handles that code on the main thread, updating done and loading and calling the
 * single registered listener.
 */
package app.contact.merge;

import android.os.AsyncTask;

import app.AppContext;
import app.contacts.MergeServiceLocator;
import callback2.OnMergeContactLoadListener;
import com.tencent.belnonor.apps.contactaccountfilter.ContactAccountFilterAndGetTimeReminder;
import com.tencent.wscl.wslib.platform.FileLog;
import doctor.stats.RunningState;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并触点统计并保存信息的工具类
 */
public class MergeCountLoader {

	private static List<MergeGroup> mergeGroups;
	private static List<MergeGroup> otherGroups;
	private static boolean hasMergeContacts;
	private static boolean done;
	private static boolean loading;
	private static OnMergeContactLoadListener listener;

	public static void setListener(OnMergeContactLoadListener listener) {
		MergeCountLoader.listener = listener;
	}

	/**
	 * Clears the slot only when it still holds this listener, so a caller leaving late does not
	 * drop a listener registered after it.
	 */
	public static void removeListener(OnMergeContactLoadListener listener) {
		if (MergeCountLoader.listener == listener) {
			MergeCountLoader.listener = null;
		}
	}

	public static boolean isLoading() {
		return loading;
	}

	public static List<MergeGroup> getMergeGroups() {
		return mergeGroups;
	}

	public static List<MergeGroup> getOtherGroups() {
		return otherGroups;
	}

	/**
	 * Leaves loading and the listener as they are.
	 */
	public static void reset() {
		done = false;
		hasMergeContacts = false;
		otherGroups = null;
		mergeGroups = null;
	}

	/**
	 * 检测是否存在可合并的触点
	 */
	public static void startMergeContactCheck() {
		try {
			loading = true;
			RunningState.setRunning(true);
			// The check ends by posting code 1 or 2, and only those codes set loading back to
			// false.
			new MergeLoadTask().execute(Integer.valueOf(2));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the check, this load does not set loading, and its code 3 leaves done and loading
	 * unchanged.
	 */
	public static void startGroupLoad() {
		RunningState.setRunning(true);
		new MergeLoadTask().execute(Integer.valueOf(1));
	}

	private static class MergeLoadTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			return processSteps(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			notifyProgress(values);
		}

		@Override
		protected void onPreExecute() {
			FileLog.logInfo("MergeCountUtil", "MergeContactAT, onPreExecute()");
		}

		/**
		 * 执行处理过程的步骤
		 * 
		 * @param flags
		 *            要执行的步骤标识符，1：加载合并组，2：检测合并触点信息
		 */
		protected Void processSteps(Integer... flags) {
			if (flags == null) {
				return null;
			}
			
			// 执行每个步骤
			for (int flag : flags) {
				switch (flag) {
				case 1:
					// The account filter sync is called only while the h_g_f_a_f_s preference is
					// still false; a true result sets the preference, so later loads skip the
					// call.
					if (!SharedPrefsSettings.getInstance().getBoolean("h_g_f_a_f_s", false)
							&& ContactAccountFilterAndGetTimeReminder
									.getContactAccountFilterSync(AppContext.context)) {
						SharedPrefsSettings.getInstance().putBoolean("h_g_f_a_f_s", true);

					}
					ArrayList<MergeGroup> groups = MergeServiceLocator.getMergeService().getMergeResults();

					// Both lists are replaced before filling, so after this step they are non-null
					// even when the service returns null or nothing.
					mergeGroups = new ArrayList<MergeGroup>();
					otherGroups = new ArrayList<MergeGroup>();
					if (groups != null && groups.size() > 0) {
						for (MergeGroup group : groups) {
							if (group.mergeable) {
								mergeGroups.add(group);
							} else {
								otherGroups.add(group);
							}
						}
					}

					if (mergeGroups.size() > 0) {
						hasMergeContacts = true;
					} else if (otherGroups.size() > 0) {
						// With no mergeable groups, merge contacts still count as present when
						// otherGroups hold more contacts and details than the ignored ones.
						// Example: 5 items in other groups and 2 of them ignored give true.
						int ignoredCount = MergeCountUtil.countIgnoredContacts(otherGroups);
						FileLog.logInfo("MergeCountUtil", "ingoreListSize = " + ignoredCount);
						int otherCount = 0;
						for (MergeGroup group : otherGroups) {
							otherCount += (group.contacts != null ? group.contacts.size() : 0) + (group.details != null ? group.details.size() : 0);
						}
						if (otherCount > ignoredCount) {
							hasMergeContacts = true;
						} else {
							hasMergeContacts = false;
						}
					} else {
						hasMergeContacts = false;
					}

					publishProgress(3);
					break;
				case 2:
					// Example: a merge count of 0 sets hasMergeContacts to false and posts code 2;
					// any count above 0 posts code 1.
					hasMergeContacts = MergeServiceLocator.getMergeService().getMergeCount() > 0;
					if (hasMergeContacts)
						publishProgress(1);
					else
						publishProgress(2);
					break;
				default:
					break;
				}
			}

			return null;
		}

		/**
		 * 通知步骤对应的进度
		 * 
		 * @param flags
		 *            当前的步骤
		 */
		protected void notifyProgress(Integer... flags) {
			if (flags != null) {
				for (int value : flags) {
					switch (value) {
					// Code 3 comes only from the group load; it tells the listener that
					// getMergeGroups and getOtherGroups now hold fresh lists.
					case 3:
						if (listener != null)
							listener.onLoadMergeContactFinish();
						break;
					case 1:
						done = true;
						loading = false;
						if (listener != null) {
							listener.hasMergeContact(true);
						}
						break;
					case 2:
						done = true;
						loading = false;
						if (listener != null)
							listener.hasMergeContact(false);
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
