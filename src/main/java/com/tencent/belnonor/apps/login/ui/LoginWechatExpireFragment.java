/*
 * Shows the expired-login screen for the current account: its account name, its avatar, a button
 * to log in again with WeChat, and an optional link to choose another login method. The avatar
 * comes from the bitmap cache keyed by the session user id. On a cache miss it is downloaded on a
 * background executor and saved as PNG into AvatarCache, and ExpireHandler then rereads the cache
 * to display it. Login reuses one lazily created LoginManager and one progress dialog, and every
 * outcome closes that dialog. On success with FROM_FILE_MODULE set, the cloud files are refreshed
 * and a sticky CloudFileLoginEvent is posted before finishLogin.
 */
package com.tencent.belnonor.apps.login.ui;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ListFilesCallback;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.CircleImageView;
import com.tencent.wscl.wslib.platform.AvatarCache;
import com.tencent.wscl.wslib.platform.BitmapUtil;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import event.CloudFileLoginEvent;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jo.LoginManager;
import jo.WeChatLoginCallback;

import ui.fragments.FragmentNavigator;

import common.display.StatusBarUtil2;

import org.greenrobot.eventbus.EventBus;

import account.AccountApiProvider;
import py.LoginSession;

import executor.BackgroundExecutor;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import ty.UiThreadHelper;

import bratetec.AppContextHolder;

import app.report2.SoftUseUploadController;

/**
 * 微信登录态过期
 */
public class LoginWechatExpireFragment extends Fragment {
    private CircleImageView avatarView;
    /**
     * Created in onCreateView before loadAvatar can run, because the background task obtains its
     * message from this handler.
     */
    private ExpireHandler handler;
    private LoginManager loginManager;
    private Dialog progressDialog;
    private View changeAccountView;
    /**
     * Defaults to true; setChangeAccountVisible may change it before the view exists, in which
     * case onCreateView applies the stored value.
     */
    private boolean showChangeAccount = true;
    /**
     * The account text comes from AccountApiProvider, and the avatar from the session's cached
     * bitmap or, failing that, its avatar URL.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wechat_login_expire, container, false);
        AndroidLTopbar topbar = (AndroidLTopbar) view.findViewById(R.id.fragment_wechatlogin_top_bar);
        topbar.setTitleText(R.string.login_wx);
        topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
        avatarView = (CircleImageView) view.findViewById(R.id.head_img);
        TextView accountText = (TextView) view.findViewById(R.id.account);
        accountText.setText(AccountApiProvider.getAccount().getAccount());
        view.findViewById(R.id.login).setOnClickListener(clickListener);
        changeAccountView = view.findViewById(R.id.change_account);
        changeAccountView.setOnClickListener(clickListener);
        // INVISIBLE rather than GONE hides the link while keeping its space in the layout.
        if (!showChangeAccount) {
            changeAccountView.setVisibility(View.INVISIBLE);
        } else {
            changeAccountView.setVisibility(View.VISIBLE);
        }
        // The handler is created with the no-argument Handler constructor on the thread running
        // onCreateView, so its messages are handled on that thread's looper.
        handler = new ExpireHandler(this);
        // The cache is tried first; the download path runs only when no cached bitmap exists for
        // this user id.
        Bitmap bitmap = BitmapUtil.readCachedBitmap(AppContextHolder.context, LoginSession.getInstance().getUserId());
        if (bitmap != null) {
            setAvatar(bitmap);
        } else {
            loadAvatar(LoginSession.getInstance().getAvatarUrl());
        }
        // On SDK 19 or higher a status-bar spacer view in status_bar_bg colour is appended to
        // ll_block.
        if (PlatformInfo.getSdkVersion() >= 19) {
            View status_bar_view = StatusBarUtil2.createStatusBarView(getActivity(),getResources().getColor(R.color.status_bar_bg));
            LinearLayout ll_block = (LinearLayout) view.findViewById(R.id.ll_block);
            ll_block.addView(status_bar_view);
        }
        return view;
    }

    /**
     * 加载头像
     */
    private void loadAvatar(final String url) {
        // Downloads off the calling thread. A what value of 1 marks a failed download and 0 marks
        // a saved avatar; ExpireHandler acts only on 0, so a failure keeps whatever image is
        // already shown.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtil.downloadBitmap(url);
                Message msg = handler.obtainMessage();
                if (bitmap == null) {
                    msg.what = 1;
                    msg.sendToTarget();
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The bitmap is stored as PNG bytes rather than passed in the message, so the
                    // handler reads it back from the cache under the same user id.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    AvatarCache.save(AppContextHolder.context, LoginSession.getInstance().getUserId(), bos.toByteArray());
                    msg.what = 0;
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * A null bitmap, for example from a failed cache read, leaves the current image unchanged.
     */
    private void setAvatar(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        avatarView.setImageBitmap(bitmap);
    }

    /**
     * 显示提示框
     */
    private void showProgressDialog(String value) {
        // Returns when the fragment is detached, its activity is finishing, or a dialog is already
        // showing, so repeated taps do not stack dialogs.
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
        // Cancelling the loading dialog aborts the attempt through the shared manager; the manager
        // exists by then because startWechatLogin creates it before showing the dialog.
        builder.setMessage(value).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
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
     * 微信登录
     */
    private void startWechatLogin() {
        if (null == loginManager) {
            loginManager = new LoginManager();
        }
        showProgressDialog(getString(R.string.quick_login_loading));
        // Every outcome closes the progress dialog; reject and cancel send the same count, and
        // failure shows a retry toast.
        loginManager.loginByWechat(new WeChatLoginCallback() {
            @Override
            public void onUserReject() {
                SoftUseUploadController.reportCount(31765, false);
                dismissProgressDialog();
            }

            @Override
            public void onUserCancel() {
                SoftUseUploadController.reportCount(31765, false);
                dismissProgressDialog();
            }

            @Override
            public void onWechatNotInstalled() {
                // A missing or unsupported WeChat only shows a short toast here; no download is
                // offered.
                dismissProgressDialog();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), AppContextHolder.context.getString(R.string.login_wechat_not_install), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onWechatNotSupported() {
                dismissProgressDialog();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), AppContextHolder.context.getString(R.string.login_wechat_not_support), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onLoginInfo(String paramString1, String paramString2,
                           String paramString3, String paramString4,
                           String paramString5, String paramString6,
                           String paramString7, String paramString8,
                           String paramString9, long paramLong) {
            }

            // The success count is sent first. With FROM_FILE_MODULE set on the host intent, the
            // dialog stays up until the cloud refresh answers, and the sticky event records
            // whether it succeeded; otherwise the dialog closes and finishLogin runs at once.
            @Override
            public void onLoginSuccess() {
                SoftUseUploadController.reportCount(31764, false);
                if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("FROM_FILE_MODULE", false)) {
                    FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
                        @Override
                        public void onSuccess(@NonNull ArrayList<CloudFileInfo> fileInfos, @NonNull ArrayList<CloudFolderInfo> dirInfos, long totalSpace, long usedSpace) {
                            EventBus.getDefault().postSticky(new CloudFileLoginEvent(true));
                            dismissProgressDialog();
                            loginManager.finishLogin(getActivity());
                        }

                        @Override
                        public void onFail(String errMsg) {
                            EventBus.getDefault().postSticky(new CloudFileLoginEvent(false));
                            dismissProgressDialog();
                            loginManager.finishLogin(getActivity());
                        }
                    });
                } else {
                    dismissProgressDialog();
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
     * Skips the toast when the fragment is detached or its activity is finishing; the runnable
     * captures only the resource id.
     */
    private void showToastRes(int strId) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        final int msgId = strId;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastByResId(msgId, Toast.LENGTH_LONG);
            }
        });
    }


    /**
     * Holds the fragment weakly, so a pending avatar message does not keep a destroyed fragment
     * reachable; once the reference is cleared, the message is dropped.
     */
    private static class ExpireHandler extends Handler {
        private final WeakReference<LoginWechatExpireFragment> fragmentRef;

        public ExpireHandler(LoginWechatExpireFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginWechatExpireFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == 0) {
                // The bitmap is reread from the cache because the message carries only a status
                // code.
                Bitmap bitmap = BitmapUtil.readCachedBitmap(AppContextHolder.context, LoginSession.getInstance().getUserId());
                fragment.setAvatar(bitmap);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The soft keyboard is hidden before any button action.
            KeyboardUtil.hideSoftInput(getActivity());
            switch (v.getId()) {
                case R.id.login:
                    SoftUseUploadController.reportCount(31763, false);
                    startWechatLogin();
                    break;
                case R.id.left_edge_image_relative:
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().onBackPressed();
                    break;
                case R.id.change_account:
                    // Swaps in a new LoginSelectionFragment with no arguments, so it shows its
                    // default top bar and never the secure tip dialog.
                    FragmentNavigator.replaceFragment(LoginWechatExpireFragment.this, new LoginSelectionFragment());
                    break;
            }
        }
    };

    /**
     * 设置是否显示切换账号功能
     */
    public void setChangeAccountVisible(boolean show) {
        // The flag is stored first so a view created later picks it up in onCreateView. If the
        // view already exists, the change is posted through UiThreadHelper, and because the
        // runnable reads the field when it runs, the last value set wins.
        showChangeAccount = show;
        if (null != changeAccountView) {
            UiThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    if (!showChangeAccount) {
                        changeAccountView.setVisibility(View.INVISIBLE);
                    } else {
                        changeAccountView.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }
}
