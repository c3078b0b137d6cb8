/*
 * Compares two vCard contacts and merges one into the other, working on the VCardLine records of a
 * VCardContact, where part 0 holds the property name and part 2 the value. The constructor maps
 * each property name through TYPE_CODES to a small code and stores each line's position under that
 * code. Every later lookup goes through getRecordsOfType on that index instead of scanning the
 * records. The matchLevel methods rank two contacts by whether their phone and email sets are
 * equal, nested or conflicting, and the compare methods check other groups of properties.
 * mergeWith copies the other contact's lines into this one, with a policy chosen per type.
 */
package app.util5;

import android.text.TextUtils;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactMerger {

	/**
	 * The wrapped contact; lines are read from its records list, and new ones are handed to its
	 * addRecords.
	 */
	private final VCardContact contacts;

	/**
	 * For each type code, the positions in contacts.records of that type's lines, stored as Byte;
	 * a slot stays null while the contact has no line of that type, and getRecordsOfType reports
	 * that as null.
	 */
	protected List[] typeIndexes = new ArrayList[24];

	/**
	 * Maps a vCard property name to the code used as an index into typeIndexes; getTypeCode gives
	 * -1 for any name not listed here.
	 */
	static final HashMap TYPE_CODES = new HashMap();

	static {
		TYPE_CODES.put("N", (byte) 0);
		TYPE_CODES.put("TEL", (byte) 1);
		TYPE_CODES.put("EMAIL", (byte) 2);
		TYPE_CODES.put("PHOTO", (byte) 3);
		TYPE_CODES.put("FN", (byte) 4);
		TYPE_CODES.put("ADR", (byte) 5);
		TYPE_CODES.put("ORG", (byte) 6);
		TYPE_CODES.put("TITLE", (byte) 7);
		TYPE_CODES.put("X-TC-IM", (byte) 8);
		TYPE_CODES.put("NICKNAME", (byte) 9);
		TYPE_CODES.put("NOTE", (byte) 10);
		TYPE_CODES.put("URL", (byte) 11);
		TYPE_CODES.put("BDAY", (byte) 12);
		TYPE_CODES.put("X-FOCUS", (byte) 13);
		TYPE_CODES.put("CATEGORIES", (byte) 14);
		TYPE_CODES.put("ACCOUNTNAME", (byte) 15);
		TYPE_CODES.put("ACCOUNTTYPE", (byte) 16);
		TYPE_CODES.put("RINGTONE", (byte) 17);
	}

	public ContactMerger(VCardContact contacts) {
		this.contacts = contacts;
		// Index the records by their type
		int n = this.contacts.records.size();
		for (int i = 0; i < n; i++) {
			byte t = getTypeCode(((VCardLine) this.contacts.records.get(i))
					.getPart(0));
			// Unknown property names give -1 and are left out of the index.
			if (t < 0 || t >= typeIndexes.length) {
				continue;
			}
			if (typeIndexes[t] == null) {
				typeIndexes[t] = new ArrayList();
			}

			// remember the record's position under its type
			typeIndexes[t].add(Byte.valueOf((byte) i));

		}
	}

	/**
	 * Returns -2 when both lists hold the same elements by equals, 1 when set1 contains all of
	 * set2, 2 when set2 contains all of set1, and -1 otherwise; a null list counts as empty, so
	 * null against [x] gives 2.
	 */
	private int compareSets(List set1, List set2) {
		if (set1 == null && set2 == null) {
			return -2;
		}
		if (set1 == null) {
			set1 = new ArrayList();
		}
		if (set2 == null) {
			set2 = new ArrayList();
		}

		if (set1.containsAll(set2) && set2.containsAll(set1)) {
			return -2;
		}
		if (set1.containsAll(set2)) {
			return 1;
		}
		if (set2.containsAll(set1)) {
			return 2;
		}
		return -1;
	}

	/**
	 * Turns a field-separated N value into one joined string; null gives an empty string.
	 */
	public static String reorderName(String value) {
		if (value == null) {
			return "";
		}
		// The trailing ";z" keeps split from dropping trailing empty fields, so "Smith;John;;;"
		// yields six pieces: Smith, John, three empties and z.
		String[] names = (value + ";z").split(";");
		// Any other field count just loses its semicolons, e.g. "Smith;John" gives three pieces
		// and returns "SmithJohn".
		if (names.length != 6) {
			return value.replaceAll(";", "");
		}
		// Five fields are joined without separators in the order 3, 0, 2, 1, 4:
		// "Smith;John;Q;Dr;Jr" becomes "DrSmithQJohnJr", and "Smith;John;;;" becomes "SmithJohn".
		int[] newOrder = new int[] { 3, 0, 2, 1, 4 };
		StringBuffer out = new StringBuffer(5);
		int[] arrayOfInt1;
		int i = (arrayOfInt1 = newOrder).length, j = 0;
		for (; j < i; j++) {
			int index = arrayOfInt1[j];
			out.append(names[index]);
		}
		return out.toString();
	}

	/**
	 * Builds a fresh list of the contact's own VCardLine objects for a type code, so callers may
	 * remove entries from the list without touching the contact, but changes to the lines
	 * themselves land in the contact; returns null for an out-of-range code or a type the contact
	 * lacks.
	 */
	private List getRecordsOfType(int type) {
		if (type < 0 || type >= typeIndexes.length) {
			return null;
		}
		if (typeIndexes[type] == null) {
			return null;
		}

		List out = new ArrayList();

		Iterator iter = typeIndexes[type].iterator();
		for (; iter.hasNext();) {
			Byte index = (Byte) iter.next();
			byte ind = index.byteValue();

			// A stored position outside the records list is skipped.
			if (ind < 0 || ind >= this.contacts.records.size()) {
				continue;
			}

			out.add((VCardLine) this.contacts.records.get(ind));
		}

		return out;
	}

	/**
	 * Rewrites part 2 of each line in place, first through stripPrefixes and then through
	 * normalizeNumber, and returns the same list; because the lines are the contact's own, the
	 * stored values change too.
	 */
	private List reencodeValues(List records) {
		if (records == null) {
			return records;
		}

		for (Iterator it = records.iterator(); it.hasNext();) {
			VCardLine line = (VCardLine) it.next();
			String data = line.getPart(2);
			data = PhoneNumberNormalizer.stripPrefixes(data);
			data = PhoneNumberNormalizer.normalizeNumber(data);
			line.setPart(2, data);
		}

		return records;
	}

	/**
	 * Looks only at the first line of each list. When the reordered spellings differ, one spelling
	 * goes into NICKNAME and part 2 ends up holding nName. A contact without the line takes the other's.
	 */
	private void mergeNameRecords(int type, List originalDetail,
			List extraDetail) {
		if (extraDetail == null || extraDetail.size() <= 0) {
			return;
		}
		if (originalDetail == null || originalDetail.size() <= 0) {
			// This contact has no line of this type, so all of the other contact's lines are taken
			// over.
			this.contacts.addRecords((ArrayList) extraDetail);
			return;
		}

		VCardLine oldLine = (VCardLine) originalDetail.get(0);
		VCardLine nLine = (VCardLine) extraDetail.get(0);

		String oldName = reorderName(oldLine.getPart(2));
		String nName = reorderName(nLine.getPart(2));

		// Spellings that agree once reordered need no change.
		if (oldName.equals(nName)) {
			return;
		}

		VCardLine target = null;
		// The new spelling goes to the nickname, and the name line itself is left unchanged; an
		// existing different nickname is kept and the spelling added as another NICKNAME.
		if (TextClassifier.isSortedBefore(oldName, nName)) {
			// Set nickname to the new spelling
			VCardLine nick = findRecord("NICKNAME");
			// With no nickname yet, the new spelling becomes the nickname and the name line stays
			// as it was.
			if (nick == null) {
				nick = new VCardLine();
				nick.appendPart(0, "NICKNAME");
				nick.appendPart(2, nName);
				List nickList = new ArrayList();
				nickList.add(nick);
				this.contacts.addRecords((ArrayList) nickList);
				return;
			}
			// A nickname holding something else is kept, and the new spelling is added as a second
			// NICKNAME line.
			if (!nick.getPart(2).equals(nName)) {
				nick = new VCardLine();
				nick.appendPart(0, "NICKNAME");
				nick.appendPart(2, nName);
				List nickList = new ArrayList();
				nickList.add(nick);
				this.contacts.addRecords((ArrayList) nickList);
				return;
			}
			// The nickname already holds the new spelling, so setting it again at the end leaves
			// it unchanged.
			target = nick;
		} else {
			// Set nickname to the old spelling
			VCardLine nick = findRecord("NICKNAME");
			if (nick == null) {
				nick = new VCardLine();
				nick.appendPart(0, "NICKNAME");
				nick.appendPart(2, oldName);
				List nickList = new ArrayList();
				nickList.add(nick);
				this.contacts.addRecords((ArrayList) nickList);
			} else {
				// A nickname already equal to the old spelling is written back unchanged; a
				// different one is kept, and the old spelling is added beside it.
				if (nick.getPart(2).equals(oldName)) {
					nick.setPart(2, oldName);
				} else {
					nick = new VCardLine();
					nick.appendPart(0, "NICKNAME");
					nick.appendPart(2, oldName);
					List nickList = new ArrayList();
					nickList.add(nick);
					this.contacts.addRecords((ArrayList) nickList);
				}
			}
			// Change N to re-ordered spelling
			List nParts = getRecordsOfType(type);
			// The name line comes from the index built at construction; without one, a new FN line
			// (type 4) or N line holding the reordered new spelling is added instead.
			if (nParts == null || nParts.size() <= 0) {
				target = new VCardLine();
				target.appendPart(0, type == 4 ? "FN" : "N");
				target.appendPart(2, nName);
				List nList = new ArrayList();
				nList.add(target);
				this.contacts.addRecords((ArrayList) nList);
				return;
			}
			// The first indexed line of the type is the one rewritten below.
			target = (VCardLine) nParts.get(0);
		}
		target.setPart(2, nName);
	}

	/**
	 * Tests membership with VCardLine.hasSameValue, not equals; the strict phone and email
	 * comparison and subtractRecords both rely on it.
	 */
	private boolean containsRecord(List records, VCardLine line) {
		for (Iterator it = records.iterator(); it.hasNext();) {
			VCardLine inSecond = (VCardLine) it.next();
			if (!inSecond.hasSameValue(line)) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Like compareSets, except that exactly one null list gives -1 instead of counting as empty:
	 * null against [x] is -1, while two nulls are -2.
	 */
	private int compareSetsNullSafe(List set1, List set2) {
		if (set1 == null && set2 == null) {
			return -2;
		}
		if (set1 == null || set2 == null) {
			return -1;
		}
		if (set1.containsAll(set2) && set2.containsAll(set1)) {
			return -2;
		}
		if (set1.containsAll(set2)) {
			return 1;
		}
		if (set2.containsAll(set1)) {
			return 2;
		}
		return -1;
	}

	/**
	 * Removes lines with an empty or null part 2 from the given list in place, walking backwards
	 * so that a removal does not shift entries still to be visited; null entries are kept. Returns
	 * null when nothing remains, so a type with only blank lines compares like a missing type.
	 */
	private List removeBlankRecords(List original) {
		if (original == null) {
			return null;
		}
		for (int i = original.size() - 1; i >= 0; i--) {
			if (original.get(i) == null) {
				continue;
			}
			VCardLine line = (VCardLine) original.get(i);
			if (TextUtils.isEmpty(line.getPart(2))) {
				original.remove(i);
			}
		}
		if (original.size() == 0) {
			return null;
		}
		return original;
	}

	/**
	 * Tests membership with this class's hasSameValue, which compares the values after
	 * normalizeNumber and stripCountryCode.
	 */
	private boolean containsEquivalentRecord(List records, VCardLine line) {
		for (Iterator it = records.iterator(); it.hasNext();) {
			VCardLine inSecond = (VCardLine) it.next();
			if (!hasSameValue(inSecond, line)) {
				continue;
			}
			return true;
		}
		return false;
	}

	private byte getTypeCode(String type) {
		if (TYPE_CODES.containsKey(type)) {
			return ((Byte) TYPE_CODES.get(type)).byteValue();
		}
		return -1;
	}

	/**
	 * Splits each line's value on commas and gathers the pieces as keys; the map serves only as a
	 * set.
	 */
	private HashMap collectCategorySet(List list) {
		HashMap out = new HashMap();
		if (list != null) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				VCardLine line = (VCardLine) it.next();
				String value = line.getPart(2);
				if (value == null) {
					continue;
				}
				String[] values = value.split(",");
				String[] arrayOfString1;
				int k = (arrayOfString1 = values).length;
				for (int j = 0; j < k; j++) {
					String key = arrayOfString1[j];
					out.put(key, Boolean.TRUE);
				}
			}
		}
		return out;
	}

	/**
	 * Returns oldList only when newList is null and oldList is not, and null in every other case,
	 * so mergeWith adds the other contact's single-valued details only when this contact has none
	 * of that type.
	 */
	private List pickNonNullList(List newList, List oldList) {
		if (oldList == null) {
			return null;
		}
		if (newList != null) {
			return null;
		}
		return oldList;
	}

	private VCardLine findRecord(String type) {
		if (contacts == null) {
			return null;
		}

		return contacts.getRecord(type);
	}

	/**
	 * Uses the same split as collectCategorySet, but keeps order and duplicates.
	 */
	private List splitCategories(List list) {
		List out = new ArrayList();
		if (list != null) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				VCardLine line = (VCardLine) it.next();
				String value = line.getPart(2);
				if (value == null) {
					continue;
				}
				String[] values = value.split(",");
				String[] arrayOfString1;
				int k = (arrayOfString1 = values).length;
				for (int j = 0; j < k; j++) {
					String entry = arrayOfString1[j];
					out.add(entry);
				}
			}
		}
		return out;
	}

	/**
	 * Returns the lines of toRemoveList that have no same-valued line in baseList, or null when
	 * there are none; a null baseList returns toRemoveList itself. With base [A, B] and [B, C],
	 * the result is [C].
	 */
	private List subtractRecords(List baseList, List toRemoveList) {
		List newRecords = null;
		if (toRemoveList == null) {
			return null;
		}
		if (baseList == null) {
			return toRemoveList;
		}
		newRecords = new ArrayList();
		for (Iterator it = toRemoveList.iterator(); it.hasNext();) {
			VCardLine line = (VCardLine) it.next();
			if (containsRecord(baseList, line)) {
				continue;
			}
			newRecords.add(line);
		}
		if (newRecords.size() <= 0) {
			return null;
		}
		return newRecords;
	}

	/**
	 * Collects the categories of neededInList that are missing from originalList into one new
	 * CATEGORIES line. With "Family,Work" here and "Work,Gym" there, diff grows to ",Gym", the
	 * leading comma is cut, and the result is one line holding "Gym". Returns null when nothing is
	 * missing, and neededInList itself when originalList is null.
	 */
	private List diffCategories(List originalList, List neededInList) {
		List implicitRecords = null;
		if (neededInList == null) {
			return null;
		}
		if (originalList == null) {
			return neededInList;
		}
		HashMap originalSet = collectCategorySet(originalList);
		List possibleDupes = splitCategories(neededInList);
		String diff = "";
		for (Iterator it2 = possibleDupes.iterator(); it2.hasNext();) {
			String category = (String) it2.next();
			if (originalSet.containsKey(category)) {
				continue;
			}
			diff = (new StringBuilder(String.valueOf(diff))).append(",")
					.append(category).toString();
		}
		if (diff.length() == 0) {
			return null;
		}
		diff = diff.substring(1);
		VCardLine vline = new VCardLine();
		vline.appendPart(0, "CATEGORIES");
		vline.appendPart(2, diff);
		implicitRecords = new ArrayList(1);
		implicitRecords.add(vline);
		return implicitRecords;
	}

	/**
	 * Returns -2 when both lists are null or each holds a same-valued line for every line of the
	 * other, 1 when only set1 covers set2, 2 when only set2 covers set1, and -1 otherwise.
	 */
	private int compareRecordSubsets(List set1, List set2) {
		if (set1 == null && set2 == null) {
			return -2;
		}
		boolean contains1 = isSubsetOfRecords(set1, set2);
		boolean contains2 = isSubsetOfRecords(set2, set1);
		if (contains1 && contains2) {
			return -2;
		}
		if (contains1) {
			return 1;
		}
		if (contains2) {
			return 2;
		}
		return -1;
	}

	/**
	 * Gives the same ranking as compareRecordSubsets, with lines matched through this class's
	 * hasSameValue.
	 */
	private int compareRecordSubsetsLoose(List set1, List set2) {
		if (set1 == null && set2 == null) {
			return -2;
		}
		boolean contains1 = isSubsetByEquivalence(set1, set2);
		boolean contains2 = isSubsetByEquivalence(set2, set1);
		if (contains1 && contains2) {
			return -2;
		}
		if (contains1) {
			return 1;
		}
		if (contains2) {
			return 2;
		}
		return -1;
	}

	/**
	 * True when every line of set2 has a same-valued line in set1; a null set2 is always covered,
	 * and a null set1 covers only a null set2.
	 */
	private boolean isSubsetOfRecords(List set1, List set2) {
		if (set2 == null) {
			return true;
		}
		if (set1 == null) {
			return false;
		}
		for (Iterator it = set2.iterator(); it.hasNext();) {
			VCardLine inSecond = (VCardLine) it.next();
			if (containsRecord(set1, inSecond)) {
				continue;
			}
			return false;
		}
		return true;
	}

	private boolean isSubsetByEquivalence(List set1, List set2) {
		if (set2 == null) {
			return true;
		}
		if (set1 == null) {
			return false;
		}
		for (Iterator it = set2.iterator(); it.hasNext();) {
			VCardLine inSecond = (VCardLine) it.next();
			if (containsEquivalentRecord(set1, inSecond)) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Ranks this contact against second by phones, then by emails. Returns -1 as soon as either
	 * group conflicts and -2 when both groups are equal. Returns 1 when this contact covers second
	 * in one group and covers or equals it in the other, and 2 for the mirror case. Returns 0 when
	 * each contact covers the other in a different group, e.g. cNum 1 with cMail 2.
	 */
	public int matchLevel(ContactMerger second) {
		List newPhones = getValues("TEL");
		List oldPhones = second.getValues("TEL");

		// Both phone lists are normalized in place first, so this call also rewrites the stored
		// TEL values of both contacts.
		int cNum = compareRecordSubsets(reencodeValues(newPhones),
				reencodeValues(oldPhones));
		if (cNum == -1) {
			return -1;
		}

		newPhones = getValues("EMAIL");
		oldPhones = second.getValues("EMAIL");

		int cMail = compareRecordSubsets(newPhones, oldPhones);
		if (cMail == -1) {
			return -1;
		}

		if (cNum == -2 && cMail == -2) {
			return -2;
		}

		if (cNum == 1 && cMail == 1 || cNum == -2 && cMail == 1 || cNum == 1
				&& cMail == -2) {
			return 1;
		}
		if (cNum == 2 && cMail == 2 || cNum == -2 && cMail == 2 || cNum == 2
				&& cMail == -2) {
			return 2;
		}
		return 0;
	}

	public BackupItem getOptions() {
		return contacts;
	}

	/**
	 * Compares part 2 of both lines after normalizeNumber and then stripCountryCode on each side.
	 */
	public boolean hasSameValue(VCardLine first, VCardLine second) {
		String firstValue = first.getPart(2);
		firstValue = PhoneNumberNormalizer.normalizeNumber(firstValue);
		firstValue = PhoneNumberNormalizer.stripCountryCode(firstValue);
		String secondValue = second.getPart(2);
		secondValue = PhoneNumberNormalizer.normalizeNumber(secondValue);
		secondValue = PhoneNumberNormalizer.stripCountryCode(secondValue);
		return firstValue.equals(secondValue);
	}

	/**
	 * Gives the same ranking as matchLevel, but phones are matched through hasSameValue, which
	 * does not write the normalized values back into the lines.
	 */
	public int matchLevelLoose(ContactMerger second) {
		List newPhones = getValues("TEL");
		List oldPhones = second.getValues("TEL");

		int cNum = compareRecordSubsetsLoose(newPhones, oldPhones);
		if (cNum == -1) {
			return -1;
		}

		newPhones = getValues("EMAIL");
		oldPhones = second.getValues("EMAIL");

		int cMail = compareRecordSubsets(newPhones, oldPhones);
		if (cMail == -1) {
			return -1;
		}

		if (cNum == -2 && cMail == -2) {
			return -2;
		}

		if (cNum == 1 && cMail == 1 || cNum == -2 && cMail == 1 || cNum == 1
				&& cMail == -2) {
			return 1;
		}
		if (cNum == 2 && cMail == 2 || cNum == -2 && cMail == 2 || cNum == 2
				&& cMail == -2) {
			return 2;
		}
		return 0;
	}

	public List getValues(String type) {
		return getRecordsOfType(getTypeCode(type));
	}

	/**
	 * True only when the index holds no FN, N, EMAIL or TEL line; other types do not count.
	 */
	public boolean isEmpty() {
		if (getRecordsOfType(4) != null) {
			return false;
		}
		if (getRecordsOfType(0) != null) {
			return false;
		}
		if (getRecordsOfType(2) != null) {
			return false;
		}
		int[] arrayOfInt;
		int j = (arrayOfInt = new int[] { 1 }).length, i = 0;
		for (; i < j; i++) {
			int id = arrayOfInt[i];
			if (getRecordsOfType(id) != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks BDAY, NICKNAME, ORG, TITLE, NOTE and X-TC-IM, and returns 0 at the first type where
	 * neither side's non-blank lines contain all of the other's by equals, else -2; one side
	 * holding extra lines of a type still passes.
	 */
	public int compareDetails(ContactMerger second) {
		List oldRecords = null;
		List newRecords = null;
		int[] arrayOfInt;
		int j = (arrayOfInt = new int[] { 12, 9, 6, 7, 10, 8 }).length, i = 0;
		for (; i < j; i++) {
			int type = arrayOfInt[i];
			oldRecords = getRecordsOfType(type);
			newRecords = second.getRecordsOfType(type);
			oldRecords = removeBlankRecords(oldRecords);
			if (oldRecords == null) {
				oldRecords = new ArrayList();
			}
			newRecords = removeBlankRecords(newRecords);
			if (newRecords == null) {
				newRecords = new ArrayList();
			}
			int cDetail = compareSets(oldRecords, newRecords);
			if (cDetail == -1) {
				return 0;
			}
		}
		return -2;
	}

	/**
	 * Returns 1 unless the non-blank CATEGORIES lines are equal on both sides or absent on both,
	 * in which case -2; lines are compared whole, not split into categories.
	 */
	public int compareCategories(ContactMerger second) {
		List oldRecords = null;
		List newRecords = null;
		int[] arrayOfInt;
		int j = (arrayOfInt = new int[] { 14 }).length;
		for (int i = 0; i < j; i++) {
			int type = arrayOfInt[i];
			oldRecords = getRecordsOfType(type);
			newRecords = second.getRecordsOfType(type);
			oldRecords = removeBlankRecords(oldRecords);
			newRecords = removeBlankRecords(newRecords);
			int cDetail = compareSetsNullSafe(oldRecords, newRecords);
			if (cDetail != -2) {
				return 1;
			}
		}
		return -2;
	}

	/**
	 * Only the first array entry, BDAY, is used; a birthday on just one side gives 1 or 2, and
	 * lines that do not match by equals give -1.
	 */
	public int compareBirthday(ContactMerger second) {
		List oldRecords = null;
		List newRecords = null;
		int[] arrayOfInt;
		if ((arrayOfInt = new int[] { 12, 9, 6, 7, 10, 12 }).length > 0) {
			int type = arrayOfInt[0];
			oldRecords = getRecordsOfType(type);
			newRecords = second.getRecordsOfType(type);
		}
		oldRecords = removeBlankRecords(oldRecords);
		newRecords = removeBlankRecords(newRecords);
		return compareSets(oldRecords, newRecords);
	}

	/**
	 * Checks ADR, URL and X-TC-IM in that order, and returns 1 at the first type whose non-blank
	 * lines differ or exist on one side only, else -2.
	 */
	public int compareAddressesAndUrls(ContactMerger second) {
		List oldRecords = null;
		List newRecords = null;
		int[] arrayOfInt;
		int j = (arrayOfInt = new int[] { 5, 11, 8 }).length, i = 0;
		for (; i < j; i++) {
			int id = arrayOfInt[i];
			oldRecords = getRecordsOfType(id);
			newRecords = second.getRecordsOfType(id);

			oldRecords = removeBlankRecords(oldRecords);
			newRecords = removeBlankRecords(newRecords);

			int cDetail = compareSetsNullSafe(oldRecords, newRecords);
			if (cDetail != -2) {
				return 1;
			}
		}
		return -2;
	}

	/**
	 * Adds existing's lines to this contact type by type, then returns this merger. CATEGORIES
	 * gets one line of the missing categories. PHOTO, BDAY, NICKNAME, ORG, TITLE and NOTE are
	 * taken only when this contact has none. N and FN go through mergeNameRecords. TEL, EMAIL,
	 * ADR, X-TC-IM and URL gain the lines with no same-valued match here. X-FOCUS, ACCOUNTNAME,
	 * ACCOUNTTYPE and RINGTONE match no case and are not merged.
	 */
	public ContactMerger mergeWith(ContactMerger existing) {
		List originalRecords = null;
		List firstRecords = null;
		List secondRecords = null;
		for (int typeId = 0; typeId < 18; typeId++) {
			originalRecords = null;
			firstRecords = null;
			secondRecords = null;

			firstRecords = getRecordsOfType(typeId);
			secondRecords = existing.getRecordsOfType(typeId);

			switch (typeId) {
			case 14: // categories
				originalRecords = diffCategories(firstRecords, secondRecords);
				break;
			case 3: // photo
			case 12: // birthdays
			case 9: // nickname
			case 6: // organization
			case 7: // title
			case 10: // notes
				originalRecords = pickNonNullList(firstRecords, secondRecords);
				break;
			case 0: // name
			case 4: // formatted name
				mergeNameRecords(typeId, firstRecords, secondRecords);
				break;
			case 1: // phone
			case 2: // email
			case 5: // addresses
			case 8: // instant messaging
			case 11: // urls
				originalRecords = subtractRecords(firstRecords, secondRecords);
				break;
			}

			// For N and FN, mergeNameRecords adds its own lines and leaves originalRecords null,
			// so nothing is added a second time here.
			if (originalRecords != null) {
				contacts.addRecords((ArrayList) originalRecords);
			}
		}
		return this;
	}

	/**
	 * Returns -1 when this contact has any FN, N, EMAIL or TEL line. Otherwise BDAY, NICKNAME,
	 * ORG, TITLE, NOTE, ADR, X-TC-IM and URL must match both ways by VCardLine.hasSameValue; the
	 * method returns -1 at the first mismatch and -2 when all agree. PHOTO, CATEGORIES and the
	 * remaining types are not checked.
	 */
	public int isCompatibleWith(ContactMerger existing) {
		if (!isEmpty()) {
			return -1;
		}

		for (int typeId = 0; typeId < 18; typeId++) {
			List originalRecords = getRecordsOfType(typeId);
			List firstRecords = existing.getRecordsOfType(typeId);

			switch (typeId) {
			default:
				break;
			case 3: // photo
			case 14: // categories
				break;
			case 12: // birthdays
			case 9: // nickname
			case 6: // organization
			case 7: // title
			case 10: // notes
			case 5: // addresses
			case 8: // instant messaging
			case 11: // urls
				if (isSubsetOfRecords(originalRecords, firstRecords)
						&& isSubsetOfRecords(firstRecords, originalRecords)) {
					// This break leaves only the switch, and the loop goes on to the next type.
					break;
				}
				return -1;
			}
		}

		return -2;
	}
}
