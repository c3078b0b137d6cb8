/*
 * Reacts to package added and replaced broadcasts by marking the matching entry of the activity's
 * softItems as installed and refreshing the list. The receiver keeps the activity it was built
 * with and reads and writes that activity's fields directly. It sets autoInstalled when a
 * non-recommended entry is installed, and the activity checks that flag when it is destroyed.
 * After each match it rescans the whole list. Once every enabled entry is installed, it either
 * switches to the empty-network view (grid adapter with no topics) or enables the recommend-layout
 * button.
 */
package com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.softbox.download.object.DownloadStatus;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.adapter.RecommendGridAdapter;
import com.tencent.qqpim.apps.softbox.object.SoftItem;

public class ObteRelHistoryAndRecommendActivity$InstallBroadcastReceiver extends BroadcastReceiver {
    /**
     * The owning activity. Its softItems, topicItems, listAdapter and views are read and changed
     * on every matching broadcast.
     */
    final ObteRelHistoryAndRecommendActivity activity;

    public ObteRelHistoryAndRecommendActivity$InstallBroadcastReceiver(ObteRelHistoryAndRecommendActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            String packName = intent.getDataString();
            if (!TextUtils.isEmpty(packName)) {
                // The data string has the form "package:<name>", so cutting the 8-character prefix
                // leaves the bare name; e.g. "package:com.example.app" becomes "com.example.app".
                if (packName.startsWith("package:")) {
                    packName = packName.substring(8, packName.length());
                }
                boolean success = false;
                // Nothing is updated until the list adapter exists, and a null softItems drops the
                // broadcast entirely.
                if (activity.listAdapter != null) {
                    if (activity.softItems == null) {
                        return;
                    }
                    // Only the first entry with a matching package name is changed; any later
                    // entry with the same name keeps its state.
                    for (SoftItem item : activity.softItems) {
                        if (item.packageName.equals(packName)) {
                            if (!item.isRecommend) {
                                activity.autoInstalled = true;
                            }
                            item.state = DownloadStatus.INSTALL_SUCCESS;
                            success = true;
                            break;
                        }
                    }
                    if (success) {
                        activity.listAdapter.notifyDataSetChanged();
                        //all item Install finished

                        boolean finished = true;
                        // Disabled entries are skipped, so a list whose only non-installed entries
                        // are disabled counts as finished.
                        for (SoftItem item : activity.softItems) {
                            if (item.state != DownloadStatus.INSTALL_SUCCESS
                                    && !item.disabled) {
                                finished = false;
                                break;
                            }
                        }
                        if (finished) {
                            if (activity.listAdapter instanceof RecommendGridAdapter) {
                                // When topics exist nothing changes here, and the list stays
                                // visible.
                                if (activity.topicItems != null && activity.topicItems.size() > 0) {
                                } else {
                                    activity.listView.setVisibility(View.GONE);
                                    activity.restoreTextView.setVisibility(View.GONE);
                                    activity.findViewById(R.id.obterel_historyandrecommend_cant_get_data).setVisibility(View.GONE);
                                    activity.findViewById(R.id.obterel_historyandrecommend_net_null).setVisibility(View.VISIBLE);
                                }
                            } else {
                                activity.findViewById(R.id.obterel_recommend_layout_btn).setEnabled(true);
                            }
                        }
                    }
                }
            }
        }
    }
}
