/*
 * Builds four permission rows, each with its grant state at page creation, and shows them in a
 * RecyclerView. Each time one row's permission is granted, the page checks
 * NumberUtil.hasPermission. Only when that check passes does it open CallIdentActivity and close
 * itself. Pressing back shows an exit confirmation at most once per hour, timed by a value kept in
 * SharedPrefsSettings. A click on the manual query view opens CallIdentManualActivity.
 */
package com.tencent.qqpim.apps.nummark.ui;

import app.ui.util.StatusBarUtil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.nummark.NumberUtil;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the permissions caller identification needs and moves on to CallIdentActivity once
 * NumberUtil reports all of them granted.
 */
public class CallIdentPermissionPage extends PimBaseActivity {

    private RecyclerView recyclerView;
    private PermissionListAdapter permissionAdapter;

    @Override
    protected void initData() {
        SoftUseUploadController.reportCount(37766, false);
        // requestFeature must be called before setContentView, which is why window setup comes
        // first here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // A translucent status bar lets content draw under it, to match the transparent topbar
            // set up below.
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        setContentView(R.layout.activity_call_ident_permission);
        recyclerView = findViewById(R.id.rv_call_ident_permission);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        permissionAdapter = new PermissionListAdapter();
        // The granted values are snapshots taken now; the adapter checks each permission again
        // whenever it binds a row.
        final List<PermissionItem> list = new ArrayList<>();
        list.add(new PermissionItem("CAN_DRAW_OVERLAY",
                R.drawable.cap_can_draw_overlay,
                "允许在其他应用上层展示",
                "用于识别结果成功弹出",
                PermissionChecker.checkPermission("CAN_DRAW_OVERLAY")));
        list.add(new PermissionItem("android.permission.READ_CALL_LOG",
                R.drawable.cap_calllog,
                "通话记录权限",
                "用于获取通话记录",
                PermissionChecker.checkPermission("android.permission.READ_CALL_LOG")));
        list.add(new PermissionItem("AUTO_RUN",
                R.drawable.cap_auto_run,
                "允许同步助手启动识别来电",
                "保障有骚扰来电时能马上识别出来",
                PermissionChecker.checkPermission("AUTO_RUN")));
        list.add(new PermissionItem("PROCESS_PROTECT",
                R.drawable.cap_process_protection,
                "后台存活权限",
                "防止实时来电识别失效",
                PermissionChecker.checkPermission("PROCESS_PROTECT")));
        permissionAdapter.setItems(list);
        permissionAdapter.setListener(new PermissionListAdapter.PermissionGrantedListener() {
            @Override
            public void onItemGranted(int position) {
                // The overall check runs on every single grant, so the page stays open until
                // NumberUtil reports everything it needs.
                if (NumberUtil.hasPermission()) {
                    startActivity(new Intent(CallIdentPermissionPage.this, CallIdentActivity.class));
                    finish();
                }
            }
        });
        recyclerView.setAdapter(permissionAdapter);
        AndroidLTopbar topbar = findViewById(R.id.call_ident_permission_topbar);
        topbar.setTitleText("来电识别", getResources().getColor(R.color.white));
        topbar.setBackgroundTransparent(true);
        // The back arrow goes through onBackPressed, so it gets the same exit confirmation as the
        // system back key.
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, R.drawable.pimui_back_def_white);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, false);
    }

    @Override
    protected void applyStatusBarColor() {

    }

    @Override
    protected void onUIInitFinished() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onBackPressed() {
        // The dialog shows only if at least 3600000 ms (one hour) have passed since the last
        // prompt. With a prompt at T, back at T+30 min exits directly, while back at T+61 min
        // prompts again.
        long lastPromptTime = SharedPrefsSettings.getInstance().getLong("L_T_S_C_I_P_B_D", 0L);
        if (System.currentTimeMillis() - lastPromptTime >= 3600000L) {
            // The time is stored before the dialog shows, so any further back press within the
            // hour, including the one from the exit button, skips the dialog.
            SharedPrefsSettings.getInstance().putLong("L_T_S_C_I_P_B_D", System.currentTimeMillis());
            //显示弹窗
            DialogManager.DialogBuilder dlgBuilder = new DialogManager.DialogBuilder(this, this.getClass());
            dlgBuilder.setMessage("温馨提示");
            dlgBuilder.setSecondaryMessage("所需权限尚未开启，确认退出？");
            dlgBuilder.setMaxHeight(R.drawable.permission_dialog_img);
            // Continue only closes the dialog and leaves the user on this page.
            dlgBuilder.setPositiveButton("继续授权", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dlgBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Because the prompt time was just stored, this call takes the
                    // super.onBackPressed() branch instead of showing the dialog again.
                    CallIdentPermissionPage.this.onBackPressed();
                    finish();
                }
            });
            Dialog dialog = dlgBuilder.create(8);
            // Touching outside the dialog does not close it, so the user must pick one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reacts only to the manual query view; clicks on any other view are ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.tv_call_ident_permission_manual_query) {
            CallIdentManualActivity.jumpToMe(this);
        }
    }
}
