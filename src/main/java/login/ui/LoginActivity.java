/*
 * Hosts one login screen fragment in android.R.id.content, chosen in onCreate from the intent
 * extras. The guide-page source is checked first, then an explicit LOGIN_TYPE, then the stored
 * account's type, with the selection fragment as the fallback. When saved state exists, onCreate
 * adds nothing and leaves the fragment manager to restore the earlier fragment. Back presses
 * branch on the tag of the fragment now in the content container. A close-system-dialogs receiver
 * is registered only between onResume and onPause.
 */
package login.ui;

import login.LoginConfig;
import login.LoginHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import account.AccountInfo2;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

/**
 * 登录 Activity
 */
public class LoginActivity extends FragmentActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Set in onCreate only when login_jump_src equals the guide-page value. It is exposed through
     * isJumpFromFirstGuide and checked in onBackPressed.
     */
    private boolean jumpFromFirstGuide = false;
    /**
     * Set only in onBackPressed when back is pressed on the first-guide fragment, and exposed
     * through isHasClickKeyBackInNewUserFragment.
     */
    private boolean clickKeyBackInNewUser = false;


    /**
     * Assigned only on the guide-page path; every other launch path leaves it null.
     */
    private Fragment currentFragment;

    public static final String SHOW_ACCOUNT_TYPE_DIFFERENT_TIPS = "SHOW_ACCOUNT_TYPE_DIFFERENT_TIPS";

    /**
     * 选择登陆方式
     */
    private static final String TAG_LOGIN_SELECT_FRAGMENT = "FRAGMENT_SELECT";
    /**
     * 手机登陆
     */
    private static final String TAG_LOGIN_MOBILE_FRAGMENT = "FRAGMENT_LOGIN_MOBILE";
    /**
     * 手机登陆过期
     */
    private static final String TAG_LOGIN_MOBILE_EXPIRED_FRAGMENT = "FRAGMENT_LOGIN_MOBILE_EXPIRED";
    /**
     * 微信登录过期
     */
    private static final String TAG_LOGIN_WX_EXPIRED_FRAGMENT = "FRAGMENT_LOGIN_WX_EXPIRED";
    /**
     * QQ登录过期
     */
    private static final String TAG_LOGIN_QQ_EXPIRED_FRAGMENT = "FRAGMENT_LOGIN_QQ_EXPIRED";
    /**
     * 第一次安装启动的引导页面
     */
    private static final String TAG_FIRST_GUIDE_FRAGMENT = "FRAGMENT_FIRST_GUIDE";
    /**
     * 登录类型
     */
    public static final String LOGIN_TYPE = "LOGIN_TYPE";
    public static final String ACCEPT_OTHER_TYPE = "ACCEPT_OTHER_TYPE";//是否允许其他类型



    /**
     * Default used when the LOGIN_TYPE extra is missing; this value sends onCreate to the
     * stored-account branch.
     */
    public static final int LOGIN_TYPE_NONE = -1;
    /**
     * 选择登陆方式
     */
    public static final int LOGIN_TYPE_SELECTION = 0;


    /**
     * In onCreate, LOGIN_TYPE_QQ opens the selection fragment, not a QQ-specific screen.
     */
    public static final int LOGIN_TYPE_QQ = 1;
    /**
     * LOGIN_TYPE_WX opens the WeChat expired fragment, whose switch visibility follows
     * ACCEPT_OTHER_TYPE.
     */
    public static final int LOGIN_TYPE_WX = 3;
    /**
     * 手机登陆
     */
    public static final int LOGIN_TYPE_MOBILE = 2;


    /**
     * Created eagerly; registerCloseDialogReceiver recreates it only if it has become null.
     */
    private CloseDialogReceiver closeDialogReceiver = new CloseDialogReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above, translucent status is cleared so the window draws its own bar
        // background. The colour then has alpha 0, which leaves the bar see-through.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00FFFFFF);
        }
        SoftUseUploadController.reportCount(30668, false);
        Intent intent = getIntent();
        if (intent == null) {
            // When there is no intent but there is saved state, the restored fragment is kept.
            // Adding another here would stack a second fragment on the content view.
            if (savedInstanceState != null) {
                return;
            }
            //intent为空，打开登陆选择页面
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new LoginSelectionFragment(), TAG_LOGIN_SELECT_FRAGMENT)
                    .commitAllowingStateLoss();
        } else {
            //intent不为空，先判断是否是首次安装页面
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String loginJumpSrc = bundle.getString("login_jump_src");
                // Only the exact guide-page value enters this branch; any other source falls
                // through to the LOGIN_TYPE handling below.
                if (!TextUtils.isEmpty(loginJumpSrc) && loginJumpSrc.equals("login_jump_src_guide_page")) {
                    //从第一次安装引导页过来的
                    FileLog.logInfo(TAG, "LOGIN_JUMP_SRC_GUIDE_PAGE");
                    jumpFromFirstGuide = true;
                    // On recreation the fragment manager has already restored the guide fragment,
                    // so it is only looked up by tag to refill currentFragment.
                    if (savedInstanceState != null) {
                        currentFragment = getSupportFragmentManager().findFragmentByTag(TAG_FIRST_GUIDE_FRAGMENT);
                        return;
                    }
                    // The fragment class name comes from LoginConfig, and the fragment receives
                    // the full extras bundle.
                    currentFragment = Fragment.instantiate(this, LoginConfig.getLoginFragmentName());
                    currentFragment.setArguments(bundle);
                    // The literal tag equals TAG_FIRST_GUIDE_FRAGMENT, the tag that onBackPressed
                    // and CloseDialogReceiver compare against.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(android.R.id.content, currentFragment, "FRAGMENT_FIRST_GUIDE")
                            .commitAllowingStateLoss();
                    return;
                }
            }
            // Saved state also stops non-guide launches here, for the same reason as in the
            // no-intent case.
            if (savedInstanceState != null) {
                return;
            }
            //是否允许其他类型的登录方式
            int loginType = intent.getIntExtra(LOGIN_TYPE, LOGIN_TYPE_NONE);
            // A missing ACCEPT_OTHER_TYPE defaults to true; only the WX case reads it.
            boolean acceptOtherType = intent.getBooleanExtra(ACCEPT_OTHER_TYPE, true);
            if (loginType != LOGIN_TYPE_NONE) {
                //不为空，直接打开目标登陆页面
                switch (loginType) {
                    // The selection, QQ and unknown values all show the selection fragment and
                    // pass it the extras bundle when one exists.
                    case LOGIN_TYPE_SELECTION:
                        LoginSelectionFragment selectionFragment = new LoginSelectionFragment();
                        if (bundle != null) {
                            selectionFragment.setArguments(bundle);
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(android.R.id.content, selectionFragment, TAG_LOGIN_SELECT_FRAGMENT)
                                .commitAllowingStateLoss();
                        break;
                    case LOGIN_TYPE_QQ:
                        LoginSelectionFragment fragment = new LoginSelectionFragment();
                        if (bundle != null) {
                            fragment.setArguments(bundle);
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(android.R.id.content, fragment, TAG_LOGIN_SELECT_FRAGMENT)
                                .commitAllowingStateLoss();
                        break;
                    case LOGIN_TYPE_WX:
                        LoginWechatExpireFragment wxFragment = new LoginWechatExpireFragment();
                        wxFragment.setSwitchVisible(acceptOtherType);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(android.R.id.content, wxFragment, TAG_LOGIN_WX_EXPIRED_FRAGMENT)
                                .commitAllowingStateLoss();
                        break;
                    case LOGIN_TYPE_MOBILE:
                        // The mobile fragment gets no arguments, unlike the selection cases.
                        LoginMobileFragment loginMobileFragment = new LoginMobileFragment();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(android.R.id.content, loginMobileFragment, TAG_LOGIN_MOBILE_FRAGMENT)
                                .commitAllowingStateLoss();
                        break;
                    default:
                        LoginSelectionFragment defaultFragment = new LoginSelectionFragment();
                        if (bundle != null) {
                            defaultFragment.setArguments(bundle);
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(android.R.id.content, defaultFragment, TAG_LOGIN_SELECT_FRAGMENT)
                                .commitAllowingStateLoss();
                        break;
                }
            } else {
                //为空，根据账号类型打开对应的登录过期页面，否则打开登陆选择页面
                String account = AccountInfo2.getInstance().getAccount();
                int accountType = AccountInfo2.getInstance().getAccountType();
                // A non-empty stored account picks an expired-login screen by its numeric account
                // type; an empty account shows the selection fragment.
                if (!TextUtils.isEmpty(account)) {
                    switch (accountType) {
                        case 7:
                            //微信号
                            LoginWechatExpireFragment expireFragment = new LoginWechatExpireFragment();
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(android.R.id.content, expireFragment, TAG_LOGIN_WX_EXPIRED_FRAGMENT)
                                    .commitAllowingStateLoss();
                            break;
                        case 10:
                            //qq号
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(android.R.id.content, new LoginQQQuickExpireFragment(), TAG_LOGIN_QQ_EXPIRED_FRAGMENT)
                                    .commitAllowingStateLoss();
                            break;
                        case 2:
                            //手机号
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(android.R.id.content, new LoginMobileExpireFragment(), TAG_LOGIN_MOBILE_EXPIRED_FRAGMENT)
                                    .commitAllowingStateLoss();
                            break;
                        // Account types not listed above fall back to the selection fragment.
                        default:
                            LoginSelectionFragment selectionFragment = new LoginSelectionFragment();
                            if (bundle != null) {
                                selectionFragment.setArguments(bundle);
                            }
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(android.R.id.content, selectionFragment, TAG_LOGIN_SELECT_FRAGMENT)
                                    .commitAllowingStateLoss();
                            break;
                    }
                } else {
                    LoginSelectionFragment selectionFragment = new LoginSelectionFragment();
                    if (bundle != null) {
                        selectionFragment.setArguments(bundle);
                    }
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(android.R.id.content, selectionFragment, TAG_LOGIN_SELECT_FRAGMENT)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 从首次安装引导页跳转过来
        if (jumpFromFirstGuide) {
            SoftUseUploadController.reportCount(32585, false);
        }
        // The visible fragment's tag drives every branch below. With no fragment the tag stays
        // empty and matches none of them.
        Fragment fg = getSupportFragmentManager().findFragmentById(android.R.id.content);
        String fragTag = "";
        if (fg != null) {
            fragTag = fg.getTag();
        }
        // 在新用户，点击回退
        if (TAG_FIRST_GUIDE_FRAGMENT.equals(fragTag)) {
            clickKeyBackInNewUser = true;
            SoftUseUploadController.reportCount(35463, false);
        }
        // The selection and first-guide screens cancel the whole login in this order: result
        // CANCELED, finish, then LoginHelper.cancel. Other screens only get the default back
        // handling.
        if (TAG_LOGIN_SELECT_FRAGMENT.equals(fragTag) || TAG_FIRST_GUIDE_FRAGMENT.equals(fragTag)) {
            cancelLoginFinish();
            LoginHelper.getInstance().cancel();
        }
        // Reported on every back press, whichever fragment is showing.
        SoftUseUploadController.reportCount(34052, false);
        // The first-guide path runs LoginConfig's exit action before the default back handling,
        // logs any Exception to FileLog and returns early.
        if (TAG_FIRST_GUIDE_FRAGMENT.equals(fragTag)) {
            // The exit action may be unset, so it is checked before it runs.
            if (LoginConfig.getExitAction() != null) {
                LoginConfig.getExitAction().run();
            }
            try {
                super.onBackPressed();
            } catch (Exception e) {
                FileLog.logError(toString(), e.toString());
            }
            return;
        }
        // Any Throwable from the default back handling is caught and printed.
        try {
            super.onBackPressed();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * The result is set before finish so the calling activity receives RESULT_CANCELED.
     */
    private void cancelLoginFinish() {
        FileLog.logInfo(TAG, "cancelLoginFinishActivity()");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this activity's class to DialogManager.dismissAll once the activity is destroyed.
        DialogManager.dismissAll(this.getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver listens only while the
        // activity is resumed.
        registerCloseDialogReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterCloseDialogReceiver(this);
    }


    private void registerCloseDialogReceiver(Context context) {
        // Recreates the receiver if the field is null, so registration always has an instance to
        // pass.
        if (closeDialogReceiver == null) {
            closeDialogReceiver = new CloseDialogReceiver();
        }
        try {
            IntentFilter dialogIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // A failed registration is caught and printed, and onResume continues normally.
            context.registerReceiver(closeDialogReceiver, dialogIntentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void unregisterCloseDialogReceiver(Context context) {
        try {
            if (closeDialogReceiver != null) {
                // Failures here are also caught, for example unregistering a receiver that never
                // registered.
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
        return clickKeyBackInNewUser;
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS. It reports a count only while the first-guide
     * fragment occupies the content view, and does nothing else.
     */
    private class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Fragment fg = getSupportFragmentManager().findFragmentById(android.R.id.content);
                String fragTag = "";
                if (fg != null) {
                    fragTag = fg.getTag();
                }
                // 在新用户页面，关闭系统对话框
                if (TAG_FIRST_GUIDE_FRAGMENT.equals(fragTag)) {
                    SoftUseUploadController.reportCount(35465, false);
                }
            } catch (Exception e) {
                FileLog.logError(TAG, e.getMessage());
            }
        }
    }
}
