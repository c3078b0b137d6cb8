/*
 * A login step that asks SoftBackupManager for the backup list, has ScanSettings load its file
 * list, and then starts a SoftBackupManager data fetch, in that order.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import com.tencent.belnonor.file.ui.search.init.ScanSettings;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.RcmdCategory;

import java.util.List;

import login.LoginStep;

public class CategoryRecommendLoadStep implements LoginStep {
    @Override
    public void execute() {
        //拉取分类推荐列表
        SoftBackupManager.getInstance().requestBackupList();
        ScanSettings.getInstance().loadFileList();
        // Both callbacks are empty, so the fetch is started only for its effects inside
        // SoftBackupManager; neither a loaded list nor an empty result is handled here.
        SoftBackupManager.getInstance().fetchData(new SoftBackupManager.SoftBackupCallback() {
            @Override
            public void onLoaded(List<RcmdCategory> recommendSoftInfo) {
            }

            @Override
            public void onEmpty() {
            }
        });

    }
}
