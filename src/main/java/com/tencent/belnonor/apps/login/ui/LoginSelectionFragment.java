/*
 * Shows the login-method screen and starts QQ, WeChat or phone login from its buttons. One click
 * listener serves the three buttons and the top-bar back image: it records the choice in
 * selectedLoginType, reports a usage count, and then calls startQQLogin or startWechatLogin, or
 * swaps in LoginMobileFragment. The QQ and WeChat paths share one lazily created LoginManager and
 * one progress dialog, which their callbacks close on cancel or failure. On success, a host intent
 * with FROM_FILE_MODULE set first refreshes the cloud file list and posts a sticky
 * CloudFileLoginEvent before finishLogin runs. When the client app is missing, a tip dialog offers
 * to download it and then opens the transfer center.
 */
package com.tencent.belnonor.apps.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ListFilesCallback;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadSource;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.apps.obterel.v2.SoftwareBoxActivity;
import com.tencent.belnonor.common.software.InstalledAppChecker;
import com.tencent.belnonor.sdk.apps.account.qq.QQAccountApi;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.ToastUtil;

import event.CloudFileLoginEvent;

import java.util.ArrayList;

import jo.LoginManager;
import jo.QQLoginCallback;
import jo.WeChatLoginCallback;

import ui.fragments.FragmentNavigator;

import nl.PackageDownloader;

import common.display.StatusBarUtil2;

import org.greenrobot.eventbus.EventBus;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import bratetec.AppContextHolder;

import app.report2.SoftUseUploadController;

import yw.LoginFlowUtil;

/**
 * 登录入口选择页面
 */
public class LoginSelectionFragment extends Fragment {
    private static final String TAG = "LoginSelectionFragment";
    /**
     * Created on the first QQ or WeChat attempt and reused after that; the progress dialog's
     * cancel listener calls cancelLogin on this same instance.
     */
    private LoginManager loginManager;
    /**
     * The single loading dialog for both login paths; showProgressDialog will not stack a second
     * one while this is showing, and dismissProgressDialog does nothing when it is null or already
     * hidden.
     */
    private Dialog progressDialog;
    /**
     * Stays -1 until a button is clicked, then becomes 10 for QQ, 7 for WeChat or 2 for phone;
     * only the value 7 is ever read, in the progress dialog's cancel listener.
     */
    private int selectedLoginType = -1;
    /**
     * Set in initTopbar when the arguments name the guide page as the source, and read on back
     * press to decide whether to send the extra guide counts.
     */
    private boolean fromGuidePage = false;
    /**
     * Filled from the arguments in initTopbar, which onCreateView calls, so it is already set when
     * onActivityCreated decides whether to show the secure tip dialog.
     */
    private boolean showSecureTips = false;
    /**
     * Inflates the layout, configures the top bar (which also reads the arguments), and routes all
     * three login buttons to the shared clickListener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_selection, container, false);
        initTopbar(view);
        view.findViewById(R.id.fragment_login_select_wtlgoin).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_login_select_wechatlgoin).setOnClickListener(clickListener);
        view.findViewById(R.id.fragment_login_select_mobile).setOnClickListener(clickListener);
        // On SDK 19 or higher a white status-bar spacer view is created and appended to ll_block,
        // so the white top bar appears to extend under the status bar.
        if (PlatformInfo.getSdkVersion() >= 19) {
            View status_bar_view = StatusBarUtil2.createStatusBarView(getActivity(),getResources().getColor(R.color.white));
            LinearLayout ll_block = (LinearLayout) view.findViewById(R.id.ll_block);
            ll_block.addView(status_bar_view);
        }
        return view;
    }

    /**
     * Every branch sets the same black title and black back icon wired to clickListener; only a
     * "login_jump_src_guide_page" source also paints the top bar white and sets fromGuidePage.
     * With null arguments nothing else is read, so showSecureTips stays false.
     */
    private void initTopbar(View view) {
        final AndroidLTopbar topbar = (AndroidLTopbar) view.findViewById(R.id.fragment_login_selection_top_bar);
        topbar.setBackgroundColor(getResources().getColor(R.color.white));
        Bundle bundle = getArguments();
        if (bundle != null) {
            String loginJumpSrc = bundle.getString("login_jump_src");
            // A missing key defaults to false, so the tip dialog is shown only when the caller
            // explicitly asks for it.
            showSecureTips = bundle.getBoolean("SECURE_LOGIG_DIFFERENT_TIPS", false);
            // A null or empty source takes the same title-and-back setup as a non-guide source.
            if (!TextUtils.isEmpty(loginJumpSrc)) {
                if (loginJumpSrc.equals("login_jump_src_guide_page")) {
                    fromGuidePage = true;
                    topbar.setTopbarBackground(R.color.white);
                    topbar.setTitleText(R.string.login_selection, getResources().getColor(R.color.black));
                    topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def_black);
                } else {
                    topbar.setTitleText(R.string.login_selection, getResources().getColor(R.color.black));
                    topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def_black);
                }
            } else {
                topbar.setTitleText(R.string.login_selection, getResources().getColor(R.color.black));
                topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def_black);
            }
        } else {
            topbar.setTitleText(R.string.login_selection, getResources().getColor(R.color.black));
            topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def_black);
        }
    }

    /**
     * When the arguments asked for the secure tip, a cancelable tip dialog appears once the
     * activity exists. Its positive button only closes it and leaves the user on this screen; its
     * negative button closes it and also finishes the host activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (showSecureTips) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
            builder.setTitleRes(R.string.str_warmtip_title).setMessageRes(R.string.str_login_and_guide_to_change_account)
                    .setPositiveButtonRes(R.string.str_login_and_guide_to_sync_init_positive_btn_secure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.str_login_and_guide_to_sync_init_negative_btn_secure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
            Dialog dialog = builder.create(2/*tip dialog*/);
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Acts only on requestCode 256, handing the returned intent to QQAccountApi's login handler
     * together with its shared listener. A null intent counts as a user cancel: the dialog closes
     * and a cancel toast appears. Any handler code other than -1001 shows a retry toast and closes
     * the dialog, while -1001 leaves the dialog showing. Any exception just closes the dialog. The
     * super call runs for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode " + resultCode);
        if (requestCode == 256) {
            try {
                if (data == null) {
                    dismissProgressDialog();
                    showToastRes(R.string.quick_login_user_cancel);
                } else {
                    int code = QQAccountApi.loginHandler.handleLoginResult(QQAccountApi.getLoginListener(),
                            data);
                    if (code != -1001) {
                        showToastRes(R.string.quick_login_err_retry);
                        dismissProgressDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开启一键登录
     */
    private void startQQLogin() {
        // The loading dialog is shown before the login starts, so repeated taps while it is up are
        // blocked by showProgressDialog's isShowing check.
        showProgressDialog(this.getString(R.string.quick_login_loading));
        if (null == loginManager) {
            loginManager = new LoginManager();
        }
        loginManager.loginByQQ(new QQLoginCallback() {

            // The login details are ignored here; this screen reacts only to the outcome
            // callbacks.
            @Override
            public void onLoginInfo(String paramString1, String paramString2,
                          String paramString3, String paramString4,
                          String paramString5, String paramString6,
                          String paramString7, long paramLong) {
            }

            @Override
            public void onLoginCanceled() {
                // A cancelled QQ login only closes the dialog, with no toast and no count.
                dismissProgressDialog();
            }

            @Override
            public void onLoginFail(int errorCode) {
                dismissProgressDialog();
                showToastRes(R.string.login_param_err_retry);
            }

            // Returns without finishing when the fragment is detached. With FROM_FILE_MODULE set
            // on the host intent, finishLogin waits until the cloud refresh answers, and the
            // sticky event carries whether that refresh succeeded; otherwise finishLogin runs at
            // once.
            @Override
            public void onLoginSuccess() {
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("FROM_FILE_MODULE", false)) {
                    FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
                        @Override
                        public void onSuccess(@NonNull ArrayList<CloudFileInfo> fileInfos, @NonNull ArrayList<CloudFolderInfo> dirInfos, long totalSpace, long usedSpace) {
                            // Posted sticky, so a subscriber that registers after this point still
                            // receives the last login result.
                            EventBus.getDefault().postSticky(new CloudFileLoginEvent(true));
                            loginManager.finishLogin(getActivity());
                        }

                        @Override
                        public void onFail(String errMsg) {
                            EventBus.getDefault().postSticky(new CloudFileLoginEvent(false));
                            loginManager.finishLogin(getActivity());
                        }
                    });
                } else {
                    loginManager.finishLogin(getActivity());
                }
            }

            @Override
            public void onQQNotInstalled() {
                // QQ没装
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            SoftUseUploadController.reportCount(34067, false);
                            showQQDownloadDialog(getString(R.string.login_qq_not_install));
                        }
                    });
                }
            }
        }, true);

    }

    /**
     * 下载apk文件
     */
    private void downloadPackage(final String toastMsg, final String packageName) {
        // Starts a PackageDownloader for packageName. Package-info and download failures are only
        // logged; onDownloadStart shows toastMsg, reports a count chosen by package id, and opens
        // the transfer center.
        new PackageDownloader(new PackageDownloader.PackageDownloadCallback() {
            @Override
            public void onRequestPackageInfoFail() {
                Logger.d(TAG, "requestPackageInfoFail");
            }

            @Override
            public void onRequestPackageInfoSuccess() {
                Logger.d(TAG, "requestPackageInfoSuccess");
            }

            @Override
            public void onDownloadStart() {
                showToast(toastMsg);
                Logger.d(TAG, "");
                // The two ids compared here are the ones passed by the WeChat and QQ download
                // dialogs; any other package is downloaded without a count.
                if (packageName.equals("com.tencent.mm")) {
                    SoftUseUploadController.reportCount(34070, false);
                } else if (packageName.equals("com.tencent.mobileqq")) {
                    SoftUseUploadController.reportCount(34069, false);
                }
                openFileTransferCenter();
            }

            @Override
            public void onDownloadFail() {
                Logger.d(TAG, "downloadFail");
            }
        }).download(packageName);
    }

    /**
     * 打开下载中心
     */
    private void openFileTransferCenter() {
        // Does nothing when the fragment is detached; otherwise the launch carries
        // DownloadSource.LOGIN, as its int value, under SoftwareBoxActivity's EXTRAS_FROM key.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(),
                    FileTransferCenterActivity.class);
            intent.putExtra(
                    SoftwareBoxActivity.EXTRAS_FROM,
                    DownloadSource.LOGIN.toInt());
            getActivity().startActivity(intent);
        }
    }


    private void showToast(final String msg) {
        // The activity is captured once, so the posted runnable uses this same non-null instance
        // even if the fragment detaches before the runnable runs.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 判断微信是否安装
     */
    private boolean isWechatInstalled() {
        // Counts as installed when InstalledAppChecker returns package info for the WeChat package
        // id, using the context held by AppContextHolder rather than the fragment's activity.
        return new InstalledAppChecker(AppContextHolder.context).getInstalledPackageInfo("com.tencent.mm") != null;
    }

    /**
     * 微信登录
     */
    private void startWechatLogin() {
        if (null == loginManager) {
            loginManager = new LoginManager();
        }
        showProgressDialog(getString(R.string.quick_login_loading));
        // Every outcome except success closes the progress dialog. Reject and cancel send the same
        // count, not-installed and not-supported both offer the download dialog with different
        // text, and failure shows a retry toast.
        loginManager.loginByWechat(new WeChatLoginCallback() {
            @Override
            public void onUserReject() {
                Logger.d(TAG, "onUserReject");
                SoftUseUploadController.reportCount(31765, false);
                dismissProgressDialog();
            }

            @Override
            public void onUserCancel() {
                Logger.d(TAG, "onUserCancel");
                SoftUseUploadController.reportCount(31765, false);
                dismissProgressDialog();
            }

            @Override
            public void onWechatNotInstalled() {
                // Moves the dialog work onto the main thread through the activity before building
                // the download tip dialog.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        SoftUseUploadController.reportCount(34068, false);
                        showWechatDownloadDialog(getString(R.string.login_wechat_not_install));
                    }
                });

            }

            @Override
            public void onWechatNotSupported() {
                // Unlike the not-installed case, no count is sent here; only the message text
                // differs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showWechatDownloadDialog(getString(R.string.login_wechat_not_support));
                    }
                });
            }

            // The login details are ignored here, as in the QQ callback.
            @Override
            public void onLoginInfo(String paramString1, String paramString2, String paramString3,
                          String paramString4, String paramString5, String paramString6,
                          String paramString7, String paramString8, String paramString9,
                          long paramLong) {
            }

            @Override
            public void onLoginSuccess() {
                // The success count is sent before the detach check, so it is reported even when
                // the fragment has already left its activity.
                SoftUseUploadController.reportCount(31764, false);
                if (getActivity() == null) {
                    return;
                }
                // Same file-module branch as the QQ path: finishLogin waits for the cloud refresh
                // only when the host intent has FROM_FILE_MODULE set.
                if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("FROM_FILE_MODULE", false)) {
                    FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
                        @Override
                        public void onSuccess(@NonNull ArrayList<CloudFileInfo> fileInfos, @NonNull ArrayList<CloudFolderInfo> dirInfos, long totalSpace, long usedSpace) {
                            EventBus.getDefault().postSticky(new CloudFileLoginEvent(true));
                            loginManager.finishLogin(getActivity());
                        }

                        @Override
                        public void onFail(String errMsg) {
                            EventBus.getDefault().postSticky(new CloudFileLoginEvent(false));
                            loginManager.finishLogin(getActivity());
                        }
                    });
                } else {
                    loginManager.finishLogin(getActivity());
                }
            }

            @Override
            public void onLoginFail(int errorCode) {
                dismissProgressDialog();
                showToastRes(R.string.login_err_retry);
            }

        });
    }

    /**
     * Skips the toast when the fragment is detached or its activity is finishing; ToastUtil
     * receives only the resource id and length, so the runnable holds no activity reference.
     */
    private void showToastRes(int strId) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final int msgId = strId;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastByResId(msgId, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * 显示提示框
     */
    private void showProgressDialog(String value) {
        // Returns without doing anything when the fragment is detached, its activity is finishing,
        // or the previous dialog is still showing; in that last case the existing field is kept
        // and no new listener is attached.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (null != progressDialog && progressDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        // Cancelling the loading dialog aborts the attempt through the shared manager; only a
        // WeChat attempt (selectedLoginType 7) also sends the user-cancel count that the WeChat
        // callbacks use.
        builder.setMessage(value).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (selectedLoginType == 7) {
                    Logger.d(TAG, "onUserCancel");
                    SoftUseUploadController.reportCount(31765, false);
                }
                loginManager.cancelLogin();
            }
        });
        progressDialog = builder.create(3/*loading dialog*/);
        progressDialog.show();
    }

    /**
     * 取消提示框
     */
    private void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示引导到下载微信提示框
     */
    private void showWechatDownloadDialog(String text) {
        // The positive button fills the single-app download template with the WeChat name and
        // starts the download, and that text appears only once the download actually starts. The
        // negative button's listener is empty.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setTitle(getString(R.string.str_warmtip_title))
                .setMessage(text)
                .setPositiveButton(getString(R.string.str_wechat_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = getActivity().getString(R.string.obterel_download_single_app,
                                getActivity().getString(R.string.str_wechat));
                        downloadPackage(text,
                                "com.tencent.mm");
                    }
                })
                .setNegativeButton(getString(R.string.str_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create(2/*tip dialog*/).show();
    }

    /**
     * 显示引导到下载QQ提示框
     */
    private void showQQDownloadDialog(String text) {
        // The same flow as the WeChat dialog, but with QQ strings and the QQ package id, so
        // onDownloadStart reports the QQ count.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder.setTitle(getString(R.string.str_warmtip_title))
                .setMessage(text)
                .setPositiveButton(getString(R.string.str_QQ_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = getActivity().getString(R.string.obterel_download_single_app,
                                getActivity().getString(R.string.str_QQ));
                        downloadPackage(text,
                                "com.tencent.mobileqq");
                    }
                })
                .setNegativeButton(getString(R.string.str_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create(2/*tip dialog*/).show();
    }

    /**
     * 监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id; left_edge_image_relative is handled here because initTopbar
            // gives this listener to the top bar's left image.
            switch (v.getId()) {
                case R.id.fragment_login_select_wtlgoin:
                    // QQ
                    SoftUseUploadController.reportCount(30671, false);
                    // The type is recorded before the login starts, so the cancel listener sees
                    // the current attempt.
                    selectedLoginType = 10;
                    startQQLogin();
                    break;
                case R.id.fragment_login_select_wechatlgoin:
                    // 微信
                    selectedLoginType = 7;
                    SoftUseUploadController.reportCount(31763, false);
                    // Installed and missing WeChat send different counts, but the login starts
                    // either way; a missing app is then handled in onWechatNotInstalled.
                    if (isWechatInstalled()) {
                        SoftUseUploadController.reportCount(31766, false);
                    } else {
                        SoftUseUploadController.reportCount(31769, false);
                    }
                    startWechatLogin();
                    break;
                case R.id.fragment_login_select_mobile:
                    // 手机
                    selectedLoginType = 2;
                    // No login starts here; this fragment is replaced by LoginMobileFragment
                    // through FragmentNavigator.
                    FragmentNavigator.replaceFragment(LoginSelectionFragment.this, new LoginMobileFragment());
                    break;
                case R.id.left_edge_image_relative:
                    if (getActivity() == null) {
                        return;
                    }
                    // A back press coming from the guide page reports one count, plus a second
                    // while LoginFlowUtil reports that the login guide is active.
                    if (fromGuidePage) {
                        SoftUseUploadController.reportCount(32585, false);
                        if (LoginFlowUtil.isInLoginGuide()) {
                            SoftUseUploadController.reportCount(33168, false);
                        }
                    }
                    getActivity().onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
}
