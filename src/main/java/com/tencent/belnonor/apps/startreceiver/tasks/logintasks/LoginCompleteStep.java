/*
 * A login step that restores the pending download list and then the uploading tasks, but only when
 * an account is logged in and the network is available; otherwise it does nothing.
 */
package com.tencent.belnonor.apps.startreceiver.tasks.logintasks;

import account.AccountInfo2;
import app.AppContext;
import download.FileDownloadCenter;
import login.LoginStep;
import network.NetworkChecker;
import app.upload.FileUploadCenter;

/**
 * 恢复下载
 *
 */
public class LoginCompleteStep implements LoginStep {
    @Override
    public void execute() {
        if (AccountInfo2.getInstance().isLogined() && NetworkChecker.isNetworkAvailable(AppContext.context)) {
            FileDownloadCenter.getInstance().restoreDownloadList();
            // 恢复上传
            FileUploadCenter.getInstance().restoreUploadingTasks();
        }
    }

}
