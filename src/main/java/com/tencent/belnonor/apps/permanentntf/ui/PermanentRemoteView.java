/*
 * Builds the permanent notification's RemoteViews: the constructor wires the settings button to
 * open SettingActivity, and updateEntries rebuilds the content container from a list of
 * PermanentNtfEntry rows, with a divider between rows.
 */
package com.tencent.belnonor.apps.permanentntf.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.AppContext;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.SettingActivity;

import java.util.List;

public class PermanentRemoteView extends RemoteViews {

    public PermanentRemoteView() {
        super(AppContext.context.getPackageName(), R.layout.layout_permanent_notification);

        // 设置按钮
        Intent settingsIntent = new Intent(AppContext.context, SettingActivity.class);
        // FLAG_UPDATE_CURRENT with request code 0 makes every instance reuse and refresh the same
        // PendingIntent for SettingActivity rather than creating another.
        setOnClickPendingIntent(R.id.permanent_ntf_settings,
                PendingIntent.getActivity(AppContext.context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void updateEntries(List<PermanentNtfEntry> entries) {
        // The container is cleared first so repeated calls replace the rows instead of appending
        // to them; a null list leaves it empty.
        removeAllViews(R.id.permanent_ntf_contents);
        if (entries == null) {
            return;
        }

        int index = 0;
        for (PermanentNtfEntry entry : entries) {
            RemoteViews contentEntry =
                    new RemoteViews(AppContext.context.getPackageName(), R.layout.item_permanent_notification_entry);
            contentEntry.setTextViewText(R.id.tv_perm_ntf_entry_title, entry.title);
            if (!TextUtils.isEmpty(entry.subtitle)) {
                // 使用文本方式
                contentEntry.setTextViewText(R.id.tv_perm_ntf_entry_subtitle, entry.subtitle);
                contentEntry.setViewVisibility(R.id.tv_perm_ntf_entry_subtitle, View.VISIBLE);
                contentEntry.setViewVisibility(R.id.iv_perm_ntf_entry_icon, View.GONE);
            } else {
                // 默认显示的是图标的方式
                if (entry.iconRes != 0) {
                    // An iconRes of 0 skips this call and leaves whatever image the item layout
                    // already has, but the icon view is still made visible below.
                    contentEntry.setImageViewResource(R.id.iv_perm_ntf_entry_icon, entry.iconRes);
                }
                contentEntry.setViewVisibility(R.id.iv_perm_ntf_entry_icon, View.VISIBLE);
                contentEntry.setViewVisibility(R.id.tv_perm_ntf_entry_subtitle, View.GONE);
            }

            if (entry.clickIntent != null) {
                contentEntry.setOnClickPendingIntent(R.id.ll_perm_ntf_entry_section, entry.clickIntent);
            }

            addView(R.id.permanent_ntf_contents, contentEntry);
            // index is compared before it is incremented, so every row but the last gets a divider
            // after it: with 3 entries, rows 0 and 1 get one and the container ends up with 5
            // children.
            if (index++ != entries.size() - 1) {
                RemoteViews devider =
                        new RemoteViews(AppContext.context.getPackageName(), R.layout.layout_horizontal_divider_dddddd);
                addView(R.id.permanent_ntf_contents, devider);
            }
        }
    }
}
