/*
 * Guide screen shown before a feature, the main screen or the first-run flow continues, with a
 * button to the MIUI help FAQ and, for some launches, a "set later" choice. The static jump
 * methods start it with extras saying where the user came from, the Intent to continue with, an
 * optional request code and a title; readJumpExtras loads them in onCreate before initViews uses
 * them. The guide button forwards the same extras to MiuiVersionTimemachineFAQ and closes this
 * screen. Back and "later" either return to the home screen, simply close, or on the first-run
 * path call handleBackFromFirstGuide, which on a background executor starts login or the matching
 * init sync.
 */
package com.tencent.belnonor.ui;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.SyncInitUtil;

import account.AccountApiProvider;
import app.AppContext;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import login.LoginHelper;
import app.postlogin.FirstLoginTask2;
import prefs.SharedPrefsSettings;
import common.display.StatusBarUtil2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 信任设置引导页
 */
public class MiuiHelpGuideActivity extends Activity {
    public static final String TAG = "MiuiHelpGuideActivity";

    /**
     * These keys are read here and also forwarded to MiuiVersionTimemachineFAQ by the guide
     * button.
     */
    public static final String JUMP_FROM_MAIN_UI = "JUMP_FROM_MAIN_UI";
    public static final String JUMP_INIT_MAIN_INTENT = "JUMP_INIT_MAIN_INTENT";
    public static final String JUMP_REQUEST_CODE = "JUMP_REQUEST_CODE";
    public static final String JUMP_HAD_REQUEST_CODE = "JUMP_HAD_REQUEST_CODE";
    public static final String JUMP_FROM_FIRST_GUIDE = "JUMP_FROM_FIRST_GUIDE";
    public static final String JUMP_CLASS_NAME = "JUMP_CLASS_NAME";
    //头部标题
    public static final String JUMP_TITLE = "JUMP_TITLE";

    private boolean fromMainUi;
    private String title;
    private boolean fromFirstGuide;
    private boolean hadRequestCode;
    private int requestCode;
    private Intent initMainIntent;

    /**
     * Feature launch without a request code: JUMP_FROM_MAIN_UI is false, so the "later" entry is
     * hidden.
     */
    public static void jumpToMeFromFunction(Activity context, Intent target, String title) {
        Intent toMiuiGuide = new Intent(AppContext.context, MiuiHelpGuideActivity.class);
        toMiuiGuide.putExtra(JUMP_FROM_MAIN_UI, false);
        toMiuiGuide.putExtra(JUMP_INIT_MAIN_INTENT, target);
        toMiuiGuide.putExtra(JUMP_TITLE, title);
        context.startActivity(toMiuiGuide);
    }

    /**
     * JUMP_HAD_REQUEST_CODE marks that JUMP_REQUEST_CODE is set, since readJumpExtras reads the
     * code only when this flag is true.
     */
    public static void jumpToMeFromFunction(Activity context, Intent target, int requestCode, String title) {
        Intent toMiuiGuide = new Intent(AppContext.context, MiuiHelpGuideActivity.class);
        toMiuiGuide.putExtra(JUMP_FROM_MAIN_UI, false);
        toMiuiGuide.putExtra(JUMP_INIT_MAIN_INTENT, target);
        toMiuiGuide.putExtra(JUMP_HAD_REQUEST_CODE, true);
        toMiuiGuide.putExtra(JUMP_REQUEST_CODE, requestCode);
        toMiuiGuide.putExtra(JUMP_TITLE, title);
        context.startActivity(toMiuiGuide);
    }

    /**
     * This overload takes any Context, so it adds FLAG_ACTIVITY_NEW_TASK; the Activity overload
     * below starts without it.
     */
    public static void jumpToMeFromMainui(Context context, Intent target, String title) {
        Intent toMiuiGuide = new Intent(AppContext.context, MiuiHelpGuideActivity.class);
        toMiuiGuide.putExtra(JUMP_FROM_MAIN_UI, true);
        toMiuiGuide.putExtra(JUMP_INIT_MAIN_INTENT, target);
        toMiuiGuide.putExtra(JUMP_TITLE, title);
        toMiuiGuide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(toMiuiGuide);
    }

    public static void jumpToMeFromMainui(Activity context, Intent target, String title) {
        Intent toMiuiGuide = new Intent(AppContext.context, MiuiHelpGuideActivity.class);
        toMiuiGuide.putExtra(JUMP_FROM_MAIN_UI, true);
        toMiuiGuide.putExtra(JUMP_INIT_MAIN_INTENT, target);
        toMiuiGuide.putExtra(JUMP_TITLE, title);
        context.startActivity(toMiuiGuide);
    }

    public static void jumpToMeFromSyncinit(Activity context, Intent target, String title) {
        // Clears WEHER_NED_JMP_TO_MUIHLP before launching; JUMP_FROM_MAIN_UI is not put, so it
        // reads as false, and NEW_TASK is needed because the start uses the application context.
        SharedPrefsSettings.getInstance().putBoolean("WEHER_NED_JMP_TO_MUIHLP", false);
        Intent toMiuiGuide = new Intent(AppContext.context, MiuiHelpGuideActivity.class);
        toMiuiGuide.putExtra(JUMP_INIT_MAIN_INTENT, target);
        toMiuiGuide.putExtra(JUMP_TITLE, title);
        toMiuiGuide.putExtra(JUMP_FROM_FIRST_GUIDE, true);
        toMiuiGuide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(toMiuiGuide);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read first because initViews uses fromMainUi, fromFirstGuide and title.
        readJumpExtras();

        initViews();
        reportGuideShown();
    }

    protected void readJumpExtras() {
        Intent recvIntent = getIntent();
        if(null != recvIntent) {
            fromMainUi = recvIntent.getBooleanExtra(JUMP_FROM_MAIN_UI, false);
            initMainIntent = recvIntent.getParcelableExtra(JUMP_INIT_MAIN_INTENT);
            hadRequestCode = recvIntent.getBooleanExtra(JUMP_HAD_REQUEST_CODE, false);
            fromFirstGuide = recvIntent.getBooleanExtra(JUMP_FROM_FIRST_GUIDE, false);
            if (fromFirstGuide) {
                SoftUseUploadController.reportCount(33172, false);
            }
            if (hadRequestCode) {
                // Without JUMP_HAD_REQUEST_CODE the field keeps its default 0.
                requestCode = recvIntent.getIntExtra(JUMP_REQUEST_CODE, 0);
            }
            title = recvIntent.getStringExtra(JUMP_TITLE);
        }
        // A missing or empty title falls back to the default resource title.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.miui_permission_default_title);
        }
    }

    protected void initViews() {
        setContentView(R.layout.activity_miui_jump_guide);
        //设置引导页
        findViewById(R.id.miui_help_guide_btn).setOnClickListener(clickListener);
        //稍后设置
        findViewById(R.id.miui_help_continue_simple).setOnClickListener(clickListener);

        // Feature launches have neither flag, so "later" becomes INVISIBLE, keeping its layout
        // space.
        if(!(fromMainUi || fromFirstGuide)) {
            findViewById(R.id.miui_help_continue_simple).setVisibility(View.INVISIBLE);
        }

        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.miui_help_top_bar);
        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(32142, false);
                // Mirrors onBackPressed: first-run goes to handleBackFromFirstGuide, main-screen
                // launches open home without flags, and feature launches just close.
                if(fromFirstGuide) {
                    handleBackFromFirstGuide(MiuiHelpGuideActivity.this);
                    finish();
                    return;
                }
                if (fromMainUi) {
                    Intent toMain = new Intent(MiuiHelpGuideActivity.this, MiuiJumpUtil.getHomeActivityClass());
                    startActivity(toMain);
                }
                finish();
            }
        });
        topbar.setTitleText(title);
        //设置魅族低版本状态栏
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));

    }
    protected void reportGuideShown() {
        SoftUseUploadController.reportCount(32140, false);
    }

    @Override
    public void onBackPressed() {
        SoftUseUploadController.reportCount(32142, false);
        // On the first-run path the background work is queued before the activity is closed by the
        // default back handling and finish.
        if (fromFirstGuide) {
            handleBackFromFirstGuide(this);
            super.onBackPressed();
            finish();
            return;
        }
        if (fromMainUi) {
            Intent toMain = new Intent(this, MiuiJumpUtil.getHomeActivityClass());
            startActivity(toMain);
            finish();
        } else {
            // Feature launches use the default back behaviour, returning to the caller without
            // starting home.
            super.onBackPressed();
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.miui_help_guide_btn:
                    SoftUseUploadController.reportCount(32141, false);
                    // Forwards the continue Intent, the request code only when one was given, and
                    // both origin flags so the FAQ screen can carry on the same flow; this screen
                    // then closes.
                    Intent help = new Intent(MiuiHelpGuideActivity.this, MiuiVersionTimemachineFAQ.class);
                    if (null != initMainIntent) {
                        help.putExtra(JUMP_INIT_MAIN_INTENT, initMainIntent);
                    }
                    if (hadRequestCode) {
                        help.putExtra(JUMP_HAD_REQUEST_CODE, true);
                        help.putExtra(JUMP_REQUEST_CODE, requestCode);
                    }
                    help.putExtra(JUMP_FROM_FIRST_GUIDE, fromFirstGuide);
                    help.putExtra(JUMP_FROM_MAIN_UI, fromMainUi);
                    startActivity(help);
                    finish();
                    break;
                case R.id.miui_help_continue_simple:
                    SoftUseUploadController.reportCount(32142, false);
                    // On the first-run path "later" behaves like back; otherwise home is opened
                    // with CLEAR_TOP, removing screens above an existing instance.
                    if (fromFirstGuide) {
                        handleBackFromFirstGuide(MiuiHelpGuideActivity.this);
                        finish();
                        return;
                    }
                    Intent toMain = new Intent();
                    toMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    toMain.setClass(MiuiHelpGuideActivity.this, MiuiJumpUtil.getHomeActivityClass());
                    startActivity(toMain);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /*
    首次引导结束后，在后台根据登录状态跳转登录页或初始化同步
     */
    public static void handleBackFromFirstGuide(@NonNull Activity activity) {
        // Must be given a non-null activity, which owns the waiting dialog and whose finish
        // follows at each call here.
        FileLog.logInfo(TAG, "handleBackFromFirstGuide");
        if (activity == null) {
            throw new NullPointerException("activity must NOT be null!");
        }
        // The waiting dialog is owned by the caller's class. Every caller here finishes its
        // activity right after this returns, so the dialog is dismissed before returning.
        DialogBuilder dialogBuilder = new DialogBuilder(activity, activity.getClass());
        dialogBuilder.setSecondaryMessage("请稍候");
        Dialog dialog = dialogBuilder.create(3);
        dialog.show();
        // The work runs on the background executor and uses AppContext.context, not the activity,
        // because the caller finishes right after this returns.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reports whether the device is MIUI, then signs in through LoginHelper with the
                // guide-page source when no account is signed in.
                if (!MiuiJumpUtil.isMiuiVersion()) {
                    SoftUseUploadController.reportCount(33173, false);
                } else {
                    SoftUseUploadController.reportCount(33174, false);
                }
                if (!AccountApiProvider.getAccount().isLogined()) {
                    SoftUseUploadController.reportCount(33159, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("login_jump_src", "login_jump_src_guide_page");
                    LoginHelper.getInstance().login(null, bundle, new FirstLoginTask2());
                } else {
                    SoftUseUploadController.reportCount(33160, false);
                    // For a signed-in user, MIUI devices go to the MIUI init sync only if
                    // needsMiuiSync says so; other devices start init sync only if the flag set by
                    // LogoutActivity.doLogout is still on.
                    if (MiuiJumpUtil.isMiuiVersion()) {
                        if (MiuiJumpUtil.needsMiuiSync()) {
                            SoftUseUploadController.reportCount(33161, false);
                            MiuiJumpUtil.jumpToMiuiSyncinit(AppContext.context);
                        }
                    } else {
                        if (SyncInitUtil.isNeedRunInitSync()) {
                            SoftUseUploadController.reportCount(33162, false);
                            SyncInitUtil.startSyncInitActivity(AppContext.context);
                        }
                    }

                }

            }
        });
        dialog.dismiss();

    }
}
