/*
 * Static helpers over the device contact store and the vCard-style lines inside each BackupItem,
 * plus string helpers that split, join, escape and normalize vCard values and phone numbers.
 * Queries go through DaoFactory.createDao(1), cast to SYSContactDao for batch reads, and their
 * results can be passed to removeInvalidFromList, which drops every item that isEmptyContact
 * reports empty. The field readers walk an item's lines in one fixed sequence: isChanged() to
 * start, a loop until isDeleted() is true, getContact() for the current VCardLine, and isEmpty()
 * after each line. Part 0 of a line is matched against a property name and part 2 is read as its
 * value. Each reader calls isChanged() before its loop, and isSameContact relies on calling
 * several readers on the same item one after another.
 */
package contact.vcard;

import android.os.Build;
import android.text.TextUtils;

import app.util5.VCardContact;
import app.util5.ContactMerger;
import app.util5.PhoneNumberNormalizer;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

import dao.DaoFactory;

import app.transfer.BackupItem;
import app.transfer.BackupItem.FilterType;
import app.transfer.ContactDao;

import app.util.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ContactHelper {

    /**
     * Returns queryNumber() of the DAO from DaoFactory.createDao(1), the same factory argument
     * every DaoFactory call here uses.
     */
    public static int getContactCount() {
        ContactDao dao = DaoFactory.createDao(1);
        return dao.queryNumber();
    }

    /**
     * Counts distinct group ids across the given contacts. Each item from queryGroupContacts
     * carries a List<Integer> in getItems(), and every id is put into a map so that repeats count
     * once; e.g. items holding [1, 2] and [2, 3] give 3. A null batch result gives 0, and
     * listGroupId must hold Strings (see queryGroupContacts).
     */
    public static int countContactGroups(List listGroupId) {
        HashMap map = new HashMap();
        BackupItem[] contacts = queryGroupContacts(listGroupId);
        if (contacts == null) {
            return 0;
        }
        for (BackupItem contact : contacts) {
            for (Integer num : (List<Integer>) contact.getItems()) {
                int groupId = num.intValue();
                if (!map.containsKey(Integer.valueOf(groupId))) {
                    map.put(Integer.valueOf(groupId), true);
                }
            }
        }
        return map.size();
    }

    /**
     * Splits str on unescaped ';' (undoing the \\, \;, \r, \n and \, escapes) and joins the
     * non-empty parts, each followed by one space, so the result keeps a trailing space; e.g.
     * "Doe;John;;" gives "Doe John ". str must not be null, since splitEscaped returns null for
     * it.
     */
    public static String joinEscapedValues(String str) {
        StringBuffer combinedLine = new StringBuffer();
        List values = splitEscaped(str, new char[]{'\\', ';', 'r', 'n', ','}, ';');
        if (values.size() > 0) {
            for (int i = 0; i < values.size(); i++) {
                if (!(values.get(i) == null || ((String) values.get(i)).length() <= 0)) {
                    combinedLine.append(((String) values.get(i)) + " ");
                }
            }
        }
        return combinedLine.toString();
    }

    /**
     * Prefixes each character listed in chars with a backslash, writing CR as \r and LF as \n. CR
     * and LF are never copied through, so one that is not listed in chars is dropped; e.g. with
     * chars {';'}, the text a;b followed by a newline gives a\;b. A character listed twice gets
     * two backslashes, and a null str gives "".
     */
    public static String escapeChars(String str, char[] chars) {
        StringBuilder sb = new StringBuilder();
        if (str != null) {
            for (int j = 0; j < str.length(); j++) {
                char c = str.charAt(j);
                for (int i = 0; chars != null && i < chars.length; i++) {
                    if (c == chars[i]) {
                        if (c == '\r') {
                            sb.append('\\');
                            sb.append('r');
                        } else if (c == '\n') {
                            sb.append('\\');
                            sb.append('n');
                        } else {
                            sb.append('\\');
                        }
                    }
                }
                if (!(c == '\r' || c == '\n')) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the trimmed value of the first line whose name equals propName. It returns null when
     * the item is null, when isChanged() is false or when no line matches. The break leaves the
     * walk at the matching line instead of running it to isDeleted().
     */
    public static String getPropertyValue(BackupItem entity, String propName) {
        String propValue = null;
        if (entity == null) {
            return null;
        }
        if (entity.isChanged()) {
            while (!entity.isDeleted()) {
                VCardLine vcardLine = entity.getContact();
                if (vcardLine != null) {
                    String name = vcardLine.getPart(0);
                    if (name != null && name.equals(propName)) {
                        propValue = vcardLine.getPart(2);
                        break;
                    }
                }
                entity.isEmpty();
            }
        }
        if (propValue != null) {
            return propValue.trim();
        }
        return propValue;
    }

    /**
     * Collects the raw value of every TEL line in walk order. The list is never null and is empty
     * when isChanged() is false; entity must not be null.
     */
    public static ArrayList getPhoneNumbers(BackupItem entity) {
        ArrayList ret = new ArrayList();
        if (entity.isChanged()) {
            while (!entity.isDeleted()) {
                VCardLine vcardLine = entity.getContact();
                if (vcardLine != null) {
                    String name = vcardLine.getPart(0);
                    if (name != null && name.equals("TEL")) {
                        ret.add(vcardLine.getPart(2));
                    }
                }
                entity.isEmpty();
            }
        }
        return ret;
    }

    /**
     * Splits escapedStr at each sepChar that is not consumed by an escape. After a backslash, a
     * following character listed in escapedChar is taken literally (r and n become CR and LF), and
     * both characters are consumed. An unlisted follower is handled as an ordinary character on
     * the next pass, so it can still act as a separator. The result is always one more token than
     * there are separators counted; e.g. "" gives [""], "a;" gives ["a", ""], and "a\;b;c" gives
     * ["a;b", "c"].
     */
    public static List splitEscaped(String escapedStr, char[] escapedChar, char sepChar) {
        if (escapedStr == null) {
            return null;
        }
        int strLength = escapedStr.length();
        List tokens = new ArrayList();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < strLength; i++) {
            char ch = escapedStr.charAt(i);
            if (ch == '\\') {
                if (i + 1 < strLength) {
                    char ch_next = escapedStr.charAt(i + 1);
                    for (int j = 0; escapedChar != null && j < escapedChar.length; j++) {
                        if (ch_next == escapedChar[j]) {
                            if (ch_next == 'r') {
                                ch_next = '\r';
                            } else if (ch_next == 'n') {
                                ch_next = '\n';
                            }
                            token.append(ch_next);
                            // Skips the escaped character so that it is neither read again nor
                            // treated as a separator.
                            i++;
                            break;
                        }
                    }
                    // the backslash itself is never kept unless it ends the string
                    continue;
                }
            } else if (ch == sepChar) {
                tokens.add(token.toString());
                token.delete(0, token.length());
                continue;
            }
            token.append(ch);
        }
        // The last token is added even when it is empty, which is what makes the token count one
        // above the separator count.
        tokens.add(token.toString());
        return tokens;
    }

    /**
     * Batch-reads the given source ids with the chosen filter and leaves empty items in the
     * result.
     */
    private static List queryContactsWithFilter(List listSourceId, FilterType filterType) {
        return ((SYSContactDao) DaoFactory.createDao(1)).queryBatch(listSourceId, filterType);
    }

    /**
     * Does the same batch read as queryContactsWithFilter. With filterInvalid set, the DAO's list
     * itself is pruned in place by removeInvalidFromList and then returned.
     */
    public static List queryContacts(List listSourceId, FilterType filterType, boolean filterInvalid) {
        List contacts = ((SYSContactDao) DaoFactory.createDao(1)).queryBatch(listSourceId, filterType);
        if (filterInvalid) {
            return removeInvalidFromList(contacts);
        }
        return contacts;
    }

    /**
     * Like queryContacts, but with the filter fixed to FILTER_CONTACT_ALL_ITEMS.
     */
    public static List queryContactsByIds(List listSourceId, boolean filterInvalid) {
        List contacts = queryContactsWithFilter(listSourceId, FilterType.FILTER_CONTACT_ALL_ITEMS);
        if (filterInvalid) {
            return removeInvalidFromList(contacts);
        }
        return contacts;
    }

    /**
     * Reads all contacts. Below SDK level 5, an empty id list goes to queryBatch; otherwise the
     * ids come from getAllEntityId(null, false), and a null id list makes the whole result null.
     */
    private static List queryAllContactsWithFilter(FilterType type) {
        ContactDao contactDao = DaoFactory.createDao(1);
        List listEntityId;
        if (Build.VERSION.SDK_INT < 5) {
            listEntityId = new ArrayList();
        } else {
            listEntityId = contactDao.getAllEntityId(null, false);
            if (listEntityId == null) {
                return null;
            }
        }
        return ((SYSContactDao) contactDao).queryBatch(listEntityId, type);
    }

    /**
     * Reads all contacts with the no-photo filter and optionally prunes empty items from the list
     * in place.
     */
    public static List queryContactsNoPhoto(boolean filterInvalid) {
        List contacts = queryAllContactsWithFilter(FilterType.FILTER_CONTACT_NO_PHOTO);
        if (filterInvalid) {
            return removeInvalidFromList(contacts);
        }
        return contacts;
    }

    /**
     * An empty sourceId is never reported invalid. An id absent from the map is judged as a new
     * VCardContact holding only that id.
     */
    public static boolean isInvalidInMap(String sourceId, Map contactMap) {
        if (TextUtils.isEmpty(sourceId)) {
            return false;
        }
        // Values in contactMap must be BackupItems, or the cast throws.
        BackupItem contact = (BackupItem) contactMap.get(sourceId);
        if (contact == null) {
            contact = new VCardContact();
            contact.setSourceId(sourceId);
        }
        return isEmptyContact(contact);
    }

    /**
     * Two items match when their display names (with spaces removed by getDisplayName) are equal
     * and entity1's first phone, after stripPrefixes and normalizeNumber, equals one of entity2's
     * phones treated the same way. A null on either side gives false.
     */
    public static boolean isSameContact(BackupItem entity1, BackupItem entity2) {
        if (entity1 == null || entity2 == null) {
            return false;
        }
        String name1 = getDisplayName(entity1);
        String name2 = getDisplayName(entity2);
        String num1 = PhoneNumberNormalizer.normalizeNumber(PhoneNumberNormalizer.stripPrefixes(getFirstPhone(entity1)));
        List listPhones = getPhoneNumbers(entity2);
        // With no phones on entity2 the result is true exactly when the names are equal and
        // entity1's first phone normalizes to blank.
        if (listPhones == null || listPhones.size() == 0) {
            return name1.equals(name2) && StringUtil.isBlank(num1);
        }
        if (name1.equals(name2)) {
            // When entity1's normalized first phone is null, equal names alone are enough.
            if (num1 == null) {
                return true;
            }
            for (String strPhone : (List<String>) listPhones) {
                String num2 = PhoneNumberNormalizer.normalizeNumber(PhoneNumberNormalizer.stripPrefixes(strPhone));
                if (num2 != null && num1.equals(num2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks up to sampleSize contact ids at random and reads their display names. The size is
     * clamped to the number of ids, so asking for 10 of 4 ids draws 4. A clamped size below 1 (an
     * empty store or a non-positive request) returns null. Ids are drawn with replacement, so the
     * same id can appear more than once. Below SDK level 5 no sampling happens, and an empty id
     * array goes to queryBatch instead.
     */
    public static BackupItem[] sampleRandomContacts(int sampleSize) {
        ContactDao contactDao = DaoFactory.createDao(1);
        if (Build.VERSION.SDK_INT < 5) {
            return ((SYSContactDao) contactDao).queryBatch(new String[0], FilterType.FILTER_CONTACT_ONLY_DISPLAY_NAME);
        }
        List totalContacts = contactDao.getAllEntityId(null, false);
        if (totalContacts == null) {
            return null;
        }
        if (sampleSize > totalContacts.size()) {
            sampleSize = totalContacts.size();
        }
        int sampleSize2 = sampleSize;
        if (sampleSize2 < 1) {
            return null;
        }
        List samples = new ArrayList(sampleSize2);
        Random rand = new Random();
        int size = totalContacts.size();
        for (int i = 0; i < sampleSize2; i++) {
            samples.add((String) totalContacts.get(rand.nextInt(size)));
        }
        BackupItem[] realContacts = ((SYSContactDao) contactDao).queryBatch((String[]) samples.toArray(new String[samples.size()]), FilterType.FILTER_CONTACT_ONLY_DISPLAY_NAME);
        // When the DAO returned one item per requested id, its array is used as is; otherwise the
        // ids it did not return are filled in below.
        if (samples.size() == realContacts.length) {
            return realContacts;
        }
        List values = new ArrayList();
        Map tmp = new HashMap();
        for (BackupItem contact : realContacts) {
            values.add(contact);
            // Every returned item must be a VCardContact for this cast. Its source id marks that
            // id as found.
            tmp.put(((VCardContact) contact).getSourceId(), true);
        }
        // ids that returned no data get a placeholder with an empty name
        for (String sourceId : (List<String>) samples) {
            if (!tmp.containsKey(sourceId)) {
                VCardLine fnLine = new VCardLine();
                fnLine.appendPart(0, "FN");
                fnLine.appendPart(2, "");
                BackupItem invalidEntity = new VCardContact();
                invalidEntity.setSourceId(sourceId);
                invalidEntity.setContact(fnLine);
                values.add(invalidEntity);
            }
        }
        return (BackupItem[]) values.toArray(new BackupItem[values.size()]);
    }

    /**
     * Copies the array into a list so that items can be removed, leaving the caller's array
     * unchanged. A null input gives null, and an input whose items are all empty gives a
     * zero-length array.
     */
    public static BackupItem[] removeInvalidContacts(BackupItem[] contacts) {
        if (contacts == null) {
            return null;
        }
        List finalContacts = new ArrayList();
        for (BackupItem contact : contacts) {
            finalContacts.add(contact);
        }
        // Walks backwards so that removing index i does not shift the items still to be checked.
        for (int i = finalContacts.size() - 1; i >= 0; i--) {
            if (isEmptyContact((BackupItem) finalContacts.get(i))) {
                finalContacts.remove(i);
            }
        }
        return (BackupItem[]) finalContacts.toArray(new BackupItem[0]);
    }

    /**
     * Like getPhoneNumbers, but each TEL value goes through normalizePhoneNumber, so values of
     * four or more characters lose their spaces, hyphens and any leading +86.
     */
    public static ArrayList getNormalizedPhoneNumbers(BackupItem entity) {
        ArrayList ret = new ArrayList();
        if (entity.isChanged()) {
            while (!entity.isDeleted()) {
                VCardLine vcardLine = entity.getContact();
                if (vcardLine != null) {
                    String name = vcardLine.getPart(0);
                    if (name != null && name.equals("TEL")) {
                        ret.add(normalizePhoneNumber(vcardLine.getPart(2)));
                    }
                }
                entity.isEmpty();
            }
        }
        return ret;
    }

    /**
     * Reads every contact through the no-argument queryBatch() and drops the empty ones; the list
     * returned is the DAO's own list, pruned in place.
     */
    public static List queryAllContacts() {
        System.currentTimeMillis();
        return removeInvalidFromList(((SYSContactDao) DaoFactory.createDao(1)).queryBatch());
    }

    /**
     * Removes every item that isEmptyContact reports empty and returns the same list object, so
     * the list must be modifiable; a null list gives null. It iterates backwards for the same
     * reason as removeInvalidContacts.
     */
    public static List removeInvalidFromList(List contacts) {
        if (contacts == null) {
            return null;
        }
        for (int i = contacts.size() - 1; i >= 0; i--) {
            if (isEmptyContact((BackupItem) contacts.get(i))) {
                contacts.remove(i);
            }
        }
        return contacts;
    }

    /**
     * Returns true for null, for text that trims to empty, and for text made only of ';' and NUL
     * characters. So an empty structured value such as ";;;" counts as blank, while "Doe;;;" does
     * not. Once the trimmed text is non-empty, the untrimmed text is scanned, so " ;" is not
     * blank.
     */
    static boolean isBlankValue(String value) {
        if (value != null && !"".equals(value.trim())) {
            int len = value.length();
            for (int i = 0; i < len; i++) {
                char ch = value.charAt(i);
                if (ch != ';' && ch != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null and values shorter than four characters (the length of "+86" plus one) come back
     * unchanged, spaces and hyphens included. Longer values lose every space and hyphen, and then
     * a leading "+86" is cut off; e.g. "+86 10-1234" gives "101234".
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() < "+86".length() + 1) {
            return phoneNumber;
        }
        String number = phoneNumber.replaceAll(" |-", "");
        if (number.startsWith("+86")) {
            return number.substring("+86".length());
        }
        return number;
    }

    /**
     * Delegates to SYSContactDaoV2's name-sorted query. A null result stays null, and no
     * empty-contact filtering is applied.
     */
    public static List queryAllContactsSortedByName() {
        List queryAllContacts = SYSContactDaoV2.queryAllContactsSortedByContactName();
        if (queryAllContacts == null) {
            return null;
        }
        return queryAllContacts;
    }

    /**
     * Collects the value of every EMAIL line in walk order. The list is empty when there are none
     * or when isChanged() is false.
     */
    public static List getEmailAddresses(BackupItem item) {
        List emails = new ArrayList();
        if (item.isChanged()) {
            while (!item.isDeleted()) {
                VCardLine card = item.getContact();
                if (card != null) {
                    String prop = card.getPart(0);
                    if (prop != null && prop.equals("EMAIL")) {
                        emails.add(card.getPart(2));
                    }
                }
                item.isEmpty();
            }
        }
        return emails;
    }

    /**
     * Reads only group ids for the given source ids. listId must hold Strings, because toArray
     * into a String[] throws ArrayStoreException otherwise.
     */
    private static BackupItem[] queryGroupContacts(List listId) {
        return ((SYSContactDao) DaoFactory.createDao(1)).queryBatch((String[]) listId.toArray(new String[0]), FilterType.FILTER_CONTACT_ONLY_GROUP_ID);
    }

    /**
     * Returns the value of the last ORG line, since later matches overwrite earlier ones, or ""
     * when there is none. getTitle, getNickname, getNote, getBirthday and getAccountType follow
     * the same last-match rule with the same "" default.
     */
    public static String getOrganization(BackupItem item) {
        String organization = "";
        if (item.isChanged()) {
            while (!item.isDeleted()) {
                VCardLine card = item.getContact();
                if (card != null) {
                    String prop = card.getPart(0);
                    if (prop != null && prop.equals("ORG")) {
                        organization = card.getPart(2);
                    }
                }
                item.isEmpty();
            }
        }
        return organization;
    }

    /**
     * Reads display names for every contact id. A null or empty id list returns null, and below
     * SDK level 5 an empty id array is passed instead. Ids the DAO returned no item for are added
     * as placeholders with a blank FN, as in sampleRandomContacts.
     */
    public static BackupItem[] getAllContactsWithNames() {
        ContactDao contactDao = DaoFactory.createDao(1);
        if (Build.VERSION.SDK_INT < 5) {
            return ((SYSContactDao) contactDao).queryBatch(new String[0], FilterType.FILTER_CONTACT_ONLY_DISPLAY_NAME);
        }
        List totalContacts = contactDao.getAllEntityId(null, false);
        if (!(totalContacts == null || totalContacts.size() == 0)) {
            BackupItem[] realContacts = ((SYSContactDao) contactDao).queryBatch((String[]) totalContacts.toArray(new String[totalContacts.size()]), FilterType.FILTER_CONTACT_ONLY_DISPLAY_NAME);
            if (totalContacts.size() == realContacts.length) {
                return realContacts;
            }
            List values = new ArrayList();
            Map tmp = new HashMap();
            for (BackupItem contact : realContacts) {
                values.add(contact);
                tmp.put(((VCardContact) contact).getSourceId(), true);
            }
            // ids that returned no data get a placeholder with an empty name
            for (String sourceId : (List<String>) totalContacts) {
                if (!tmp.containsKey(sourceId)) {
                    VCardLine fnLine = new VCardLine();
                    fnLine.appendPart(0, "FN");
                    fnLine.appendPart(2, "");
                    BackupItem invalidEntity = new VCardContact();
                    invalidEntity.setSourceId(sourceId);
                    invalidEntity.setContact(fnLine);
                    values.add(invalidEntity);
                }
            }
            return (BackupItem[]) values.toArray(new BackupItem[values.size()]);
        }
        return null;
    }

    /**
     * Returns the last TITLE value, or "" when there is none.
     */
    public static String getTitle(BackupItem item) {
        String title = "";
        if (item.isChanged()) {
            while (!item.isDeleted()) {
                VCardLine card = item.getContact();
                if (card != null) {
                    String prop = card.getPart(0);
                    if (prop != null && prop.equals("TITLE")) {
                        title = card.getPart(2);
                    }
                }
                item.isEmpty();
            }
        }
        return title;
    }

    /**
     * Returns the raw id list from getAllEntityId(null, false), which may be null; there is no
     * SDK-level check here.
     */
    public static List getAllEntityIds() {
        return DaoFactory.createDao(1).getAllEntityId(null, false);
    }

    /**
     * Returns the last NICKNAME value, or "" when there is none.
     */
    public static String getNickname(BackupItem item) {
        String nickname = "";
        if (item.isChanged()) {
            while (!item.isDeleted()) {
                VCardLine card = item.getContact();
                if (card != null) {
                    String prop = card.getPart(0);
                    if (prop != null && prop.equals("NICKNAME")) {
                        nickname = card.getPart(2);
                    }
                }
                item.isEmpty();
            }
        }
        return nickname;
    }

    /**
     * Returns the last NOTE value, or "" when there is none; isEmptyContact separately rejects
     * notes over 30000 characters.
     */
    public static String getNote(BackupItem item) {
        String note = "";
        if (item.isChanged()) {
            while (!item.isDeleted()) {
                VCardLine card = item.getContact();
                if (card != null) {
                    String prop = card.getPart(0);
                    if (prop != null && prop.equals("NOTE")) {
                        note = card.getPart(2);
                    }
                }
                item.isEmpty();
            }
        }
        return note;
    }

    /**
     * Returns the last BDAY value as stored, or "" when there is none; no date parsing happens
     * here.
     */
    public static String getBirthday(BackupItem item) {
        String birthday = "";
        if (item.isChanged()) {
            while (!item.isDeleted()) {
                VCardLine card = item.getContact();
                if (card != null) {
                    String prop = card.getPart(0);
                    if (prop != null && prop.equals("BDAY")) {
                        birthday = card.getPart(2);
                    }
                }
                item.isEmpty();
            }
        }
        return birthday;
    }

    /**
     * Prefers the first FN value, and falls back to the N value reordered by
     * ContactMerger.reorderName only when there is no FN line at all. Every ASCII space is
     * removed, e.g. FN "Ann Lee" gives "AnnLee", so a present but blank FN yields "" without
     * trying N. A null item gives "", and any Throwable is printed and also gives "".
     */
    public static String getDisplayName(BackupItem item) {
        try {
            String name = getPropertyValue(item, "FN");
            if (name == null) {
                name = ContactMerger.reorderName(getPropertyValue(item, "N"));
                if (name != null) {
                    name = name.replaceAll(" ", "");
                }
            } else {
                name = name.replaceAll(" ", "");
            }
            if (name == null) {
                name = "";
            }
            return name.trim();
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the raw value of the first TEL line, stopping the walk there. It returns null when
     * there is no TEL line or when isChanged() is false.
     */
    public static String getFirstPhone(BackupItem entity) {
        if (entity.isChanged()) {
            while (!entity.isDeleted()) {
                VCardLine vcardLine = entity.getContact();
                if (vcardLine != null) {
                    String name = vcardLine.getPart(0);
                    if (name != null && name.equals("TEL")) {
                        return vcardLine.getPart(2);
                    }
                }
                entity.isEmpty();
            }
        }
        return null;
    }

    /**
     * A contact counts as empty when it has neither a name nor a formatted name and
     * either no phone and no e-mail or more than 50 phones, or when its note is
     * longer than 30000 characters.
     */
    public static boolean isEmptyContact(BackupItem entity) {
        // A null entity counts as empty.
        if (entity == null) {
            return true;
        }
        // Unlike the readers, this method runs the walk whatever isChanged() returns.
        entity.isChanged();
        int countN = 0;
        int countFN = 0;
        int countPhone = 0;
        int countEmail = 0;
        while (!entity.isDeleted()) {
            VCardLine vcardLine = entity.getContact();
            if (vcardLine != null) {
                String name = vcardLine.getPart(0);
                if (name == null) {
                    // The continue skips the isEmpty() call at the end of the loop, so that call
                    // is made here first.
                    entity.isEmpty();
                    continue;
                } else {
                    String property = vcardLine.getPart(2);
                    // An oversized note makes the item empty at once, whatever else it holds.
                    if (name.equals("NOTE") && !isBlankValue(property) && property.length() > 30000) {
                        return true;
                    }
                    if (name.equals("TEL") && !isBlankValue(property)) {
                        countPhone++;
                    }
                    if (name.equals("N") && !isBlankValue(property)) {
                        countN = 1;
                    }
                    if (name.equals("FN") && !isBlankValue(property)) {
                        countFN = 1;
                    }
                    if (name.equals("EMAIL") && !isBlankValue(property)) {
                        countEmail = 1;
                    }
                }
            }
            entity.isEmpty();
        }
        // For example, with no usable N or FN, 51 TEL lines give true while 50 give false. An N of
        // ";;;" counts as no name, because isBlankValue treats it as blank.
        if (countN == 0 && countFN == 0) {
            if (countPhone == 0 && countEmail == 0) {
                return true;
            }
            if (countPhone > 50) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns Md5Utils.toHex of the photo bytes, or null when there is no photo. The entity must
     * be a VCardContact or the cast throws.
     */
    public static String getPhotoBase64(BackupItem entity) {
        String photoBase64 = null;
        byte[] imgBuf = ((VCardContact) entity).getPhoto();
        if (imgBuf != null) {
            photoBase64 = Md5Utils.toHex(imgBuf);
        }
        return photoBase64;
    }

    /**
     * Returns the last ACCOUNTTYPE value, or "" when there is none, by the same rule as
     * getOrganization.
     */
    public static String getAccountType(BackupItem entity) {
        String accountType = "";
        if (entity.isChanged()) {
            while (!entity.isDeleted()) {
                VCardLine card = entity.getContact();
                if (card != null) {
                    String prop = card.getPart(0);
                    if (prop != null && prop.equals("ACCOUNTTYPE")) {
                        accountType = card.getPart(2);
                    }
                }
                entity.isEmpty();
            }
        }
        return accountType;
    }
}
