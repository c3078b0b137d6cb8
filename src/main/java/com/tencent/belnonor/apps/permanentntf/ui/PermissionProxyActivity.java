/*
 * Acts as a pass-through screen: it reads a permission list, a target activity class and rationale
 * text from the launching intent, reports any counter ids passed in, then opens the target when
 * every permission is held or granted and the home screen otherwise, finishing itself each time.
 * Missing permissions are requested through PermissionRequest, whose callback picks the
 * destination.
 */
package com.tencent.belnonor.apps.permanentntf.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;

import java.util.ArrayList;
import java.util.List;

import app.util4.CollectionUtils;

import app.report2.SoftUseUploadController;

/**
 * 权限检查并跳转页面
 */
public class PermissionProxyActivity extends Activity {

    public static String EXTRA_PERMISSIONS = "permissions";
    public static String EXTRA_TARGET = "target";
    public static String EXTRA_TIPS = "tips";
    private ArrayList<String> permissions;
    private String tips;
    private Class target;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        permissions = intent.getStringArrayListExtra(EXTRA_PERMISSIONS);
        // The target extra is expected to be an activity Class; if it is absent, target is null
        // and even a fully granted request lands on the home screen.
        target = (Class) intent.getSerializableExtra(EXTRA_TARGET);
        tips = intent.getStringExtra(EXTRA_TIPS);

        // report ids
        ArrayList<Integer> reportIds = getIntent().getIntegerArrayListExtra("ids_to_report");
        if (!CollectionUtils.isCollectionEmpty(reportIds)) {
            for (Integer reportId : reportIds) {
                SoftUseUploadController.reportCount(reportId, false);
            }
        }

        // A null list yields an empty array; otherwise toArray fills a correctly sized array, so a
        // list of two names gives a two-element array.
        String[] perms = new String[permissions == null ? 0 : permissions.size()];
        perms = permissions == null ? perms : permissions.toArray(perms);
        if (CollectionUtils.isCollectionEmpty(permissions)) {
            // 没有权限，直接跳转到首页
            jumpTo(null);
        } else {
            if (PermissionChecker.checkPermission(perms)) {
                // 权限已经全部满足
                jumpTo(target);
            } else {
                // 弹系统权限确认框
                requestPermissions(perms);
            }
        }
    }

    private void requestPermissions(String[] permissions) {
        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder()
                .with(this)
                .permissions(permissions)
                .rationaleTips(tips)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        jumpTo(target);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // Any denial, even of a single permission, falls back to the home screen
                        // instead of the target.
                        jumpTo(null);
                    }
                })
                .build();
        request.request();
    }

    private void jumpTo(Class target) {
        Intent intentToJump;
        if (target == null) {
            // null则跳转至首页
            intentToJump = new Intent(this, BelnoNorHomeActivity.class);
            intentToJump.putExtra("jump_tab", "data");
        } else {
            intentToJump = new Intent(this, target);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the destination already in the task and
        // drops the activities above it, and finish keeps this proxy off the back stack.
        intentToJump.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intentToJump);
        finish();
    }
}
