/*
 * Builds and orders the contact summaries that the preview screens list. Cloud summaries and
 * backup items are mapped to ContactSummary objects, and a phone text holding several numbers is
 * split on '|'. sortSummariesAsc orders a list in place through SummaryComparator, which hands
 * each pair to compareSummaries. compareSummaries puts non-blank names before blank ones, and
 * names starting with a letter or a char in the checked Chinese range before others. Within those
 * groups it compares either the upper-cased names or the strings PinYinMatch.getPinyin returns.
 * The class keeps no state, and every method is static.
 */
package com.tencent.belnonor.apps.previewcontacts;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.transfer.BackupItem;
import contact.vcard.ContactHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人摘要列表辅助类
 * 
 *
 */
public class ContactSummaries {

	public static final String TAG = "a";
	
	/**
	 * Converts the cloud contact summaries (CloudDataLogic, contact pages) into the summaries the
	 * lists show: name, the phone numbers as one text, and the contact id. A null list gives null.
	 */
	public static List<ContactSummary> fromCloudSummaries(List<protocol.ContactSummary> cloudSummaries) {
		if (cloudSummaries == null) {
			return null;
		}
		// The list is sized to the input, giving one output entry per cloud summary in the same
		// order.
		List<ContactSummary> summaryList = new ArrayList<ContactSummary>(cloudSummaries.size());
		for (protocol.ContactSummary cloudSummary : cloudSummaries) {
			summaryList.add(fromCloudSummary(cloudSummary));
		}
		return summaryList;
	}

	/**
	 * One cloud contact summary as the lists show it; see fromCloudSummaries.
	 */
	public static ContactSummary fromCloudSummary(protocol.ContactSummary cloudSummary) {
		ContactSummary summary = new ContactSummary();
		summary.name = cloudSummary.name;
		// phoneNumbers is kept as one text; PreviewContactDetailActivity later splits it on '|'
		// into separate numbers.
		summary.phone = cloudSummary.phoneNumbers;
		summary.id = cloudSummary.contactId;
		return summary;
	}

	/**
	 * 将联系人列表转换为联系人摘要列表
	 * 
	 * @param backupitems
	 *            联系人列表。如果为null，返回也为null。如果列表为空，返回也为空列表。
	 * @return
	 */
	public static List<ContactSummary> toSummaries(List<BackupItem> backupitems) {
		// 空返回null
		if (backupitems == null) {
			return null;
		}
		List<ContactSummary> summaryList = new ArrayList<ContactSummary>();
		for (BackupItem item : backupitems) {
			String name = ContactHelper.getDisplayName(item);
			String firstPhoneNumber = ContactHelper.getFirstPhone(item);

			ContactSummary summary = new ContactSummary();
			summary.name = name;
			summary.phone = firstPhoneNumber;
			// The source id must be a decimal int text, or Integer.parseInt throws
			// NumberFormatException and no list is returned.
			summary.id = Integer.parseInt(item.getSourceId());
			summaryList.add(summary);
		}
		return summaryList;
	}

	/**
	 * 获取字符串的首字符，为空时返回“未”
	 * 
	 * @param str
	 * @return
	 */
	public static String firstLetterOf(String str) {
		if (StringUtil.isBlank(str))
			return "未";
		else {
			// Only the first char is taken, so "tom" gives "t"; the detail screen upper-cases it
			// itself.
			return String.valueOf(str.charAt(0));
		}
	}

	/**
	 * 一个String转换为String list ,号码列表
	 * 
	 * @param str
	 * @return
	 */
	public static List<String> splitToList(String str) {
		// String.split takes a regex, so the pipe is escaped. "123|456" gives ["123","456"], and
		// trailing empty parts are dropped. Wrapping the result in a new ArrayList lets callers
		// add or remove items.
		String[] items = str.split("\\|");
		return new ArrayList<String>(Arrays.asList(items));
	}

	/**
	 * 把ContactSummary的姓名跟号码拼在一起进行比较
	 * 
	 * @param left
	 * @param right
	 * @return
	 */
	public static boolean isSameSummary(ContactSummary left, ContactSummary right) {
		if (left == right) {
			return true;
		}
		if (left == null || right == null) {
			return false;
		}
		// The comparison is on the joined text, so a null name or phone takes part as the text
		// "null".
		return (left.name + left.phone).equals(right.name + right.phone);
	}

	/**
	 * 排序
	 * @param summaryList
	 */
	public static void sortSummariesAsc(List<ContactSummary> summaryList) {

		if (summaryList == null) {
			return;
		}
		
		// The elapsed milliseconds around the sort are logged once sorting ends or fails.
		long time_1 = System.currentTimeMillis();
		Comparator<Object> comp = new SummaryComparator();
		try {		
			Collections.sort(summaryList, comp);
			FileLog.logInfo(TAG, "heinz sortContSummaryAsc done");
		} catch (Exception e) {
			// An exception thrown while sorting is logged here rather than passed to the caller.
			FileLog.logError(TAG, "heinz " + e.getMessage());
		}
		long time_2 = System.currentTimeMillis();
		FileLog.logInfo(TAG, "test_prev_change sort 排序变更联系人 耗时" + (time_2-time_1));
	}

	/**
	 * 辅助排序类
	 */
	private static class SummaryComparator implements Comparator<Object> {

		@Override
		public int compare(Object obj1, Object obj2) {
			// Each element is cast to ContactSummary, so the list must hold only that type.
			return compareSummaries((ContactSummary) obj1,
					(ContactSummary) obj2);
		}

	}

	/**
	 * 字母和汉字排在前面（汉字按拼音比较），其余字符排在后面
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public static int compareSummaries(ContactSummary a, ContactSummary b) {
		if (StringUtil.isBlank(a.name) && StringUtil.isBlank(b.name)) {
			return 0;
		}
		if (StringUtil.isBlank(a.name)) {
			return 1;
		}
		if (StringUtil.isBlank(b.name)) {
			return -1;
		}
		if (a.name.equals(b.name)) {
			return 0;
		}
		// Only the first char, upper-cased, picks the branch. For example, "bob" against "Alice"
		// takes the non-Chinese branch and compares "BOB" with "ALICE", returning 1 so Alice sorts
		// first.
		char char1 = Character.toUpperCase(a.name.charAt(0));
		char char2 = Character.toUpperCase(b.name.charAt(0));
		if (isLetterOrChinese(char1) && isLetterOrChinese(char2)) {// 如果字母或者汉字都在
			if (isChinese(char1) && isChinese(char2)) {
				String ws1 = PinYinMatch.getPinyin(a.name);
				String ws2 = PinYinMatch.getPinyin(b.name);
				// A blank pinyin sorts that name after the other.
				if (StringUtil.isBlank(ws1)) {
					return 1;
				}
				if (StringUtil.isBlank(ws2)) {
					return -1;
				}
				return ws1.compareTo(ws2);
			} else if (isChinese(char1)) {// a是汉字,b不是汉字
				String ws = PinYinMatch.getPinyin(a.name);
				if (StringUtil.isBlank(ws)) {
					return -1;
				} else {
					// If the pinyin's first upper-case char differs from b's first char, the whole
					// upper-cased pinyin is compared with b's upper-cased name. If they match, a
					// is placed before b.
					if (ws.toUpperCase().charAt(0) != char2) {
						int i = ws.toUpperCase().compareTo(b.name.toUpperCase());
						if (i > 0) {
							return 1;
						} else if (i == 0) {
							return 0;
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				}
			} else if (isChinese(char2)) {// b是汉字，a不是汉字
				String ws = PinYinMatch.getPinyin(b.name);
				if (StringUtil.isBlank(ws)) {
					return 1;
				}
				// This mirrors the branch above with the sides swapped: a matching first char puts
				// the Chinese name b first.
				if (ws.toUpperCase().charAt(0) == char1) {
					return 1;
				} else {
					int i = a.name.toUpperCase().compareTo(ws.toUpperCase());
					if (i > 0) {
						return 1;
					} else if (i == 0) {
						return 0;
					} else {
						return -1;
					}
				}
			} else {// 都不是汉字
				int i = a.name.toUpperCase().compareTo(b.name.toUpperCase());
				if (i > 0) {
					return 1;
				} else if (i == 0) {
					return 0;
				} else {
					return -1;
				}
			}
		} else {
			// Exactly one side starts with a letter or Chinese char, and that side sorts first;
			// for example, "#1" against "Amy" returns 1.
			if (isLetterOrChinese(char1) || isLetterOrChinese(char2)) {// 字母汉字在前，字符在后
				if (isLetterOrChinese(char1)) {
					return -1;
				} else {
					return 1;
				}
			}
			// 字符放进最后排序
			int i = a.name.toUpperCase().compareTo(b.name.toUpperCase());
			if (i > 0) {
				return 1;
			} else if (i == 0) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * 是否为字母或汉字
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isLetterOrChinese(char c) {
		if (isChinese(c) || isLetter(c)) {
			return true;
		}
		return false;
	}

	/**
	 * 是否未字母
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isLetter(char c) {
		return Character.isLetter(c);
	}

	/**
	 * 是否为汉字
	 * @param c
	 * @return
	 */
	public static boolean isChinese(char c) {
		// Only chars from U+4E00 to U+9FBF count here; compareSummaries uses this test to choose
		// the pinyin branches.
		return (c >= (char) 0x4E00 && c <= (char) 0x9FBF);
	}

}
