/*
 * Handles the login flow's jump request by downloading a topic app and then opening the transfer
 * centre. onJump stops with a toast when there is no network; otherwise it asks for write and read
 * storage permission. A grant goes to PermissionGrantCallback, which starts TopicDownloader with a
 * PackageInfoDownloadCallback. That callback reaches back into this object through its outer field
 * for the message, the two package fields and openTransferCenter.
 */
package com.tencent.qqpim;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.apps.obterel.v2.SoftwareBoxActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.AppContext;
import login.LoginJumpHandler;
import app.util4.MainThread2;
import network.NetworkChecker;

final class LoginJumpCallback implements LoginJumpHandler {

    /**
     * PackageInfoDownloadCallback compares wechatPackage and qqPackage with the topic item to
     * choose its count.
     */
    String wechatPackage = "com.tencent.mm";

    String qqPackage = "com.tencent.mobileqq";

    /**
     * Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed; the extra marks
     * the login scene as the entry point.
     */
    final void openTransferCenter() {
        Intent intent = new Intent(AppContext.context, FileTransferCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(
                SoftwareBoxActivity.EXTRAS_FROM,
                ObterelEntryScene.LOGIN.toInt());
        AppContext.context.startActivity(intent);
    }

    /**
     * Posts the toast to the main thread, whichever thread the download callback calls this from.
     */
    final void showMessageAsync(final String message) {
        MainThread2.runOnMainThread(() -> showMessage(message));
    }

    private static void showMessage(final String message) {
        ToastUtil.showToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onJump(final Activity caller, final String message, final String topicItem) {
        // Without a network, only a toast is shown, and no permission request or download starts.
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            Toast.makeText(caller, R.string.retry_to_load_news_data_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        // 检查sd卡权限
        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder()
                .with(caller)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(new PermissionGrantCallback(this,message,topicItem))
                .rationaleTips(R.string.str_obterel_download_permission_rationale_without_imei)
                .build();
        request.request();
    }
}
