/*
 * Extends ContentItem with display data for a news card: texts, URLs, UI type, a gradient
 * background and a visibility flag that defaults to true.
 */
package app.newscard.style;

import android.graphics.drawable.GradientDrawable;

public class NewsCardStyle extends ContentItem {
    public String subtitle;
    public int uiType;// 新闻的UI类型
    public String pictureUrl;
    public String title2;
    public GradientDrawable background; // 背景
    public String jumpUrl2;
    public boolean visible = true; // 条目是否显示

}
