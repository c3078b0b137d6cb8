/*
 * Plain data for one notice: package, display texts, tap target as jump type and URL, and an
 * in-memory icon.
 */
package app.notice;

import android.graphics.drawable.Drawable;

public class AppNoticeInfo {
    public String packageName;
    public String label; // 应用名
    public String title;
    public String description;
    public String extraInfo;
    public String buttonText;
    public int jumpType;
    public String jumpUrl;
    public Drawable icon;
}
