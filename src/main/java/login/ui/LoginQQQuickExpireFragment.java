/*
 * Shows a screen for an expired login, with a top bar that finishes the activity, the stored user
 * token as the account text, an avatar and two buttons. onCreateView first reads the avatar from
 * an internal file keyed by the account. If that file is absent, loadAvatar downloads the image on
 * a background executor, saves it as PNG to that same file and posts message 0 to ExpireHandler,
 * which rereads the file on the main thread and sets the image. The start button runs
 * startExpireLogin: it shows a cancellable progress dialog and starts an AccountLoginManager whose
 * callback closes the dialog and reports failures. The other button swaps in
 * LoginSelectionFragment.
 */
package login.ui;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.login.AccountLoginManager;
import account.login.LoginResultCallback;

import executor.BackgroundExecutor;

import app.AppContext;
import app.report2.SoftUseUploadController;

import vip.PackageUtils;

import common.display.FragmentUtil;

import com.tencent.belnonor.R;

import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.apps.comment.view.CircleImageView;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.ToastUtil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class LoginQQQuickExpireFragment extends Fragment {
    private static final String TAG = "LoginQQQuickExpireFragment";
    /**
     * The one progress dialog of this screen. showMessageDialog builds no new dialog while this
     * one is still showing, so repeated taps do not stack dialogs.
     */
    private Dialog progressDialog;
    /**
     * Created lazily by the first startExpireLogin and then reused for later attempts. The
     * progress dialog's cancel listener calls cancel on it.
     */
    private AccountLoginManager expireLoginTask;
    private CircleImageView avatarView;
    /**
     * Built with the no-argument Handler constructor in onCreateView, so it is bound to the main
     * looper and handleMessage runs on the main thread even when the worker posts the message.
     */
    private ExpireHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.imp_fragment_qq_quick_expire, container, false);
        AndroidLTopbar topbar = rootView.findViewById(R.id.atb_topbar);
        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != getActivity()) {
                    getActivity().finish();
                }
            }
        });
        topbar.setTitleText(R.string.account_qq_expire_title);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        TextView accountTextView = rootView.findViewById(R.id.tv_account);
        accountTextView.setText(AccountInfo2.getInstance().getUserToken());
        rootView.findViewById(R.id.btn_start_login).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_login_selection).setOnClickListener(clickListener);
        // This must be assigned before loadAvatar runs, because the worker thread calls
        // handler.obtainMessage.
        handler = new ExpireHandler(this);
        // This read uses the same account key that loadAvatar writes under, so once a download has
        // succeeded, later visits skip the download.
        Bitmap avatarBitmap = BitmapUtils.loadBitmap(AppContext.context, AccountApiProvider.getAccount().getAccount());
        if (avatarBitmap != null) {
            setAvatar(avatarBitmap);
        } else {
            // The value from getSecret is passed on as the address to download from.
            loadAvatar(AccountApiProvider.getAccount().getSecret());
        }
        return rootView;
    }

    /**
     * Downloads off the main thread, caches the image in a file and signals through the handler.
     * The bitmap itself is never put in the message; the handler rereads the file.
     */
    private void loadAvatar(final String avatarUrl) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap avatarBitmap = BitmapUtils.downloadBitmap(avatarUrl);
                Message message = handler.obtainMessage();
                // On a failed download, what 1 is sent. handleMessage acts only on 0, so the
                // avatar view keeps its layout default.
                if (avatarBitmap == null) {
                    // 获取失败，通知主线程
                    message.what = 1;
                    message.sendToTarget();
                    return;
                }
                // 头像转成字节数组
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
                avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] buffer = baos.toByteArray();
                // 写文件
                FileUtils.writeInternalFile(AppContext.context, AccountApiProvider.getAccount().getAccount(), buffer);
                // Message 0 is sent only after the write returns, so the handler's reread finds
                // the new file.
                message.what = 0;
                message.sendToTarget();
            }
        });
    }

    /**
     * A null bitmap leaves the current image in place. This covers a handler reread that finds no
     * file.
     */
    private void setAvatar(Bitmap avatarBitmap) {
        if (null == avatarBitmap) {
            return;
        }
        avatarView.setImageBitmap(avatarBitmap);
    }

    /**
     * Shared by both buttons. The soft keyboard is hidden first, then the handler dispatches on
     * the view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtil.hideSoftInput(getActivity());
            int id = v.getId();
            if (id == R.id.back_imageView) {
                if (null == getActivity()) {
                    return;
                }
                getActivity().onBackPressed();
            } else if (id == R.id.btn_start_login) {
                startExpireLogin();
            } else if (id == R.id.btn_login_selection) {
                FragmentUtil.replaceFragment(LoginQQQuickExpireFragment.this, new LoginSelectionFragment());
            }
        }
    };

    /**
     * Shows the progress dialog. It does nothing when the activity is gone, when it is finishing,
     * or when a progress dialog is already showing.
     */
    private void showMessageDialog(String message) {
        if (null==getActivity()) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), getActivity().getClass());
        dialogBuilder
                .setSecondaryMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog, for example with back, also cancels the running
                        // login task.
                        expireLoginTask.cancel();
                    }
                });
        progressDialog = dialogBuilder.create(3);
        progressDialog.show();
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The dialog is shown before the task starts, so it is already up when any callback arrives
     * and tries to dismiss it.
     */
    private void startExpireLogin() {
        showMessageDialog(getString(R.string.account_qq_login_checking));
        if (null==expireLoginTask) {
            expireLoginTask = new AccountLoginManager();
        }

        LoginResultCallback callback = new LoginResultCallback() {
            @Override
            public void onCancel() {
                // Posted to the UI thread so that the dialog and view work runs on the main
                // thread, whatever thread the callback fires on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        SoftUseUploadController.reportCount(34067, false);
                        // After a cancel, the user gets a dialog that can open the other app,
                        // rather than a toast.
                        showConfirmDialog(getString(R.string.account_qq_login_failed));
                    }
                });
            }

            @Override
            public void onComplete() {
                dismissDialog();
            }

            @Override
            public void onLoggedIn() {
                // A successful login hands the activity to launchLoginFlow to continue the flow.
                expireLoginTask.launchLoginFlow(getActivity());
            }

            @Override
            public void onError(int resultCode) {
                dismissDialog();
                showToast(R.string.login_qq_refresh_expire_failed);
            }

            @Override
            public void onAccountInfo(String token, String userToken, String refreshToken, String device, String sid, String openId, String nickName, long expire_in) {

            }
        };
        // startExpireLogin and LoginSelectionFragment.startQqLogin make the same call with true.
        expireLoginTask.startLoginWithMode(callback, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logDebug(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode " + resultCode);
    }

    /**
     * Skips the toast when the activity is gone or finishing. Otherwise it posts to the UI thread,
     * so the method can be called from any thread.
     */
    private void showToast(final int resId) {
        if (null==getActivity()) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToastByResId(resId, 1);
            }
        });
    }

    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep a
     * destroyed fragment reachable. Messages that arrive after the fragment is collected are
     * dropped.
     */
    private static class ExpireHandler extends Handler {
        private final WeakReference<LoginQQQuickExpireFragment> fragmentRef;

        public ExpireHandler(LoginQQQuickExpireFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginQQQuickExpireFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // 获取到头像，更新
                    Bitmap avatar = BitmapUtils.loadBitmap(AppContext.context, AccountApiProvider.getAccount().getAccount());
                    fragment.setAvatar(avatar);
                    break;
                }
            }
        }
    }

    /**
     * Offered after a cancelled QQ login. The positive button opens the QQ app package, with a
     * toast built from the app name.
     */
    private void showConfirmDialog(String message) {
        DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), getActivity().getClass());
        dialogBuilder
                .setMessage(getString(R.string.account_information_prompt))
                .setSecondaryMessage(message)
                .setPositiveButton(getString(R.string.account_login), new DialogInterface.OnClickListener() {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tips string is formatted with the app name as its argument, and the
                        // result becomes the toast text.
                        launchApp(getActivity().getString(R.string.account_qq_login_failed_tips_txt,
                                getActivity().getString(R.string.account_qq_app_name)), "com.tencent.mobileqq");
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // The negative button has an empty handler, so pressing it only closes the dialog.
        Dialog loginFailDialog = dialogBuilder.create(2);
        loginFailDialog.show();
    }

    private void launchApp(String toast, String packageName) {
        // The toast tells the user what to do in the app; the app opens only when it has a
        // launch activity.
        ToastUtil.showToast(toast, android.widget.Toast.LENGTH_LONG);
        PackageUtils.launchApp(getActivity(), packageName);
    }

}
