/*
 * Holds the fixed label table and the rules built on it. toLabel turns a vCard line into a display
 * label, isAllowedLabel checks that label's group number against a caller's allowed list, and the
 * two sorters put columns and fields into the table's insertion order. The exporter's header
 * layout and each contact's field order both come from this same order, which is why they can be
 * matched in one pass.
 */
package contacts;

import android.util.Pair;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardEntity;
import com.tencent.belnonor.dao.object.VCardLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ContactFields {
	/**
	 * Keys are labels in display order, kept by the LinkedHashMap's insertion order; values are
	 * the group numbers that allowedTypes selects, e.g. every phone and fax label is group 2.
	 */
	private static LinkedHashMap<String, Integer> labelOrder = new LinkedHashMap<>();

	static {
		labelOrder.put("姓", 1);
		labelOrder.put("名", 1);
		labelOrder.put("昵称", 11);
		labelOrder.put("QQ号", 7);
		labelOrder.put("家庭手机", 2);
		labelOrder.put("工作手机", 2);
		labelOrder.put("其他手机", 2);
		labelOrder.put("家庭电话", 2);
		labelOrder.put("工作电话", 2);
		labelOrder.put("其他电话", 2);
		labelOrder.put("家庭传真", 2);
		labelOrder.put("工作传真", 2);
		labelOrder.put("公司/部门", 3);
		labelOrder.put("家庭地址", 4);
		labelOrder.put("工作地址", 4);
		labelOrder.put("其他地址", 4);
		labelOrder.put("备注", 6);
		labelOrder.put("电子邮件", 5);
		labelOrder.put("家庭邮箱", 5);
		labelOrder.put("办公邮箱", 5);
		labelOrder.put("网址", 8);
		labelOrder.put("家庭网址", 8);
		labelOrder.put("办公网址", 8);
		labelOrder.put("生日", 9);
		labelOrder.put("职务", 3);
	}

	public static boolean isAllowedLabel(String label, List<Integer> allowedTypes) {
		if (label == null || allowedTypes == null)
			return false;
		
		// A label missing from the table yields null, so unknown labels are rejected unless
		// allowedTypes holds null.
		Integer type = labelOrder.get(label);
		return allowedTypes.contains(type);
	}

	public static boolean isAllowedProperty(VCardLine vcard, List<Integer> allowedTypes) {
		if (vcard == null || allowedTypes == null)
			return false;
		
		String label = toLabel(vcard);
		return isAllowedLabel(label, allowedTypes);
	}

	public static List<BackupItem> filterFields(List<BackupItem> contacts,
			List<Integer> allowedTypes) {
		List<BackupItem> filtered = new ArrayList<BackupItem>();
		// Each item must be a VCardEntity or the cast throws; disallowed records are removed from
		// the item itself, so the returned list holds the same objects, now trimmed.
		for (BackupItem c : contacts) {
			VCardEntity vcard = (VCardEntity) c;
			Iterator<VCardLine> iter = vcard.records.iterator();
			while(iter.hasNext())
			{
				VCardLine evo = iter.next();
				if (!isAllowedProperty(evo, allowedTypes))
					iter.remove();
			}
			filtered.add(c);
		}
		return filtered;
	}

	public static Map<String, Integer> newLabelCounts() {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		Set<Entry<String, Integer>> entrys = labelOrder.entrySet();
        for (Map.Entry<String, Integer> entry : entrys) {
        	// Every known label starts at 0 so the exporter can later give unused labels one
        	// column.
        	counts.put(entry.getKey(), 0);
        }
        return counts;
	}

	public static void sortColumns(List<Pair<String, Integer>> contacts) {
		Collections.sort(contacts, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareLabels((Pair<String, Integer>) lhs,
						(Pair<String, Integer>) rhs);
			}

			public int compareLabels(Pair<String, Integer> lhs,
					Pair<String, Integer> rhs) {
				// Rank is the label's position in labelOrder, not its group number: 姓 is 0, 名 is
				// 1, and 职务, though in group 3, ranks after 生日.
				int lhsIndex = -1;
				int rhsIndex = -1;
				int i = 0;
				Set<Entry<String, Integer>> entrys = labelOrder.entrySet();
		        for (Map.Entry<String, Integer> entry : entrys) {
		            if (entry.getKey().equals(lhs.first)) {
		            	lhsIndex = i;
		                break;
		            }
		            i++;
		        }
		        
		        i = 0;
		        for (Map.Entry<String, Integer> entry : entrys) {
		            if (entry.getKey().equals(rhs.first)) {
		            	rhsIndex = i;
		                break;
		            }
		            i++;
		        }
				// Labels missing from the table sort after all known ones.
				if (lhsIndex < 0) {
					return 1;
				}
				if (rhsIndex < 0) {
					return -1;
				}
				return lhsIndex - rhsIndex;
			}

		});
	}

	public static void sortFields(List<Pair<String, String>> fields) {
		Collections.sort(fields, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareLabels((Pair<String, String>) lhs,
						(Pair<String, String>) rhs);
			}

			public int compareLabels(Pair<String, String> lhs,
					Pair<String, String> rhs) {
				int lhsIndex = -1;
				int rhsIndex = -1;
				int i = 0;
				Set<Entry<String, Integer>> entrys = labelOrder.entrySet();
		        for (Map.Entry<String, Integer> entry : entrys) {
		            if (entry.getKey().equals(lhs.first)) {
		            	lhsIndex = i;
		                break;
		            }
		            i++;
		        }
		        
		        i = 0;
		        for (Map.Entry<String, Integer> entry : entrys) {
		            if (entry.getKey().equals(rhs.first)) {
		            	rhsIndex = i;
		                break;
		            }
		            i++;
		        }
				if (lhsIndex < 0) {
					return 1;
				}
				if (rhsIndex < 0) {
					return -1;
				}
				// Fields with the same label are ordered by value, e.g. two home numbers sort by
				// string comparison of the numbers themselves.
				if (lhsIndex == rhsIndex) {
					return lhs.second.compareTo(rhs.second);
				}
				return lhsIndex - rhsIndex;
			}

		});
	}

	/**
	 * Part 0 is compared to the vCard property name and part 1 to its type; a name that matches
	 * none of the checks gives null, which readFields drops.
	 */
	public static String toLabel(VCardLine p) {
		String name = p.getPart(0);
		String type = p.getPart(1);
		p.getPart(2);

		if ("FN".equals(name)) {
			return "名";
		}
		if ("NICKNAME".equals(name)) {
			return "昵称";
		}
		if ("X-TC-IM".equals(name) && "QQ".equals(type)) {
			return "QQ号";
		}
		if ("TEL".equals(name)) {
			// Types are matched as whole strings, so any TEL type other than the six listed,
			// including the same words in another order, falls through to 其他手机.
			if ("FAX;HOME".equals(type)) {
				return "家庭传真";
			}
			if ("FAX;WORK".equals(type)) {
				return "工作传真";
			}
			if ("HOME".equals(type)) {
				return "家庭电话";
			}
			if ("WORK".equals(type)) {
				return "工作电话";
			}
			if ("CELL".equals(type)) {
				return "家庭手机";
			}
			if ("CELL;WORK".equals(type)) {
				return "工作手机";
			}
			return "其他手机";
		}
		if ("ORG".equals(name)) {
			return "公司/部门";
		}
		if ("ADR".equals(name)) {
			// ADR, EMAIL and URL each fall back to a general label when the type is neither HOME
			// nor WORK.
			if ("HOME".equals(type)) {
				return "家庭地址";
			}
			if ("WORK".equals(type)) {
				return "工作地址";
			}
			return "其他地址";
		}
		if ("NOTE".equals(name)) {
			return "备注";
		}
		if ("EMAIL".equals(name)) {
			if ("HOME".equals(type)) {
				return "家庭邮箱";
			}
			if ("WORK".equals(type)) {
				return "办公邮箱";
			}
			return "电子邮件";
		}
		if ("URL".equals(name)) {
			if ("HOME".equals(type)) {
				return "家庭网址";
			}
			if ("WORK".equals(type)) {
				return "办公网址";
			}
			return "网址";
		}
		if ("BDAY".equals(name)) {
			return "生日";
		}
		if ("TITLE".equals(name)) {
			return "职务";
		}
		return null;
	}
}
