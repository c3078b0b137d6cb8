/*
 * Opens the contact preview screen with FLAG_ACTIVITY_CLEAR_TOP, so any existing instance is
 * reused and the activities above it are cleared. The calling activity is then finished; a null or
 * finishing activity is skipped.
 */
package app.postlogin;

import android.app.Activity;
import android.content.Intent;

import callback.ActivityCallback;

import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;

/**
 * 登陆后跳转到预览联系人页面，并关闭当前页面
 */
public class ContactPreviewLaunchTask implements ActivityCallback {

    @Override
    public void run(final Activity targetActivity) {
        if (targetActivity == null || targetActivity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(targetActivity, MainUI4ContactPreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        targetActivity.startActivity(intent);
        targetActivity.finish();
    }

}
