package com.tencent.transfer.ui;

import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.transfer.ui.component.SelectGroupResult;
import com.tencent.transfer.ui.component.SelectSingleResult;
import com.tencent.transfer.ui.component.SoftItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The software list's "all" button: every app is picked, or, when all are, none.
 */
final class TopBarClickListener implements View.OnClickListener {

    private final WeakReference<SoftListActivity> activityRef;

    TopBarClickListener(SoftListActivity activity) {
        activityRef = new WeakReference<SoftListActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        SoftListActivity activity = activityRef.get();
        if (activity == null || activity.itemList == null) {
            return;
        }
        activity.selectedList.clear();
        if (!activity.allChecked) {
            for (SoftItem item : activity.itemList) {
                SelectGroupResult selectSoft = new SelectGroupResult();
                selectSoft.num = 1;
                selectSoft.size = item.size;
                selectSoft.rootURI = item.fileName;
                List<SelectSingleResult> files = new ArrayList<SelectSingleResult>();
                SelectSingleResult file = new SelectSingleResult();
                file.fileName = item.filePath;
                file.displayName = item.fileName;
                files.add(file);
                selectSoft.fileNames = files;
                activity.selectedList.add(selectSoft);
            }
        }
        activity.allChecked = SoftListActivity.isAllItemsSelected(activity.itemList, activity.selectedList);
        activity.topBar.setAllCheckImage(activity.allChecked ? R.drawable.icon_all_checked
                : R.drawable.icon_all_unchecked);
        activity.updateSummaryText();
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
        activity.updateBottomButton();
    }
}
