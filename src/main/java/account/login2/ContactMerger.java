/*
 * Removes duplicate contacts by grouping them by display name in a map owned by the caller, and
 * merges a new contact into a matching one already in its group. insertContactMatching finds the
 * group for the contact's name, uses findMatchIndex to run compareContacts against each member,
 * and then appends the contact, drops it, or passes it to mergeContacts. The outcome goes back
 * through the result AtomicInteger: -1 means added, -2 means dropped and 0 means merged. Each
 * comparison wraps both VCardContacts in app.util5.ContactMerger. A result of 0, 1 or 2 is a
 * match, and -2 from one check moves on to the next check in the chain.
 */
package account.login2;

import app.transfer.BackupItem;
import app.util5.VCardContact;
import contact.vcard.ContactHelper;

import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 联系人匹配类
 *
 */
public class ContactMerger {

    /**
     * Uses the non-traditional matching mode, which skips the category fallback in
     * compareContacts.
     */
    public BackupItem insertContact(AtomicInteger result, BackupItem itemFromPhone, Map<String, List<BackupItem>> groupByName) {
        return insertContactMatching(result, itemFromPhone, groupByName, false);
    }

    /**
     * Changes groupByName in place and sets result to -1, -2 or 0. Example: with an empty map, a
     * contact named Alice creates the list "Alice" -> [Alice], result becomes -1, and the same
     * contact is returned.
     */
    public BackupItem insertContactMatching(
        AtomicInteger result,
        BackupItem itemFromPhone,
        Map<String, List<BackupItem>> groupByName,
        boolean traditionalMatch) {
        //step1, 如果联系人为空,判断为合并失败
        if (itemFromPhone == null) {
            //disgarding contact because == null
            result.set(-2);
            // The null input is returned as it is, so callers must check result before they use
            // the return value.
            return itemFromPhone;
        }
        //step2, 相同的姓名的联系人放置在一起
        String groupName = ContactHelper.getDisplayName(itemFromPhone);
        // All contacts without a name share one fixed key, so they are compared only with each
        // other.
        if (StringUtil.isBlankOrNull(groupName)) {
            //这里是特殊处理,一个没有名字的联系人的名字
            groupName = "no_name_18+(_*&)-=QqPiM~@!3";
        }

        // Keying the map by display name means a contact is only ever compared with others of
        // exactly the same name.
        List<BackupItem> contactSet = groupByName.get(groupName);
        if (contactSet == null) {
            //新的姓名
            putIntoGroup(groupName, itemFromPhone, groupByName);
            result.set(-1);
            return itemFromPhone;
        }

        // Example: if comparisons with a three-member list return 1, -1 and 0, the index goes 0,
        // stays 0, then becomes 2, so the last match wins.
        int index = findMatchIndex(contactSet, itemFromPhone, traditionalMatch);
        if (index == -1) {
            //不是重复的联系人,放入
            contactSet.add(itemFromPhone);
            result.set(-1);
            return itemFromPhone;
        }
        if (index == -2) {
            //非法联系人,扔掉
            result.set(-2);
            return itemFromPhone;
        }
        // The list keeps its existing entry; the merged contact is only returned to the caller.
        // result becomes 0 for any merge.
        if (index >= 0) {
            //重复的联系人,进行合并操作
            AtomicInteger mergeResult = new AtomicInteger();
            BackupItem item2 = contactSet.get(index);
            BackupItem ret = mergeContacts(item2, itemFromPhone, mergeResult, traditionalMatch);
            result.set(0);
            return ret;
        }
        return itemFromPhone;
    }

    /**
     * 在contactSet中发现契合的index
     *
     * @param contactSet
     * @param itemFromPhone
     * @param traditionalMatch
     *
     * @return 返回-1表示没有relatedIndex, 返回-2表示itemFromPhone是一条非法联系人, 其他返回值表示发现契合的index
     */
    private int findMatchIndex(List<BackupItem> contactSet, BackupItem itemFromPhone, boolean traditionalMatch) {
        // -1 stays the answer when no member matches. A later match overwrites an earlier one.
        int candidateIndex = -1;
        for (int i = 0; i < contactSet.size(); i++) {
            int result = compareContacts(contactSet.get(i), itemFromPhone, traditionalMatch);
            // A -2 from any member ends the scan at once, even if earlier members matched, and the
            // contact is dropped.
            if (result == -2) {
                return -2;
            } else if (result == 0 || result == 1 || result == 2) {
                candidateIndex = i;
            }
        }
        return candidateIndex;
    }

    /**
     * 联系人相似性比较
     *
     * @param bi1
     * @param bi2
     * @param traditionalMatch
     *
     * @return 0、1、2表示两者契合，-2表示非法联系人
     */
    public int compareContacts(BackupItem bi1, BackupItem bi2, boolean traditionalMatch) {
        // Both items must be VCardContact, or these casts throw ClassCastException.
        app.util5.ContactMerger merger1 = new app.util5.ContactMerger((VCardContact)bi1);
        app.util5.ContactMerger merger2 = new app.util5.ContactMerger((VCardContact)bi2);
        // When either contact is empty, the compatibility check decides the result alone and the
        // detail checks are skipped.
        if (merger2.isEmpty() || merger1.isEmpty()) {
            return merger1.isCompatibleWith(merger2);
        }
        // Both modes check match level and then details; only traditional mode adds the category
        // comparison as a third fallback.
        if (traditionalMatch) {
            int result = merger1.matchLevel(merger2);
            if (result == -2) {
                result = merger1.compareDetails(merger2);
            }
            if (result == -2) {
                result = merger1.compareCategories(merger2);
            }
            return result;
        } else {
            int result = merger1.matchLevel(merger2);
            if (result == -2) {
                result = merger1.compareDetails(merger2);
            }
            return result;
        }
    }

    /**
     * 名字相同的联系人之间的比较
     *
     * @param bi1
     * @param bi2
     * @param traditionalMatch
     *
     * @return
     */
    public int compareContactsFallback(BackupItem bi1, BackupItem bi2, boolean traditionalMatch) {
        // Used by mergeContacts for contacts that already share a name. The fallback chain is:
        // loose match level, then birthday, then addresses and URLs, and categories only in
        // traditional mode.
        app.util5.ContactMerger merger1 = new app.util5.ContactMerger((VCardContact)bi1);
        app.util5.ContactMerger merger2 = new app.util5.ContactMerger((VCardContact)bi2);
        if (merger2.isEmpty() || merger1.isEmpty()) {
            return merger1.isCompatibleWith(merger2);
        }
        int result = merger1.matchLevelLoose(merger2);
        if (-2 == result) {
            result = merger1.compareBirthday(merger2);
        }
        if (-2 == result) {
            result = merger1.compareAddressesAndUrls(merger2);
        }
        // Categories are compared only in traditional mode and only when every earlier check
        // returned -2.
        if (-2 == result && traditionalMatch) {
            result = merger1.compareCategories(merger2);
        }
        return result;
    }

    /**
     * @param bi1
     * @param bi2
     *
     * @return
     */
    public int compareContactsStrict(BackupItem bi1, BackupItem bi2) {
        // After the same empty-contact shortcut, only the birthdays are compared.
        app.util5.ContactMerger merger1 = new app.util5.ContactMerger((VCardContact)bi1);
        app.util5.ContactMerger merger2 = new app.util5.ContactMerger((VCardContact)bi2);
        if (merger2.isEmpty() || merger1.isEmpty()) {
            return merger1.isCompatibleWith(merger2);
        }
        return merger1.compareBirthday(merger2);
    }

    /**
     * Creates the list the first time a name is seen and appends to it after that; the lists
     * belong to the map.
     */
    private static void putIntoGroup(String groupName, BackupItem itemFromPhone, Map<String, List<BackupItem>> groupByName) {
        List<BackupItem> contactSet = groupByName.get(groupName);
        if (contactSet == null) {
            List<BackupItem> list = new ArrayList<BackupItem>();
            list.add(itemFromPhone);
            groupByName.put(groupName, list);
        } else {
            contactSet.add(itemFromPhone);
        }
    }

    /**
     * Uses non-traditional matching, so the category fallback is skipped.
     */
    public BackupItem mergeContacts(BackupItem item1Src, BackupItem item2To, AtomicInteger result) {
        return mergeContacts(item1Src, item2To, result, false);
    }

    /**
     * Sets result to 1 or 2 and returns the merged contact. When same-named contacts don't match
     * and neither or both are ready, it returns item1Src without merging. In
     * insertContactMatching, item1Src is the existing group member and item2To is the incoming
     * phone contact.
     */
    public BackupItem mergeContacts(BackupItem item1Src, BackupItem item2To, AtomicInteger result, boolean traditionalMatch) {
        VCardContact beanFrom = (VCardContact)item1Src;
        VCardContact beanTo = (VCardContact)item2To;

        String name1 = ContactHelper.getDisplayName(item1Src);
        String name2 = ContactHelper.getDisplayName(item2To);

        String birth1 = StringUtil.nullToEmpty(ContactHelper.getBirthday(item1Src));
        String birth2 = StringUtil.nullToEmpty(ContactHelper.getBirthday(item2To));

        if (name1.equals(name2)) {
            int resultValue = compareContactsFallback(item1Src, item2To, traditionalMatch);
            if (-2 == resultValue) {
                // Example: the fallback returns -2, beanFrom is not ready and beanTo is ready, so
                // result becomes 2 and the merge below goes ahead.
                if (beanFrom.isReady() || beanTo.isReady()) {
                    if (!beanFrom.isReady() && beanTo.isReady()) {
                        result.set(2);
                    } else if (beanFrom.isReady() && !beanTo.isReady()) {
                        result.set(1);
                    } else {
                        return item1Src;
                    }
                } else {
                    //simple duplicate
                    return item1Src;
                }
            } else {
                if (2 == resultValue) {
                    result.set(2);
                } else {
                    result.set(1);
                }
            }
        } else {
            // Contacts with different names are always merged, with result set to 1.
            result.set(1);
        }
        // The returned contact comes from merger1 after it has absorbed merger2.
        app.util5.ContactMerger merger1 = new app.util5.ContactMerger(beanFrom);
        app.util5.ContactMerger merger2 = new app.util5.ContactMerger(beanTo);
        merger1.mergeWith(merger2);
        return merger1.getOptions();
    }

}
