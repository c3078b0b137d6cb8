/*
 * A login step that, on the background executor, refreshes the cloud file listing for a logged-in
 * account and records in shared preferences, under CLOUD_HAS_ANY_FILE, whether any cloud file
 * exists.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import androidx.annotation.NonNull;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ListFilesCallback;

import java.util.ArrayList;

import account.AccountApiProvider;
import prefs.SharedPrefsSettings;
import executor.BackgroundExecutor;
import login.LoginStep;
import app.util4.CollectionUtils;

/**
 * 网盘是否有文件
 *
 */
public class CloudFileExistenceCheckStep implements LoginStep {
    @Override
    public void execute() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // When no account is logged in, nothing is fetched and the stored flag keeps its
                // earlier value.
                if (AccountApiProvider.getAccount().isLogined()) {
                    FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
                        @Override
                        public void onSuccess(@NonNull ArrayList<CloudFileInfo> cloudFileInfos, @NonNull ArrayList<CloudFolderInfo> cloudFolderInfos, long totalSpace, long usedSpace) {
                            // Only files count here: with zero files but three folders, the flag
                            // becomes false.
                            SharedPrefsSettings.getInstance().putBoolean("CLOUD_HAS_ANY_FILE", !CollectionUtils.isCollectionEmpty(cloudFileInfos));
                        }

                        @Override
                        public void onFail(String reason) {
                        }
                    });
                }
            }
        });
    }
}
