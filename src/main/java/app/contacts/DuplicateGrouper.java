/*
 * Finds contacts that share a phone number and sorts the resulting pairs into three output buckets
 * by how their number lists relate. groupDuplicates calls findSharedNames to collect, for each
 * normalized number, the source ids of the contacts that share it. It then resolves those ids
 * through itemMap and hands each list to groupPair. groupPair runs comparePair on two-contact
 * lists: matching number lists go to groups0 and one list containing the other goes to groups1.
 * Overlapping pairs that fail comparePair's mobile-number or name check are recorded in groups2.
 * collectGroups then turns each bucket's distinct lists into lists of source ids.
 */
package app.contacts;

import com.tencent.wscl.wslib.platform.StringUtil;

import app.transfer.BackupItem;
import app.util5.PhoneNumberNormalizer;
import contact.vcard.ContactHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DuplicateGrouper
{

    /**
     * 对重复 联系人按照 号码 分组
     */
    public void groupDuplicates(final Map<String, BackupItem> itemMap, ArrayList<ArrayList<String>> outgroups0, ArrayList<ArrayList<String>> outgroups1, ArrayList<ArrayList<String>> outgroups2)
    {
        // Each bucket maps a source id to its group list, and both members of a pair are keyed to
        // the same list object, which collectGroups later collapses into one entry.
        HashMap<String, List<BackupItem>> groups0 = new HashMap<String, List<BackupItem>>();
        HashMap<String, List<BackupItem>> groups1 = new HashMap<String, List<BackupItem>>();
        HashMap<String, List<BackupItem>> groups2 = new HashMap<String, List<BackupItem>>();
        // itemMap must map each contact's source id to that contact, since the id lists from
        // findSharedNames are resolved through it; filtering is off here, so any shared number
        // counts, not only ones isMobileNumber accepts.
        final Map<String, List<String>> repeatMap = findSharedNames(itemMap.values(), false);
        Iterator<Entry<String, List<String>>> it = repeatMap.entrySet().iterator();
        while(it.hasNext())
        {
            Entry<String, List<String>> entry = it.next();
            List<String> ids = entry.getValue();
            List<BackupItem> pairList = new ArrayList<BackupItem>();
            for(String id : ids)
            {
                pairList.add(itemMap.get(id));
            }
            groupPair(pairList, groups0, groups1, groups2);
        }

        // The output lists are only appended to, never cleared, so callers pass empty lists to get
        // just this run's groups.
        collectGroups(groups0, outgroups0);
        collectGroups(groups1, outgroups1);
        collectGroups(groups2, outgroups2);
    }
    /**
     * HashSet compares lists by content, so two list objects holding the same contacts in the same
     * order also count as one. Iteration order of the set is unspecified, so the output order is
     * too.
     */
    private void collectGroups(Map<String, List<BackupItem>> srcMap, ArrayList<ArrayList<String>> destGroup)
    {
        //去掉collection里重复的list
        Set<List<BackupItem>> set = new HashSet<List<BackupItem>>();
        for(List<BackupItem> list : srcMap.values())
        {
            set.add(list);
        }
        for(List<BackupItem> list : set)
        {
            if(list == null || list.size() ==0)
                continue;
            ArrayList<String> ids = new ArrayList<String>();
            for(BackupItem o : list)
            {
                ids.add(o.getSourceId());
            }
            destGroup.add(ids);
        }
    }
    /**
     * Only lists of exactly two contacts are classified; lists with one contact, or with three or
     * more, add nothing to any bucket.
     */
    private void groupPair(List<BackupItem> pairList,
                                                   Map<String, List<BackupItem>> groups0,
                                                   Map<String, List<BackupItem>> groups1,
                                                   Map<String, List<BackupItem>> groups2)
    {
        int n = pairList.size();
        if (n < 2)
        {
            return;
        }
        else if (n == 2)
        {
            BackupItem contact0 = pairList.get(0);
            BackupItem contact1 = pairList.get(1);
            // On -1, comparePair may already have written the pair into groups2 before returning.
            int result = comparePair(contact0, contact1, groups2);
            switch (result)
            {
                case -1:
                    break;
                case 0:
                    // The pair is added only when neither contact is already keyed in groups0, so
                    // a contact joins at most one groups0 pair.
                    List<BackupItem> group0 = groups0.get(contact0.getSourceId());
                    List<BackupItem> group1 = groups0.get(contact1.getSourceId());
                    if (group0 == null && group1 == null)
                    {
                        List<BackupItem> group = new ArrayList<BackupItem>();
                        group.add(contact0);
                        group.add(contact1);
                        groups0.put(contact0.getSourceId(), group);
                        groups0.put(contact1.getSourceId(), group);
                    }
                    break;

                case 1:
                    // Same guard as case 0, checked against groups0, but the new pair is stored in
                    // groups1.
                    group0 = groups0.get(contact0.getSourceId());
                    group1 = groups0.get(contact1.getSourceId());
                    if (group0 == null && group1 == null)
                    {
                        List<BackupItem> group = new ArrayList<BackupItem>();
                        group.add(contact0);
                        group.add(contact1);
                        groups1.put(contact0.getSourceId(), group);
                        groups1.put(contact1.getSourceId(), group);
                    }
                    break;
            }
        }
    }

    /**
     * 统计联系人中重复的联系人
     */
    public Map<String, List<String>> findSharedNames(Collection<BackupItem> contacts, boolean isFilter)
    {
        // The result maps a normalized number to the source ids of the contacts sharing it. Null
        // or empty input gives an empty map.
        Map<String, List<String>> repeats = new HashMap<String, List<String>>();
        if (contacts == null || contacts.size() == 0)
        {
            return repeats;
        }
        Set<String> set = new HashSet<String>();
        // hash holds the first contact id seen for each number, and set holds ids already placed
        // in some list, so a placed first owner never starts a second list.
        Map<String, String> hash = new HashMap<String, String>();

        for (BackupItem contact : contacts)
        {
            if (contact == null)
            {
                continue;
            }
            BackupItem curContact = contact;
            ArrayList<String> phones = ContactHelper.getPhoneNumbers(curContact);
            for (String phone : phones)
            {
                if (StringUtil.isBlank(phone))
                {
                    continue;
                }
                // Keys are the normalized form with the country code stripped, so two contacts
                // share a key only if their numbers match after both steps.
                phone = PhoneNumberNormalizer.normalizeNumber(phone);
                phone = PhoneNumberNormalizer.stripCountryCode(phone);
                if (isFilter)
                {
                    if (!PhoneNumberNormalizer.isMobileNumber(phone))
                    {
                        continue;
                    }
                }
                String value = hash.get(phone);
                // Example: A, B and C all hold number p. A stores hash[p]=A; B finds A unplaced
                // and starts repeats[p]=[A,B]; C finds A placed and appends, giving [A,B,C]. A
                // number repeated within one contact is passed over, because value equals its own
                // id.
                if (value == null)
                {
                    hash.put(phone, curContact.getSourceId());
                }
                else if (!value.equals(curContact.getSourceId()))
                {
                    if (!set.contains(value))
                    {
                        List<String> list = new ArrayList<String>();
                        list.add(value);
                        list.add(curContact.getSourceId());
                        repeats.put(phone, list);
                        set.add(value);
                        set.add(curContact.getSourceId());
                        // break stops scanning this contact's remaining numbers once it has joined
                        // a list.
                        break;
                    }
                    else
                    {
                        // If the first owner was placed under a different number, no list exists
                        // for this one, and the scan moves on to this contact's next number.
                        List<String> list = repeats.get(phone);
                        if (list != null)
                        {
                            list.add(curContact.getSourceId());
                            set.add(curContact.getSourceId());
                            break;
                        }
                    }
                }
            }
        }
        return repeats;
    }


    /**
     * 比较两个联系人的号码
     * 返回0表示号码相同，返回1表示一方号码包含另一方，返回-1表示不合并（号码包含但不满足条件时记入groups2）
     */
    private static int comparePair(BackupItem c1, BackupItem c2, Map<String, List<BackupItem>> groups2)
    {
        ArrayList<String> phone1 = ContactHelper.getPhoneNumbers(c1);
        ArrayList<String> phone2 = ContactHelper.getPhoneNumbers(c2);

        if (phone1 == null || phone1.size() == 0 || phone2 == null || phone2.size() == 0)
        {
            return -1;
        }

        // Each number gets stripPrefixes and then normalizeNumber; comparison is by list
        // containment, so order within a list does not matter.
        List<String> sphone1 = new ArrayList<String>();
        for (int i = 0, size = phone1.size(); i < size; ++i)
        {
            sphone1.add(PhoneNumberNormalizer.normalizeNumber(PhoneNumberNormalizer.stripPrefixes(phone1.get(i))));
        }

        List<String> sphone2 = new ArrayList<String>();
        for (int i = 0, size = phone2.size(); i < size; ++i)
        {
            sphone2.add(PhoneNumberNormalizer.normalizeNumber(PhoneNumberNormalizer.stripPrefixes(phone2.get(i))));
        }

        // With equal counts, containment is taken as the same numbers: 0 if any number is mobile,
        // or if one display name ends with the other; otherwise the pair is stored in groups2
        // under c1's id and -1 is returned.
        if (phone1.size() == phone2.size())
        {
            if (sphone1.containsAll(sphone2))
            {
                if (hasPhoneNumber(sphone1))
                {
                    return 0;
                }
                ArrayList<BackupItem> pairs = new ArrayList<BackupItem>();
                if (isNameSuffix(ContactHelper.getDisplayName(c1),  ContactHelper.getDisplayName(c2)))
                {
                    return 0;
                }
                pairs.add(c1);
                pairs.add(c2);
                groups2.put(c1.getSourceId(), pairs);
            }

            return -1;
        }
        else if (phone1.size() > phone2.size())
        {
            if (sphone1.containsAll(sphone2))
            {
                if (hasPhoneNumber(sphone2))
                {
                    return 1;
                }
                ArrayList<BackupItem> pairs = new ArrayList<BackupItem>();
                pairs.add(c1);
                pairs.add(c2);
                groups2.put(c1.getSourceId(), pairs);
            }
            // If the smaller list is not contained in the larger one, -1 is returned and nothing
            // is recorded.
            return -1;
        }
        else
        {
            if (sphone2.containsAll(sphone1))
            {
                if (hasPhoneNumber(sphone1))
                {
                    return 1;
                }
                ArrayList<BackupItem> pairs = new ArrayList<BackupItem>();
                pairs.add(c1);
                pairs.add(c2);
                groups2.put(c1.getSourceId(), pairs);
            }
            return -1;
        }
    }

    private static boolean hasPhoneNumber(List<String> phones)
    {
        // True as soon as one number passes isMobileNumber; null or empty input gives false.
        if (phones != null && phones.size() > 0)
        {
            for (String phone : phones)
            {
                if (PhoneNumberNormalizer.isMobileNumber(phone))
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Return <code>true</code> if nameStr1 is the suffix of nameStr2 or nameStr2 is the suffix of nameStr1.
     */
    private static boolean isNameSuffix(String nameStr1, String nameStr2)
    {
        if (nameStr1 == null || nameStr2 == null)
        {
            return false;
        }

        // endsWith already implies contains, so this is true when either name ends with the other,
        // equal names included; e.g. "ab" and "xab" give true, "ab" and "abx" false.
        if (nameStr1.contains(nameStr2) && nameStr1.endsWith(nameStr2))
        {
            return true;
        }
        else if (nameStr2.contains(nameStr1) && nameStr2.endsWith(nameStr1))
        {
            return true;
        }

        return false;
    }
}
