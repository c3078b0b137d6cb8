/*
 * Finds contacts that hold two or more mobile numbers and turns them into groups a user can pick
 * numbers from. Candidates are loaded, filtered against repeat groups and stored phone-set hashes,
 * and handed to ContactSyncer. Its reply comes back through resultListener, which falls back to
 * handleLocalContacts when no recommendations arrive. syncContacts writes the picked numbers back
 * through the contact DAO and records new hashes in memory. reportResults reports the outcome,
 * persists both hash maps and uploads the per-number items built in the earlier steps. Hash maps,
 * the call-log cache and the repeat set are loaded lazily once and then reused by every later
 * call.
 */
package contact.merge;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.tccdb.TelNumberLocator;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import executor.BackgroundExecutor;
import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.contact.ContactLoader;
import app.contact.ContactSyncer;
import app.contact.ContactValue;
import app.contacts.ContactMerger;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.util5.PhoneNumberNormalizer;
import dao.DaoFactory;
import app.report2.SoftUseUploadController;

/**
 * 通讯录合并管理类
 * 包含功能：查询重复号码数量、获取重复号码联系人信息、通讯录合并操作
 */
public final class ContactMergeManager {
	private static final String logTag = "d";
	/**
	 * May be null; every result path checks it before calling onResult.
	 */
	private ResultCallback callback;
	/**
	 * Gates only the reports made on the network-result path; local-fallback, load and
	 * reportResults reports are sent regardless.
	 */
	private boolean reportEnabled;
	/**
	 * Ignore records: source id mapped to the phone-set hash from computeContactHash, loaded
	 * lazily and saved by reportResults.
	 */
	private Map<String, String> contactHashes;
	/**
	 * Handled records, same shape as contactHashes; syncContacts fills both maps and reportResults
	 * saves both.
	 */
	private Map<String, String> contactHashesBackup;
	/**
	 * Presence set built once from ContactMerger groups; values are always true and only key
	 * presence matters.
	 */
	private Map<String, Boolean> repeatContacts;
	/**
	 * Number mapped to a call time, read once for a 90-day window and compared against millisecond
	 * thresholds.
	 */
	private Map<String, Long> recentContactTimes;
	private ContactDao contactDao;
	/**
	 * classifyContacts appends to the next three lists; when uploading, reportResults copies them
	 * into allItems and uploads the combined list.
	 */
	private List<ContactItem> allItems = new ArrayList<>();
	private List<ContactItem> addedItems = new ArrayList<>();
	private List<ContactItem> updatedItems = new ArrayList<>();
	private List<ContactItem> unchangedItems = new ArrayList<>();
	/**
	 * Kept by loadMultiPhoneContacts so handleLocalContacts can build groups when the network
	 * reply is empty.
	 */
	private List<app.contact.ContactItem> localContacts = new ArrayList<>();

	/**
	 * 结果回调接口
	 */
	public interface ResultCallback {
		/**
		 * 合并方法的结果
		 * @param resultCode 结果码
		 * 	0: 网络推荐结果，可能为空列表
		 *  1: 登录态过期，contacts为null
		 *  3: 本地联系人结果
		 * @param contacts 联系人信息列表
		 * @param needMerge 是否为本地联系人结果
		 */
		void onResult(int resultCode, ArrayList<ContactGroup> contacts, boolean needMerge);
	}

	/**
	 * 网络结果回调
	 */
	public interface NetworkResultCallback {
		public void onNetworkResult(int code, ArrayList<app.contact.ContactItem> dataList, boolean tag, int count);
	}

	/**
	 * 设置结果回调
	 *
	 * @param callback
	 */
	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	public void setReportEnabled(boolean reportEnabled) {
		this.reportEnabled = reportEnabled;
	}

	/** 处理搜索到的的本地联系人*/
	private void handleLocalContacts() {
		// Builds one group per stored local contact, keeping only mobile numbers, then delivers
		// result code 3 with needMerge true.
		FileLog.logInfo(logTag, "handleLocal begin");
		int contactPhones = 0;
		ArrayList<ContactGroup> cgs = new ArrayList<ContactGroup>();
		for (app.contact.ContactItem localContact : localContacts) {
			ContactGroup contactGroup = new ContactGroup();
			contactGroup.name = localContact.subtitle;
			contactGroup.cursor = localContact.entity;
			contactGroup.contacts = new ArrayList<ContactInfo>();
			for (ContactValue contactValue : localContact.values) {
				// The value is rewritten in place, so displayName below is the normalized number,
				// the same form removeTelNumber later compares against.
				contactValue.value = PhoneNumberNormalizer.normalizeNumber(contactValue.value);
				String nonCall108Phone = PhoneNumberNormalizer.stripPrefixes(contactValue.value);
				if (!PhoneNumberNormalizer.isMobileNumber(nonCall108Phone)) {
					continue;
				}
				++ contactPhones;
				ContactInfo contactInfo = new ContactInfo();
				contactInfo.displayName = contactValue.value;
				contactInfo.phoneNumber = getPhoneLocation(contactValue.value);
				// Any number with a call in the last 90 days marks its group complete, which
				// ContactComparator moves to the front.
				contactInfo.type = getRecencyLevel(contactValue.value);
				if (contactInfo.type != ContactInfo.defaultType) {
					contactGroup.complete = true;
				}
				contactInfo.selected = false;
				contactInfo.ignored = false;
				contactInfo.remark = "";
				contactInfo.score = 0.0f;
				contactGroup.contacts.add(contactInfo);
			}
			cgs.add(contactGroup);
		}
		SoftUseUploadController.reportIntTriple(31272, 1, localContacts.size());
		if (contactPhones > 0) {
			SoftUseUploadController.reportIntTriple(31273, 1, contactPhones);
		}
		FileLog.logInfo(logTag, "handleLocal end");
		// Collections.sort is stable, so groups with equal complete flags keep their load order.
		Collections.sort(cgs, new ContactComparator());
		if (callback != null) {
			callback.onResult(3, cgs, true);
		}
	}

	/**
	 * Receives the ContactSyncer reply started by loadMultiPhoneContacts; codes other than 0, 1
	 * and 2 produce no callback.
	 */
	private NetworkResultCallback resultListener = new NetworkResultCallback() {
		@Override
		public void onNetworkResult(int code, ArrayList<app.contact.ContactItem> resultContactList, boolean hasNetwork, int count) {
			FileLog.logInfo(logTag, "IMultiPhoneNetworkResult " + code);
			switch (code) {
				case 0:
					ArrayList<ContactGroup> cgs = new ArrayList<ContactGroup>();
					// Config switch deciding whether the server's checked state, label and score
					// are carried into each ContactInfo.
					boolean allowRepeat = ConfigStrategyFactory.getStrategy100017().getGlobalParams().multiPhoneSmallSelect;
					if (reportEnabled && hasNetwork && count > 0) {
						SoftUseUploadController.reportIntTriple(31262, 1, count);
					}
					// A null or empty recommendation list falls back to the local contacts stored
					// earlier.
					if (resultContactList != null && resultContactList.size() > 0) {
						collectGroups(resultContactList, cgs, allowRepeat);
					} else {
						if (reportEnabled) {
							if (hasNetwork) {
								SoftUseUploadController.reportCount(31265, false);
							} else {
								SoftUseUploadController.reportCount(31266, false);
							}
						}
						handleLocalContacts();
					}
					FileLog.logInfo(logTag, "getMultiPhoneContactList() end");
					break;
				// Login expired: result 1 with a null list.
				case 1:
					FileLog.logDebug(logTag, "Result_LoginKey_Expire");
					if (callback != null) {
						callback.onResult(1, null, false);
					}
					break;
				// Delivered as result 0 with an empty list, the same code as a normal
				// recommendation.
				case 2:
					if (callback != null) {
						callback.onResult(0, new ArrayList<ContactGroup>(), false);
					}
					break;
			}
		}

		// Converts recommended contacts into groups and delivers result 0. contactPhones also
		// counts numbers from groups that are later dropped.
		private void collectGroups(ArrayList<app.contact.ContactItem> resultContactList, ArrayList<ContactGroup> cgs, boolean allowRepeat) {
			int contactPhones = 0;
			int contactSelected = 0;
			if (reportEnabled) {
				SoftUseUploadController.reportCount(31264, false);
				SoftUseUploadController.reportIntTriple(31267, 1, resultContactList.size());
			}
			for (app.contact.ContactItem resultContact : resultContactList) {
				ContactGroup contactGroup = new ContactGroup();
				contactGroup.name = resultContact.subtitle;
				contactGroup.cursor = resultContact.entity;
				contactGroup.contacts = new ArrayList<ContactInfo>();
				boolean isSelected = false;
				for (ContactValue contactValue : resultContact.values) {
					//过滤联系人手机号
					contactValue.value = PhoneNumberNormalizer.normalizeNumber(contactValue.value);
					String nonCall108Phone = PhoneNumberNormalizer.stripPrefixes(contactValue.value);
					if (!PhoneNumberNormalizer.isMobileNumber(nonCall108Phone)) {
						continue;
					}
					// A checked number with a call in the last 90 days drops the whole group: the
					// loop breaks, remaining numbers are skipped and the group is not added.
					if (contactValue.checked) {
						int type = getRecencyLevel(contactValue.value);
						if (ContactInfo.typeOne == type || ContactInfo.typeTwo == type) {
							isSelected = true;
							break;
						}
					} //end of if
					++ contactPhones;
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.displayName = contactValue.value;
					contactInfo.phoneNumber = getPhoneLocation(contactValue.value);
					// Without allowRepeat every number starts unselected, so contactSelected stays
					// 0 and nothing is moved to the front.
					if (allowRepeat) {
						contactInfo.selected = contactValue.checked;
						contactInfo.ignored = contactValue.checked;
						contactInfo.remark = contactValue.label;
						contactInfo.score = contactValue.score;
					} else {
						contactInfo.selected = false;
						contactInfo.ignored = false;
						contactInfo.remark = "";
						contactInfo.score = 0.0f;
					}
					// Selected numbers go to the front: for numbers A unselected then B selected,
					// the list becomes [B, A].
					if (contactInfo.selected) {
						++ contactSelected;
						contactGroup.contacts.add(0, contactInfo);
					} else {
						contactGroup.contacts.add(contactInfo);
					}
				} //end of for
				if (!isSelected) {
					cgs.add(contactGroup);
				}
			} //end of for
			if (reportEnabled) {
				if (contactPhones > 0) {
					SoftUseUploadController.reportIntTriple(31268, 1, contactPhones);
				}
				if (contactSelected > 0) {
					SoftUseUploadController.reportIntTriple(31269, 1, contactSelected);
				}
			}

			if (callback != null) {
				callback.onResult(0, cgs, false);
			}
		}
	}; //end of NetworkResultCallback

	/**
	 * 获取重复号码信息列表
	 *
	 * @param context
	 * @param useBackup true 时按已处理记录过滤，false 时按忽略记录过滤
	 */
	public void loadMultiPhoneContacts(final Context context, boolean useBackup) {
		// Results are asynchronous; the empty case is answered directly, otherwise through
		// resultListener.
		FileLog.logInfo(logTag, "getMultiPhoneContactList() begin");

		List<app.contact.ContactItem> resultContactList = readMultiPhoneContacts(context, useBackup);
		if (resultContactList == null || resultContactList.size() == 0) {
			SoftUseUploadController.reportCount(31276, false);
			if (callback != null) {
				callback.onResult(0, new ArrayList<ContactGroup>(0), false);
			}
			return;
		}

		// Replaced, not appended, so the fallback only sees this load's contacts.
		localContacts.clear();
		localContacts.addAll(resultContactList);

		// resultListener receives the reply; this method returns before any result is delivered.
		ContactSyncer contactSyncer = new ContactSyncer(resultListener);
		contactSyncer.deleteEntities(resultContactList);
	}

	/**
	 * 读取本地多号码联系人并过滤掉无需处理的联系人
	 *
	 * @param context
	 * @return
	 */
	private List<app.contact.ContactItem> readMultiPhoneContacts(final Context context, boolean useBackup) {
		// Removal by index is safe because the loop runs from the end; removing index i only
		// shifts entries already visited.
		List<app.contact.ContactItem> resultContactList = null;
		FileLog.logInfo(logTag, "readMultiPhoneContactList() read begin");
		ContactLoader contactLoader = new ContactLoader();
		resultContactList = contactLoader.loadContacts(context);
		if (resultContactList == null || resultContactList.size() <= 0) {
			return resultContactList;
		}
		FileLog.logInfo(logTag, "readMultiPhoneContactList() read end");

		for (int i = resultContactList.size() - 1; i >= 0; --i) {
			final app.contact.ContactItem item = resultContactList.get(i);
			if (!hasValidPhone(item)) {
				resultContactList.remove(i);
				continue;
			}
			if (isRepeatContact2(item)) {
				resultContactList.remove(i);
				continue;
			}
			// useBackup picks which stored record decides that a contact was already dealt with.
			if (!useBackup) {
				if (matchesLocalHash(item)) {
					resultContactList.remove(i);
				}
			} else {
				if (matchesBackupHash(item)) {
					resultContactList.remove(i);
				}
			}
		}

		return resultContactList;
	}

	/**
	 * 获取待合并的多号码联系人数量
	 * @param context
	 */
	public int countMultiPhoneContacts(final Context context) {
		// Counts with the handled records, matching loadMultiPhoneContacts when called with
		// useBackup true.
		List<app.contact.ContactItem> contacts = readMultiPhoneContacts(context, true);
		if (contacts != null) {
			return contacts.size();
		}
		return 0;
	}

	/*
	 * 号码摘要与已处理记录一致时返回 true
	 */
	private boolean matchesBackupHash(app.contact.ContactItem item) {
		// A stored hash equal to the current one means the phone set is unchanged since it was
		// recorded; contacts whose numbers changed appear again.
		if (contactHashesBackup == null) {
			contactHashesBackup = MultiContactStore.loadHandleIds();
		}
		String hashId = contactHashesBackup.get(item.entity.getSourceId());
		return hashId != null && hashId.equals(computeContactHash(item.entity));
	}

	/*
	 * 号码摘要与忽略记录一致时返回 true
	 */
	private boolean matchesLocalHash(app.contact.ContactItem item) {
		// Same check as matchesBackupHash, against the ignore records.
		if (contactHashes == null) {
			contactHashes = MultiContactStore.loadIgnoredIds();
		}
		String hashId = contactHashes.get(item.entity.getSourceId());
		return hashId != null && hashId.equals(computeContactHash(item.entity));
	}

	/**
	 * Builds an order-independent digest of a contact's mobile numbers: matching TEL lines are
	 * collected, sorted, concatenated, encoded as UTF-8 and run through CRC32. Numbers met as B
	 * then A both hash as AB. Returns an empty string when isChanged() is false.
	 */
	private String computeContactHash(final BackupItem item) {
		CRC32 crc32 = new CRC32();
		final StringBuilder builder = new StringBuilder();
		if (item.isChanged()) {
			List<String> phones = new ArrayList<String>();
			// Runs while isDeleted() is false and calls isEmpty() after each pass, including
			// passes ended by continue.
			for (; !item.isDeleted(); item.isEmpty()) {
				VCardLine line = item.getContact();
				if (line == null) {
					continue;
				}
				String key = line.getPart(0);
				if (key == null || !key.equals("TEL")) {
					continue;
				}
				String number = line.getPart(2);
				number = PhoneNumberNormalizer.stripPrefixes(number);
				number = PhoneNumberNormalizer.normalizeNumber(number);
				if (PhoneNumberNormalizer.isMobileNumber(number)) {
					// The mobile test uses the stripped and normalized form, but the raw third
					// part is what gets hashed.
					phones.add(line.getPart(2));
				}
			}
			Collections.sort(phones, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return ((String)lhs).compareTo((String)rhs);
				}
			});
			for (String phone : phones) {
				builder.append(phone);
			}
			byte[] buf = null;
			try {
				buf = builder.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
			crc32.update(buf);
			// The cast to int keeps the low 32 bits as a signed value, so a CRC of 4294967295 is
			// stored as "-1".
			return String.valueOf((int) crc32.getValue());
		}
		return "";
	}

	/*
	 * 判断本地联系人是否有至少两个手机号
	 * item: 要判断的联系人
	 * return: 有两个及以上手机号返回true
	 */
	private boolean hasValidPhone(final app.contact.ContactItem item) {
		// True only for a named contact with at least two mobile numbers; the first is stripped of
		// prefixes, then normalized and tested.
		if (TextUtils.isEmpty(item.name)) {
			return false;
		}
		int count = 0;
		for (ContactValue contactValue : item.values) {
			if (TextUtils.isEmpty(contactValue.value)) {
				continue;
			}

			String number = contactValue.value;
			number = PhoneNumberNormalizer.stripPrefixes(number);
			number = PhoneNumberNormalizer.normalizeNumber(number);
			// Short-circuit means count rises only for mobile numbers; with values [mobile,
			// landline, mobile] it reaches 2 at the third value and returns.
			if (PhoneNumberNormalizer.isMobileNumber(number) && ++count >= 2) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断问题重号联系人列表中是否包含联系人
	 *
	 * @param item 要检查的联系人
	 * @return
	 */
	private boolean isRepeatContact2(app.contact.ContactItem item) {
		if (item == null) {
			return false;
		}
		// The set of source ids from ContactMerger groups is built on the first call only and
		// reused afterwards. The lookup uses item.name, the source id.
		if (repeatContacts == null) {
			FileLog.logInfo(logTag, "isRepeatContact() begin");
			repeatContacts = new HashMap<String, Boolean>();
			ContactMerger merger = new ContactMerger();
			LinkedList<app.contacts.ContactGroup> groups = merger.getMergedContacts();
			if (groups != null) {
				for (app.contacts.ContactGroup group : groups) {
					if (group == null || group.contacts == null) {
						continue;
					}
					for (BackupItem backupItem : group.contacts) {
						if (backupItem == null) {
							continue;
						}
						// The value is always true; only the presence of the key is read.
						repeatContacts.put(backupItem.getSourceId(), true);
					}
				}
			}
			FileLog.logInfo(logTag, "isRepeatContact() end");
		}
		return repeatContacts.get(item.name) != null ? true : false;
	}


	private int getRecencyLevel(String phoneNumber) {
		// Returns typeTwo for a call within 30 days and typeOne for a call between 30 and 90 days
		// ago. Any other case, including no recorded call, gives defaultType.
		long time = System.currentTimeMillis();
		long t30days = time - 30L * 24L * 60L * 60L * 1000L;
		long t90days = time - 90L * 24L * 60L * 60L * 1000L;
		// The map is read once with the window of the first call; later calls use new thresholds
		// against that cached map.
		if (recentContactTimes == null) {
			recentContactTimes = MultiContactStore.readCallLog(t90days, time);
		}
		Long value = recentContactTimes.get(phoneNumber);
		if (value != null) {
			// Example: a call 45 days ago is not above t30days but is above t90days, giving
			// typeOne.
			if (value.longValue() > t30days) {
				return ContactInfo.typeTwo;
			}
			if (value.longValue() > t90days) {
				return ContactInfo.typeOne;
			}
		}
		return ContactInfo.defaultType;
	}

	private String getPhoneLocation(String phoneNumber) {
		// Text is province and city joined directly, then a space and the operator; an empty
		// string when no locator is available.
		StringBuffer province = new StringBuffer();
		StringBuffer city = new StringBuffer();
		StringBuffer operator = new StringBuffer();
		TelNumberLocator locator = TelNumberLocator.getDefault(AppContext.context);
		if (locator != null) {
			locator.getLocation(province, city, operator, phoneNumber, false);
			return province.toString() + city.toString()
				+ " " + operator.toString();
		}
		return "";
	}

	/**
	 * 同步联系人至系统
	 *
	 * @param context
	 * @param contacts 标记好选取的联系人列表
	 * @param severs 收集已合并的联系人组
	 * @param fromSync 决定上报的统计项
	 */
	public void syncContacts(final Context context, final ArrayList<ContactGroup> contacts,
			List<ContactGroup> severs, boolean fromSync) {

		// Rewrites the chosen contacts: selected numbers go through removeTelNumber, the entities
		// are written in batches and hashes are recorded. values receives entities to write and
		// hilights receives selected numbers per source id. byes gets every group cursor but is
		// not used here.
		ArrayList<BackupItem> values = new ArrayList<BackupItem>();
		ArrayList<BackupItem> byes = new ArrayList<BackupItem>();
		HashMap<String, List<String>> hilights = new HashMap<String, List<String>>();

		classifyContacts(context, contacts, values, byes, severs, hilights);
		if (values.size() > 0) {
			// Both maps are loaded before being written to, so existing records are kept; they
			// stay in memory until reportResults saves them.
			if (contactHashesBackup == null) {
				contactHashesBackup = MultiContactStore.loadHandleIds();
			}
			if (contactHashes == null) {
				contactHashes = MultiContactStore.loadIgnoredIds();
			}
			// Hashes are taken after classifyContacts has passed the selected numbers to
			// removeTelNumber, so they reflect the entity as it is written.
			for (BackupItem entity : values) {
				contactHashesBackup.put(entity.getSourceId(), computeContactHash(entity));
				contactHashes.put(entity.getSourceId(), computeContactHash(entity));
			}

			int total = values.size();
			ensureDao(context);
			// Batches of at most 100 over [start, index): for total 250 the writes are [0,100),
			// [100,200), [200,250). values is non-empty here, so the do-while always writes at
			// least once.
			int request = 100;
			int index = 0;
			int start = 0;
			// 每批最多更新 100 个联系人
			do {
				if (total - index > request) {
					index += request;
				} else {
					index = total;
				}
				// One result slot per entity in the current batch.
				int[] result = new int[index - start];
				contactDao.update(values.subList(start, index), result);
				start = index;
			} while (index < total);
			int number = 0;
			// After the write, each entity is walked again: TEL and PHOTO lines go to bindContact,
			// other lines advance with isEmpty(). Then every selected number is added as a new TEL
			// line with the number in part 2.
			for (BackupItem entity : values) {
				entity.isChanged();
				while (!entity.isDeleted()) {
					VCardLine contact = entity.getContact();
					if (contact != null) {
						String key = contact.getPart(0);
						if (key != null && (key.equals("TEL") || key.equals("PHOTO"))) {
							entity.bindContact(contact);
							continue;
						}
					}
					entity.isEmpty();
				}
				// number sums the selected numbers over all entities; fromSync chooses which
				// report item receives it.
				List<String> nums = hilights.get(entity.getSourceId());
				if (nums != null && nums.size() > 0) {
					number += nums.size();
					for (String num : nums) {
						VCardLine contact = new VCardLine();
						contact.appendPart(0, "TEL");
						contact.appendPart(2, num);
						entity.setContact(contact);
					}
				}
			}
			if (number > 0) {
				if (fromSync) {
					SoftUseUploadController.reportIntTriple(31275, 1, number);
				} else {
					SoftUseUploadController.reportIntTriple(31271, 1, number);
				}
			}

			checkContactList(values);
		}
	}

	private void checkContactList(List<BackupItem> contacts) {
		if (contacts != null && contacts.size() > 0) {
			return;
		}
	}

	/**
	 * 上报联系人合并结果并保存处理记录
	 * @param group 用户处理过的联系人组
	 * @param localdata 是否为本地联系人数据
	 * @param upload 是否上报并上传结果
	 */
	public void reportResults(final List<ContactGroup> group, final boolean localdata, final boolean upload, final boolean special) {
		// Runs on a background thread. For each group with contacts and a cursor, it optionally
		// reports per-number outcomes and always records the group's hash in the ignore map. It
		// then saves whichever maps are loaded and, when uploading, reports and uploads the items
		// gathered by classifyContacts.
		if (group == null) {
			return;
		}
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				for (ContactGroup contactGroup : group) {
					// Groups with no cursor are skipped because both the hash record and the
					// per-number items depend on it.
					if (contactGroup.contacts == null || contactGroup.cursor == null) {
						continue;
					}
					// ignored on a ContactInfo counts as merged; every other number counts as
					// cancelled. localdata and special pick the report item.
					if (upload && contactGroup.contacts != null) {
						int mergedcount = 0;
						int cancelcount = 0;
						for (ContactInfo contactInfo : contactGroup.contacts) {
							ContactItem item = new ContactItem();
							item.isMerged = contactInfo.ignored;
							item.isNewEntry = false;
							item.name = contactGroup.name;
							item.score = contactInfo.score;
							item.isLocal = localdata;
							item.number = contactInfo.displayName;
							allItems.add(item);

							if (item.isMerged) {
								++mergedcount;
							} else {
								++cancelcount;
							}
						} //end of for
						if (mergedcount > 0) {
							if (localdata) {
								SoftUseUploadController.reportIntTriple(31237, 1, mergedcount);
							} else {
								if (special) {
									SoftUseUploadController.reportIntTriple(31279, 1, mergedcount);
								} else {
									SoftUseUploadController.reportIntTriple(31277, 1, mergedcount);
								}
							}
						}
						if (cancelcount > 0) {
							if (localdata) {
								SoftUseUploadController.reportIntTriple(31238, 1, cancelcount);
							} else {
								if (special) {
									SoftUseUploadController.reportIntTriple(31280, 1, cancelcount);
								} else {
									SoftUseUploadController.reportIntTriple(31278, 1, cancelcount);
								}
							}
						}
					}

					// This runs even when upload is false, so a handled group is filtered out of
					// later loads that use the ignore records.
					if (contactHashes == null) {
						contactHashes = MultiContactStore.loadIgnoredIds();
					}
					contactHashes.put(contactGroup.cursor.getSourceId(), computeContactHash(contactGroup.cursor));
				}

				// A map is saved only if some earlier call loaded it; nothing is written for a map
				// never touched.
				if (contactHashes != null) {
					MultiContactStore.saveIgnoredIds(contactHashes);
				}
				if (contactHashesBackup != null) {
					MultiContactStore.saveHandleIds(contactHashesBackup);
				}
				// Example: 5 unchanged items with 2 merged report 2 under 31237 and 3 under 31238.
				if (upload) {
					int mergedcount = 0;
					for (ContactItem item : unchangedItems) {
						if (item.isMerged) {
							++mergedcount;
						}
					}
					if (mergedcount > 0) {
						SoftUseUploadController.reportIntTriple(31237, 1, mergedcount);
					}
					if (unchangedItems.size() - mergedcount > 0) {
						SoftUseUploadController.reportIntTriple(31238, 1, unchangedItems.size() - mergedcount);
					}
					if (addedItems.size() > 0) {
						SoftUseUploadController.reportIntTriple(31235, 1, addedItems.size());
					}
					if (updatedItems.size() > 0) {
						SoftUseUploadController.reportIntTriple(31236, 1, updatedItems.size());
					}
					ContactSyncer syncer = new ContactSyncer(null);
					// allItems already holds this call's per-group items and now gains the items
					// from classifyContacts.
					allItems.addAll(addedItems);
					allItems.addAll(updatedItems);
					allItems.addAll(unchangedItems);
					syncer.uploadEntities(allItems, localdata);
				}
			}
		});
	}

	private void classifyContacts(final Context context, final ArrayList<ContactGroup> contacts,
			List<BackupItem> values, List<BackupItem> byes, List<ContactGroup> severs, Map<String, List<String>> hilights) {

		// Loads every group's full contact in one batch query keyed by source id, then sorts each
		// chosen number into added or updated items. Unchosen numbers become unchanged items. Only
		// groups with a chosen number whose entity was found are added to values and severs.
		List<String> sids = new ArrayList<String>();
		for (ContactGroup cntGroup : contacts) {
			if (cntGroup != null && cntGroup.cursor != null) {
				sids.add(cntGroup.cursor.getSourceId());
			}
		}
		ensureDao(context);
		List<BackupItem> values2 = ((SYSContactDao)contactDao).queryBatch(sids,
				BackupItem.FilterType.FILTER_CONTACT_ALL_ITEMS);
		HashMap<String, BackupItem> grps = new HashMap<String, BackupItem>();
		if (values2 != null) {
			for (BackupItem entity : values2) {
				if (entity == null) {
					continue;
				}
				grps.put(entity.getSourceId(), entity);
			}
		}
		// The entity is looked up only when a number is selected, so a group with no selection
		// keeps entity null and is not written.
		for (ContactGroup cntGroup : contacts) {
			if (cntGroup.contacts != null && cntGroup.cursor != null) {
				boolean abandoned = false;
				List<ContactItem> cbs = new ArrayList<ContactItem>();
				BackupItem entity = null;
				for (ContactInfo info : cntGroup.contacts) {
					if (info.selected) {
						entity = grps.get(cntGroup.cursor.getSourceId());
						removeTelNumber(info.displayName, entity);
						ContactItem item = null;
						// ignored selects the list: added items get isMerged true and updated
						// items get isMerged false; both have isNewEntry true.
						if (info.ignored) {
							item = new ContactItem();
							item.isMerged = true;
							item.isNewEntry = true;
							item.name = cntGroup.name;
							item.isLocal = true;
							item.score = info.score;
							item.number = info.displayName;
							addedItems.add(item);
						} else {
							item = new ContactItem();
							item.isMerged = false;
							item.isNewEntry = true;
							item.name = cntGroup.name;
							item.isLocal = true;
							item.score = info.score;
							item.number = info.displayName;
							updatedItems.add(item);
						}
						List<String> nums = hilights.get(cntGroup.cursor.getSourceId());
						if (nums == null) {
							nums = new ArrayList<String>();
							nums.add(info.displayName);
							hilights.put(cntGroup.cursor.getSourceId(), nums);
						} else {
							nums.add(info.displayName);
						}
						abandoned = true;
					} else {
						ContactItem item = new ContactItem();
						item.isMerged = info.ignored;
						item.isNewEntry = false;
						item.name = cntGroup.name;
						item.isLocal = true;
						item.score = info.score;
						item.number = info.displayName;
						cbs.add(item);
					}
				}
				// cbs is kept only for groups that are written; otherwise its items are dropped.
				if (abandoned && entity != null) {
					values.add(entity);
					severs.add(cntGroup);
					unchangedItems.addAll(cbs);
				}
				// Every group with contacts and a cursor reaches byes, whether or not it was
				// written.
				byes.add(cntGroup.cursor);
			}
		} //end of for
	}

	private void removeTelNumber(final String phoneNumber, final BackupItem entity) {
		// Each TEL line whose normalized third part equals phoneNumber is passed to bindContact.
		// phoneNumber is expected in normalized form, as displayName is set by the grouping
		// methods.
		if (TextUtils.isEmpty(phoneNumber) || entity == null) {
			return;
		}
		if (entity.isChanged()) {
			for (; !entity.isDeleted(); entity.isEmpty()) {
				VCardLine contact = entity.getContact();
				if (contact == null) {
					continue;
				}
				String key = contact.getPart(0);
				if (key == null || !key.equals("TEL")) {
					continue;
				}
				String value = contact.getPart(2);
				value = PhoneNumberNormalizer.normalizeNumber(value);
				if (phoneNumber.equals(value)) {
					entity.bindContact(contact);
				}
			}
		}
	}

	private void ensureDao(Context context) {
		// Created once and shared by classifyContacts and syncContacts; the context argument is
		// not used.
		if (contactDao == null) {
			contactDao = DaoFactory.createDao(1);
		}
	}

	/**
	 * 有近期通话记录的联系人组排在前面
	 * @see ContactGroup
	 */
	private final class ContactComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			// Puts groups with complete set before those without; a null on either side returns
			// -1.
			if (lhs == null || rhs == null) {
				return -1;
			}
			ContactGroup a = (ContactGroup) lhs;
			ContactGroup b = (ContactGroup) rhs;
			// Equal flags return 0, so the stable sort keeps their relative order.
			if (a.complete == b.complete) {
				return 0;
			} else if (a.complete) {
				return -1;
			} else if (b.complete) {
				return 1;
			}
			return 0;
		}
	}
}
