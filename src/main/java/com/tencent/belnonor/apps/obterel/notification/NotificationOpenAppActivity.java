/*
 * A trampoline activity opened from a notification, with no UI of its own. It reports the open and
 * reads the package name, jump type and target from its intent. It then either launches the named
 * app or hands a JumpRequest to JumpDispatcher, and finishes. Every JumpRequest built here carries
 * the DOCTOR_DESKTOP entry scene and this class as its source.
 */
package com.tencent.belnonor.apps.obterel.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.AppContext;
import app.device.DeviceInfoFacade;
import app.tinker.manager.VersionHelper;

import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

import app.report2.SoftUseUploadController;

import app.jump.JumpDispatcher;
import app.jump.JumpRequest;

public class NotificationOpenAppActivity extends Activity {
    /**
     * This extra key carries the package name. Type 0 uses it as the app to launch, type 1 puts it
     * in SoftItem.name, and the parameter report uses it too.
     */
    public static final String NOTIC_APP = "n_a";
    public static final String EXTRA_JUMP_TYPE = "EXTRA_JUMP_TYPE";
    public static final String EXTRA_JUMP_URL = "EXTRA_JUMP_URL";

    private int jumpType;
    private String jumpUrl;

    public NotificationOpenAppActivity() {
        jumpType = 0;
        jumpUrl = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoftUseUploadController.reportCount(32735, false);
        SoftUseUploadController.reportCount(33116, false);
        Intent intent = getIntent();
        String pkgName = intent.getStringExtra(NOTIC_APP);
        jumpType = intent.getIntExtra(EXTRA_JUMP_TYPE, 0);
        // getStringExtra returns null when the extra is absent, which replaces the constructor's
        // empty default.
        jumpUrl = intent.getStringExtra(EXTRA_JUMP_URL);
        // The report parameter has the form fullVersion:patchedVersion|pkgName. It is sent only
        // when a package name arrived.
        if (pkgName != null) {
            SoftUseUploadController.reportCountWithParam(32793,
                    DeviceInfoFacade.getFullVersion(AppContext.context) + ":" + VersionHelper.getPatchedVersion()
                            + "|" + pkgName, false);
        }
        if (jumpType == 0) {
            try {
                // If the package has no launcher entry, getLaunchIntentForPackage returns null and
                // startActivity throws. The catch lets finish still run.
                startActivity(getPackageManager().getLaunchIntentForPackage(pkgName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (jumpType == 1) {
            SoftItem softItem = new SoftItem();
            // The details page gets the package name through SoftItem.name, with jumpUrl as the
            // target.
            softItem.name = pkgName;
            JumpRequest request = new JumpRequest.JumpRequestBuilder().setType(JumpRequest.JumpType.APP_DETAILS)
                    .setSoftItem(softItem).setTarget(jumpUrl).setEntryScene(ObterelEntryScene.DOCTOR_DESKTOP)
                    .setSourceClass(NotificationOpenAppActivity.class).build();
            JumpDispatcher.dispatch(request);
        } else if (jumpType == 2) {
            JumpRequest request = new JumpRequest.JumpRequestBuilder().setType(JumpRequest.JumpType.WEBVIEW)
                    .setTarget(jumpUrl).setEntryScene(ObterelEntryScene.DOCTOR_DESKTOP)
                    .setSourceClass(NotificationOpenAppActivity.class).build();
            JumpDispatcher.dispatch(request);
        } else if (jumpType == 3) {
            JumpRequest request = new JumpRequest.JumpRequestBuilder().setType(JumpRequest.JumpType.SCHEME)
                    .setTarget(jumpUrl).setEntryScene(ObterelEntryScene.DOCTOR_DESKTOP)
                    .setSourceClass(NotificationOpenAppActivity.class).build();
            JumpDispatcher.dispatch(request);
        } else if (jumpType == 4) {
            JumpRequest request = new JumpRequest.JumpRequestBuilder()
                    .setType(JumpRequest.JumpType.FUNCTION).setTarget(jumpUrl).setEntryScene(ObterelEntryScene.DOCTOR_DESKTOP)
                    .setSourceClass(NotificationOpenAppActivity.class).build();
            JumpDispatcher.dispatch(request);
        }
        // Jump types outside 0 to 4 reach this point with no action taken. Finishing inside
        // onCreate closes the activity right after dispatching.
        finish();
    }
}
