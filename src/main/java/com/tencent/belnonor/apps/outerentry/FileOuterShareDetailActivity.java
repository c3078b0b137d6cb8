/*
 * Entry screen that opens one file shared from another app in the app's viewers and then closes
 * itself. onCreate reports usage and gates on a feature flag and on privacy consent, then starts
 * the X5 web core and asks for storage read access. Once access is available, handleShareIntent
 * resolves the first shared URI to a local path. openSharedFile then picks the document viewer or
 * the generic detail screen.
 */
package com.tencent.belnonor.apps.outerentry;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.StatusBarUtil;
import common.display.StatusBarUtil2;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.R;
import app.share.FileTypeHelper;
import app.util4.ToastHelper;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import feature.flags.FeatureFlags;
import file.localpath.PathResolver;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

import app.report2.SoftUseUploadController;

/**
 * Holds no fields; every step runs from onCreate, or from the consent result, through to
 * openSharedFile.
 */
public class FileOuterShareDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_outer_share_detail);
        StatusBarUtil.setStatusBarMode(this, true);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
        // Usage is reported before the flag check, so it is counted even when the screen closes at
        // once.
        SoftUseUploadController.reportCount(37452, false);
        // With the file feature off, the home activity is brought forward with CLEAR_TOP, this
        // screen closes and setup is skipped.
        if(!FeatureFlags.enabled){
            Intent intent = new Intent();
            intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            ToastHelper.showToast("5.0以下系统暂不支持文件模块");
            return;
        }
        // 检查用户隐私政策授权
        if (!PrivacyDialogActivity.hasAllowed()) {
            PrivacyDialogActivity.jumpToMeWithResult(this);

        } else {
            // X5 initialisation starts before the permission step; its callbacks do not gate
            // opening the file.
            initX5Core();
            permissionCheck("查看文件详情需要开启存储权限，否则无法处理");
        }
    }

    //检查到后处理二次操作
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same consent handling as onCreate: consent is re-read, setup continues if it is given,
        // and refusal closes the screen.
        if (resultCode == PrivacyDialogActivity.RESULT_CODE) {
            if (PrivacyDialogActivity.hasAllowed()) {
                initX5Core();
                permissionCheck("查看文件详情需要开启存储权限，否则无法处理");
            } else {
                finish();
            }
        }
    }

    /**
     * Starts the X5 environment on the application context; neither callback acts beyond the
     * finishing check.
     */
    private void initX5Core() {
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                if(FileOuterShareDetailActivity.this.isFinishing()){
                    return;
                }
            }

            @Override
            public void onViewInitFinished(boolean b) {
            }
        });
    }

    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // Only ACTION_SEND with ClipData on API 16 and above is handled; for other intents nothing
        // opens and the screen stays.
        if (Build.VERSION.SDK_INT >= 16 && Intent.ACTION_SEND.equals(action)) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                Uri uri = clipData.getItemAt(0).getUri();
                String filePath = PathResolver.resolvePath(this, uri);
                // A blank path means the URI could not be resolved; a toast is shown and the
                // screen is not closed.
                if(!StringUtil.isBlank(filePath)){
                    Log.i("FileOuterTag", "ShareDetail filePath: " + filePath);
                    openSharedFile(filePath);
                }else {
                    ToastHelper.showToast("无法识别的文件路径");
                }
            }
        }
    }

    private void openSharedFile(String filePath) {
        // Names that FileTypeHelper treats as documents go to TBSX5Activity and all others to
        // FileDetailActivity, both with the same 9 and empty-string arguments.
        if (FileTypeHelper.isDocument(filePath)) {
            TBSX5Activity.show(FileOuterShareDetailActivity.this, filePath, 9, "");
        } else {
            FileDetailActivity.start(FileOuterShareDetailActivity.this, filePath, 9, "");
        }

        // Closes after launching so this entry screen is not left behind the viewer.
        finish();
    }


    public void permissionCheck(String failDesc) {
        // Same flow as the conversion screen: handled directly below Android 6, a request only on
        // denial, and a toast and close on refusal.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // android 6以下直接进入
            handleShareIntent();
        } else {
            // android 6以上检查权限
            int permission = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission == PermissionChecker.PERMISSION_DENIED) {
                new PermissionRequest.PermissionRequestBuilder()
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .with(this)
                        .rationaleTips(failDesc)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                handleShareIntent();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                ToastHelper.showToast("权限未开启，功能无法使用");
                                finish();
                            }
                        })
                        .build()
                        .request();
            } else {
                handleShareIntent();
            }
        }
    }
}
