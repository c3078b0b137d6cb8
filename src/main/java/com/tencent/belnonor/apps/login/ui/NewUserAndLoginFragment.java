/*
 * Runs the first-run login screen. onCreateView chooses one of two button blocks from whether QQ
 * and WeChat are installed, attaches one shared click listener to every button and the close icon,
 * and starts a three-page feature carousel with dot indicators. Each click first passes
 * ensurePrivacyAgreed and is dropped until consent exists; once it does, onResume requests
 * permissions a single time and reveals the close icon. The QQ and WeChat logins run through
 * AccountLoginManager behind a shared loading dialog whose cancel aborts the manager, while mobile
 * login swaps in LoginMobileFragment.
 */
package com.tencent.belnonor.apps.login.ui;

import account.login.AccountLoginManager;
import account.login.WechatLoginCallback;
import account.login.LoginResultCallback;

import app.AppContext;
import app.newuser.DailyUsageIdentifier;
import app.pelnevio.PelneVioUtil;
import app.report2.SoftUseUploadController;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.StatusBarUtil;
import app.ui.util.UiTaskManager;
import app.util4.MainThread2;
import login.LoginHelper;

import common.display.ScreenUtil;

import prefs.SharedPrefsSettings;

import ui.fragments.FragmentNavigator;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.apps.pelneVio.PelneVioMainActivity;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.AutoScrollViewPager;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.firstguid.FirstGuidePagerAdapter;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import login.ui.LoginActivity;
import login.ui.LoginMobileFragment;

public class NewUserAndLoginFragment extends Fragment {
    private static final String TAG = "NewUserAndLoginFragment";

    private LinearLayout viewpagerIndicator;
    private AutoScrollViewPager featureViewPager;
    private LinearLayout allianceBlock;

    private View qqLoginButton;
    private View wechatLoginButton;
    private View mobileLoginButton;
    /**
     * Stays -1 until a login button is clicked, then holds 10, 7 or 2 depending on the button.
     * showLoadingDialog's cancel listener adds a count only when it is 7.
     */
    private int loginType = -1;
    /**
     * Makes the 35454 count in onResume fire on the first resume of this instance only.
     */
    private boolean hasReported = false;
    /**
     * Created in onCreateView. Both login starters recreate it if it is null, because the dialog
     * cancel listener and the callbacks dereference it.
     */
    private AccountLoginManager loginManager;
    /**
     * One loading dialog shared by both login flows. showLoadingDialog will not open a second one
     * while this one is showing.
     */
    private Dialog loadingDialog;
    /**
     * One dot per carousel page, in page order, so index i is the dot for page i.
     */
    private List<View> indicatorDots;

    private ImageView closeIcon;


    /**
     * The QQ, WeChat and mobile cases each accept two ids, one per button block. Only the visible
     * block's buttons get this listener, so at most one id of each pair can fire.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ensurePrivacyAgreed has already opened the privacy dialog when it returns true, so
            // the click is just discarded.
            if (ensurePrivacyAgreed()) {
                return;
            }

            switch (view.getId()) {
                case R.id.block_alliance:
                    FileLog.logInfo(TAG, "gotoMainUI");
                    SharedPrefsSettings.getInstance().putInt("SOFT_IS_FIRST_RUN", 2);
                    // Starts the home activity with CLEAR_TOP, then PelneVioMainActivity on top of
                    // it marked FROM_FIRST_RUN_ACTIVITY, then finishes the host. The user lands in
                    // PelneVio with home underneath.
                    Intent toMainIntent = new Intent(getActivity(), MiuiJumpUtil.getHomeActivityClass());
                    toMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(toMainIntent);
                    SoftUseUploadController.reportCount(33294, false);


                    Intent intent = new Intent(getActivity(), PelneVioMainActivity.class);
                    intent.putExtra("FROM_FIRST_RUN_ACTIVITY", true);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case R.id.login_qq:
                case R.id.login_by_QQ_for_mobile_recommend:
                    SoftUseUploadController.reportCount(35455, false);
                    loginType = 10;
                    startQqLogin();
                    SoftUseUploadController.reportCount(35884, false);
                    // This adds 35886 only when the host LoginActivity recorded a back-key press
                    // on this fragment; see reportKeyBackClick.
                    reportKeyBackClick();
                    break;
                case R.id.login_wechat:
                case R.id.login_by_wechat_for_mobile_recommend:
                    SoftUseUploadController.reportCount(35457, false);
                    loginType = 7;
                    startWechatLogin();
                    SoftUseUploadController.reportCount(35884, false);
                    reportKeyBackClick();
                    break;
                case R.id.login_mobile:
                case R.id.login_by_mobile_for_mobile_recommend:
                    SoftUseUploadController.reportCount(35459, false);
                    loginType = 2;
                    // Mobile login shows no loading dialog; it replaces this fragment with
                    // LoginMobileFragment.
                    FragmentNavigator.replaceFragment(NewUserAndLoginFragment.this, new LoginMobileFragment());
                    SoftUseUploadController.reportCount(35884, false);
                    reportKeyBackClick();
                    break;
                case R.id.close_icon:
                    SoftUseUploadController.reportCount(35464, false);
                    SoftUseUploadController.reportCount(36651, false);
                    // The close icon is GONE until consent exists (see onResume), so this case is
                    // reached only after agreeing.
                    cancelLoginAndFinish();
            }
        }
    };

    /**
     * Retries left for checkPelneVioEntrance. Starting at 3 with a 2000 ms delay, the block is
     * rechecked at most three more times, about 6 seconds in total.
     */
    private int offlineCheckRetries = 3;
    /**
     * Makes requestPermissions run once per fragment instance, on the first resume that finds
     * consent.
     */
    private boolean permissionRequested = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_user_and_login, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StatusBarUtil.setStatusBarMode(getActivity(), false);
        }
        viewpagerIndicator = view.findViewById(R.id.viewpager_indicator);
        featureViewPager = view.findViewById(R.id.feature_view_pager);
        allianceBlock = view.findViewById(R.id.block_alliance);

        // 判断 qq 和 微信 是否安装，决定UI和埋点
        boolean qqInstalled = isQqInstalled();
        boolean wechatInstalled = isWechatInstalled();
        // With neither app installed, the mobile-recommend block is shown; otherwise the all-types
        // block is. The three button fields always end up pointing at the visible block's buttons,
        // so listeners go only to views the user can see.
        if (!qqInstalled && !wechatInstalled) {
            view.findViewById(R.id.mobile_recommend_block).setVisibility(View.VISIBLE);
            view.findViewById(R.id.all_type_login_block).setVisibility(View.GONE);
            qqLoginButton = view.findViewById(R.id.login_by_QQ_for_mobile_recommend);
            wechatLoginButton = view.findViewById(R.id.login_by_wechat_for_mobile_recommend);
            mobileLoginButton = view.findViewById(R.id.login_by_mobile_for_mobile_recommend);
        } else {
            view.findViewById(R.id.mobile_recommend_block).setVisibility(View.GONE);
            view.findViewById(R.id.all_type_login_block).setVisibility(View.VISIBLE);
            qqLoginButton = view.findViewById(R.id.login_qq);
            wechatLoginButton = view.findViewById(R.id.login_wechat);
            mobileLoginButton = view.findViewById(R.id.login_mobile);

            // With only WeChat installed, the RelativeLayout rules are rewritten so the order
            // becomes wechat, then qq below it, then mobile below qq. removeRule needs API 17, so
            // older devices keep the XML order, and an only-QQ install keeps it too.
            if (!qqInstalled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                RelativeLayout.LayoutParams wechatLp = (RelativeLayout.LayoutParams) wechatLoginButton.getLayoutParams();
                wechatLp.removeRule(RelativeLayout.BELOW);
                wechatLp.removeRule(RelativeLayout.ABOVE);
                wechatLoginButton.setLayoutParams(wechatLp);

                RelativeLayout.LayoutParams qqLp = (RelativeLayout.LayoutParams) qqLoginButton.getLayoutParams();
                qqLp.removeRule(RelativeLayout.BELOW);
                qqLp.removeRule(RelativeLayout.ABOVE);
                qqLp.addRule(RelativeLayout.BELOW, R.id.login_wechat);
                qqLoginButton.setLayoutParams(qqLp);

                RelativeLayout.LayoutParams mobileLp = (RelativeLayout.LayoutParams) mobileLoginButton.getLayoutParams();
                mobileLp.removeRule(RelativeLayout.BELOW);
                mobileLp.removeRule(RelativeLayout.ABOVE);
                mobileLp.addRule(RelativeLayout.BELOW, R.id.login_qq);
                mobileLoginButton.setLayoutParams(mobileLp);
            }
        }
        closeIcon = view.findViewById(R.id.close_icon);
        qqLoginButton.setOnClickListener(clickListener);
        wechatLoginButton.setOnClickListener(clickListener);
        mobileLoginButton.setOnClickListener(clickListener);
        closeIcon.setOnClickListener(clickListener);

        // Three dots to match the three entries in images and texts; adapter page positions index
        // into indicatorDots.
        indicatorDots = createIndicatorDots(3);
        // images and texts are parallel arrays: index i gives page i's picture and caption.
        int[] images = new int[]{R.drawable.feature_sync, R.drawable.feature_timemachine, R.drawable.feature_auto_backup};
        int[] texts = new int[]{R.string.feature_contact_manage, R.string.feature_time_machine, R.string.feature_sync};

        FirstGuidePagerAdapter pagerAdapter = new FirstGuidePagerAdapter(getContext(), featureViewPager, images, texts);
        pagerAdapter.setOnPageSelectListener(new FirstGuidePagerAdapter.PageSelectListener() {
            @Override
            public void onPageSelected(int pos) {
                // Highlights only the dot at pos. For example, pos 1 turns dot 1 blue and dots 0
                // and 2 gray; a pos outside 0..2 leaves every dot gray.
                if (indicatorDots == null || indicatorDots.size() == 0) {
                    return;
                }
                for (int i = 0; i < indicatorDots.size(); i++) {
                    setDotSelected(indicatorDots.get(i), i == pos);
                }
            }
        });
        featureViewPager.setAdapter(pagerAdapter);
        featureViewPager.startAutoScroll();

        loginManager = new AccountLoginManager();

        // checkPelneVioEntrance may reschedule itself on the main thread. The alliance listener is
        // bound regardless of the block's current visibility.
        checkPelneVioEntrance();
        bindAllianceClick();
        // Exactly one install-state count is sent: both, neither, or the one-installed count plus
        // a count naming which app is present.
        if (qqInstalled && wechatInstalled) {
            SoftUseUploadController.reportCount(35880, false);
        } else if (!qqInstalled && !wechatInstalled) {
            SoftUseUploadController.reportCount(35888, false);
        } else {
            SoftUseUploadController.reportCount(35881, false);
            if (qqInstalled) {
                SoftUseUploadController.reportCount(35882, false);
            }
            if (wechatInstalled) {
                SoftUseUploadController.reportCount(35883, false);
            }
        }
        // Opens the privacy dialog on first show when consent is missing. The returned flag is not
        // needed here because nothing is blocked yet.
        ensurePrivacyAgreed();
        return view;
    }

    /**
     * Returns true, after opening the privacy dialog, when the consent is not given. Callers treat
     * true as "stop".
     */
    private boolean ensurePrivacyAgreed() {
        boolean agreed = PrivacyDialogActivity.hasAllowed();
        if (!agreed) {
            // 跳转到隐私协议弹窗
            PrivacyDialogActivity.jumpToMe(getContext(), 1);
            return true;
        }
        return false;
    }

    /**
     * Dereferences getActivity() directly, so it relies on the fragment being attached; it is
     * reached only from the click listener.
     */
    private void cancelLoginAndFinish() {
        FileLog.logInfo(TAG, "cancelLoginFinishActivity()");

        SharedPrefsSettings.getInstance().putBoolean("KY_EA_C_C_L", true);
        UseStateTracker.getInstance().resume();
        UiTaskManager.removeCurrentTask();
        getActivity().finish();
        getActivity().setResult(0);
        LoginHelper.getInstance().cancel();
    }




    private void bindAllianceClick() {
        allianceBlock.setOnClickListener(clickListener);
    }

    /**
     * INVISIBLE rather than GONE keeps the block's space, so the screen does not shift if a later
     * retry shows it.
     */
    private void checkPelneVioEntrance() {
        FileLog.logInfo(TAG, "checkPelneVioEntrance");
        if (PelneVioUtil.isOfflineSupported()) {
            FileLog.logInfo(TAG, "checkPelneVioEntrance show");
            SoftUseUploadController.reportCount(33293, false);
            allianceBlock.setVisibility(View.VISIBLE);
            return;
        }
        allianceBlock.setVisibility(View.INVISIBLE);
        // 入口不可用时每 2 秒重试，最多 3 次
        if (offlineCheckRetries > 0) {
            // Each retry decrements before rechecking: 3, 2, 1, 0. After that, a failed check
            // schedules nothing more. The runnable holds this fragment until it runs.
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    offlineCheckRetries--;
                    checkPelneVioEntrance();
                }
            }, 2000);
        }
    }

    /**
     * Must run after viewpagerIndicator is found, since each new dot is added to it in order.
     */
    private List<View> createIndicatorDots(int count) {
        List list = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            list.add(createIndicatorDot(viewpagerIndicator));
        }
        return list;
    }

    private View createIndicatorDot(LinearLayout indicator) {
        View dot = new View(getContext());
        dot.setBackgroundResource(R.drawable.gray_dot);
        // Each dot is 5 dp square with 5 dp margins on each side, so neighbouring dots sit 10 dp
        // apart.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(5));
        lp.setMargins(ScreenUtil.dpToPx(5), 0, ScreenUtil.dpToPx(5), 0);
        dot.setLayoutParams(lp);
        indicator.addView(dot);
        return dot;
    }


    private void setDotSelected(View dot, boolean isSelected) {
        dot.setBackgroundResource(isSelected ? R.drawable.blue_dot : R.drawable.gray_dot);
    }
    @Override
    public void onResume() {
        // Counted before super.onResume and only once per instance.
        if (!hasReported) {
            hasReported = true;
            SoftUseUploadController.reportCount(35454, false);
        }
        super.onResume();
        // Permissions wait for privacy consent. When the user comes back after agreeing, the next
        // resume sees hasAllowed() true and triggers the single request.
        boolean key = PrivacyDialogActivity.hasAllowed();
        if (!permissionRequested && key) {
            permissionRequested = true;
            requestPermissions();
        }
        // Consent is read again so the close icon appears only after agreeing, keeping the screen
        // from being dismissed first.
        boolean agreed = PrivacyDialogActivity.hasAllowed();
        if (agreed) {
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            closeIcon.setVisibility(View.GONE);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    /**
     * Below Android Q, asks for READ_PHONE_STATE with the rationale shown first. From Q on, it
     * reports the same three counts as a full grant. Both paths then run the contact permission
     * check and store the current time under KY_LS_SO_G_DI.
     */
    private void requestPermissions() {
        SoftUseUploadController.reportCount(36652, false);
        // 对 Android Q 以上设备不做权限申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            new PermissionRequest.PermissionRequestBuilder().permissions(Manifest.permission.READ_PHONE_STATE)
                    .rationaleTips(MiuiJumpUtil.isXiaomiDevice() ? R.string.contact_permission_authorize_tips_content_first_for_miui : R.string.contact_permission_authorize_tips_content_first)
                    .permissionDetailRationale(new int[]{R.string.str_main_permission_rationale_for_storage, R.string.str_main_permission_rationale_for_storage, R.string.str_main_permission_rationale_for_phone_state})
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            SoftUseUploadController.reportCount(35323, false);
                            SoftUseUploadController.reportCount(35325, false);
                            SoftUseUploadController.reportCount(35327, false);
                            // DailyUsageIdentifier.scheduleCheck runs only while U_F_N_U is false;
                            // the denied and Q-and-above paths repeat the same guard.
                            if (!SharedPrefsSettings.getInstance().getBoolean("U_F_N_U", false)) {
                                DailyUsageIdentifier.scheduleCheck(true, false);
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            // A null or empty list reports nothing. Otherwise each permission pair
                            // reports one of two counts, four in all. For example, denying only
                            // READ_PHONE_STATE gives 35323, 35329, 35325 and 35328 and skips
                            // scheduleCheck.
                            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                                if (deniedPermissions.contains(Manifest.permission.WRITE_CONTACTS) ||
                                        deniedPermissions.contains(Manifest.permission.READ_CONTACTS)) {
                                    SoftUseUploadController.reportCount(35324, false);
                                } else {
                                    SoftUseUploadController.reportCount(35323, false);
                                }

                                if (deniedPermissions.contains(Manifest.permission.WRITE_CALL_LOG)
                                        || deniedPermissions.contains(Manifest.permission.READ_CALL_LOG)) {
                                    SoftUseUploadController.reportCount(35330, false);
                                } else {
                                    SoftUseUploadController.reportCount(35329, false);
                                }

                                if (deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        || deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    SoftUseUploadController.reportCount(35326, false);
                                } else {
                                    SoftUseUploadController.reportCount(35325, false);
                                }

                                // The SDK test always holds inside this branch, so only a denied
                                // READ_PHONE_STATE decides. Otherwise scheduleCheck is guarded
                                // exactly as in onAllowed.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                                        deniedPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                                    SoftUseUploadController.reportCount(35328, false);
                                } else {
                                    SoftUseUploadController.reportCount(35327, false);
                                    if (!SharedPrefsSettings.getInstance().getBoolean("U_F_N_U", false)) {
                                        DailyUsageIdentifier.scheduleCheck(true, false);
                                    }
                                }
                            }
                        }
                    })
                    .with(getActivity())
                    .ignoreRationaleDialogCancel()
                    .showRationaleFirst()
                    .build()
                    .request();
        } else {
            SoftUseUploadController.reportCount(35323, false);
            SoftUseUploadController.reportCount(35325, false);
            SoftUseUploadController.reportCount(35327, false);
            if (!SharedPrefsSettings.getInstance().getBoolean("U_F_N_U", false)) {
                DailyUsageIdentifier.scheduleCheck(true, false);
            }
        }
        // Runs on both SDK paths after the request step, followed by recording the current time.
        ContactPermissionHelper.checkContactPermissionOnce(getActivity());
        SharedPrefsSettings.getInstance().putLong("KY_LS_SO_G_DI", System.currentTimeMillis());
    }

    /**
     * The loading dialog opens before the login starts so that cancelling it can abort
     * loginManager. The callbacks close it on cancel, completion and error.
     */
    private void startQqLogin() {
        showLoadingDialog(getString(R.string.quick_login_loading));
        if (loginManager == null) {
            loginManager = new AccountLoginManager();
        }
        LoginResultCallback tencentResultCallback = new LoginResultCallback() {

            @Override
            public void onCancel() {
                // Returns early once the fragment is detached; otherwise it switches to the UI
                // thread before touching dialogs.
                if (getActivity() == null || !NewUserAndLoginFragment.this.isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        SoftUseUploadController.reportCount(34067, false);
                        showWarmTipDialog(getString(R.string.login_qq_not_install));
                    }
                });
            }

            @Override
            public void onComplete() {
                dismissLoadingDialog();
            }

            @Override
            public void onLoggedIn() {
                FileLog.logInfo(TAG, "onLoginSuccess");
                SoftUseUploadController.reportCount(35456, false);
                SoftUseUploadController.reportCount(35885, false);
                // Success continues the account flow from the host activity; this callback does
                // not dismiss the loading dialog itself.
                loginManager.launchLoginFlow(getActivity());
            }

            @Override
            public void onError(int errorCode) {
                dismissLoadingDialog();
                showToast(R.string.login_qq_param_err_retry);
            }

            @Override
            public void onAccountInfo(String qqName, String avatarUrl, String headUrl, String nickname,
                                      String openId, String qqOpenId, String city, long qqNumber) {
            }
        };
        loginManager.startLoginWithMode(tencentResultCallback, true);
    }

    /**
     * Returns without showing when the host is gone or finishing, or when a dialog is already
     * showing, so repeated taps do not stack dialogs. create gets 3 here, while the tip dialogs
     * use 1.
     */
    private void showLoadingDialog(String content) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setSecondaryMessage(content).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only the WeChat path (loginType 7) adds a count on cancel; both paths then
                // cancel the manager.
                if (loginType == 7) {
                    FileLog.logInfo(TAG, "onUserCancel");
                    SoftUseUploadController.reportCount(31765, false);
                }
                loginManager.cancel();
            }
        });
        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    /**
     * Does nothing for a null or hidden dialog, so several callbacks may call it in turn.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posts to the UI thread so callers on any thread can use it. It is dropped when the host is
     * gone or finishing.
     */
    private void showToast(final int resId) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastByResId(resId, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Dereferences getActivity() directly; its only caller runs in a runnable posted after
     * checking that the fragment is added.
     */
    private void showWarmTipDialog(String content) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setMessage(getString(R.string.str_warmtip_title))
                .setSecondaryMessage(content).setPositiveButton(
                getString(R.string.str_knows),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(1).show();
    }

    /**
     * Makes sure loginManager exists before the loading dialog appears, since that dialog's cancel
     * listener calls loginManager.cancel().
     */
    private void startWechatLogin() {
        if (loginManager == null) {
            loginManager = new AccountLoginManager();
        }
        showLoadingDialog(getString(R.string.quick_login_loading));
        WechatLoginCallback uCommunityResultCallback = new WechatLoginCallback() {

            @Override
            public void onAccountInfo(String openId, String accessToken, String expireTime, String countryCode,
                          String headUrl, String headUrl2, String wxName, String userName,
                          String unionId, long wxId) {
            }

            @Override
            public void onUserReject() {
                FileLog.logInfo(TAG, "onUserReject");
                SoftUseUploadController.reportCount(31765, false);
                dismissLoadingDialog();
            }

            @Override
            public void onUserCancel() {
                FileLog.logInfo(TAG, "onUserCancel");
                SoftUseUploadController.reportCount(31765, false);
                dismissLoadingDialog();
            }

            @Override
            public void onNotInstall() {
                // Same guard as the QQ cancel path: it bails out once detached and hops to the UI
                // thread for the dialogs.
                if (getActivity() == null || !NewUserAndLoginFragment.this.isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        SoftUseUploadController.reportCount(34068, false);
                        showWechatWarmTipDialog(getString(R.string.login_wechat_not_install));
                    }
                });
            }

            @Override
            public void onLoggedIn() {
                SoftUseUploadController.reportCount(35458, false);
                SoftUseUploadController.reportCount(31764, false);
                // Continues the account flow from the host activity; the loading dialog is left
                // open here.
                loginManager.launchLoginFlow(getActivity());
                SoftUseUploadController.reportCount(35885, false);
            }

            @Override
            public void onError(int resultCode) {
                dismissLoadingDialog();
                showToast(R.string.login_err_retry);
            }
        };
        loginManager.startWechatLogin(uCommunityResultCallback);
    }

    /**
     * Builds the same dialog as showWarmTipDialog and carries the same direct getActivity()
     * precondition.
     */
    private void showWechatWarmTipDialog(String content) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setMessage(getString(R.string.str_warmtip_title))
                .setSecondaryMessage(content).setPositiveButton(
                getString(R.string.str_knows),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(1).show();
    }


    /**
     * Either of two package names counts as installed. Each check builds its own LocalAppScanner
     * on the application context, not the fragment's.
     */
    private boolean isQqInstalled() {
        return new LocalAppScanner(AppContext.context).isPackageInstalled("com.tencent.mobileqq")
                || new LocalAppScanner(AppContext.context).isPackageInstalled("com.tencent.tim");
    }

    private boolean isWechatInstalled() {
        return new LocalAppScanner(AppContext.context).isPackageInstalled("com.tencent.mm");
    }

    /**
     * Hosts other than LoginActivity, or a host that is gone or finishing, report nothing.
     */
    private void reportKeyBackClick() {
        if(getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof LoginActivity && ((LoginActivity) getActivity()).isHasClickKeyBackInNewUserFragment()) {
                SoftUseUploadController.reportCount(35886, false);
            }
        }
    }

}
