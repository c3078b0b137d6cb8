package com.tencent.transfer.ui;

import android.os.Handler;
import android.os.Message;

import com.tencent.belnonor.R;
import com.tencent.transfer.ui.adapter.SoftListAdapter;

import java.lang.ref.WeakReference;

/**
 * Messages of the software list: 1 shows the loaded apps (obj is the item list), with the
 * "all checked" state of the current selection.
 */
final class MessageHandler extends Handler {

    private final WeakReference<SoftListActivity> activityRef;

    MessageHandler(SoftListActivity activity) {
        activityRef = new WeakReference<SoftListActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SoftListActivity activity = activityRef.get();
        if (activity == null || msg.what != 1) {
            return;
        }
        SoftListActivity.dismissLoadingDialog(activity);
        activity.allChecked = SoftListActivity.isAllItemsSelected(activity.itemList, activity.selectedList);
        activity.adapter = new SoftListAdapter(activity, activity, activity.itemList);
        activity.gridView.setAdapter(activity.adapter);
        activity.topBar.setAllCheckButton(true, activity.topBarClickListener,
                activity.allChecked ? R.drawable.icon_all_checked : R.drawable.icon_all_unchecked);
        activity.updateSummaryText();
    }
}
