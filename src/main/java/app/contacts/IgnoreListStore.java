/*
 * Keeps a file of duplicate groups that are left out of the reported results, and tests groups
 * against it. Each saved row is a set of at least two ids, written comma-separated, with each row
 * ended by ';'. filterIgnored and rememberIgnored each reload the file into two views: row key to
 * entries, and entry to row key. Both then test groups with isIgnoredGroup, and rememberIgnored
 * adds a new row and rewrites the whole file. isIgnoredNode runs the same test on ContactGroup
 * source ids, which is the value ContactMergeImpl stores as each item's phone.
 */
package app.contacts;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.wscl.wslib.platform.FileUtils;

import app.contact.merge.MergeGroup;
import app.transfer.BackupItem;
import callback2.ContactMergeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IgnoreListStore
{


    /**
     * 责任 从传入的list来过滤，在用户的记录中已经去除的重复组
     */
    public static void filterIgnored(List<MergeGroup> list)
    {
        if (list == null || list.size() == 0)
        {
            return;
        }

        HashMap<String, Integer> mapPhoneToRowIndex = new HashMap<String, Integer>();

        SparseArray<List<String>> ignoreList = new SparseArray<List<String>>();

        // The file is reread on every call, so a row saved by rememberIgnored takes effect on the
        // next call.
        loadIgnoreList(mapPhoneToRowIndex, ignoreList);


        // Walks backwards so that remove(i) does not shift entries not yet visited; groups without
        // details, such as the mergeable ones from convertGroups, are never removed.
        for (int i = list.size() - 1; i >= 0; --i)
        {
            MergeGroup mg = list.get(i);
            if (mg.details == null || mg.details.size() == 0)
            {
                continue;
            }
            if (isIgnoredGroup(mapPhoneToRowIndex, ignoreList, mg))
            {
                list.remove(i);
            }
        }
    }

    public static boolean isIgnoredGroup(Map<String, Integer> mapPhoneToRowIndex,
                                         SparseArray<List<String>> ignoreList,
                                         MergeGroup mg)
    {
        // Ignored when some saved row equals the items exactly, also when an item is saved in a
        // second row. Example: row 2 holds [a, b]; [a, b] matches, [a, b, c] and [a] do not.
        List<String> allPhones = new ArrayList<String>();
        // Ids are read through getPhone. The two arguments must come from the same loadIgnoreList
        // call, since keys found in the map are looked up in ignoreList below.
        for (ContactMergeItem item : mg.details)
        {
            allPhones.add(item.getPhone());
        }
        if (matchesRow(ignoreList, allPhones))
        {
            return true;
        }
        // b stays true only if every item maps to one row key. iComm takes the first item's key,
        // and a first item with no saved row ends the loop at once with false.
        boolean b = true;
        Integer iComm = null;
        List<String> rowPhones = new ArrayList<String>();
        for (ContactMergeItem item : mg.details)
        {
            rowPhones.add(item.getPhone());
            Integer iRowIndex = mapPhoneToRowIndex.get(item.getPhone());
            if (iComm == null && iRowIndex != null)
            {
                iComm = iRowIndex;
                continue;
            }
            if (iComm == null || iRowIndex == null || iComm.intValue() != iRowIndex)
            {
                b = false;
                break;
            }
        }
        if (b && iComm != null)
        {
            List<String> rowGroup = ignoreList.get(iComm);
            // Size plus mutual containment makes the match independent of order. An empty details
            // list ends up false, because iComm stays null.
            if (rowPhones.size() == rowGroup.size() && rowPhones.containsAll(rowGroup) && rowGroup.containsAll(rowPhones))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isIgnoredNode(Map<String, Integer> mapPhoneToRowIndex,
                                        SparseArray<List<String>> ignoreList,
                                        ContactGroup cg)
    {
        // A null group or null contact list counts as not ignored; otherwise the test is the same
        // as isIgnoredGroup, keyed by source id.
        if (cg == null || cg.contacts == null)
        {
            return false;
        }
        List<String> allIds = new ArrayList<String>();
        for (BackupItem item : cg.contacts)
        {
            allIds.add(item.getSourceId());
        }
        if (matchesRow(ignoreList, allIds))
        {
            return true;
        }
        boolean b = true;
        Integer iComm = null;
        List<String> rowPhones = new ArrayList<String>();
        for (BackupItem item : cg.contacts)
        {
            rowPhones.add(item.getSourceId());
            Integer iRowIndex = mapPhoneToRowIndex.get(item.getSourceId());
            if (iComm == null && iRowIndex != null)
            {
                iComm = iRowIndex;
                continue;
            }
            if (iComm == null || iRowIndex == null || iComm.intValue() != iRowIndex)
            {
                b = false;
                break;
            }
        }
        if (b && iComm != null)
        {
            List<String> rowGroup = ignoreList.get(iComm);
            if (rowPhones.size() == rowGroup.size() && rowPhones.containsAll(rowGroup) && rowGroup.containsAll(rowPhones))
            {
                return true;
            }
        }
        return false;
    }

    public static void rememberIgnored(final MergeGroup mg)
    {
        if (mg == null)
        {
            return;
        }
        if (mg.details == null || mg.details.size() == 0)
        {
            return;
        }

        HashMap<String, Integer> mapPhoneToRowIndex = new HashMap<String, Integer>();
        SparseArray<List<String>> ignoreList = new SparseArray<List<String>>();

        loadIgnoreList(mapPhoneToRowIndex, ignoreList);

        if (isIgnoredGroup(mapPhoneToRowIndex, ignoreList, mg))
        {
            return;
        }

        // The new row's key is the first unused key from the current row count.
        int rowIndex = ignoreList.size();
        // Keys are file positions, and rows shorter than two entries are skipped on load, so keys
        // can have gaps. Example: loaded keys 0 and 2 give size 2, key 2 is taken, and the new row
        // gets key 3.
        while (ignoreList.indexOfKey(rowIndex) >= 0)
        {
            ++rowIndex;
        }
        List<String> rowPhones = new ArrayList<String>();
        for (ContactMergeItem item : mg.details)
        {
            rowPhones.add(item.getPhone());
        }
        // A group with a single detail forms a one-entry row, which saveIgnoreList drops, so such
        // a group is not remembered.
        ignoreList.put(rowIndex, rowPhones);
        saveIgnoreList(ignoreList);
    }

    private static boolean matchesRow(SparseArray<List<String>> ignoreList, List<String> phones)
    {
        // Null rows are skipped; a match needs the same size and each list containing the other,
        // in any order.
        for (int i = 0, size = ignoreList.size(); i < size; ++i)
        {
            List<String> row = ignoreList.valueAt(i);
            if (row != null && phones.size() == row.size() && phones.containsAll(row) && row.containsAll(phones))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Built once, when the class is first loaded.
     */
    private static final String ignoreListPath =
            FileUtils.getInternalFilesDir() + "/belnonor/mergecontact/ignorelist1";

    public static void loadIgnoreList(Map<String, Integer> mapPhoneToRowIndex,
                                      SparseArray<List<String>> ignoreList)
    {
        // The given collections are added to, not cleared. A null read, empty content or no rows
        // leaves them untouched.
        byte[] buf = FileUtils.readFileBytes(ignoreListPath);
        if (buf == null)
        {
            return;
        }
        // Decoded with the platform default charset, the same one getBytes uses in saveIgnoreList.
        String content = new String(buf);
        if (TextUtils.isEmpty(content))
        {
            return;
        }
        // split drops trailing empty strings, so the final ';' adds no empty row. Entries must not
        // contain ',' or ';', since these are the separators.
        String[] rows = content.split(";");
        if (rows == null || rows.length == 0)
        {
            return;
        }
        for (int i = 0, l = rows.length; i < l; ++i)
        {
            String row = rows[i];
            if (row != null)
            {
                String[] rowPhones = row.split(",");
                // One-entry rows are skipped, but the key stays the file position i, which leaves
                // a gap in the keys.
                if (rowPhones != null && rowPhones.length > 1)
                {
                    List<String> rowPhonesList = new ArrayList<String>();
                    for (String rowPhone : rowPhones)
                    {
                        // An entry listed in several rows maps to the last of them.
                        mapPhoneToRowIndex.put(rowPhone, i);
                        rowPhonesList.add(rowPhone);
                    }
                    ignoreList.put(i, rowPhonesList);
                }
            }
        }
    }

    private static void saveIgnoreList(final SparseArray<List<String>> ignoreList)
    {
        // Nothing is written for an empty list, so this method never leaves the file empty.
        if (ignoreList == null || ignoreList.size() == 0)
        {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // valueAt walks the rows in ascending key order, so after the next load each row's key is
        // its new position in the file.
        for (int i = 0, size = ignoreList.size(); i < size; ++i)
        {
            List<String> row = ignoreList.valueAt(i);
            if (row != null && row.size() >= 2)
            {
                int rowSize = row.size();
                for (int j = 0; j < rowSize; ++j)
                {
                    String phone = row.get(j);
                    if (j == rowSize - 1)
                    {
                        sb.append(phone + ";");
                    }
                    else
                    {
                        sb.append(phone + ",");
                    }
                }
            }
        }
        // Rewrites the whole file with every kept row.
        FileUtils.writeFileBytes(ignoreListPath, sb.toString().getBytes());
    }
}
