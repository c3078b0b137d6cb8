/*
 * Sorts contacts and contact summaries in place by name, using one ordering in compareNames for
 * both lists. Blank names go last, and names starting with a letter or Chinese character come
 * before names starting with anything else. Chinese-initial names are compared through their
 * pinyin, including against Latin names. Exceptions from sorting are logged and swallowed, so
 * callers never see them.
 */
package app.contact2;

import protocol.ContactSummary;

import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import contacts2.Contact;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactSorter {

    private final static String logTag = "a";

    /**
     * A null list is ignored, and the time spent sorting is logged.
     */
    public static void sortSummaryAsc(List<ContactSummary> allSummaries) {
        if (allSummaries == null) {
            return;
        }
        long begin = System.currentTimeMillis();
        SummaryComparator summaryComparator = new SummaryComparator();
        try {
            // Collections.sort is stable, so entries that compare equal keep their original order.
            Collections.sort(allSummaries, summaryComparator);
            FileLog.logInfo(logTag, "heinz sortContSummaryAsc done");
        } catch (Exception e) {
            FileLog.logError(logTag, "heinz " + e.getMessage());
        }
        long end = System.currentTimeMillis();
        FileLog.logInfo(logTag, "test_prev_change sort 排序变更联系人 耗时" + (end - begin));
    }

    public static void sortContacts(List<Contact> allContacts) {
        if (allContacts == null) {
            return;
        }
        System.currentTimeMillis();
        ContactNameComparator comparator = new ContactNameComparator();
        try {
            Collections.sort(allContacts, comparator);
            FileLog.logInfo(logTag, "heinz sortContSummaryAsc done");
        } catch (Exception e) {
            FileLog.logError(logTag, "heinz " + e.getMessage());
        }
        System.currentTimeMillis();
    }

    /**
     * The raw Comparator casts each element, so a non-Contact element throws ClassCastException,
     * which sortContacts catches and logs.
     */
    private static class ContactNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Contact first = (Contact) o1;
            Contact second = (Contact) o2;

            return compareNames(first.name, second.name);
        }
    }

    private static class SummaryComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            ContactSummary first = (ContactSummary) o1;
            ContactSummary second = (ContactSummary) o2;

            return compareNames(first.name, second.name);
        }
    }

    private static int compareNames(String name1, String name2) {
        // A blank name sorts after a non-blank one: for a blank name1 and "Amy", the result is 1.
        if (StringUtil.isBlank(name1) && StringUtil.isBlank(name2)) {
            return 0;
        }

        if (StringUtil.isBlank(name1)) {
            return 1;
        }

        if (StringUtil.isBlank(name2)) {
            return -1;
        }

        // Identical names return 0 here, before any pinyin lookup.
        if (name1.equals(name2)) {
            return 0;
        }

        // Only the first character decides the category, and uppercasing makes 'a' and 'A' fall in
        // the same case.
        char firstChar1 = Character.toUpperCase(name1.charAt(0));
        char firstChar2 = Character.toUpperCase(name2.charAt(0));

        if (isChineseOrLetter(firstChar1) && isChineseOrLetter(firstChar2)) {
            if (isChinese(firstChar1) && isChinese(firstChar2)) {
                String pinyin1 = PinYinMatch.getPinyin(name1);
                String pinyin2 = PinYinMatch.getPinyin(name2);

                // A Chinese name with blank pinyin sorts after one that has pinyin. If both are
                // blank, they compare equal.
                if (StringUtil.isBlank(pinyin1) && StringUtil.isBlank(pinyin2)) {
                    return 0;
                }
                if (StringUtil.isBlank(pinyin1)) {
                    return 1;
                }
                if (StringUtil.isBlank(pinyin2)) {
                    return -1;
                }

                return pinyin1.compareTo(pinyin2);

            } else if (isChinese(firstChar1)) { // 中文在前
                // When only name1 starts with a Chinese character, its pinyin is compared with
                // name2's raw text. A blank pinyin puts the Chinese name first.
                String pinyin1 = PinYinMatch.getPinyin(name1);
                if(StringUtil.isBlank(pinyin1)) {
                    return -1;
                }
                // firstChar2 is already uppercase, so a shared initial puts the Chinese name
                // first, whatever follows. If getPinyin returned "li" for name1 and name2 were
                // "Lucy", the result is -1.
                if(pinyin1.toUpperCase().charAt(0) == firstChar2) {
                    return -1;
                }
                // Otherwise the uppercased pinyin and name compare whole. With pinyin "li" and
                // "Amy", "LI" > "AMY" gives 1, so Amy comes first.
                int compareResult = pinyin1.toUpperCase().compareTo(name2.toUpperCase());
                if(compareResult > 0) {
                    return 1;
                } else if(compareResult == 0) {
                    return 0;
                } else {
                    return -1;
                }
            } else if(isChinese(firstChar2)) { // 中文在后
                String pinyin2 = PinYinMatch.getPinyin(name2);
                if(StringUtil.isBlank(pinyin2)) {
                    return 1;
                }
                // This mirrors the branch above with the sides swapped: a shared initial or blank
                // pinyin still puts the Chinese name (name2) first, so the result is 1.
                if(pinyin2.toUpperCase().charAt(0) == firstChar1) {
                    return 1;
                }
                int compareResult = name1.toUpperCase().compareTo(pinyin2.toUpperCase());
                if(compareResult > 0) {
                    return 1;
                } else if(compareResult == 0) {
                    return 0;
                } else {
                    return -1;
                }
            } else {
                // Two letter-initial names compare case-insensitively by UTF-16 code, giving -1, 0
                // or 1.
                int compareResult = name1.toUpperCase().compareTo(name2.toUpperCase());
                if(compareResult > 0) {
                    return 1;
                } else if(compareResult == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        } else if (isChineseOrLetter(firstChar1) || isChineseOrLetter(firstChar2)) {
            // Exactly one name starts with a letter or Chinese character, and that one goes first.
            // For "Amy" against "123", the result is -1.
            if (isChineseOrLetter(firstChar1) && !isChineseOrLetter(firstChar2)) {
                return -1;
            } else {
                return 1;
            }
        } else {
            // Names starting with digits or symbols compare by their uppercased text: "123" before
            // "9x", because '1' < '9'.
            int compareResult = name1.toUpperCase().compareTo(name2.toUpperCase());
            if(compareResult > 0) {
                return 1;
            } else if(compareResult == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    private static boolean isChineseOrLetter(char name) {
        return isChinese(name) || isLetter(name);
    }

    private static boolean isLetter(char name) {
        return Character.isLetter(name);
    }

    private static boolean isChinese(char name) {
        // Only characters from U+4E00 to U+9FBF count as Chinese. Other ideographs reach
        // compareNames only through Character.isLetter and are ordered as letters.
        if((name >= '\u4e00') && (name <= '\u9fbf')) {
            return true;
        }
        return false;
    }
}
