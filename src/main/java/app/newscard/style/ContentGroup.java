/*
 * Filled by ContentLoader; items stays null for the single-card types 1, 3 and 5.
 */
package app.newscard.style;

import java.util.List;

/**
 * 内容卡片，包含一级信息以及二级信息列表
 *
 */
public class ContentGroup {
    public static final String TAG = "e";
    
    public ContentItem item;//一级item
    public List<ContentItem> items = null;//二级item

}
