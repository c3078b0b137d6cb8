/*
 * Guides the user from a start screen to a QR scan activity, and offers a button that copies a
 * fixed link to the clipboard. The entry source arrives as the JUMP_FROM extra and only selects
 * which usage counters are reported. The begin button is gated by canClick. onResume clears it and
 * a Handler message sets it again after a delay, so taps during that window are ignored. A tap
 * with a network connection requests the camera permission and opens the scanner; without one, it
 * shows a dialog leading to wireless settings.
 */
package com.tencent.belnonor.qqyunlogin.ui;

import bratetec.AppContextHolder;

import app.report2.SoftUseUploadController;

import common.display.StatusBarUtil2;

import prefs.SharedPrefsSettings;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.qqpim.bll.qrcode.QbarCodeScanActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.List;

public class GuideToPcManageActivity extends PimBaseActivity {
    public static final String TAG = "GuideToPcManageActivity";
    // 入口跳转来源
    public static String JUMP_FROM = "jump_from";
    public static String BAR_TITLE = "bar_title";
    /**
     * Possible JUMP_FROM values; -1 is used when the intent carries none.
     */
    public static int ACCOUNT_MANAGEMENT = 1;
    public static int SETTING_MANAGEMENT = 2;
    public static int SCAN_MANAGEMENT = 3;
    public static int GRID_MANAGEMENT = 4;
    public static int CANCEL_ACCOUNT = 5;

    private View btnBegin = null;
    private TextView tvScanCopyUrl = null;
    /**
     * Set only by the handler message or a denied permission, and cleared on click and in
     * onResume.
     */
    private boolean canClick = false;
    private int jumpFrom = -1;
    private String barTitle = "";

    @Override
    protected void initData() {
        setContentView(R.layout.activity_guide_to_pc_manage);
        btnBegin = findViewById(R.id.btn_begin);
        tvScanCopyUrl = (TextView) findViewById(R.id.tv_scan_copy_url);
        Intent intent = getIntent();
        if (intent != null) {
            jumpFrom = intent.getIntExtra(JUMP_FROM, -1);
            // getStringExtra yields null when the extra is absent, replacing the empty default.
            barTitle = intent.getStringExtra(BAR_TITLE);
        }
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.status_bar_bg));
        setupBeginButton();
        tvScanCopyUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying is allowed unless this preference has been stored as false.
                if (SharedPrefsSettings.getInstance().getBoolean("KEY_CLIPBOARD_ALLOWED",true)){
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("scancopy", "https://pcmanage.example");
                        clipboard.setPrimaryClip(clip);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showToast("已复制到系统剪贴板中", Toast.LENGTH_SHORT);
                    if (jumpFrom == GRID_MANAGEMENT) {
                        SoftUseUploadController.reportCount(36237, false);
                    }
                } else {
                    ToastUtil.showToastByResId(R.string.str_setting_clipboard_close_tips, Toast.LENGTH_SHORT);
                }

            }
        });
        // Counts arrival from the scan entry once per initData call.
        if (jumpFrom == SCAN_MANAGEMENT) {
            SoftUseUploadController.reportCount(36231, false);
        }
    }


    @Override
    protected void onUIInitFinished() {
        initTopBar();
    }

    private void setupBeginButton() {

        btnBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing canClick first turns the button into a one-shot until denial, the
                // handler message, or the next onResume sets it again.
                if (canClick) {
                    canClick = false;
                    if (NetworkUtil.isNetworkAvailable(AppContextHolder.context)) {
                        SoftUseUploadController.reportQuad(30079, 0, 0, 0);
                        new PermissionRequest.PermissionRequestBuilder()
                                .with(GuideToPcManageActivity.this)
                                .permissions(Manifest.permission.CAMERA)
                                .callback(new PermissionRequest.IPermissionRequestCallback() {
                                    @Override
                                    public void onAllowed() {
                                        Logger.i(TAG + "    PERMISSION", "onAllowed");
                                        // The settings entry reports one counter and every other
                                        // source another.
                                        if (jumpFrom == SETTING_MANAGEMENT) {
                                            SoftUseUploadController.reportCount(33975, false);
                                        } else {
                                            SoftUseUploadController.reportCount(33980, false);
                                        }
                                        jumpToScanActivity();
                                        if (jumpFrom == SCAN_MANAGEMENT) {
                                            SoftUseUploadController.reportCount(36232, false);
                                        } else if (jumpFrom == GRID_MANAGEMENT) {
                                            SoftUseUploadController.reportCount(36238, false);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> list) {
                                        Logger.i(TAG + "    PERMISSION", "onDenied : " + list);
                                        // Re-enables the button so the user can try again after
                                        // refusing the camera.
                                        canClick = true;
                                    }
                                })
                                .rationaleTips(R.string.str_begin_scan_permission_rationale)
                                .rationaleFloatTips(R.string.str_begin_scan_permission_rationale)
                                .build()
                                .request();
                    } else {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(GuideToPcManageActivity.this, GuideToPcManageActivity.class);
                        builder.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The settings screen may not resolve on every device; the
                                        // fallback alert tells the user the operation is not
                                        // supported.
                                        try {
                                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                        } catch (Exception e) {
                                            new AlertDialog.Builder(GuideToPcManageActivity.this)
                                                    .setTitle(GuideToPcManageActivity.this.getString(R.string.str_fail))
                                                    .setMessage(GuideToPcManageActivity.this.getString(R.string.str_operation_cannot_support))
                                                    .setPositiveButton(R.string.str_OK, null)
                                                    .create().show();
                                        }
                                    }
                                }).setOnCancelListener((DialogInterface.OnCancelListener) null);
                        builder.create(1).show();
                        // Re-enables the button one second after the offline dialog appears.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        });

    }

    /**
     * Passes the entry source and the fixed link text, under the key "buttomText", to the scan
     * activity.
     */
    private void jumpToScanActivity() {
        Logger.i(TAG, "doJumpToScanActivity");
        Intent intent = new Intent();
        intent.setClass(this, QbarCodeScanActivity.class);
        intent.putExtra(JUMP_FROM, jumpFrom);
        intent.putExtra("buttomText", "https://pcmanage.example");
        if (jumpFrom == SETTING_MANAGEMENT) {
            intent.putExtra(JUMP_FROM, SETTING_MANAGEMENT);
        }
        startActivity(intent);
    }

    /**
     * Called from onUIInitFinished after the layout is set, so the top bar view exists; back
     * simply finishes the activity.
     */
    private void initTopBar() {
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.top_bar_begin);
        topbar.setStyle(4);
        topbar.setTitleText(barTitle);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen disables the button and re-enables it 300 ms later through
        // the handler.
        canClick = false;
        btnBegin.setClickable(false);
        handler.sendEmptyMessageDelayed(1, 300);
    }


    /**
     * Created with the no-argument constructor during construction, so it runs on the creating
     * thread's looper; message what 1 reopens the begin button.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                canClick = true;
                btnBegin.setClickable(true);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses dialogs registered under this class, matching the class passed to each
        // DialogBuilder here.
        DialogManager.dismissAll(GuideToPcManageActivity.class);
    }
}
