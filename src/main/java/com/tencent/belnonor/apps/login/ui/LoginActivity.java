/*
 * Picks the first login fragment to show in the window's content area, then handles the back key,
 * a system-dialog-close broadcast and cleanup for the login flow. onCreate reads the intent extras
 * in a fixed order. A guide-page source goes straight to NewUserAndLoginFragment. An explicit
 * LOGIN_TYPE picks a fragment by that type. LOGIN_TYPE_NONE falls back to the stored account's
 * name and type. onBackPressed finds the shown fragment by the same content id and decides between
 * cancelling the whole login and stepping back. The flags jumpFromFirstGuide and hasClickedKeyBack
 * are set here and read through the two public getters.
 */
package com.tencent.belnonor.apps.login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.apps.startreceiver.tasks.LoginTask;
import app.ids.SoftUseInfoUploader;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.Logger;

import connection.ConnectionManager;
import account.AccountApiProvider;
import app.report2.SoftUseUploadController;

import loginflow.LoginFlowUtil;
import loginflow.LoginSession;

/**
 * QQ登录 微信登录 手机号登录 三合一登录页面
 */
public class LoginActivity extends PimBaseFragmentActivity {

    /**
     * Log tag used by every Logger call in this activity and its receiver.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * 通过intent启动本Activity时所传递的参数键值，表示要直接显示指定登录类型的fragment
     */
    public static final String LOGIN_TYPE = "LOGIN_TYPE";

    /**
     * 通过intent启动本Activity时所传递的参数键值，表示是否接受其它登录类型
     */
    public static final String ACCEPT_OTHER_TYPE = "ACCEPT_OTHER_TYPE";

    /**
     * 登录类型：选择界面
     */
    public static final int LOGIN_TYPE_SELECTION = 0;

    /**
     * 登录类型：QQ登录
     */
    public static final int LOGIN_TYPE_QQ = 1;

    /**
     * 登录类型：手机号登录
     */
    public static final int LOGIN_TYPE_MOBILE = 2;

    /**
     * 登录类型：微信登录
     */
    public static final int LOGIN_TYPE_WX = 3;

    /**
     * 默认的登录类型，表示由本activity根据帐号状态自己决定
     */
    public static final int LOGIN_TYPE_NONE = -1;

    /**
     * 参数键值：帐号类型不同时的提示
     */
    public static final String SHOW_ACCOUNT_TYPE_DIFFERENT_TIPS = "SHOW_ACCOUNT_TYPE_DIFFERENT_TIPS";

    /**
     * Set when the extras carry login_jump_src equal to login_jump_src_guide_page. onBackPressed
     * then reports two extra counters, and isJumpFromFirstGuide exposes the flag to other code.
     */
    private boolean jumpFromFirstGuide = false;

    // 标记进入到注册/登录页面如果按返回键将直接退出程序
    private boolean hasClickedKeyBack = false;

    /**
     * Boolean intent extra key. When it is true, LoginMobileExpireFragment requests the cloud file
     * list after a successful login and posts a CloudFileLoginEvent before finishing the login.
     */
    public static final String FROM_FILE_MODULE = "FROM_FILE_MODULE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 19 the title bar is removed. From API 19 on, the status bar is made
        // translucent instead. LoginMobileExpireFragment matches this by adding its own
        // status-bar-colored view only on API 19 or later.
        if (Build.VERSION.SDK_INT < 19) {
            // SDK19以下处理
            // 不显示Title 注意：放在CONTENT VIEW前设置才能生效
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            // SDK19或以上处理
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Usage counter reported on every creation, before any fragment is chosen, so it counts
        // launches whatever branch follows.
        SoftUseUploadController.reportCount(30668, false);
        Intent intent = getIntent();
        // Every branch below adds exactly one fragment into android.R.id.content with
        // commitAllowingStateLoss. onBackPressed and the receiver later look it up by that same
        // id. With no intent at all, the selection fragment is shown without arguments.
        if(intent == null){
            // 登录选择界面
            LoginSelectionFragment loginSelectionFragment = new LoginSelectionFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, loginSelectionFragment)
                    .commitAllowingStateLoss();
        }else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String loginJumpSrc = extras.getString("login_jump_src");
                // TextUtils.isEmpty guards against a missing extra before equals is called. The
                // guide-page source outranks LOGIN_TYPE: the extras go to NewUserAndLoginFragment,
                // and the return stops a second fragment from being added.
                if(!TextUtils.isEmpty(loginJumpSrc) && loginJumpSrc.equals("login_jump_src_guide_page")) {
                    Logger.i(TAG, "LOGIN_JUMP_SRC_GUIDE_PAGE");
                    jumpFromFirstGuide = true;

                    Fragment newUserAndLoginFragment = new NewUserAndLoginFragment();
                    newUserAndLoginFragment.setArguments(extras);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(android.R.id.content, newUserAndLoginFragment)
                            .commitAllowingStateLoss();
                    return;
                }
            }
            // A missing LOGIN_TYPE becomes LOGIN_TYPE_NONE, so the stored account decides. A
            // missing ACCEPT_OTHER_TYPE becomes true, and that value is only used in the
            // LOGIN_TYPE_WX case.
            int type = intent.getIntExtra(LOGIN_TYPE, LOGIN_TYPE_NONE);
            boolean isPopup = intent.getBooleanExtra(ACCEPT_OTHER_TYPE, true);
            if (type == LOGIN_TYPE_NONE) {
                // login info from Intent contain no valid login type, determine by last login type
                String lastLoginName = AccountApiProvider.getAccount().getAccount();
                int lastLoginType = AccountApiProvider.getAccount().getAccountType();
                // An empty or null stored account name means no earlier login, so the stored
                // account type is ignored and the selection fragment is shown with the extras.
                if (!TextUtils.isEmpty(lastLoginName)) {
                    // 已经有登录过的帐号，判断帐号类型
                    switch (lastLoginType) {
                        // These cases switch on the stored account type, not on the LOGIN_TYPE_*
                        // constants. Type 2 opens LoginMobileExpireFragment, 3 the wechat expire
                        // fragment and 10 the quick-expire fragment. Type 0 or any other value,
                        // for example 5, opens NewUserAndLoginFragment with the extras.
                        case 0: {
                            Fragment newUserAndLoginFragment = new NewUserAndLoginFragment();
                            if (extras != null) {
                            	String loginJumpSrc = extras.getString("login_jump_src");
                                if(!TextUtils.isEmpty(loginJumpSrc) && loginJumpSrc.equals("login_jump_src_guide_page")) {
                                    jumpFromFirstGuide = true;
                                }
                                newUserAndLoginFragment.setArguments(extras);
                            }
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(android.R.id.content, newUserAndLoginFragment)
                                    .commitAllowingStateLoss();
                            break;
                        }
                        case 3: {
                            // 上次是微信登录的，重新登录
                            Fragment wechatLoginFragment = new LoginWechatExpireFragment();
                            getSupportFragmentManager().beginTransaction()
                                    .add(android.R.id.content, wechatLoginFragment)
                                    .commitAllowingStateLoss();
                            break;
                        }
                        case 10: {
                            // 上次是qq快速登录，让用户补充密码
                            Fragment qqExpireFragment = new LoginQQQuickExpireFragment();
                            getSupportFragmentManager().beginTransaction()
                                    .add(android.R.id.content, qqExpireFragment)
                                    .commitAllowingStateLoss();
                            break;
                        }
                        case 2: {
                            // 上次是手机号登录的，让用户补充密码
                            Fragment mobileExpireFragment = new LoginMobileExpireFragment();
                            getSupportFragmentManager().beginTransaction()
                                    .add(android.R.id.content, mobileExpireFragment)
                                    .commitAllowingStateLoss();
                            break;
                        }
                        default: {
                            Fragment newUserAndLoginFragment = new NewUserAndLoginFragment();
                            if (extras != null) {
                                newUserAndLoginFragment.setArguments(extras);
                            }
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(android.R.id.content, newUserAndLoginFragment)
                                    .commitAllowingStateLoss();
                            break;
                        }
                    }
                } else {
                    // 当前未有登录过的帐号，则弹出登录选择界面
                    LoginSelectionFragment loginSelectionFragment = new LoginSelectionFragment();
                    if (extras != null) {
                        loginSelectionFragment.setArguments(extras);
                    }
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(android.R.id.content, loginSelectionFragment)
                            .commitAllowingStateLoss();
                }
            } else {
                // Explicit types. LOGIN_TYPE_SELECTION and LOGIN_TYPE_QQ both open
                // LoginSelectionFragment with the extras. LOGIN_TYPE_MOBILE opens
                // LoginMobileFragment with no arguments. LOGIN_TYPE_WX opens the wechat expire
                // fragment. Any other value, for example 7, falls back to the selection fragment.
                switch (type) {
                    case LOGIN_TYPE_SELECTION:
                    case LOGIN_TYPE_QQ: {
                        LoginSelectionFragment loginSelectionFragment = new LoginSelectionFragment();
                        if (extras != null) {
                            loginSelectionFragment.setArguments(extras);
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(android.R.id.content, loginSelectionFragment)
                                .commitAllowingStateLoss();
                        break;
                    }
                    case LOGIN_TYPE_MOBILE: {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(android.R.id.content, new LoginMobileFragment())
                                .commitAllowingStateLoss();
                        break;
                    }
                    case LOGIN_TYPE_WX: {
                        LoginWechatExpireFragment loginWeChatFragment = new LoginWechatExpireFragment();
                        // isPopup holds ACCEPT_OTHER_TYPE. This is the only fragment that receives
                        // it; the others get the raw extras or nothing.
                        loginWeChatFragment.setAcceptOtherType(isPopup);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(android.R.id.content, loginWeChatFragment)
                                .commitAllowingStateLoss();
                        break;
                    }
                    default: {
                        LoginSelectionFragment loginSelectionFragment = new LoginSelectionFragment();
                        if (extras != null) {
                            loginSelectionFragment.setArguments(extras);
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(android.R.id.content, loginSelectionFragment)
                                .commitAllowingStateLoss();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Launches from the guide page report a back counter. A second counter is added when
        // LoginFlowUtil reports a first run.
        if (jumpFromFirstGuide) {
            SoftUseUploadController.reportCount(32585, false);
            if(LoginFlowUtil.isFirstRun()) {
                SoftUseUploadController.reportCount(33168, false);
            }
        }
        // The fragment found here is whichever one onCreate added, or a fragment that later
        // replaced it in the same container.
        Fragment frag = getSupportFragmentManager().findFragmentById(android.R.id.content);
        boolean newUserLoginFrag = frag instanceof NewUserAndLoginFragment;
        if (newUserLoginFrag) {
            // Once set, this flag stays true for the life of the activity and is exposed by
            // isHasClickKeyBackInNewUserFragment.
            hasClickedKeyBack = true;
            SoftUseUploadController.reportCount(35463, false);
        }
        // The key is read before cancelLoginFinishActivity2 or the else branch calls
        // LoginSession.reset(). It is therefore taken from the session as it stood before any
        // reset.
        String requestKey = (String) LoginSession.getRequestKey();
        // On the root fragments, the selection or new-user fragment, back cancels the whole login.
        // That means session reset, RESULT_CANCELED, finish, and then the shared ConnectionManager
        // cancels its work. Any other fragment skips this step.
        if (frag instanceof LoginSelectionFragment || newUserLoginFrag) {
            // 取消登录并关闭本页面
            this.cancelLoginFinishActivity2();
            ConnectionManager.getInstance().cancel();
        }
        SoftUseUploadController.reportCount(34052, false);
        // From the new-user fragment, the home activity is started with CLEAR_TOP and
        // EXTRA_EXIT_APP so the app exits rather than showing an earlier screen. Exceptions from
        // the default back handling are only logged.
        if (newUserLoginFrag) {
            Intent intent = new Intent(this, BelnoNorHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(BelnoNorHomeActivity.EXTRA_EXIT_APP, true);// 指示PIM退出应用
            startActivity(intent);
            try {
                super.onBackPressed();
            } catch (Exception e) {
                Logger.e(toString(),e.toString());
            }
        } else {
            // On non-root fragments, LoginTask gets a failed result for the saved request key and
            // the session is reset. The default back handling then pops the fragment back stack,
            // or finishes the activity when the stack is empty.
            LoginTask.sendResult(requestKey, false);
            LoginSession.reset();
            try {
                super.onBackPressed();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消登录操作，返回
     */
    private void cancelLoginFinishActivity2() {
        // Resets the session and sets RESULT_CANCELED before finish(), so the caller receives the
        // cancel result. The cancel is also reported through SoftUseInfoUploader.
        Logger.i(TAG, "cancelLoginFinishActivity()");
        SoftUseInfoUploader.getInstance().reportLoginCancel();
        LoginSession.reset();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialogs DialogManager tracks for this activity class. This includes the
        // progress and error dialogs LoginMobileExpireFragment builds with
        // getActivity().getClass() as their key.
        DialogManager.dismissAll(this.getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver runs only while the page is
        // in the foreground.
        registerCloseDialogReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The catch inside unregisterCloseDialogReceiver absorbs the exception raised when a
        // receiver that failed to register is unregistered.
        unregisterCloseDialogReceiver(this);
    }

    /**
     * Receives ACTION_CLOSE_SYSTEM_DIALOGS, which the platform sends when, for example, the home
     * key is pressed. It counts the event only while NewUserAndLoginFragment is the shown
     * fragment, and logs any lookup error.
     */
    private class CloseSystemDialogsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Fragment cf = LoginActivity.this.getSupportFragmentManager().findFragmentById(android.R.id.content);
                if (cf instanceof NewUserAndLoginFragment) {
                    SoftUseUploadController.reportCount(35465, false);
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }

        }
    }

    /**
     * Created eagerly with the activity. registerCloseDialogReceiver recreates it if the field is
     * ever null.
     */
    private CloseSystemDialogsReceiver closeDialogReceiver = new CloseSystemDialogsReceiver();

    private void registerCloseDialogReceiver(Context context) {
        if (closeDialogReceiver == null) {
            closeDialogReceiver = new CloseSystemDialogsReceiver();
        }
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Registration errors are printed and swallowed, so the page keeps working without the
            // counter.
            context.registerReceiver(closeDialogReceiver, intentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void unregisterCloseDialogReceiver(Context context) {
        try {
            if (closeDialogReceiver != null) {
                context.unregisterReceiver(closeDialogReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isJumpFromFirstGuide() {
        return jumpFromFirstGuide;
    }

    public boolean isHasClickKeyBackInNewUserFragment() {
        return hasClickedKeyBack;
    }

}
