/*
 * Holds one card entry, top-level or second-level, and converts it to and from one flat string
 * joined by SEPARATOR. toString writes twenty fields in a fixed order, with the ContentExtra
 * string as the seventh. The String constructor reads the fields back by position, so the two
 * methods must change together.
 */
package app.newscard.style;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 内容item
 *
 */
public class ContentItem {
    private static final String TAG = "b";

    public String title = "";//标题
    public String picUrl;//图片url
    public String key = "";//内容唯一标志符
    public String url;//地址
    public String jumpUrl;//跳转地址
    public String tag;//标签
    public String source;//来源
    public String summary = "";//摘要
    public boolean top;
    public boolean selected;
    public int type = 0;
    public int textColor;//字体颜色
    public int subTextColor;//二级字体颜色
    public int backgroundColor;//背景色
    public int approveCount, commentCount, viewCount;//点赞数，评论数，浏览数
    public int time;//时间
    public int id;

    public ContentExtra extra;

    /**
     * Must not occur inside any field's text, or every later position shifts when the string is
     * read back.
     */
    private static String SEPARATOR = "@@";

    public ContentItem() {
    }

    public ContentItem(String str) {
        try {
            // Two to seventeen parts keep only key and title, plus a fresh extra. Eighteen or more
            // parts read every field, and parts 18 and 19 (selected, time) are read only when
            // present. Any parse failure is logged and leaves the remaining fields at their
            // defaults.
            String[] items = str.split(SEPARATOR);
            key = items[0];
            title = items[1];
            if (items.length > 17) {
                approveCount = Integer.valueOf(items[2]);
                commentCount = Integer.valueOf(items[3]);
                viewCount = Integer.valueOf(items[4]);
                picUrl = items[5];
                extra = new ContentExtra(items[6]);
                url = items[7];
                jumpUrl = items[8];
                top = Boolean.valueOf(items[9]);
                backgroundColor = Integer.valueOf(items[10]);
                subTextColor = Integer.valueOf(items[11]);
                textColor = Integer.valueOf(items[12]);
                tag = items[13];
                summary = items[14];
                type = Integer.valueOf(items[15]);
                id = Integer.valueOf(items[16]);
                source = items[17];
                if (items.length > 18) {
                    selected = Boolean.valueOf(items[18]);
                }
                if (items.length > 19) {
                    time = Integer.valueOf(items[19]);
                }
            } else {
                extra = new ContentExtra("");
            }
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(SEPARATOR).append(title).append(SEPARATOR).append(approveCount).append(SEPARATOR)
                .append(commentCount).append(SEPARATOR).append(viewCount).append(SEPARATOR).append(picUrl)
                .append(SEPARATOR);
        // A null extra is written as an empty field so that the later positions stay aligned.
        if (extra != null) {
            sb.append(extra.toString()).append(SEPARATOR);
        } else {
            sb.append("").append(SEPARATOR);
        }
        // Null strings are appended as the text null and read back as that text, not as a null
        // reference.
        sb.append(url).append(SEPARATOR).append(jumpUrl).append(SEPARATOR).append(top).append(SEPARATOR)
                .append(backgroundColor).append(SEPARATOR).append(subTextColor).append(SEPARATOR).append(textColor)
                .append(SEPARATOR).append(tag).append(SEPARATOR).append(summary).append(SEPARATOR).append(type)
                .append(SEPARATOR).append(id).append(SEPARATOR).append(source)
                .append(SEPARATOR).append(selected)
                .append(SEPARATOR).append(time);
        return sb.toString();
    }
}
