/*
 * Takes an outside request to open one file and sends it to the matching viewer screen inside the
 * app. Several steps must pass first: a feature-flag gate, a set of usage counters, privacy
 * consent and storage-read permission. The call path is onCreate, then the privacy screen and
 * onActivityResult if consent is still missing, then initX5Core and permissionCheck, then
 * openFileFromIntent and finally openFile. A refused consent or a denied permission finishes the
 * activity without opening anything.
 */
package com.tencent.belnonor.apps.outerentry;

import common.display.StatusBarUtil2;

import app.ui.util.StatusBarUtil;
import app.ui.util.MiuiJumpUtil;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import feature.flags.FeatureFlags;

import app.report2.SoftUseUploadController;

import app.util4.ToastHelper;
import app.share.FileTypeHelper;
import file.localpath.PathResolver;

/**
 * Stays open only long enough to gate, ask for consent or permission, and launch the real file
 * screen.
 */
public class FileOuterOpenEntryActivity extends FragmentActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_outer_open_entry);
        StatusBarUtil.setStatusBarMode(FileOuterOpenEntryActivity.this, true);
        StatusBarUtil2.setStatusBarColor(FileOuterOpenEntryActivity.this, getResources().getColor(R.color.white));

        // 模块入口开关控制
        if (!FeatureFlags.enabled) {
            // With the module switch off, the user goes to the home activity with CLEAR_TOP and
            // this screen finishes before any reporting, consent or permission work.
            Intent intent = new Intent();
            intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            ToastHelper.showToast("5.0以下系统暂不支持文件模块");
            return;
        }

        // Four usage counters are recorded, and then an immediate upload is requested through
        // SoftUseUploadManager.
        SoftUseUploadController.reportCount(37481, false);
        SoftUseUploadController.reportCount(36798, false);
        SoftUseUploadController.reportCount(37637, false);
        SoftUseUploadController.reportCount(37750, false);
        SoftUseUploadManager.uploadImmediately();

        // Without earlier consent, the privacy screen is started for a result and the flow
        // continues in onActivityResult; with consent, the flow goes straight on to X5 init and
        // the permission check.
        if (!PrivacyDialogActivity.hasAllowed()) {
            PrivacyDialogActivity.jumpToMeWithResult(this);
        } else {
            initX5Core();
            permissionCheck("查看文件功能需要开启存储权限，否则无法处理");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with the privacy screen's result code are handled, and consent is read
        // again from PrivacyDialogActivity rather than from data.
        if (resultCode == PrivacyDialogActivity.RESULT_CODE) {
            if (PrivacyDialogActivity.hasAllowed()) {
                initX5Core();
                permissionCheck("查看文件功能需要开启存储权限，否则无法处理");
            } else {
                finish();
            }
        }
    }

    /**
     * Starts the X5 environment with the application context; the callbacks do not act on the
     * result, so opening a file does not wait for init to finish.
     */
    private void initX5Core() {
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean success) {
            }

            @Override
            public void onCoreInitFinished() {
                if (isFinishing()) {
                    return;
                }
            }
        });
    }

    /**
     * A "type" extra equal to "open_current" ends the screen with a toast before any path work;
     * any other value, or none, goes on to resolve the intent's data URI into a local path.
     */
    private void openFileFromIntent() {
        try {
            Intent intent = getIntent();
            intent.getAction();
            String type = intent.getStringExtra("type");
            if (!StringUtil.isBlank(type)) {
                if ("open_current".equals(type)) {
                    ToastHelper.showToast("当前页面已打开");
                    finish();
                    return;
                }
            }
            String filePath = PathResolver.resolvePath(this, intent.getData());
            // A null or blank resolved path gives a toast instead of launching a viewer.
            if (!StringUtil.isBlank(filePath)) {
                Log.i("FileOuterTag", "OpenEntry filePath: " + filePath);
                openFile(filePath);
            } else {
                ToastHelper.showToast("无法识别的文件路径");
            }
        } catch (Exception e) {
            // Any exception while reading the intent or launching the viewer finishes this screen.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Paths that FileTypeHelper sees as documents open in TBSX5Activity and all others in
     * FileDetailActivity, both with the same arguments 9 and ""; this entry screen finishes right
     * after starting either one.
     */
    private void openFile(String filePath) {
        if (FileTypeHelper.isDocument(filePath)) {
            TBSX5Activity.show(this, filePath, 9, "");
        } else {
            FileDetailActivity.start(this, filePath, 9, "");
        }
        finish();
    }

    public void permissionCheck(String content) {
        // Runtime permissions start at API 23 (M), so older systems open the file directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //api < 23
            openFileFromIntent();
            return;
        }
        int ret = PermissionChecker.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // When the read permission is denied, a PermissionRequest shows content as its rationale;
        // on allow the file opens, and on deny a toast is shown and the screen finishes.
        if (ret == PermissionChecker.PERMISSION_DENIED) {
            PermissionRequest.PermissionRequestBuilder requestBuilder = new PermissionRequest.PermissionRequestBuilder();
            requestBuilder.permissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .with(FileOuterOpenEntryActivity.this)
                    .rationaleTips(content)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            //同意
                            openFileFromIntent();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            //拒绝
                            ToastHelper.showToast("权限未开启，功能无法使用");
                            finish();
                        }
                    });
            PermissionRequest mRequest = requestBuilder.build();
            mRequest.request();
        } else {
            openFileFromIntent();
        }
    }
}
