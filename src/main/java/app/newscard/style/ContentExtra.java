/*
 * Holds a card's extra block (link, title, description, checked flag, option list, index) and
 * converts it to and from one flat string. Fields are joined by FIELD_SEPARATOR, options by
 * ITEM_SEPARATOR and each option's parts by PART_SEPARATOR, and the String constructors split them
 * back in the same order.
 */
package app.newscard.style;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容卡片额外数据
 *
 */
public class ContentExtra {

    static String FIELD_SEPARATOR = "###";
    static String ITEM_SEPARATOR = "!!!";
    private static final String TAG = "f";

    public static class ContentOption {
        static String TAG = "f$a";
        static String PART_SEPARATOR = "&&&";
        public String link;
        public String name;
        public int count;

        public ContentOption() {

        }

        /**
         * Reads name, link and count in that order, e.g. "A&&&x&&&3". An empty string leaves every
         * field unset, and bad input is logged while keeping the parts read before the failure.
         */
        public ContentOption(String str) {
            try {
                if (TextUtils.isEmpty(str))
                    return;
                String[] parts = str.split(PART_SEPARATOR);
                name = parts[0];
                link = parts[1];
                count = Integer.valueOf(parts[2]);
            } catch (Exception e) {
                FileLog.logError(TAG, e.toString());
            }
        }

        @Override
        public String toString() {
            return name + PART_SEPARATOR + link + PART_SEPARATOR + count;
        }
    }

    public String url;
    public String title;
    public String desc;
    public boolean checked;

    public List<ContentOption> options;//选项列表

    public int index;

    public ContentExtra() {

    }

    public ContentExtra(String str) {
        try {
            // Order is url, title, desc, checked, options, then an optional index. Bad input is
            // logged and leaves later fields at their defaults. An empty options field still reads
            // back as one blank option, because splitting an empty string gives one empty part.
            String[] items = str.split(FIELD_SEPARATOR);
            url = items[0];
            title = items[1];
            desc = items[2];
            checked = Boolean.valueOf(items[3]);

            String[] optionStrs = items[4].split(ITEM_SEPARATOR);
            options = new ArrayList<ContentOption>();
            for (String opStr : optionStrs)
                options.add(new ContentOption(opStr));
            if (items.length > 5) {
                index = Integer.valueOf(items[5]);
            }
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(url).append(FIELD_SEPARATOR).append(title).append(FIELD_SEPARATOR).append(desc)
                .append(FIELD_SEPARATOR).append(checked).append(FIELD_SEPARATOR);
        // Each option is followed by ITEM_SEPARATOR, and the last separator is then cut off, e.g.
        // "A&&&x&&&3!!!B&&&y&&&1!!!" ends as "A&&&x&&&3!!!B&&&y&&&1".
        if (options != null && options.size() != 0) {
            for (ContentOption o : options) {
                sb.append(o.toString()).append(ITEM_SEPARATOR);
            }
            //此时length必大于ITEM_SEPARATOR.length()
            sb.delete(sb.lastIndexOf(ITEM_SEPARATOR), sb.length());
            sb.append(FIELD_SEPARATOR);
        } else {
            sb.append("").append(FIELD_SEPARATOR);
        }
        // split drops the trailing empty part after this separator when the string is read back.
        sb.append(index).append(FIELD_SEPARATOR);
        return sb.toString();
    }

}
