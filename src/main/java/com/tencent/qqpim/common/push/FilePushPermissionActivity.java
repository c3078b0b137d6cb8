/*
 * Gates a push-launched navigation on read access to external storage. onCreate shows a layout,
 * then checks the permission and, if it is missing, asks for it through the permission request
 * builder. Once access is granted, the JUMP_TO int extra picks the destination. Denial, the
 * default code or an unusable novel path lead to the home screen. Each routed path finishes this
 * activity after starting the next screen.
 */
package com.tencent.qqpim.common.push;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.mpermission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.util.List;

public class FilePushPermissionActivity extends Activity {

    /**
     * Intent extra key read by jumpByTarget; its int value is expected to be one of the JUMP_TO_*
     * codes below.
     */
    public static final String JUMP_TO = "JUMP_TO";
    public static final int JUMP_TO_DEFAULT = 0;
    public static final int JUMP_TO_ARRANGE_CHECK = 1;
    public static final int JUMP_TO_LOCALFILESELECTED = 2;
    public static final int JUMP_TO_NOVEL = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_push_permission);
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        // When access is already granted, no dialog is shown and routing happens at once.
        final boolean hasStoragePermission = PermissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasStoragePermission) {
            jumpByTarget();
        } else {
            // The callback runs after the user answers, and a denial sends the user home instead
            // of to the requested screen.
            new PermissionRequest.PermissionRequestBuilder()
                    .with(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            jumpByTarget();
                        }

                        @Override
                        public void onDenied(List<String> denyList) {
                            goToHome();
                        }
                    })
                    .rationaleTips(R.string.import_file_pre_view_permission)
                    .permissionDetailRationale(new int[]{R.string.str_default_permission_rationale,
                            R.string.str_default_permission_rationale,
                            R.string.str_default_permission_rationale})
                    .build()
                    .request();
        }
    }

    private void jumpByTarget() {
        // A missing extra reads as JUMP_TO_DEFAULT and goes home; any value other than 0 to 3
        // matches no case, so nothing is started and this activity is not finished.
        switch (this.getIntent().getIntExtra(JUMP_TO, JUMP_TO_DEFAULT)) {
            case JUMP_TO_DEFAULT: {
                goToHome();
                break;
            }
            case JUMP_TO_ARRANGE_CHECK: {
                openArrangeCheck();
                break;
            }
            case JUMP_TO_LOCALFILESELECTED: {
                openLocalFiles();
                break;
            }
            case JUMP_TO_NOVEL: {
                openLatestNovel();
                break;
            }
        }
    }

    private void openLocalFiles() {
        new Caller().openLocalFileSelected(this);
        finish();
    }

    private void openArrangeCheck() {
        new Caller().openArrangeCheck(this);
        finish();
    }

    private void openLatestNovel() {
        // An absent key yields the empty default, which is handled the same as an empty stored
        // path.
        String novelPath = settings.SettingStore.getInstance().getString("SCANNER_LATEST_NOVEL_FILE_PATH", "");
        if (StringUtil.isEmpty(novelPath)) {
            goToHome();
        } else {
            File file = new File(novelPath);
            // The stored path can point to a file that no longer exists, so existence is checked
            // before opening, with home as the fallback.
            if (file.exists()) {
                TBSX5Activity.show(this, novelPath, 8, "");
                finish();
            } else {
                goToHome();
            }
        }
    }
    private void goToHome() {
        Intent intent = new Intent(this, BelnoNorHomeActivity.class);
        startActivity(intent);
        // Finishing keeps this routing screen out of the back stack.
        finish();
    }
}
