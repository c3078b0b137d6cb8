/*
 * Holds the data for one row of the permanent notification and defines row equality over all four
 * fields.
 */
package com.tencent.belnonor.apps.permanentntf.ui;

import android.app.PendingIntent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class PermanentNtfEntry {
    /**
     * 标题
     */
    public String title;
    /**
     * 副标题, 可选, 如果指定了副标题, 右侧图标不显示
     */
    public String subtitle;
    /**
     * 图标, 可选
     */
    public int iconRes;
    /**
     * 点击跳转对应的页面, 可选
     */
    public PendingIntent clickIntent;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj != null && obj instanceof PermanentNtfEntry) {
            PermanentNtfEntry anotherEntry = (PermanentNtfEntry) obj;
            // Titles and subtitles compare with TextUtils.equals, so two null values match; the
            // click intent matches when both are null or when this one equals the other's.
            return (this.iconRes == anotherEntry.iconRes
                    && TextUtils.equals(this.title, anotherEntry.title)
                    && TextUtils.equals(this.subtitle, anotherEntry.subtitle)
                    && (this.clickIntent == null && anotherEntry.clickIntent == null
                    || this.clickIntent != null && this.clickIntent.equals(anotherEntry.clickIntent)));
        }
        return false;
    }
}
