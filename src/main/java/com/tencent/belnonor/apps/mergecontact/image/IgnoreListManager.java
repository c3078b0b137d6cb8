/*
 * Keeps a file of contact-key groups to be ignored and filters duplicate groups against it. Every
 * public operation reloads the file through loadIgnoreList into two maps: one from group index to
 * its list of keys, and one from each key to the index of the saved group holding it.
 * removeIgnored drops result groups whose keys equal a saved group. addToIgnoreList adds a group
 * and rewrites the whole file with saveIgnoreList. The keys compared are Contact family names,
 * which ContactMergeServiceImpl fills with SyncItem keys.
 */
package com.tencent.belnonor.apps.mergecontact.image;

import android.text.TextUtils;

import com.tencent.belnonor.apps.mergecontact.vcard.RepeatContactGroup;
import com.tencent.belnonor.apps.mergecontact.model.Contact;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 忽略列表管理
 *
 * 文件格式：组之间用分号;分隔，组内用逗号,分隔
 */
public class IgnoreListManager {
    /**
     * The file is read and written as bytes in the platform default charset; its text holds keys
     * joined by ',' with each group ended by ';'.
     */
    private final static String ignoreListFile = FileUtils.getInternalFilesDir() + "/belnonor/mergecontact/ignorelist1";

    /**
     * 过滤掉已忽略组
     *
     * @param contactGroups
     */
    public static void removeIgnored(List<RepeatContactGroup> contactGroups) {
        if (contactGroups == null  ||  contactGroups.size() == 0) {
            return;
        }
        Map<String, Integer> indexMap = new HashMap<String, Integer>();
        Map<Integer, List<String>> ignoreList = new HashMap<Integer, List<String>>();
        loadIgnoreList(indexMap, ignoreList);
        // 移除属于忽略列表的联系人组
        for (int i = contactGroups.size()-1; i >= 0; --i) {
            RepeatContactGroup g = contactGroups.get(i);
            // Groups carrying only matchedNames, such as those built by mergeGroups, are never
            // removed here.
            if (g.matchedContacts == null  ||  g.matchedContacts.size() == 0) {
                continue;
            }
            if (isIgnoredContact(indexMap, ignoreList, g)) {
                // The loop runs backwards so that remove(i) does not shift the indices still to be
                // visited.
                contactGroups.remove(i);
            }
        }
    }

    /**
     * 检查联系人组是否属于忽略组
     *
     * @param indexMap
     * @param ignoreList
     * @param group
     * @return
     */
    public static boolean isIgnoredContact(Map<String, Integer> indexMap, Map<Integer, List<String>> ignoreList, RepeatContactGroup group) {
        // A group counts as ignored only if some saved group has exactly the same keys. For
        // example, saved "a,b" matches [b,a] but not [a] or [a,b,c].
        if (matchesSavedGroup(ignoreList, group)) {
            return true;
        }
        // The index path needs every key to map to the same saved group; the first unknown key, or
        // a key from another group, ends it with false.
        boolean matchIndex = true;
        Integer groupIndex = null;
        List<String> familyNames = new ArrayList<String>();
        for (Contact c : group.matchedContacts) {
            familyNames.add(c.getFamilyName());
            Integer index = indexMap.get(c.getFamilyName());
            if (index == null) {
                matchIndex = false;
                break;
            }
            if (groupIndex != null) {
                if (groupIndex.intValue() != index.intValue()) {
                    matchIndex = false;
                    break;
                }
            } else {
                groupIndex = index;
            }
        }

        boolean found = false;
        if (matchIndex) {
            List<String> g = ignoreList.get(groupIndex);
            // Size plus containment both ways ignores order and also treats [a, a, b] and [a, b,
            // b] as equal.
            if (familyNames.size() == g.size()  &&  familyNames.containsAll(g)  &&  g.containsAll(familyNames)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * 检查联系人组是否属于忽略组
     *
     * @param indexMap
     * @param ignoreList
     * @param group
     * @return
     */
    public static boolean isIgnoredGroup(Map<String, Integer> indexMap, Map<Integer, List<String>> ignoreList, ContactGroup group) {
        // Applies the same index check as isIgnoredContact to the SyncItem keys of a ContactGroup,
        // without first scanning all saved groups; a null group or contact list gives false.
        if (group == null  ||  group.contacts == null) {
            return false;
        }

        boolean matchIndex = true;
        Integer groupIndex = null;
        List<String> familyNames = new ArrayList<String>();
        for (SyncItem c : group.contacts) {
            familyNames.add(c.getKey());
            Integer index = indexMap.get(c.getKey());
            if (index == null) {
                matchIndex = false;
                break;
            }
            if (groupIndex != null) {
                if (groupIndex.intValue() != index.intValue()) {
                    matchIndex = false;
                    break;
                }
            } else {
                groupIndex = index;
            }
        }

        boolean found = false;
        if (matchIndex) {
            List<String> g = ignoreList.get(groupIndex);
            if (familyNames.size() == g.size()  &&  familyNames.containsAll(g)  &&  g.containsAll(familyNames)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * 加入忽略列表
     *
     * @param contactGroup
     */
    public static void addToIgnoreList(RepeatContactGroup contactGroup) {
        if (contactGroup == null  ||  contactGroup.matchedContacts == null  ||  contactGroup.matchedContacts.size() == 0) {
            return;
        }
        Map<String, Integer> indexMap = new HashMap<String, Integer>();
        Map<Integer, List<String>> ignoreList = new HashMap<Integer, List<String>>();
        loadIgnoreList(indexMap, ignoreList);

        if (isIgnoredContact(indexMap, ignoreList, contactGroup)) {
            // already in ignore list
            return;
        }

        // The new group is added under the first unused index from the current map size, and the
        // whole map is written back.
        int index = ignoreList.size();
        // Example: the file "a,b;c;d,e;" loads as indices 0 and 2 because the single-key segment
        // is skipped. The size is 2, index 2 is taken, so the new group gets 3.
        while (ignoreList.containsKey(index)) {
            ++index;
        }
        List<String> familyNames = new ArrayList<String>();
        for (Contact c : contactGroup.matchedContacts) {
            familyNames.add(c.getFamilyName());
        }
        ignoreList.put(index, familyNames);
        // The write replaces the whole file with the merged map.
        saveIgnoreList(ignoreList);
    }

    // 读取忽略列表
    public static void loadIgnoreList(Map<String, Integer> indexMap, Map<Integer, List<String>> ignoreList) {
        byte[] content = FileUtils.readFileBytes(ignoreListFile);
        if (content == null) {
            return;
        }
        String s = new String(content);
        if (TextUtils.isEmpty(s)) {
            return;
        }

        // split drops trailing empty strings, so the final ';' adds no empty group.
        String[] groups = s.split(";");
        if (groups == null  ||  groups.length == 0) {
            return;
        }
        for (int i = 0, size = groups.length; i < size; ++i) {
            String g = groups[i];
            if (g == null) {
                continue;
            }
            String[] numbers = g.split(",");
            // Segments with fewer than two keys are skipped but still use up an index, which
            // leaves gaps in the numbering.
            if (numbers == null  ||  numbers.length <= 1) {
                continue; // ignore non-pair/group
            }
            List<String> familyNames = new ArrayList<String>();
            for (String n : numbers) {
                // A key found in several groups ends up mapped to the last of them.
                indexMap.put(n, i);
                familyNames.add(n);
            }
            ignoreList.put(i, familyNames);
        }
    }

    private static boolean matchesSavedGroup(Map<Integer, List<String>> ignoreList, RepeatContactGroup group) {
        List<String> familyNames = new ArrayList<String>();
        for (Contact c : group.matchedContacts) {
            familyNames.add(c.getFamilyName());
        }
        // Every saved group is scanned, so this check does not depend on indexMap.
        for (List<String> g : ignoreList.values()) {
            if (g != null  &&  familyNames.size() == g.size()  &&  familyNames.containsAll(g)  &&  g.containsAll(familyNames)) {
                return true;
            }
        }
        return false;
    }

    private static void saveIgnoreList(Map<Integer, List<String>> ignoreList) {
        // An empty map returns before writing, so the file keeps its previous contents.
        if (ignoreList == null  ||  ignoreList.size() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        Set<Entry<Integer, List<String>>> entrySet = ignoreList.entrySet();
        Iterator<Entry<Integer, List<String>>> it = entrySet.iterator();
        while (it.hasNext()) {
            // Indices are not written; on the next load, groups are renumbered by their position
            // in the text, in the order this HashMap iterates.
            Entry<Integer, List<String>> entry = it.next();
            List<String> familyNames = entry.getValue();
            // Groups of fewer than two keys are dropped, matching what loadIgnoreList would skip.
            if (familyNames == null  ||  familyNames.size() < 2) {
                continue; // ignore non-pair/group
            }
            for (int i = 0, size = familyNames.size(); i < size; ++i) {
                String name = familyNames.get(i);
                if (i == size-1) {
                    // last
                    sb.append(name+";");
                } else {
                    sb.append(name+",");
                }
            }
        }
        FileUtils.writeFileBytes(ignoreListFile, sb.toString().getBytes());
    }
}
