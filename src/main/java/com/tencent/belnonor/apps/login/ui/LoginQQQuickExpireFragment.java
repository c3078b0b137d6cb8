/*
 * Shows a screen for an expired QQ login with the current account name, its avatar, a button to
 * log in again through QQ and a button to switch to another login fragment. onCreateView shows the
 * avatar from a local bitmap lookup by account id. If that lookup finds nothing, it downloads the
 * avatar on BackgroundExecutor, caches it as PNG and messages ExpireHandler, which redoes the
 * lookup on the main thread. Tapping login shows a cancelable loading dialog and runs
 * LoginManager.login. Its callbacks dismiss the dialog, show toasts, offer to download QQ when it
 * is missing, or finish the login, first refreshing cloud files when the activity was opened from
 * the file module. onActivityResult passes results for request code 256 to QQAccountApi's login
 * API.
 */
package com.tencent.belnonor.apps.login.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.ListFilesCallback;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadSource;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.apps.obterel.v2.SoftwareBoxActivity;
import com.tencent.belnonor.sdk.apps.account.qq.QQAccountApi;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.CircleImageView;
import com.tencent.wscl.wslib.platform.AvatarCache;
import com.tencent.wscl.wslib.platform.BitmapUtil;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.ToastUtil;

import event.CloudFileLoginEvent;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jo.QQLoginCallback;
import jo.LoginManager;

import ui.fragments.FragmentNavigator;

import nl.PackageDownloader;

import common.display.StatusBarUtil2;

import org.greenrobot.eventbus.EventBus;

import account.AccountApiProvider;
import py.LoginSession;

import executor.BackgroundExecutor;

import bratetec.AppContextHolder;

import app.report2.SoftUseUploadController;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import yw.LoginExitNotifier;

public class LoginQQQuickExpireFragment extends Fragment {

    private static final String TAG = "LoginQQQuickExpireFragment";

    private CircleImageView avatarView;
    /**
     * Created lazily in startQQLogin and reused on later taps; the loading dialog's cancel
     * listener and onActivityResult both depend on it.
     */
    private LoginManager loginHelper;
    /**
     * Only one loading dialog at a time: showLoadingDialog returns early while this one is still
     * showing.
     */
    private Dialog loadingDialog;

    private ExpireHandler handler;
    /**
     * Holds the fragment only weakly, so a message still queued after the fragment is gone is
     * dropped instead of keeping the fragment alive.
     */
    private static class ExpireHandler extends Handler {

        private final WeakReference<LoginQQQuickExpireFragment> fragmentRef;

        public ExpireHandler(LoginQQQuickExpireFragment fragment) {
            this.fragmentRef = new WeakReference<LoginQQQuickExpireFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginQQQuickExpireFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // A what of 0 means the downloaded avatar was saved, so the same lookup used in
            // onCreateView is repeated; a what of 1 (download failed) is ignored and the view
            // keeps its default image.
            if (msg.what == 0) {
                fragment.setAvatar(BitmapUtil.getBitmap(AppContextHolder.context, LoginSession.getInstance().getAccountId()));
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qq_quick_login_expire, container, false);

        // 顶部bar
        AndroidLTopbar androidLTopbar = (AndroidLTopbar) v.findViewById(R.id.fragment_wechatlogin_top_bar);
        // The back arrow notifies exit listeners before finishing the activity.
        androidLTopbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginExitNotifier.notifyExit();
                getActivity().finish();
            }
        }, R.drawable.topbar_back_def);
        androidLTopbar.setTitleText(R.string.str_login_expire);

        avatarView = (CircleImageView) v.findViewById(R.id.head_img);
        TextView account = (TextView) v.findViewById(R.id.account);
        account.setText(AccountApiProvider.getAccount().getAccount());
        v.findViewById(R.id.login).setOnClickListener(clickListener);
        v.findViewById(R.id.change_account).setOnClickListener(clickListener);

        // Must be created before downloadAvatar runs, because the background task calls
        // handler.obtainMessage; created here on the main thread, so handleMessage also runs
        // there.
        handler = new ExpireHandler(this);

        // A bitmap found by account id is shown at once; only when none is found is the session's
        // avatar URL fetched.
        Bitmap bitmap = BitmapUtil.getBitmap(AppContextHolder.context, LoginSession.getInstance().getAccountId());
        if (bitmap != null) {
            setAvatar(bitmap);
        } else {
            downloadAvatar(LoginSession.getInstance().getAvatarUrl());
        }

        // Only on SDK 19 and above is a view in the status_bar_bg color appended to ll_block; on
        // older versions nothing is added.
        if (PlatformInfo.getSdkVersion() >= 19) {
            // 沉浸式状态栏
            View statusBarView = StatusBarUtil2.createStatusBarView(getActivity(), getResources().getColor(R.color.status_bar_bg));
            LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.ll_block);
            linearLayout.addView(statusBarView);
        }

        return v;
    }

    private void downloadAvatar(final String url) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread, so the result is never applied to the view here;
                // both outcomes send a message to the handler instead.
                Bitmap bitmap = BitmapUtil.getBitmapFromUrl(url);
                Message message = handler.obtainMessage();
                if (bitmap == null) {
                    message.what = 1;
                    message.sendToTarget();
                    return;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the bytes
                // saved.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                AvatarCache.save(AppContextHolder.context, LoginSession.getInstance().getAccountId(), baos.toByteArray());

                // The cache is written before this message is sent, so the handler's repeated
                // lookup can find the new avatar.
                message.what = 0;
                message.sendToTarget();
            }
        });
    }

    /**
     * Ignores null, because the handler's lookup can still return nothing.
     */
    private void setAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        avatarView.setImageBitmap(bitmap);
    }

    /**
     * Shows nothing when the fragment has no activity, the activity is finishing, or a loading
     * dialog is already up.
     */
    private void showLoadingDialog(String tip) {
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
        // Cancelling the dialog also cancels the login in progress.
        builder.setMessage(tip).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                loginHelper.cancel();
            }
        });

        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    /**
     * 隐藏loading弹框
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void startQQLogin() {
        // The dialog is shown before the login starts; each callback below is responsible for
        // dismissing it.
        showLoadingDialog(getString(R.string.quick_login_loading));

        if (loginHelper == null) {
            loginHelper = new LoginManager();
        }

        loginHelper.login(new QQLoginCallback() {
            @Override
            public void onAccountInfo(String tip, String picUrl, String nickname, String account, String openId, final String FileDownloadUrl, String FileMd5, long FileSize) {

            }

            @Override
            public void onQQNotInstalled() {
                // Switches to the UI thread before touching the dialog, then records a usage count
                // and offers to download QQ.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        SoftUseUploadController.reportCount(34067, false);
                        showDownloadDialog(getString(R.string.login_qq_not_install));
                    }
                });
            }

            @Override
            public void onLoginCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onLoginSuccess() {
                // When the activity was launched with FROM_FILE_MODULE true, the cloud file list
                // is refreshed first. A sticky CloudFileLoginEvent carrying the refresh result is
                // then posted, so later subscribers still receive it. finishLogin runs after
                // either outcome. Without the extra, finishLogin runs at once.
                if (getActivity().getIntent() != null
                        && getActivity().getIntent().getBooleanExtra("FROM_FILE_MODULE", false)) {
                    FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
                        @Override
                        public void onSuccess(@NonNull ArrayList<CloudFileInfo> fileInfos, @NonNull ArrayList<CloudFolderInfo> folderInfos, long maxSize, long currSize) {
                            EventBus.getDefault().postSticky(new CloudFileLoginEvent(true));
                            loginHelper.finishLogin(getActivity());
                        }

                        @Override
                        public void onFail(String tipStr) {
                            EventBus.getDefault().postSticky(new CloudFileLoginEvent(false));
                            loginHelper.finishLogin(getActivity());
                        }
                    });
                } else {
                    loginHelper.finishLogin(getActivity());
                }
            }

            @Override
            public void onParamError(int result) {
                // Parameter errors dismiss the dialog and ask the user to retry.
                dismissLoadingDialog();
                showToast(R.string.login_qq_quick_param_err_retry);
            }
        }, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode " + resultCode);

        // Only request code 256 is handled. Null data is treated as a user cancel. A null
        // loginHelper means no login was started here. Any handleLoginResult value other than
        // -1001 dismisses the dialog with a retry toast, while -1001 leaves the dialog showing.
        // Exceptions are printed and dismiss the dialog without a toast.
        if (requestCode == 256) {
            try {
                if (data == null) {
                    dismissLoadingDialog();
                    showToast(R.string.quick_login_user_cancel);
                    return;
                }

                if (loginHelper == null) {
                    dismissLoadingDialog();
                    showToast(R.string.login_err_retry);
                    return;
                }

                // getInstance is called before the static loginApi and getLoginCallback are read.
                QQAccountApi.getInstance();
                if (-1001 != QQAccountApi.loginApi.handleLoginResult(QQAccountApi.getLoginCallback(), data)) {
                    dismissLoadingDialog();
                    showToast(R.string.login_err_retry);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Posts the toast to the UI thread so callers on any thread can use it; nothing is shown once
     * the activity is gone or finishing.
     */
    private void showToast(final int messageStrId) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastByResId(messageStrId, 1);
            }
        });
    }

    /**
     * 弹出拉取应用对话框
     */
    private void showDownloadDialog(final String message) {
        // The positive button starts a download of the QQ package, and the negative button only
        // closes the dialog.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        builder
                .setTitle(getString(R.string.str_warmtip_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.str_QQ_download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 下载
                        String packageName = "com.tencent.mobileqq";
                        // The formatted message names QQ and is later shown as a toast when the
                        // download starts.
                        requestPackageInfo(getActivity().getString(R.string.obterel_download_single_app, getActivity().getString(R.string.str_QQ)), packageName);
                    }
                })
                .setNegativeButton(getString(R.string.str_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消
                    }
                });
        builder.create(2).show();
    }

    private void requestPackageInfo(final String message, final String packageName) {
        // Of these callbacks only onDownloadStarted has an effect on the user: it shows a toast,
        // records a count for the QQ package and opens the transfer center. Request results and
        // download failures are only logged.
        PackageDownloader packageDownloadManager = new PackageDownloader(new PackageDownloader.Callback() {
            @Override
            public void onRequestFail() {
                Logger.i(TAG, "requestPackageInfoFail");
            }

            @Override
            public void onRequestSuccess() {
                Logger.i(TAG, "requestPackageInfoSuccess");
            }

            @Override
            public void onDownloadStarted() {
                // The callback may arrive off the main thread, so the toast is posted to it, and
                // only while an activity is attached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                Logger.i(TAG, "");
                if (packageName.equals("com.tencent.mobileqq")) {
                    SoftUseUploadController.reportCount(34069, false);
                }

                // 打开传输中心
                openFileTransferCenter();
            }

            @Override
            public void onDownloadFail() {
                Logger.i(TAG, "downloadFail");
            }
        });
        // 下载
        packageDownloadManager.download(packageName);
    }

    private void openFileTransferCenter() {
        if (getActivity() != null) {
            // EXTRAS_FROM carries DownloadSource.LOGIN so the transfer center can tell it was
            // opened from login.
            Intent intent = new Intent(getActivity(), FileTransferCenterActivity.class);
            intent.putExtra(SoftwareBoxActivity.EXTRAS_FROM, DownloadSource.LOGIN.toInt());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Shared by the login and change-account buttons. The soft keyboard is hidden before any
     * action. Change account swaps this fragment for LoginSelectionFragment, and the left-edge
     * image triggers a back press when an activity is attached.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtil.hideSoftInput(getActivity());

            switch (v.getId()) {
                case R.id.login:
                    startQQLogin();
                    break;
                case R.id.change_account:
                    // jump to other login
                    FragmentNavigator.replaceFragment(LoginQQQuickExpireFragment.this, new LoginSelectionFragment());
                    break;
                case R.id.left_edge_image_relative:
                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().onBackPressed();
                    break;
            }
        }
    };

}
