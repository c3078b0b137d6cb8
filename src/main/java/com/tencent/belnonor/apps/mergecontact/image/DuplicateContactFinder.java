/*
 * Finds pairs of contacts that look like duplicates by their phone numbers and sorts them into
 * exact, partial and similar groups. buildNumberIndex first maps each shared normalized number to
 * the keys of the contacts holding it. findDuplicates then takes each number group of exactly two
 * contacts and has matchPair compare all their numbers. The pair is recorded in one of three maps
 * keyed by contact key: the similar map is filled as a side effect of matchPair, the other two by
 * classifyPair. collectGroups finally turns each map into lists of contact keys appended to the
 * caller's output lists.
 */
package com.tencent.belnonor.apps.mergecontact.image;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.qqpim.sdk.util.PhoneNumberHelper;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 重复联系人查找
 *
 */
public class DuplicateContactFinder {

    /**
     * 查找重复联系人
     *
     * @param contactsMap       key:  联系人key, value: 对应的联系人
     * @param exactMachingList  完全重复的联系人组列表
     * @param partialMatchList  部分匹配的联系人组列表
     * @param similarMatchList  相似的联系人组列表
     */
    public void findDuplicates(Map<String, SyncItem> contactsMap,  ArrayList<ArrayList<String>> exactMachingList,  ArrayList<ArrayList<String>> partialMatchList, ArrayList<ArrayList<String>> similarMatchList) {
        Map<String, List<SyncItem>> exactMatchGroups = new HashMap<String, List<SyncItem>>();
        Map<String, List<SyncItem>> partialMatchGroups = new HashMap<String, List<SyncItem>>();
        Map<String, List<SyncItem>> similarMatchGroups = new HashMap<String, List<SyncItem>>();

        // key: phone number, value: list of contact keys
        Map<String, List<String>> numberGroups = buildNumberIndex(contactsMap.values(), false);

        // numberGroups was built with mobileOnly false, so any shared number, not only a mobile
        // one, can link two contacts.
        Set<Entry<String, List<String>>> numberGroupsEntrySet = numberGroups.entrySet();
        for (Entry<String, List<String>> entry : numberGroupsEntrySet) {
            List<String> contactKeys = entry.getValue();
            // init list
            List<SyncItem> items = new ArrayList<SyncItem>();
            for (String key : contactKeys) {
                items.add(contactsMap.get(key));
            }
            // Only groups of exactly two keys are classified; a number shared by three or more
            // contacts is skipped inside classifyPair.
            classifyPair(items, exactMatchGroups, partialMatchGroups, similarMatchGroups);
        }

        // collect contact groups
        collectGroups(exactMatchGroups, exactMachingList);
        // The output lists are appended to, not cleared, so anything already in them stays.
        collectGroups(partialMatchGroups, partialMatchList);
        collectGroups(similarMatchGroups, similarMatchList);
    }

    /**
     * 把联系人组合添加到传入的集合中
     *
     * @param contactGroups
     */
    private void collectGroups(Map<String, List<SyncItem>> contactGroups,
                               ArrayList<ArrayList<String>> collection) {
        // remove duplicates
        Set<List<SyncItem>> foundSet = new HashSet<List<SyncItem>>();
        // Each pair list is stored under both of its contacts' keys, so values() holds it twice
        // and the set keeps one copy. Because ArrayList equality compares contents, two separate
        // lists with the same contacts in the same order also collapse into one.
        for (List<SyncItem> list : contactGroups.values()) {
            foundSet.add(list);
        }
        for (List<SyncItem> list : foundSet) {
            // Output order follows HashSet iteration and is not stable between runs.
            if (list != null  &&  list.size() != 0) {
                ArrayList<String> keys = new ArrayList<String>();
                for (SyncItem i : list) {
                    keys.add(i.getKey());
                }
                collection.add(keys);
            }
        }

    }

    /**
     * 对只有两个联系人的号码组做匹配分类
     *
     * @param exactMatchGroups   完全匹配的联系人组
     */
    private void classifyPair(List<SyncItem> items, Map<String, List<SyncItem>> exactMatchGroups, Map<String, List<SyncItem>> partialMatchGroups, Map<String, List<SyncItem>> similarMatchGroups) {
        int size = items.size();
        if (size != 2) {
            return;
        }

        SyncItem contact1 = items.get(0);
        SyncItem contact2 = items.get(1);

        // matchPair may put the pair into similarMatchGroups itself and still return -1, which
        // falls through to the default case here.
        int status = matchPair(contact1, contact2, similarMatchGroups);
        switch(status) {
            case 0:
                List<SyncItem> group1 = exactMatchGroups.get(contact1.getKey());
                List<SyncItem> group2 = exactMatchGroups.get(contact2.getKey());
                // A pair is recorded only when neither contact is already in that category, so
                // each contact sits in at most one exact pair and one partial pair. Which pair
                // wins depends on the HashMap iteration order of the number groups.
                if (group1 == null  &&  group2 == null) {
                    List<SyncItem> pair = new ArrayList<SyncItem>();
                    pair.add(contact1);
                    pair.add(contact2);
                    exactMatchGroups.put(contact1.getKey(), pair);
                    exactMatchGroups.put(contact2.getKey(), pair);
                }
                break;
            case 1:
                group1 = partialMatchGroups.get(contact1.getKey());
                group2 = partialMatchGroups.get(contact2.getKey());
                if (group1 == null  &&  group2 == null) {
                    List<SyncItem> pair = new ArrayList<SyncItem>();
                    pair.add(contact1);
                    pair.add(contact2);
                    partialMatchGroups.put(contact1.getKey(), pair);
                    partialMatchGroups.put(contact2.getKey(), pair);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 构建号码索引
     * // key: phone number, value: list of contact keys
     *
     * @param contacts
     * @param mobileOnly
     * @return
     */
    public Map<String, List<String>> buildNumberIndex(Collection<SyncItem> contacts, boolean mobileOnly) {
        Map<String, List<String>> numberGroup = new HashMap<String, List<String>>();

        // Null or empty input gives an empty, non-null map.
        if (contacts == null || contacts.size() == 0) {
            return numberGroup;
        }

        // 已经加入号码组的联系人key
        Set<String> numberInPairs = new HashSet<String>();

        // 号码 -> 第一个拥有该号码的联系人key
        Map<String, String> tempNumbers2ContactId = new HashMap<String, String>();

        for (SyncItem c : contacts) {
            if (c == null) {
                continue;
            }
            List<String> numbers = ContactUtil.getPhoneNumbers(c);
            for (String n : numbers) {
                if (StringUtil.isBlank(n)) {
                    continue;
                }
                String number = ContactUtil.normalizePhoneNumber(PhoneNumberHelper
                        .normalizeNumber(n));
                if (mobileOnly && !PhoneNumberHelper.isValidMobileNumber(number)) {
                    continue;
                }
                // Example: A has 111 and 222, B has 111, C has 222, visited in that order. B
                // creates group 111 = [A, B]. For C, A is already in a pair but no group exists
                // for 222, so C is not added, goes on to its next number and ends ungrouped. Had C
                // held 111, it would have joined to make [A, B, C].
                String contactId = tempNumbers2ContactId.get(number);
                // step 1: insert into temp map
                if (contactId == null) {
                    tempNumbers2ContactId.put(number, c.getKey());
                    continue;
                }
                // A contact listing the same number twice is never paired with itself.
                if (contactId.equals(c.getKey())) {
                    continue; // same contact
                }
                // step 2: 不是同一个联系人，则建立号码组
                if (numberInPairs.contains(contactId)) {
                    List<String> group = numberGroup.get(number);
                    if (group != null) {
                        group.add(c.getKey());
                        numberInPairs.add(c.getKey());
                        // The break ends this contact's scan of its numbers once it has joined a
                        // group, so a contact is added as a later member to at most one group.
                        break;
                    }
                // new contact group
                } else {
                    List<String> newGroup = new ArrayList<String>();
                    newGroup.add(contactId);
                    newGroup.add(c.getKey());
                    numberGroup.put(number, newGroup);
                    numberInPairs.add(contactId);
                    numberInPairs.add(c.getKey());
                    break;
                }
            }
        }
        return numberGroup;
    }

    /**
     * 检查两个联系人的号码匹配情况，号码包含关系成立但不能判定为重复时，把这一对记入 matchedPairs
     *
     * @param c1 比对联系人1
     * @param c2 比对联系人2
     * @param matchedPairs 相似联系人组
     * @return -1 不匹配，0 完全匹配，1 部分匹配
     */
    private static int matchPair(SyncItem c1, SyncItem c2, Map<String, List<SyncItem>> matchedPairs) {
        int ret = -1;

        List<String> c1Numbers = ContactUtil.getPhoneNumbers(c1);
        List<String> c2Numbers = ContactUtil.getPhoneNumbers(c2);

        // A contact without numbers never matches, and matchedPairs is left untouched.
        if (c1Numbers == null  ||  c1Numbers.size() == 0  ||  c2Numbers == null  ||  c2Numbers.size() == 0) {
            return ret;
        }

        int c1NumberCount = c1Numbers.size();
        int c2NumberCount = c2Numbers.size();

        List<String> c1NumbersNormalized = new ArrayList<String>();
        for (int i = 0; i < c1NumberCount; ++i) {
            // Here each number has its country prefix stripped before PhoneNumberHelper
            // normalization; buildNumberIndex normalizes through ContactUtil.normalizePhoneNumber
            // instead.
            c1NumbersNormalized.add(PhoneNumberHelper.normalizeNumber(
                    PhoneNumberHelper.stripCountryPrefix(c1Numbers.get(i))));
        }
        List<String> c2NumbersNormalized = new ArrayList<String>();
        for (int i = 0; i < c2NumberCount; ++i) {
            c2NumbersNormalized.add(PhoneNumberHelper.normalizeNumber(
                    PhoneNumberHelper.stripCountryPrefix(c2Numbers.get(i))));
        }

        String c1Name;
        String c2Name;
        // With equal counts, every number of c2 being found among c1's counts as exact. A mobile
        // number among them decides it; otherwise the display names must share a suffix. Failing
        // both, the pair goes into matchedPairs and the result stays -1.
        if (c1NumberCount == c2NumberCount) {
            // exact match: all numbers matched
            if (c1NumbersNormalized.containsAll(c2NumbersNormalized)) {
                // if have mobile number, match
                if (hasMobileNumber(c1NumbersNormalized)) {
                    ret = 0;
                    // else, check name suffix matching
                } else {
                    c1Name = ContactUtil.getDisplayName(c1);
                    c2Name = ContactUtil.getDisplayName(c2);
                    if (isSuffixMatch(c1Name, c2Name)) {
                        ret = 0;
                    } else {
                        List<SyncItem> cPairs = new ArrayList<SyncItem>();
                        cPairs.add(c1);
                        cPairs.add(c2);
                        // matchedPairs is keyed by c1's key only, so a later similar pair with the
                        // same first contact replaces this one.
                        matchedPairs.put(c1.getKey(), cPairs);
                    }
                }
            }
        } else if (c1NumberCount > c2NumberCount) {
            // partial match
            if (c1NumbersNormalized.containsAll(c2NumbersNormalized)) {
                // if have mobile number, match
                if (hasMobileNumber(c2NumbersNormalized)) {
                    // With unequal counts, the shorter list must be contained in the longer one,
                    // and the mobile test runs on that shorter list (c2 here, c1 in the branch
                    // below). Example: c1 holds mobile M and two landlines and c2 holds only M, so
                    // the result is 1.
                    ret = 1;
                } else {
                    List<SyncItem> cPairs = new ArrayList<SyncItem>();
                    cPairs.add(c1);
                    cPairs.add(c2);
                    matchedPairs.put(c1.getKey(), cPairs);
                }
            }
        } else {
            // partial match
            if (c2NumbersNormalized.containsAll(c1NumbersNormalized)) {
                // if have mobile number, match
                if (hasMobileNumber(c1NumbersNormalized)) {
                    ret = 1;
                } else {
                    List<SyncItem> cPairs = new ArrayList<SyncItem>();
                    cPairs.add(c1);
                    cPairs.add(c2);
                    matchedPairs.put(c1.getKey(), cPairs);
                }
            }
        }

        return ret;
    }

    /**
     * Returns true at the first number PhoneNumberHelper accepts as a valid mobile number; a null
     * or empty list gives false.
     */
    private static  boolean hasMobileNumber(List<String> numbers) {
        if (numbers != null  &&  numbers.size() > 0) {
            for (String number : numbers) {
                // if success, return true
                if (PhoneNumberHelper.isValidMobileNumber(number)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isSuffixMatch(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return false;
        }
        boolean matched = false;
        // endsWith already implies contains. Example: "xyz" and "yz" match, while "yzx" and "yz"
        // do not. An empty name is a suffix of every string, so it matches any non-null name.
        if (( s1.contains(s2)  &&  s1.endsWith(s2)) || ( s2.contains(s1)  &&  s2.endsWith(s1))) {
            matched = true;
        }
        return matched;
    }
}
