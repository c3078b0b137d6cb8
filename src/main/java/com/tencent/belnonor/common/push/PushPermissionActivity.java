/*
 * Serves as a short-lived entry screen for push notifications. On create it reports every id
 * passed in ids_to_report, then routes by the JUMP_TO extra. The arrange-check, local-file, novel
 * and default targets first make sure read-storage permission is held, asking for it when needed;
 * a denial sends the user home. JUMP_TO_OBTEREL opens SoftwareBoxActivityV3, going through login
 * when needed, and JUMP_TO_VIP reports a count chosen by EXTRA_PARAM before opening the VIP
 * center. Every route that navigates finishes this activity.
 */
package com.tencent.belnonor.common.push;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import account.AccountInfo2;

import login.LoginHelper;

import callback.ActivityCallback;

import app.service.ServiceRegistry;

import app.share.PrefsCache;

import app.util4.CollectionUtils;

import app.report2.SoftUseUploadController;

import storage.TipType;

public class PushPermissionActivity extends Activity {

    /**
     * Intent extra key for the routing target; its value is one of the JUMP_TO_ constants below,
     * and a missing extra means JUMP_TO_DEFAULT.
     */
    public static final String JUMP_TO = "JUMP_TO";

    /**
     * Intent extra key read only for JUMP_TO_VIP, where it selects which count to report; a
     * missing extra gives -1, which reports nothing.
     */
    public static final String EXTRA_PARAM = "EXTRA_PARAM";

    public static final int JUMP_TO_DEFAULT = 0;
    public static final int JUMP_TO_ARRANGE_CHECK = 1;
    public static final int JUMP_TO_LOCALFILESELECTED = 2;
    public static final int JUMP_TO_NOVEL = 3;
    public static final int JUMP_TO_OBTEREL = 4;
    public static final int JUMP_TO_VIP = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_push_permission);

        Intent intent = getIntent();
        // Each listed id is reported once before any routing happens.
        ArrayList<Integer> ids = intent.getIntegerArrayListExtra("ids_to_report");
        if (!CollectionUtils.isCollectionEmpty(ids)) {
            for (Integer id : ids) {
                SoftUseUploadController.reportCount(id, false);
            }
        }

        int jumpTo = getIntent().getIntExtra(JUMP_TO, JUMP_TO_DEFAULT);
        // The four storage-bound targets share one permission gate; jumpByTarget later reads the
        // extra again to choose among them.
        switch (jumpTo) {
            case JUMP_TO_ARRANGE_CHECK:
            case JUMP_TO_LOCALFILESELECTED:
            case JUMP_TO_NOVEL:
            case JUMP_TO_DEFAULT:
                checkStoragePermissionAndJump();
                return;
            case JUMP_TO_OBTEREL:
                jumpToObteRel();
                return;
            case JUMP_TO_VIP:
                reportAndJumpVip();
                return;
            default:
                break;
        }
    }

    private void checkStoragePermissionAndJump() {
        // If the permission is already held, the target opens at once. Otherwise the request's
        // callback decides: it opens the target when the permission is allowed and the home screen
        // when it is denied.
        boolean hasStoragePermission = PermissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasStoragePermission) {
            jumpByTarget();
        } else {
            PermissionRequest permissionRequest = new PermissionRequest.PermissionRequestBuilder()
                    .with(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            jumpByTarget();
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            jumpToHome();
                        }
                    })
                    .rationaleTips(R.string.import_file_pre_view_permission)
                    .permissionDetailRationale(
                            new int[]{R.string.str_default_permission_rationale, R.string.str_default_permission_rationale, R.string.str_default_permission_rationale})
                    .build();
            permissionRequest.request();
        }
    }

    private void jumpByTarget() {
        // The target is read from the intent again because this can run later, from the permission
        // callback; only the four storage-bound targets are handled here.
        int jumpTo = getIntent().getIntExtra(JUMP_TO, JUMP_TO_DEFAULT);
        switch (jumpTo) {
            case JUMP_TO_ARRANGE_CHECK:
                openArrangeCheck();
                break;
            case JUMP_TO_LOCALFILESELECTED:
                openFileCaller();
                break;
            case JUMP_TO_NOVEL:
                openLatestNovel();
                break;
            case JUMP_TO_DEFAULT:
                jumpToHome();
                break;
            default:
                break;
        }
    }

    private void openFileCaller() {
        new Caller().showLocalFileSelected(this);
        // Finishing right after the launch keeps this entry screen off the back stack.
        finish();
    }

    private void openArrangeCheck() {
        new Caller().showArrangeCheck(this);
        finish();
    }

    private void openLatestNovel() {
        // The path comes from PrefsCache; a blank value, or a path whose file no longer exists,
        // falls back to the home screen instead of opening the viewer.
        String latestNovelFilePath = PrefsCache.getInstance().getString("SCANNER_LATEST_NOVEL_FILE_PATH", "");
        if (StringUtil.isBlank(latestNovelFilePath)) {
            jumpToHome();
        } else {
            File latestNovelFile = new File(latestNovelFilePath);
            if (latestNovelFile.exists()) {
                TBSX5Activity.show(this, latestNovelFilePath, 8, "");
                finish();
            } else {
                jumpToHome();
            }
        }
    }

    private void jumpToObteRel() {
        // When the user is not logged in, the software box opens only from the login callback,
        // using the activity the callback passes in, and only if that activity is still running.
        // This activity finishes at once in both branches.
        if (!AccountInfo2.getInstance().isLogined()) {
            LoginHelper.getInstance().login(this, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (activity != null && !activity.isFinishing()) {
                        SoftwareBoxActivityV3.jump2Me(activity, ObterelEntryScene.PUSH);
                        activity.finish();
                    }
                }
            });
        } else {
            SoftwareBoxActivityV3.jump2Me(this, ObterelEntryScene.PUSH);
        }
        finish();
    }

    private void jumpToHome() {
        Intent intent = new Intent(this, BelnoNorHomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void reportAndJumpVip() {
        if (getIntent() != null) {
            // Only params 22, 23 and 25 map to a report id; for example, 23 reports 37917. Any
            // other value, including the -1 from a missing extra, reports nothing, and the VIP
            // center opens either way.
            int param = getIntent().getIntExtra(EXTRA_PARAM, -1);
            if (param != -1) {
                switch (param) {
                    case 22:
                        SoftUseUploadController.reportCount(37909, false);
                        break;
                    case 23:
                        SoftUseUploadController.reportCount(37917, false);
                        break;
                    case 25:
                        SoftUseUploadController.reportCount(37954, false);
                        break;
                }
            }
        }
        // Looks up the ActivityCallback service in ServiceRegistry and opens the VIP center tagged
        // with TipType.PUSH.
        ServiceRegistry.getInstance().getService(app.activity.ActivityCallback.class).openVipCenter(TipType.PUSH);

        finish();
    }


}
