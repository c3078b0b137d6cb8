/*
 * Works out on a background thread whether, and how many, contact groups are candidates for
 * merging, and sends the result over a ShareCallback. Both queries get merged groups from
 * ContactMerger and load the ignore list into two in-memory maps. A consistent group counts as
 * automatic; an inconsistent group that is not on the ignore list counts as manual. The reply is
 * built in a finally block, so a failed scan still sends whatever false or zero values were
 * reached. The state query replies with code 1001 and the count query with code 1000.
 */
package app.share3;

import android.util.SparseArray;

import app.AppContext;
import app.contacts.ContactGroup;
import app.contacts.ContactMerger;
import app.contacts.IgnoreListStore;
import com.tencent.belnonor.apps.contactaccountfilter.ContactAccountFilterAndGetTimeReminder;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ContactMergeHandler {

	/**
	 * Taken only by queryContactMergeState, so concurrent state queries scan and reply one at a
	 * time. queryContactMergeNum runs without it.
	 */
	private final Object lock = new Object();

	public void queryContactMergeState(ShareCallback callback) {
		final ShareCallback ensureBack = callback;
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				DataEntity res = null;
				boolean hasAutoMerge = false;
				boolean hasManuMerge = false;
				synchronized (lock) {
					try {
						SoftUseUploadController.reportCount(30787, false);
						// The account filter is fetched only until it first returns true. After
						// that the preference flag stays set and later queries skip the fetch.
						if (!SharedPrefsSettings.getInstance().getBoolean("h_g_f_a_f_s", false)) {
							boolean openFliter = ContactAccountFilterAndGetTimeReminder.getContactAccountFilterSync(AppContext.context);
							if (openFliter) {
								SharedPrefsSettings.getInstance().putBoolean("h_g_f_a_f_s", true);
							}
						}
						ContactMerger mergeContact = new ContactMerger();
						LinkedList<ContactGroup> groupList = mergeContact.getMergedContacts();

						LinkedList<ContactGroup> visibleGroups = groupList;

						hasAutoMerge = false;
						hasManuMerge = false;

						// A null list from getMergedContacts is treated as nothing to merge, so
						// both flags stay false.
						if (visibleGroups == null) {
							hasAutoMerge = false;
							hasManuMerge = false;
						} else {
							// keyToId and idToKeys are filled by loadIgnoreList and then read by
							// isIgnoredNode for each group. They are rebuilt on every query.
							HashMap<String, Integer> keyToId = new HashMap<String, Integer>();

							SparseArray<List<String>> idToKeys = new SparseArray<List<String>>();

							// 读取忽略名单到内存中
							IgnoreListStore.loadIgnoreList(keyToId, idToKeys);

							// 遍历全部联系人并统计
							for (ContactGroup group : visibleGroups) {

								if (group == null) {

									continue;

								}

								// 一致的分组计为自动合并，否则不在忽略名单中的计为手动合并
								if (group.consistent) {

									// The flags are only ever set to true, so one consistent group
									// is enough. The loop does not stop early once both flags are
									// set.
									hasAutoMerge = true;

								} else {

									if (!IgnoreListStore.isIgnoredNode(keyToId, idToKeys, group)) {

										hasManuMerge = true;
									}

								}

							}

						}

					} catch (Throwable e) {
						// Catching Throwable means even an Error from the scan falls through to
						// the finally reply, carrying the flags set before the failure.
						e.printStackTrace();
					} finally {
						try {
							res = new DataEntity();
							res.put("has_auto_merge_contact", hasAutoMerge);
							res.put("has_manual_merge_contact", hasManuMerge);
							// If the callback is null, this throws NullPointerException. The catch
							// below swallows it, so the reply is simply dropped.
							ensureBack.onResultGot(1001, res);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

	}

	public void queryContactMergeNum(ShareCallback callback) {
		final ShareCallback ensureBack = callback;
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				DataEntity res = null;
				int autoMergeNum = 0;
				int manuMergeNum = 0;
				try {
					// Unlike the state query, this one neither takes the lock nor refreshes the
					// filter preference.
					SoftUseUploadController.reportCount(31509, false);
					ContactMerger mergeContact = new ContactMerger();
					LinkedList<ContactGroup> groupList = mergeContact.getMergedContacts();

					LinkedList<ContactGroup> visibleGroups = groupList;

					autoMergeNum = 0;
					manuMergeNum = 0;

					if (visibleGroups == null) {
						autoMergeNum = 0;
						manuMergeNum = 0;
					} else {
						HashMap<String, Integer> keyToId = new HashMap<String, Integer>();

						SparseArray<List<String>> idToKeys = new SparseArray<List<String>>();

						// 读取忽略名单到内存中
						IgnoreListStore.loadIgnoreList(keyToId, idToKeys);

						// 遍历全部联系人并统计
						for (ContactGroup group : visibleGroups) {

							if (group == null) {

								continue;

							}

							// 一致的分组计为自动合并，否则不在忽略名单中的计为手动合并
							if (group.consistent) {

								// For example, groups [consistent, inconsistent and not ignored,
								// inconsistent and ignored, null] give autoMergeNum 1 and
								// manuMergeNum 1.
								autoMergeNum++;

							} else {

								if (!IgnoreListStore.isIgnoredNode(keyToId, idToKeys, group)) {

									manuMergeNum++;
								}

							}

						}

					}

				} catch (Exception e) {
					// Only Exception is caught here. Counts reached before the failure are still
					// sent from the finally block.
					e.printStackTrace();
				} finally {
					try {
						res = new DataEntity();
						res.put("auto_merge_contact_num", autoMergeNum);
						res.put("manual_merge_contact_num", manuMergeNum);
						ensureBack.onResultGot(1000, res);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

}
