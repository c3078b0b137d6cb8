/*
 * Reads the device contact store through the DAO that DaoFactory returns for type 1, which most
 * methods here cast to SYSContactDao for batch queries, and offers helpers that read fields out of
 * a SyncItem. Each contact is walked as a cursor of VcardProperty entries: reset() starts it,
 * getProperty() and moveNext() step through it, segment 0 holds the property name, segment 1 its
 * type label and segment 2 its value. The field helpers move that cursor, so a caller holding a
 * position in the same SyncItem loses it. Loading paths branch on
 * PlatformInfo.isAndroid4OrAbove(): newer platforms query with an empty id list, older ones first
 * fetch every entity id. One validity rule (a name, or else a phone or email and at most 50
 * phones) drives the list filtering, the invalid-contact checks and the exception-contact scan.
 */
package com.tencent.belnonor.sdk.util;

import android.text.TextUtils;

import com.tencent.qqpim.apps.bradefen.BradeFen;
import com.tencent.belnonor.apps.mergecontact.vcard.LabeledValue;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.model.contact.ContactData;
import com.tencent.qqpim.sdk.util.PhoneNumberHelper;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.util.Md5Utils;

/**
 * 通讯录工具类
 */
public class ContactUtil {
    /**
     * Returns whatever queryNumber reports for the type-1 DAO, with no validity filtering, so it
     * may be larger than the size of getAllContacts' result.
     */
    public static int countContacts() {
        IDao dao = DaoFactory.getDaoByType(1, ContextHolder.context);
        return dao.queryNumber();
    }

    public static List<SyncItem> getAllContacts() {
        long timeStart = System.currentTimeMillis();
        SYSContactDao dao = (SYSContactDao) DaoFactory.getDaoByType(1, ContextHolder.context);
        // Uses the no-argument queryBatch, then drops invalid contacts from that list in place;
        // the log line records the elapsed milliseconds.
        List<SyncItem> contacts = removeInvalidContacts(dao.queryBatch());
        Logger.i("ContactUtil", "getAllContacts finish!  time=" + (System.currentTimeMillis() - timeStart));
        return contacts;
    }

    public static List<SyncItem> getFilteredContacts(boolean bFiltered) {
        // On older platforms loadContactsByFilter returns null when no entity ids come back, and
        // filtering a null list also returns null, so callers must allow a null result.
        List<SyncItem> ls = loadContactsByFilter(SyncItem.FilterType.FILTER_CONTACT_NO_PHOTO);
        if (bFiltered) {
            ls = removeInvalidContacts(ls);
        }
        return ls;
    }

    public static List<SyncItem> getContactsByIdsAndFilter(List<String> ids, SyncItem.FilterType filter,
            boolean bFiltered) {
        // Unlike getContactsByIds, the caller picks the query filter; filtering again works in
        // place on the DAO's list.
        SYSContactDao dao = (SYSContactDao) DaoFactory.getDaoByType(1, ContextHolder.context);
        List<SyncItem> contacts = dao.queryBatch(ids, filter);
        if (bFiltered) {
            contacts = removeInvalidContacts(contacts);
        }
        return contacts;
    }

    /**
     * 获取只包含id和display name的通讯录
     */
    public static SyncItem[] getDisplayNameContacts() {
        // On Android 4 or above the query passes an empty id array and its result is returned as
        // is; below that, ids are listed first and null is returned when there are none.
        IDao d = DaoFactory.getDaoByType(1, ContextHolder.context);
        SYSContactDao dao = (SYSContactDao) d;
        boolean has4P = PlatformInfo.isAndroid4OrAbove();
        SyncItem[] contactArray = null;
        if (has4P) {
            contactArray = dao.queryBatch(new String[] {},
                    SyncItem.FilterType.FILTER_CONTACT_ONLY_DISPLAY_NAME);
        } else {
            List<String> entityArray = d.getAllEntityId(null, false);
            if (entityArray == null || entityArray.size() == 0) {
                return null;
            }
            contactArray = dao.queryBatch(entityArray.toArray(new String[entityArray.size()]),
                    SyncItem.FilterType.FILTER_CONTACT_ONLY_DISPLAY_NAME);
            // When the query returned a different count than there are ids, each id with no
            // returned item gets a placeholder ContactData whose FN value is empty, appended after
            // the found items; e.g. ids [a, b, c] with results for a and c yield [a, c, b].
            if (entityArray.size() != contactArray.length) {
                // 补齐未查询到的联系人，使用空的显示名
                SyncItem[] oldArray = contactArray;
                List<SyncItem> newArray = new ArrayList<SyncItem>();
                HashMap<String, Boolean> flagMap = new HashMap<String, Boolean>();
                for (SyncItem ci : oldArray) {
                    newArray.add(ci);
                    // Each item is cast to ContactData to read its key, so another SyncItem
                    // subtype here would throw ClassCastException; the map only records which ids
                    // were found.
                    flagMap.put(((ContactData) ci).getKey(), true);
                }
                for (String id : entityArray) {
                    if (!flagMap.containsKey(id)) {
                        VcardProperty p = new VcardProperty();
                        // Segment 0 names the property FN and segment 2 holds its empty value,
                        // which getDisplayName reads on this platform branch and turns into an
                        // empty name.
                        p.appendSegment(0, "FN");
                        p.appendSegment(2, "");
                        SyncItem c = new ContactData();
                        c.setKey(id);
                        c.setProperty(p);
                        newArray.add(c);
                    }
                }
                contactArray = newArray.toArray(new SyncItem[newArray.size()]);
            }
        }
        return contactArray;
    }

    /**
     * 加载通讯录
     */
    private static List<SyncItem> loadContactsByFilter(SyncItem.FilterType filter) {
        List<String> entityArray = null;
        List<SyncItem> ls = null;
        IDao d = DaoFactory.getDaoByType(1, ContextHolder.context);
        SYSContactDao dao = (SYSContactDao) d;
        boolean has4P = PlatformInfo.isAndroid4OrAbove();
        // Android 4 or above queries with an empty id list; older platforms pass every entity id,
        // and the result stays null when the id list is null.
        if (has4P) {
            entityArray = new ArrayList<String>();
            ls = dao.queryBatch(entityArray, filter);
        } else {
            entityArray = d.getAllEntityId(null, false);
            if (entityArray != null) {
                ls = dao.queryBatch(entityArray, filter);
            }
        }
        return ls;
    }

    /**
     * 加载指定联系人的分组信息
     */
    private static SyncItem[] loadGroupContacts(List<String> ids) {
        IDao d = DaoFactory.getDaoByType(1, ContextHolder.context);
        SYSContactDao dao = (SYSContactDao) d;
        // ids must be non-null because toArray is called on it; the filter lets
        // countDistinctGroups read getIds() from each item.
        return dao.queryBatch(ids.toArray(new String[0]),
                SyncItem.FilterType.FILTER_CONTACT_ONLY_GROUP_ID);
    }

    /**
     * 有效的联系人中包含的不同分组总数
     * 
     * @param ids
     */
    public static int countDistinctGroups(List<String> ids) {
        // The map keys act as a set of group ids across all queried contacts; e.g. contacts in
        // groups [1, 2] and [2, 3] count 3. A null query result gives 0.
        HashMap<Integer, Boolean> m = new HashMap<Integer, Boolean>();
        SyncItem[] contactArray = loadGroupContacts(ids);
        if (contactArray != null) {
            for (SyncItem item : contactArray) {
                List<Integer> groupIds = item.getIds();
                for (int groupId : groupIds) {
                    if (!m.containsKey(groupId)) {
                        m.put(groupId, true);
                    }
                }
            }
            return m.size();
        } else {
            return 0;
        }
    }

    public static List<String> getAllEntityIds() {
        IDao d = DaoFactory.getDaoByType(1, ContextHolder.context);
        // Returns the DAO's entity-id list unfiltered; callers should allow a null result, as the
        // other methods here that call getAllEntityId do.
        return d.getAllEntityId(null, false);
    }

    /**
     * 根据id列表获取通讯录
     * 
     * @param ids
     */
    public static List<SyncItem> getContactsByIds(List<String> ids, boolean bFiltered) {
        // Queries with FILTER_CONTACT_ALL_ITEMS and, when bFiltered, drops invalid contacts in
        // place.
        List<SyncItem> contacts = queryContacts(ids,
                SyncItem.FilterType.FILTER_CONTACT_ALL_ITEMS);
        if (bFiltered) {
            contacts = removeInvalidContacts(contacts);
        }
        return contacts;
    }

    private static List<SyncItem> queryContacts(List<String> ids, SyncItem.FilterType filter) {
        SYSContactDao dao = (SYSContactDao) DaoFactory.getDaoByType(1, ContextHolder.context);
        return dao.queryBatch(ids, filter);
    }

    /**
     * get phone number list
     * 根据ContactItem获取所有的电话号码
     * 
     * @param ci
     */
    public static List<String> getPhoneNumbers(SyncItem ci) {
        // Collects segment 2 of each TEL property in cursor order, duplicates and empty values
        // included; a false reset() leaves the list empty.
        List<String> ls = new ArrayList<String>();
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("TEL")) {
                        String phoneNo = contact.getSegment(2);
                        ls.add(phoneNo);
                    }
                }
                ci.moveNext();
            }

        }
        return ls;
    }

    /**
     * get phone number list
     * 根据ContactItem获取所有的电话号码
     * 
     * @param ci
     */
    public static List<LabeledValue> getPhoneItems(SyncItem ci) {
        // Same walk as getPhoneNumbers, but each TEL becomes a LabeledValue whose text is segment
        // 2 and whose id is the type string from segment 1.
        List<LabeledValue> ls = new ArrayList<LabeledValue>();
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("TEL")) {
                        LabeledValue lv = new LabeledValue();
                        lv.text = contact.getSegment(2);
                        String typeStr = contact.getSegment(1);
                        lv.id = typeStr;
                        ls.add(lv);
                    }
                }
                ci.moveNext();
            }

        }
        return ls;
    }

    /**
     * 格式化原始的电话号码，去掉+86-前缀
     * 
     * @param rawPhone
     */
    public static String normalizePhoneNumber(String rawPhone) {
        String number;
        if (rawPhone == null) {
            return null;
        }
        number = rawPhone;
        // Prefixes are stripped only from numbers longer than 11 characters, and each of the two
        // passes removes at most one prefix; numbers of 11 or fewer characters come back
        // unchanged.
        if (number.length() > 11) {
            // Example: a 14-character number starting with +86 loses three characters and becomes
            // 11 long, so the second pass leaves it alone.
            if (number.startsWith("+86")) {
                number = number.substring(3, number.length());
            } else if (number.startsWith("0086")) {
                number = number.substring(4, number.length());
            } else if (number.startsWith("086")) {
                number = number.substring(3, number.length());
            } else if (number.startsWith("86")) {
                number = number.substring(2, number.length());
            } else if (number.startsWith("+852")) {
                number = number.substring(4, number.length());
            }
        }
        // The second pass re-checks the shortened length, so a number can lose one prefix from
        // each list; e.g. a listed five-digit prefix followed by 11 digits, 16 characters in all,
        // is cut back to those 11 digits.
        if (number.length() > 11) {
            if (number.startsWith("00852")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17951")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17950")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("12593")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17911")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17900")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17909")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("10193")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17910")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("12583")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("17901")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("12520")) {
                number = number.substring(5, number.length());
            } else if (number.startsWith("96688")) {
                number = number.substring(5, number.length());
            }
        }
        return number;
    }

    /**
     * get email address
     * 获取所有的邮箱地址
     * 
     * @param ci
     */
    public static List<String> getEmailAddresses(SyncItem ci) {
        // Collects segment 2 of every EMAIL property, keeping cursor order and duplicates; a false
        // reset() gives an empty list.
        List<String> ls = new ArrayList<String>();
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("EMAIL")) {
                        String email = contact.getSegment(2);
                        ls.add(email);
                    }
                }
                ci.moveNext();
            }

        }
        return ls;
    }

    /**
     * get email item
     * 获取所有的邮箱地址
     * 
     * @param ci
     */
    public static List<LabeledValue> getEmailItems(SyncItem ci) {
        // EMAIL counterpart of getPhoneItems: text from segment 2, id from the type in segment 1.
        List<LabeledValue> ls = new ArrayList<LabeledValue>();
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("EMAIL")) {
                        LabeledValue lv = new LabeledValue();
                        lv.text = contact.getSegment(2);
                        String typeStr = contact.getSegment(1);
                        lv.id = typeStr;
                        ls.add(lv);
                    }
                }
                ci.moveNext();
            }

        }
        return ls;

    }

    /**
     * get address item
     * 
     * @param ci
     */
    public static List<LabeledValue> getAddressItems(SyncItem ci) {
        // ADR entries as LabeledValue; the address text is segment 2 as stored, without splitting
        // its parts.
        List<LabeledValue> ls = new ArrayList<LabeledValue>();
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("ADR")) {
                        LabeledValue lv = new LabeledValue();
                        lv.text = contact.getSegment(2);
                        String typeStr = contact.getSegment(1);
                        lv.id = typeStr;
                        ls.add(lv);
                    }
                }
                ci.moveNext();
            }

        }
        return ls;

    }

    public static String getOrganization(SyncItem ci) {
        String result = "";
        // The loop does not stop at a match, so when several ORG properties exist the last one
        // wins; with none, or a false reset(), the empty string is returned.
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("ORG")) {
                        result = contact.getSegment(2);
                    }
                }
                ci.moveNext();
            }

        }
        return result;
    }

    public static String getTitle(SyncItem ci) {
        String result = "";
        // Same last-match-wins scan as getOrganization, for TITLE.
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("TITLE")) {
                        result = contact.getSegment(2);
                    }
                }
                ci.moveNext();
            }

        }
        return result;
    }

    public static List<LabeledValue> getImItems(SyncItem ci) {
        List<LabeledValue> ls = new ArrayList<LabeledValue>();
        // X-TC-IM entries as LabeledValue, text from segment 2 and id from segment 1.
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("X-TC-IM")) {
                        LabeledValue lv = new LabeledValue();
                        lv.text = contact.getSegment(2);
                        String typeStr = contact.getSegment(1);
                        lv.id = typeStr;
                        ls.add(lv);
                    }
                }
                ci.moveNext();
            }

        }
        return ls;
    }

    public static String getNickname(SyncItem ci) {
        String result = "";
        // Last NICKNAME value, or the empty string when absent.
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("NICKNAME")) {
                        result = contact.getSegment(2);
                    }
                }
                ci.moveNext();
            }

        }
        return result;
    }

    public static String getNote(SyncItem ci) {
        String result = "";
        // Last NOTE value, or the empty string when absent; unlike getPropertyValue the value is
        // not trimmed.
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("NOTE")) {
                        result = contact.getSegment(2);
                    }
                }
                ci.moveNext();
            }

        }
        return result;
    }

    public static List<LabeledValue> getUrlItems(SyncItem ci) {
        List<LabeledValue> ls = new ArrayList<LabeledValue>();
        // URL entries as LabeledValue, text from segment 2 and id from segment 1.
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("URL")) {
                        LabeledValue lv = new LabeledValue();
                        lv.text = contact.getSegment(2);
                        String typeStr = contact.getSegment(1);
                        lv.id = typeStr;
                        ls.add(lv);
                    }
                }
                ci.moveNext();
            }

        }
        return ls;
    }

    /**
     * 生日
     * 
     * @param ci
     */
    public static String getBirthday(SyncItem ci) {
        String result = "";
        // The BDAY value is returned as stored, with no date parsing; last match wins and absence
        // gives the empty string.
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty vp = ci.getProperty();
                if (vp != null) {
                    String name = vp.getSegment(0);
                    if (name != null && name.equals("BDAY")) {
                        result = vp.getSegment(2);
                    }
                }
                ci.moveNext();
            }

        }
        return result;
    }

    public static String getPropertyValue(SyncItem ci, String p) {
        String result = null;
        // Unlike the other single-value getters, this stops at the first property named p and
        // trims it, leaving the cursor on that entry; it returns null when ci is null, nothing
        // matches or reset() fails.
        if (ci != null) {
            if (ci.reset()) {
                while (!ci.isAtEnd()) {
                    VcardProperty contact = ci.getProperty();
                    if (contact != null) {
                        String name = contact.getSegment(0);
                        if (name != null && name.equals(p)) {
                            result = contact.getSegment(2);
                            break;
                        }

                    }
                    ci.moveNext();
                }

            }
            if (result != null) {
                result = result.trim();
            }

        }
        return result;
    }

    public static String formatStructuredName(String sn) {
        if (sn == null) {
            return "";
        }
        // Expects five semicolon-separated fields; the appended ";z" keeps String.split from
        // dropping trailing empty fields, so exactly five fields, even empty ones like "a;;;;",
        // give six parts.
        String[] parts = (sn + ";z").split(";");
        if (parts.length != 6) {
            // Any other field count just drops the semicolons, e.g. "a;b" becomes "ab".
            return sn.replaceAll(";", "");
        } else {
            // Fields are joined in the order 3, 0, 2, 1, 4 with no separator, so "a;b;c;d;e"
            // becomes "dacbe"; the sentinel part 5 is never read.
            int[] modeStr = new int[] { 3, 0, 2, 1, 4 };
            StringBuffer sb = new StringBuffer();
            for (Integer mode : modeStr) {
                sb.append(parts[mode]);
            }
            return sb.toString();
        }

    }

    /**
     * 获得联系人显示姓名
     * 
     * @param c
     */
    public static String getDisplayName(SyncItem c) {
        String n = null;
        // On Android 4 or above only N is used, with semicolons removed but fields left in stored
        // order and spaces kept.
        if (PlatformInfo.isAndroid4OrAbove()) {
            n = getPropertyValue(c, "N");
            if (n != null) {
                n = n.replace(";", "");
            }
        } else {
            // Older platforms prefer FN and fall back to N reordered by formatStructuredName;
            // either way all spaces are removed.
            n = getPropertyValue(c, "FN");
            if (n == null) {
                n = getPropertyValue(c, "N");
                n = formatStructuredName(n);
                if (n != null) {
                    n = n.replaceAll(" ", "");
                }
            } else {
                n = n.replaceAll(" ", "");
            }
        }
        // A missing name yields the empty string, never null, so isSameContact can call equals on
        // the result.
        n = (n == null) ? "" : n;
        return n.trim();
    }

    /**
     * 两个ContactItem是否相同联系人 在Name与电话号码都相同的情况下认为是同一个联系人
     * 
     * @param item
     * @param other
     */
    public static boolean isSameContact(SyncItem item, SyncItem other) {
        if (item == null || other == null) {
            return false;
        }
        String name1 = getDisplayName(item);
        String name2 = getDisplayName(other);
        // Only the first phone of item is compared, against every phone of other, so swapping the
        // arguments can change the result.
        String phoneNo1 = PhoneNumberHelper.normalizeNumber(
                PhoneNumberHelper.stripCountryPrefix(ContactUtil.getFirstPhone(item)));
        List<String> phoneNos2 = ContactUtil.getPhoneNumbers(other);
        // When the other contact has no phones, the two match only if the names are equal and the
        // first contact's normalized first phone is empty.
        if (phoneNos2 == null || phoneNos2.size() == 0) {
            return name1.equals(name2) && StringUtil.isEmpty(phoneNo1);
        }

        if (name1.equals(name2)) {
            // With equal names and a null normalized first phone, the contacts match whatever
            // other's phones are.
            if (phoneNo1 == null) {
                return true;
            }
            for (String phoneNo2 : phoneNos2) {
                // Each of other's numbers is normalized the same way before comparison, and the
                // first equal number decides.
                phoneNo2 = PhoneNumberHelper
                        .normalizeNumber(PhoneNumberHelper.stripCountryPrefix(phoneNo2));
                if (phoneNo2 != null) {
                    if (phoneNo1.equals(phoneNo2)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 返回第一个电话
     * 
     * @param ci
     */
    public static String getFirstPhone(SyncItem ci) {
        // Returns segment 2 of the first TEL property and leaves the cursor there; null when there
        // is no TEL or reset() fails.
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("TEL")) {
                        return contact.getSegment(2);
                    }
                }
                ci.moveNext();
            }
        }
        return null;
    }

    /**
     * 移除无效的通讯录
     * 无姓名与电话则认为无效
     * 
     * @param contacts
     */
    public static List<SyncItem> removeInvalidContacts(List<SyncItem> contacts) {
        // Removes from the caller's list in place and returns that same list; walking from the end
        // keeps the indices of unvisited items valid after each remove. A null list returns null,
        // and the list must support remove.
        List<SyncItem> l = contacts;
        if (l != null) {
            for (int i = contacts.size() - 1; i >= 0; i--) {
                SyncItem item = contacts.get(i);
                if (isInvalidContact(item)) {
                    contacts.remove(i);
                }
            }
        }
        return l;
    }

    /**
     * 移除无效的通讯录
     * 无姓名与电话则认为无效
     * 
     * @param contacts
     */
    public static SyncItem[] removeInvalidContactArray(SyncItem[] contacts) {
        // Copies into a new list so the input array is left unmodified; the same backward removal
        // follows, and null input returns null.
        if (contacts == null) {
            return null;
        }
        List<SyncItem> l = new ArrayList<SyncItem>();
        for (SyncItem ci : contacts) {
            l.add(ci);
        }
        for (int i = l.size() - 1; i >= 0; i--) {
            SyncItem item = l.get(i);
            if (isInvalidContact(item)) {
                l.remove(i);
            }
        }
        return l.toArray(new SyncItem[0]);
    }

    /**
     * 判断是否为空联系人 无姓名与电话则认为无效
     * 
     * @param contact
     */
    public static boolean isInvalidContact(SyncItem contact) {
        // A null contact counts as valid. Any non-empty N or FN makes the contact valid at once,
        // even after many phones; otherwise it is invalid with no non-empty TEL or EMAIL, or with
        // more than 50 non-empty TELs. E.g. no name and one email: valid; no name and 51 phones:
        // invalid.
        if (contact != null) {
            contact.reset();
            int phoneNums = 0;
            boolean foundEmail = false;
            while (!contact.isAtEnd()) {
                VcardProperty vp = contact.getProperty();
                if (vp != null) {
                    String name = vp.getSegment(0);
                    if (name != null) {
                        String value = vp.getSegment(2);
                        if (name.equals("TEL") && !TextUtils.isEmpty(value)) {
                            phoneNums++;
                        }
                        if (name.equals("N") && !TextUtils.isEmpty(value)) {
                            return false;
                        }
                        if (name.equals("FN") && !TextUtils.isEmpty(value)) {
                            return false;
                        }
                        if (name.equals("EMAIL") && !TextUtils.isEmpty(value)) {
                            foundEmail = true;
                        }
                    }
                }
                contact.moveNext();
            }
            if (phoneNums == 0 && !foundEmail) {
                return true;
            } else if (phoneNums > 50) {
                return true;
            }
        }
        return false;
    }

    /**
     * check whether a contact is invalid (has no name and no phone number)
     * 
     * @param id
     * @param allContacts
     * @return true if invalid
     */
    public static boolean isInvalidContactById(String id, Map<String, SyncItem> allContacts) {
        // An empty id counts as valid; an id absent from allContacts maps to null, which
        // isInvalidContact also treats as valid. allContacts must be non-null.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SyncItem contact = allContacts.get(id);
        return isInvalidContact(contact);
    }

    /**
     * get qualified contact phone number count
     * 
     * @param contact
     * @return 0 if the contact has no name, phone or email; the phone count if it has no name
     *         and more than 50 phones; otherwise -1
     */
    private static int getQualifiedPhoneCount(SyncItem contact) {
        // Applies isInvalidContact's rule but reports which invalid case applies, so a null
        // contact reads the same as a valid one.
        if (contact == null) {
            return -1;
        }
        contact.reset();
        int phoneNums = 0;
        boolean emailExist = false;
        while (!contact.isAtEnd()) {
            VcardProperty vp = contact.getProperty();
            if (vp != null) {
                String name = vp.getSegment(0);
                if (name != null) {
                    String value = vp.getSegment(2);
                    if (name.equals("TEL") && !TextUtils.isEmpty(value)) {
                        phoneNums++;
                    }
                    if (name.equals("N") && !TextUtils.isEmpty(value)) {
                        return -1;
                    }
                    if (name.equals("FN") && !TextUtils.isEmpty(value)) {
                        return -1;
                    }
                    if (name.equals("EMAIL") && !TextUtils.isEmpty(value)) {
                        emailExist = true;
                    }
                }
            }
            contact.moveNext();
        }
        if (phoneNums == 0 && !emailExist) {
            return 0;
        } else if (phoneNums > 50) {
            return phoneNums;
        }
        return -1;
    }

    /**
     * does exception contact exists in local contacts
     */
    public static boolean hasQualifiedContact() {
        // Returns true as soon as any contact fails the validity rule, meaning a qualified count
        // of 0 or more, loading full contacts in batches of 50 ids so the scan can stop early.
        IDao d = DaoFactory.getDaoByType(1, ContextHolder.context);
        List<String> allContactIdList = d.getAllEntityId(null, false);
        if (allContactIdList == null) {
            return false;
        }
        int totalNum = allContactIdList.size();
        int currentStartIndex = 0;
        boolean retVal = false;
        while (currentStartIndex < totalNum) {
            List<String> currentEntityArray;
            int currentLoadBatch = 50;
            // The last batch takes the remainder; e.g. 120 ids load as [0, 50), [50, 100) and
            // [100, 120), each a subList view of the id list.
            if (currentLoadBatch > (totalNum - currentStartIndex)) {
                currentEntityArray = allContactIdList.subList(currentStartIndex, totalNum);
                currentStartIndex += (totalNum - currentStartIndex);
            } else {
                currentEntityArray = allContactIdList.subList(currentStartIndex, currentStartIndex
                        + currentLoadBatch);
                currentStartIndex += currentLoadBatch;
            }
            SYSContactDao dao = (SYSContactDao) d;
            List<SyncItem> contactItems = dao.queryBatch(currentEntityArray,
                    SyncItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5);
            // A null batch result ends the scan with false; no earlier batch matched, or the loop
            // would already have stopped.
            if (contactItems == null) {
                return false;
            }
            int itemNum = contactItems.size();
            for (int i = 0; i < itemNum; i++) {
                int qualifiedPhoneNum = getQualifiedPhoneCount(contactItems.get(i));
                if (qualifiedPhoneNum >= 0) {
                    retVal = true;
                    break;
                }
            }
            if (retVal) {
                break;
            }
        }
        return retVal;
    }

    /**
     * exception contact
     */
    public static List<BradeFen> getExceptionContacts() {
        // Unlike hasQualifiedContact, every id is queried in one batch. Each contact that fails
        // the validity rule becomes a BradeFen pairing its key with getQualifiedPhoneCount's
        // result: 0 for no phone or email, or the phone count above 50; valid and null items are
        // skipped.
        List<BradeFen> retBradeFenList = null;
        IDao d = DaoFactory.getDaoByType(1, ContextHolder.context);
        List<String> entityArray = d.getAllEntityId(null, false);
        // Returns null, not an empty list, when there are no ids or the query fails; an empty list
        // means contacts exist but none failed the rule.
        if (entityArray == null || entityArray.size() == 0) {
            return null;
        }
        SYSContactDao dao = (SYSContactDao) d;
        List<SyncItem> contactItems = null;
        contactItems = dao.queryBatch(entityArray,
                SyncItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5);
        if (contactItems == null) {
            Logger.i("ContactUtil", "entityArray == null");
            return null;
        }
        retBradeFenList = new ArrayList<BradeFen>();
        int itemNum = contactItems.size();
        for (int j = 0; j < itemNum; j++) {
            SyncItem syncItem = contactItems.get(j);
            if (syncItem != null) {
                int qualifiedPhoneNum = getQualifiedPhoneCount(syncItem);
                if (qualifiedPhoneNum == -1) {
                    continue;
                }
                BradeFen bradeFen = new BradeFen(syncItem.getKey(),
                        qualifiedPhoneNum);
                retBradeFenList.add(bradeFen);
            }
        }
        return retBradeFenList;
    }

    /**
     * 获取通讯录的照片MD5
     * 
     * @param contact
     */
    public static String getPhotoMd5(SyncItem contact) {
        // The item must be a ContactData or the cast throws; a contact with no photo bytes gives
        // null.
        byte[] photoBytes = ((ContactData) contact).getPhotoBytes();
        return photoBytes != null ? Md5Utils.toHex(photoBytes) : null;
    }

    /**
     * get account type
     * 获取账户类型
     * 
     * @param ci
     */
    public static String getAccountType(SyncItem ci) {
        // Last ACCOUNTTYPE value, or the empty string when none is present or reset() fails.
        String retVal = "";
        if (ci.reset()) {
            while (!ci.isAtEnd()) {
                VcardProperty contact = ci.getProperty();
                if (contact != null) {
                    String name = contact.getSegment(0);
                    if (name != null && name.equals("ACCOUNTTYPE")) {
                        retVal = contact.getSegment(2);
                    }
                }
                ci.moveNext();
            }

        }
        return retVal;
    }

    /**
     * 转换多值字段为String
     */
    public static String formatMultiValue(String origin) {
        StringBuffer sb = new StringBuffer();
        List<String> end = StringUtil.split(origin, new char[] { '\\', ';', 'r', 'n' },
                ';');
        if (end.size() > 0) {
            // Each non-empty piece returned by StringUtil.split is appended with one space after
            // it, so a non-empty result always ends with a space and empty pieces add nothing.
            for (int i = 0; i < end.size(); i++) {
                if ((end.get(i) != null) && ((end.get(i)).length() > 0)) {
                    sb.append(end.get(i) + " ");
                }
            }
        }
        return sb.toString();
    }
    

}
