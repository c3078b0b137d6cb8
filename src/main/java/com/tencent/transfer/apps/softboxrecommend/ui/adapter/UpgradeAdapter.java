package com.tencent.transfer.apps.softboxrecommend.ui.adapter;

import android.content.Context;
import android.widget.Button;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.transfer.apps.softboxrecommend.object.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级列表：待选的项（CHECK）可勾选，一键升级下载勾选的项
 */
public class UpgradeAdapter extends BaseItemAdapter {

    public UpgradeAdapter(Context context, ArrayList<AppItem> items) {
        super(context, items);
    }

    @Override
    protected void bindButton(Button button, AppItem item) {
        if (item.state != DownloadStatus.CHECK) {
            button.setTextColor(context.getResources().getColor(R.color.select_all_unchecked));
            super.bindButton(button, item);
            return;
        }
        button.setText(item.isChecked ? R.string.obterel_recommend_checked : R.string.obterel_recommend_unchecked);
        button.setTextColor(context.getResources().getColor(
                item.isChecked ? R.color.select_all_checked : R.color.select_all_unchecked));
    }

    /**
     * 全部待选的项都已勾选（没有待选的项时为 false）
     */
    public boolean isAllSelected() {
        boolean any = false;
        for (AppItem item : items) {
            if (item.state == DownloadStatus.CHECK) {
                if (!item.isChecked) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    public void setAllSelected(boolean selected) {
        for (AppItem item : items) {
            if (item.state == DownloadStatus.CHECK) {
                item.isChecked = selected;
            }
        }
    }

    /**
     * 勾选的待选项各成一个下载任务，并转为等待下载；mobileData 为真时允许用移动网络下载
     */
    public List<DownloadItem> getSelectedTasks(boolean mobileData) {
        List<DownloadItem> tasks = new ArrayList<DownloadItem>();
        for (int i = 0; i < items.size(); i++) {
            AppItem item = items.get(i);
            if (item.state != DownloadStatus.CHECK || !item.isChecked) {
                continue;
            }
            DownloadItem task = new DownloadItem();
            task.apkMd5 = item.fileName;
            task.fileSize = item.sizeKb << 10;
            task.appName = item.appName;
            task.packageName = item.packageName;
            task.downloadUrl = item.downloadUrl;
            task.iconUrl = item.iconUrl;
            task.isRecommend = item.fromServer;
            task.softType = item.subType;
            task.category = item.category;
            task.autoInstall = true;
            task.isUpdate = true;
            task.versionCode = item.versionCode;
            task.versionName = item.versionName;
            task.certMd5 = item.certMd5;
            task.wifiOnly = !mobileData;
            task.position = i;
            task.viewStyle = RcmReportItem.DisplayStyle.GRID;
            task.scene = DownloadScene.UPDATE;
            task.sourceName = item.sourceTag;
            task.recommendId = item.cardId;
            task.salesId = item.cardPosition;
            task.extraInfo = item.extData;
            task.traceId = item.traceId;
            item.state = DownloadStatus.WAITING;
            tasks.add(task);
        }
        return tasks;
    }
}
