/*
 * Runs a screen where the user types a verification code that is sent for authorization. On start
 * it builds the views, loads bind info on a background thread and asks for a code to be sent. The
 * OK button sends the typed code along with the activity's handler and shows a progress dialog.
 * Replies come back as Message codes in AuthorizationHandler, which does one of three things:
 * fills the tips text with masked bind details, opens one of three error dialogs by id through
 * onCreateDialog, or sets RESULT_OK and finishes. The logout icon and the back key both clear the
 * account and remove the current task before leaving.
 */
package com.tencent.belnonor.ui.securtauthorization;

import app.ui.util.UiTaskManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;

import account.AccountApiProvider;

import account.login2.UserIdentityProcessor;

import accountsecurity.AccountBindChecker;
import accountsecurity.BindInfoStore;

import com.tencent.belnonor.authorization.AuthorizationModel;

import executor.BackgroundExecutor;

import login.LoginHelper;

import callback.ActivityCallback;

public class AuthorizationActivity extends PimBaseActivity {

	private static final String TAG = "AuthorizationActivity"; 
	/** 授权验证码错误 */
    public static final int DIALOG_SHOW_VERIFYCODE_ERROR = 1;
    /** 网络错误 */
    public static final int DIALOG_NET_ERR = 2;
    /** 验证码失效 */
    public static final int DIALOG_VERIFYCODE_EXPIRE = 3;
    
	private EditText verifyCodeEdit = null;
	private TextView tipsText = null;
	private Dialog progressDialog = null;
	/**
	 * Shown only while verifyCodeEdit has focus; the focus listener in initData toggles it.
	 */
	private View clearButton;
	
	/**
	 * A static Handler subclass holding the activity weakly, so queued replies do not keep a
	 * destroyed activity in memory.
	 */
	private final Handler handler = new AuthorizationHandler(this);
	/** 授权页面请求码 */
	public static final int AUTHOR_INTENT_REQUEST_CODE = 0;
	@Override
	protected void initData() {
		setContentView(R.layout.layout_authorization);
		// Must run after setContentView, because it looks up the top bar inside the inflated
		// layout.
		jumpToBackUriIfNeeded();

		clearButton = findViewById(R.id.device_limit_clean);
		verifyCodeEdit = (EditText) findViewById(R.id.EditText_dialog_device_limit_veritycode);
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					clearButton.setVisibility(View.VISIBLE);
				}else{
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		Button OKButton = (Button) findViewById(R.id.Button_dialog_device_limit_OK);
		View reGetButton = findViewById(R.id.Button_reget_verifycod);
		tipsText = (TextView) findViewById(R.id.tv_device_limit_tips);
		OKButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		reGetButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onUIInitFinished() {
		// Bind info is loaded first and shown when its reply arrives. The code request does not
		// wait for it, so both are in flight together.
		loadDeviceLimitInfo();
		requestVerifyCode();
	}


	private void jumpToBackUriIfNeeded() {
		AndroidLTopbar titleBarView = (AndroidLTopbar) findViewById(R.id.layout_device_limit_topbar);
		titleBarView.setTitleText(R.string.str_authorization_activity);

		// The logout icon shares clickListener with the buttons. Its click is routed by view id in
		// the listener's exit case.
		titleBarView.setRightEdgeImageView(true, clickListener, R.drawable.title_icon_logout);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity.showDialog calls this once per id and reuses the result afterwards. An unknown
        // id returns null.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SHOW_VERIFYCODE_ERROR: { // 验证码错误
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(AuthorizationActivity.this,
                        AuthorizationActivity.class);
                builder.setMessageRes(R.string.str_warmtip_title)
                        .setSecondaryMessageRes(R.string.str_verycode_error)
                        .setIconRes(android.R.drawable.ic_dialog_alert)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses through the activity's managed-dialog API, whereas the
                                // other two cases dismiss the dialog directly.
                                dismissDialog(DIALOG_SHOW_VERIFYCODE_ERROR);
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            case DIALOG_NET_ERR: { // 网络错误
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(AuthorizationActivity.this,
                        AuthorizationActivity.class);
                builder.setSecondaryMessageRes(R.string.str_security_protect_net_error)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            case DIALOG_VERIFYCODE_EXPIRE: {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(AuthorizationActivity.this,
                        AuthorizationActivity.class);
                builder.setSecondaryMessageRes(R.string.str_verycode_expire)
                        .setMessageRes(R.string.str_warmtip_title)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create(1);
                break;
            }
            default:
                break;
        }

        return dialog;
    }
    
	// 请求发送验证码
	private void requestVerifyCode() {
		// The toast is shown before the request is made, so it appears even if sending later
		// fails. No handler is passed here, so this request's outcome is not routed to
		// AuthorizationHandler.
		ToastUtil.showToastByResId(R.string.str_mobileregister_sms_valide_code_sended,
				Toast.LENGTH_LONG);
		new AuthorizationModel().requestVerifyCode();
		FileLog.logInfo(TAG, "getVerifyCode");

	}

	private void loadDeviceLimitInfo() {
		// The bind check runs off the UI thread. It is given the handler so that its reply can
		// update the tips text on the handler's thread.
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				AccountBindChecker checker = new AccountBindChecker();
				checker.requestBindInfo2(handler);
			}
		});
	}
	
	/** 退出账户*/
	private void exitActivity() {
		LoginHelper.getInstance().logout(this, new ActivityCallback() {
			
			@Override
			public void run(Activity activity) {
				// The callback may receive a null or already-finishing activity; finish is called
				// only when neither holds.
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		});
	}

	private void handleOkButton() {
		FileLog.logInfo(TAG, "handleButtonOk()");
		String verifyCode = verifyCodeEdit.getText().toString();
		// Empty input only shows a toast; no progress dialog opens and no request is sent.
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.showToastByResId(R.string.str_vcode_tip3, Toast.LENGTH_LONG);
			return;
		}
		showProgressDialog(getString(R.string.str_security_protect_verifycodeing));
		// The progress dialog stays up until a non-bind-info reply reaches AuthorizationHandler,
		// which closes it.
		new AuthorizationModel().sendInitVerifyCode(handler, verifyCode);
	}

	private void showProgressDialog(String content) {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(AuthorizationActivity.this,
				AuthorizationActivity.class);
		builder.setSecondaryMessage(content).setCancelable(true);
		// Each call builds a new dialog and overwrites the field, so only the most recent one can
		// be closed through dismissProgressDialog.
		progressDialog = builder.create(3);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		// Does nothing if no dialog was ever shown or if it is already hidden, for example after
		// the user cancels it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	private static final class AuthorizationHandler extends Handler {
        private WeakReference<AuthorizationActivity> activityRef;

        AuthorizationHandler(AuthorizationActivity activity) {
            activityRef = new WeakReference<AuthorizationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthorizationActivity activity = activityRef.get();
            // Once the activity has been collected, replies are dropped without any side effect.
            if (activity == null) {
                return;
            }
            // Every reply except the bind-info replies (36877, 36878, 36886, 36888) closes the
            // progress dialog, so only a reply to the OK button closes it.
            if (msg.what != 36877 && msg.what != 36878 && msg.what != 36886 && msg.what != 36888) {
                activity.dismissProgressDialog();
            }
            switch (msg.what) {
                case 36877: { // 显示设备限制提示
                	BindInfoStore bindInfoStore = BindInfoStore.getInstance();
                    String validPhoneNo = bindInfoStore.getAccountNumber();
                    String validAuthorInfo = bindInfoStore.getTicket();
                    String phoneNo = null;
                    String authorInfo = null;
                    String tips = null;
                    if (!TextUtils.isEmpty(validPhoneNo)) {
                        phoneNo = maskString(validPhoneNo);
                    }
                    if (!TextUtils.isEmpty(validAuthorInfo)) {
                        authorInfo = maskString(validAuthorInfo);
                    }
                    // Masked number and masked ticket are joined by a newline when both exist;
                    // otherwise whichever one is present is used. If both are empty, the tips text
                    // keeps its layout value.
                    if (phoneNo != null && authorInfo != null) {
                        tips = phoneNo + "\n" + authorInfo;
                    } else if (phoneNo != null) {
                        tips = phoneNo;
                    } else if (authorInfo != null) {
                        tips = authorInfo;
                    }
                    if (tips != null) {
                        activity.tipsText.setText(tips);
                    }
                    break;
                }
                case 4098: { // 网络问题连接不上
                    // Each error case records the reply code with UseStateTracker before opening
                    // its dialog.
                    UseStateTracker.getInstance().waitWithCode(msg.what);
                    activity.showDialog(DIALOG_NET_ERR);
                    break;
                }
                case 32780: { // 验证码错误
                    UseStateTracker.getInstance().waitWithCode(msg.what);
                    activity.showDialog(DIALOG_SHOW_VERIFYCODE_ERROR);
                    break;
                }
                case 36881: { // 验证码失效
                    UseStateTracker.getInstance().waitWithCode(msg.what);
                    activity.showDialog(DIALOG_VERIFYCODE_EXPIRE);
                    break;
                }
                case 65543: {
                    // The success code ends the waiting state and clears the login-key-expired
                    // flag before the result is returned to the caller.
                    UseStateTracker.getInstance().stopWaiting();
                    UserIdentityProcessor.getInstance().setLoginKeyExpired(false);
                    finishWithResult(activity);
                    break;
                }
                default: {
                    // Any other code is only recorded; no dialog is shown, although the progress
                    // dialog was already closed above.
                    UseStateTracker.getInstance().waitWithCode(msg.what);
                    break;
                }
            }
        }

		/** 登录新手机成功 返回结果。 */
		private void finishWithResult(AuthorizationActivity activity) {
			// RESULT_OK tells the starting activity that authorization succeeded.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}

        /**
         * Returns null for null input and leaves strings shorter than 3 characters unchanged.
         */
        private String maskString(String normal) {
            if (normal == null) {
                return null;
            }
            final int length = normal.length();
            if (length < 3) {
                return normal;
            } else if (length < 6) {
                // For lengths 3 to 5, only the first and last characters stay visible; for example
                // "abcd" becomes "a**d".
                char leadingChar = normal.charAt(0);
                char dropChar = normal.charAt(length - 1);
                String starString = null;
                switch (length) {
                    case 3:
                        starString = "*";
                        break;
                    case 4:
                        starString = "**";
                        break;
                    case 5:
                        starString = "***";
                        break;
                }
                return leadingChar + starString + dropChar;
            } else {
                // For 6 or more characters, exactly four characters near the middle are starred
                // and the length is unchanged. For length 11, start = 5 - 1 = 4, so "12345678901"
                // becomes "1234****901". For length 6, start = 3 - 2 = 1, so "abcdef" becomes
                // "a****f".
                int start = (length >> 1);
                if (length % 2 == 0) {
                    start -= 2;
                } else {
                    start -= 1;
                }
                return normal.substring(0, start) + "****" + normal.substring(start + 4);
            }
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Button_dialog_device_limit_OK: {
                	FileLog.logInfo(TAG, "R.id.Button_dialog_device_limit_OK");
                	handleOkButton();
                	break;
                }
                case R.id.Button_reget_verifycod: {
                    requestVerifyCode();
                    break;
                }
                case R.id.device_limit_clean:{
                	// After clearing, focus is requested so the edit keeps focus and the clear
                	// button stays visible.
                	verifyCodeEdit.setText("");
                	verifyCodeEdit.requestFocus();
                	break;
                }
                case R.id.right_edge_image_relative: // 退出
				{
					// Exit ends tracking, removes the task and clears the account. logout then
					// finishes the activity through its callback.
					UseStateTracker.getInstance().finishWaiting();
					FileLog.logError(TAG, "clear removeTask 这里");
					UiTaskManager.removeCurrentTask();
					AccountApiProvider.getAccount().clear();
					exitActivity();
					break;
				}
            }
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key does the same cleanup as the exit icon. It then falls through to the
    	// default handling, which closes the activity without calling logout.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			UseStateTracker.getInstance().finishWaiting();
			AccountApiProvider.getAccount().clear();
			FileLog.logError(TAG, "clear removeTask 这里");
			UiTaskManager.removeCurrentTask();
		}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialogs still open from the builders, each of which was created with this
        // same class as its key.
        DialogManager.dismissAll(AuthorizationActivity.class);
    }
}
