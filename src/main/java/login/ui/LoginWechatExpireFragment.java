/*
 * Re-login screen for a WeChat account. It shows the stored nickname and avatar, starts a new
 * WeChat login, and can offer a switch to LoginSelectionFragment. The avatar comes first from an
 * internal file keyed by the account's getAccount() value. If that file gives nothing, a
 * background task downloads the image, writes it as PNG to that file and sends a message to
 * ExpireHandler on the main thread, which reloads the file. Re-login goes through one
 * AccountLoginManager with a progress dialog; the login callbacks close the dialog, and cancelling
 * the dialog cancels the login.
 */
package login.ui;

import account.AccountApiProvider;

import account.login.AccountLoginManager;
import account.login.WechatLoginCallback;

import executor.BackgroundExecutor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.AppContext;

import app.util4.MainThread2;

import common.display.FragmentUtil;

import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.apps.comment.view.CircleImageView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.report2.SoftUseUploadController;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

/**
 * Shown when a WeChat login has expired: shows the stored avatar and nickname, offers a
 * re-login, and optionally a switch to other login methods.
 */
public class LoginWechatExpireFragment extends Fragment {


    /**
     * Visibility flag for the switch-login button, true by default. onCreateView reads it, so a
     * value set through setSwitchVisible before the view exists still takes effect.
     */
    private boolean visible = true;//是否显示其它登录入口
    private View switchLoginView;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides the soft keyboard before every action, including back and switching fragments.
            KeyboardUtil.hideSoftInput(getActivity());
            int id = v.getId();
            if (id == com.tencent.belnonor.R.id.left_edge_image_relative) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().onBackPressed();

            } else if (id == com.tencent.belnonor.R.id.btn_relogin) {
                //重新登录
                SoftUseUploadController.reportCount(31763, false);
                // Reports a usage count, then starts the WeChat login and its progress dialog.
                startLogin();
            } else if (id == com.tencent.belnonor.R.id.btn_switch_login) {
                // Replaces this screen with the login-method chooser through FragmentUtil.
                FragmentUtil.replaceFragment(LoginWechatExpireFragment.this, new LoginSelectionFragment());
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.tencent.belnonor.R.layout.fragment_login_wechat_expire, container, false);

        AndroidLTopbar androidLTopbar = (AndroidLTopbar) rootView.findViewById(com.tencent.belnonor.R.id.expire_topbar);
        androidLTopbar.setTitleText(com.tencent.belnonor.R.string.login_expire_title);
        androidLTopbar.setBackClickListener(clickListener);
        androidLTopbar.setStyle(4);

        avatarView = (CircleImageView) rootView.findViewById(com.tencent.belnonor.R.id.expire_avatar);
        TextView nickView = (TextView) rootView.findViewById(com.tencent.belnonor.R.id.expire_nickname);

        // The text shown here is the stored nickname.
        nickView.setText(AccountApiProvider.getAccount().getNickname());

        rootView.findViewById(com.tencent.belnonor.R.id.btn_relogin).setOnClickListener(clickListener);
        switchLoginView = rootView.findViewById(com.tencent.belnonor.R.id.btn_switch_login);
        switchLoginView.setOnClickListener(clickListener);
        // Applies the current flag, which may have been set before the view was created.
        if (!visible) {
            switchLoginView.setVisibility(View.INVISIBLE);
        } else {
            switchLoginView.setVisibility(View.VISIBLE);
        }
        // Must exist before loadAvatar runs, because the background task posts its result through
        // this handler. The default Handler constructor binds it to the looper of the thread
        // calling onCreateView.
        handler = new ExpireHandler(this);

        // Tries the cached avatar file first, keyed by the account's getAccount() value. Only when
        // nothing loads does it fall back to a download, using the getSecret() value as the URL.
        Bitmap icon = BitmapUtils.loadBitmap(AppContext.context, AccountApiProvider.getAccount().getAccount());
        if (icon != null) {
            showAvatar(icon);
        } else {
            loadAvatar(AccountApiProvider.getAccount().getSecret());
        }

        return rootView;
    }

    private void loadAvatar(final String url) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; a null bitmap means the download produced nothing.
                Bitmap icon = BitmapUtils.downloadBitmap(url);

                // what 1 marks a failed download and 0 a cached success. ExpireHandler acts only
                // on 0, so a failure leaves the avatar view as it was.
                Message msg = handler.obtainMessage();
                if (icon == null) {
                    msg.what = 1;
                } else {
                    //缓存到本地
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Writes the bitmap into the same internal file that onCreateView reads, so
                    // the next visit can skip the download.
                    icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    FileUtils.writeInternalFile(AppContext.context, AccountApiProvider.getAccount().getAccount(), baos.toByteArray());
                    msg.what = 0;
                }
                msg.sendToTarget();
            }
        });
    }

    /**
     * Holds the fragment weakly so queued avatar messages do not keep a destroyed fragment alive;
     * if the reference is cleared, the message is dropped.
     */
    private static class ExpireHandler extends Handler {
        private final WeakReference<LoginWechatExpireFragment> fragmentRef;

        public ExpireHandler(LoginWechatExpireFragment fragment) {
            super();

            fragmentRef = new WeakReference<LoginWechatExpireFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginWechatExpireFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == 0) {
                // Reads the bitmap back from the file just written, because the message carries no
                // object.
                Bitmap icon = BitmapUtils.loadBitmap(AppContext.context, AccountApiProvider.getAccount().getAccount());
                fragment.showAvatar(icon);
            }
        }
    }

    /**
     * Null input is ignored, so a failed load keeps whatever the avatar view already shows.
     */
    private void showAvatar(Bitmap icon) {
        if (icon == null) {
            return;
        }
        avatarView.setImageBitmap(icon);
    }

    //region 头像
    private CircleImageView avatarView;
    private ExpireHandler handler;
    //endregion


    //region 登录试探
    private AccountLoginManager loginModel;
    //endregion

    //region 进度条
    private Dialog progressDialog;

    /**
     * Returns without showing anything when the activity is gone or finishing, or when a dialog is
     * already up, so repeated re-login taps never stack dialogs.
     */
    private void showProgressDialog(final String msg) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
        // Cancelling the dialog cancels the login on loginModel, which startLogin always creates
        // before calling this method.
        dialogBuilder.setSecondaryMessage(msg).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 取消登录
                loginModel.cancel();
            }
        });
        progressDialog = dialogBuilder.create(3);

        progressDialog.show();
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    //endregion

    private void startLogin() {
        // Created on the first attempt and reused for later ones.
        if (loginModel == null) {
            loginModel = new AccountLoginManager();
        }

        showProgressDialog(getString(com.tencent.belnonor.R.string.login_waiting));

        loginModel.startWechatLogin(new WechatLoginCallback() {

            @Override
            public void onAccountInfo(String uId, String accountName, String nickName, String avatar, String secretType, String secret, String secretTicket, String otherToken, String extInfo, long expires_time) {

            }

            @Override
            public void onUserReject() {

                // Rejection and cancellation report the same count and only close the dialog.
                SoftUseUploadController.reportCount(31765, false);
                dismissDialog();
            }

            @Override
            public void onUserCancel() {
                SoftUseUploadController.reportCount(31765, false);
                dismissDialog();
            }

            @Override
            public void onNotInstall() {
                dismissDialog();
                // The toast is posted to the UI thread through the activity.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(AppContext.context, AppContext.context.getString(com.tencent.belnonor.R.string.login_in), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(int errcode) {
                dismissDialog();
                // The error code is not shown; showMessage checks the activity and posts the toast
                // to the UI thread.
                showMessage(com.tencent.belnonor.R.string.login_failed);
            }

            @Override
            public void onLoggedIn() {
                SoftUseUploadController.reportCount(31764, false);
                dismissDialog();
                // Closes the dialog before launchLoginFlow takes over with the current activity.
                loginModel.launchLoginFlow(getActivity());
            }
        });

    }

    /**
     * Drops the message when the fragment has no activity or the activity is finishing.
     */
    private void showMessage(final int resId) {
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

    //控制界面上的切换形式的按钮是否可见
    public void setSwitchVisible(boolean b) {
        // The flag is stored first so onCreateView can apply it if the view does not exist yet. If
        // the view exists, the change goes through MainThread2.runOnMainThread and reads visible
        // when it runs.
        visible = b;
        if (switchLoginView != null) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!visible) {
                        switchLoginView.setVisibility(View.INVISIBLE);
                    } else {
                        switchLoginView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


}
