/*
 * Restores a chosen backup version of the user's data while showing a spinning clock and a
 * percentage, then reports the outcome in a dialog. onCreate reads the version extras and starts
 * the animation and a ContactSyncer run in TIMEMACHINE mode. Whether that sync succeeds or fails,
 * a background thread fetches a guid and the user identity, then onInitFinished either reports an
 * early failure or asks the time machine processor to roll back, with this activity as its
 * observer. Each observer callback posts a numbered message to the handler, which updates the
 * views. Message 202 picks the result texts and flags, and showDialog(300) turns them into one of
 * three dialogs. Password or authorization screens, under request codes 0 and 1, restart the whole
 * run when they return RESULT_OK.
 */
package com.tencent.belnonor.apps.timemachine;

import app.ui.util.SoundPlayer;
import app.ui.util.UiTaskManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachineObserver;
import com.tencent.belnonor.ui.PimPwdDialogActivity;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.components.RotateImageView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.securtauthorization.AuthorizationActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.contactsync2.ContactSyncer;
import app.config4.ProtocolConfig;
import app.autorun.SentinelCodeChecker;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import app.report2.SoftUseUploadController;
import account.login2.UserIdentityProcessor;
import doctor.stats.RunningState;
import prefs.SharedPrefsSettings;

import java.util.List;

/**
 * 时光机恢复
 *
 */
public class TimemachineRollBackingActivity extends Activity implements ITimeMachineObserver {
	/**
	 * Extra keys a caller sets on the launching Intent. VERSION_ID is read as an int and the other
	 * two as strings.
	 */
	public static final String VERSION_ID = "VERSION_ID";
	public static final String VERSION_DATE = "VERSION_DATE";
	public static final String VERSION_TIME = "VERSION_TIME";
	
	/**
	 * Set to true only by the finish message (202) and reset by startAnimations. The back key is
	 * swallowed while this is false.
	 */
	private boolean finished = false;
    /**
     * Set when the begin message (200) is handled and never cleared. onResume and onPause use it
     * to decide whether to touch the clock sound.
     */
    private boolean started = false;//用于判断时钟是否在走
	
	private TextView stateText;
	private TextView percentageText;
	private RotateImageView hourHand;
	private RotateImageView minuteHand;
	private RotateImageView secondHand;
	private FrameLayout clockView;
	private RelativeLayout progressView;
	private View rollbackView;
	
	private String versionDate;				// the time of backup
    private String versionTime;				// the time of backup
	private String rollbackingText = "";	// text of messages during backup
	private String photoRollbackingText = "";	// text of messages during backup photo
	/**
	 * Both stay 0 until the finish message sets them. onCreateDialog falls back to the generic
	 * failure strings when either is still 0.
	 */
	private int titleRes = 0;				// title message id of the result dialog
	private int messageRes = 0;				// detailed message id of the result dialog
	/**
	 * syncError and netError select which dialog variant onCreateDialog builds, with syncError
	 * checked first. The finish handler clears both before choosing a result.
	 */
	private boolean syncError = false;		// whether there is a synchronization error
	private boolean netError = false;
    /**
     * Read only by the plain dialog's OK button, to decide whether to return RESULT_OK to the
     * caller.
     */
    private boolean succeeded = false;		// whether backup finished successfully.
	/**
	 * Shown in the sync-error dialog. It comes from ProtocolConfig.getRetries(), or is 33003 for a
	 * database error.
	 */
	private int errorCode = 0;
	
	/**
	 * Set to -1 when there is no Intent or no extras. If the extras lack VERSION_ID, Bundle.getInt
	 * yields 0.
	 */
	private int versionId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FileLog.logInfo("TimeMachineRollBackingActivity", "onCreate begins");
		super.onCreate(savedInstanceState);
        succeeded = false;
		setContentView(R.layout.layout_timemachine_rollbacking);
		rollbackView = findViewById(R.id.timemachine_rollback);
		readIntentExtras();
		bindViews();
		rollbackingText = getResources().getString(R.string.str_timemachine_rollbacking);
		photoRollbackingText = getResources().getString(R.string.str_timemachine_rollbacking_photo);
		// With an expired login key, the run waits for the authorization screen (request code 1).
		// Its RESULT_OK then calls startAnimations, so the sync never starts here.
		if (UserIdentityProcessor.getInstance().isLoginKeyExpired()){
			if (isFinishing()) {
				return;
			} else {
				startAuthorizationActivity();
				return;
			}
		}
		// 音频播放器
		SoundPlayer.getInstance(getApplicationContext());

		// Starts both the visual clock and the sync/rollback chain. This is the same entry point
		// onActivityResult reuses for a retry.
		startAnimations();
		FileLog.logInfo("TimeMachineRollBackingActivity", "onCreate finish");
	}

	@Override
	protected void onResume() {
		super.onResume();
		FileLog.logInfo("TimeMachineRollBackingActivity", "onResume");
        // FLAG_DISMISS_KEYGUARD is added on every resume, except on older SDK versions. onDestroy
        // clears it again.
        if (!PlatformInfo.isOldSdkVersion()) {
            // 增加window flag，解除锁屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
		// Resumes the ticking sound only between the begin message and the finish message.
		if (started && !finished) {
			SoundPlayer.playClock();
		}
	}

	/**
	 * 读取传入参数
	 */
	private void readIntentExtras() {
		Intent in = getIntent();
		if (in == null) {
			versionId = -1;
			return;
		}
		Bundle extra = in.getExtras();
		if (extra == null) {
			versionId = -1;
			return;
		}
		// versionDate and versionTime are normalised to empty strings rather than left null. They
		// are not read anywhere else in this class.
		versionId = extra.getInt(VERSION_ID);
		versionDate = extra.getString(VERSION_DATE);
		if (versionDate == null) {
			versionDate = "";
		}
        versionTime = extra.getString(VERSION_TIME);
        if (versionTime == null) {
            versionTime = "";
        }
	}
	
	/**
	 * Can run more than once, for example after a password or authorization retry. Each call
	 * resets finished, makes the views visible again and starts a new ContactSyncer.
	 */
	private void startAnimations() {
		finished = false;
		rollbackView.setVisibility(View.VISIBLE);
		clockView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
		//时钟针的转速
		hourHand.setRefreshTime(1250);
        hourHand.startRotation(-1);
        minuteHand.setRefreshTime(250);
        minuteHand.startRotation(-9);
        secondHand.setRefreshTime(50);
        secondHand.startRotation(-17);

        // 归档同步，结束后开始恢复线程
        ContactSyncer syncer = new ContactSyncer(rollbackCallback);
        syncer.start(ContactSyncer.SyncMode.TIMEMACHINE);
	}

    /**
     * Both outcomes start the rollback thread. A failed pre-sync does not stop the restore.
     */
    private ContactSyncer.SyncListener rollbackCallback = new ContactSyncer.SyncListener() {
        @Override
        public void onSuccess() {
            startRollbackThread();
        }

        @Override
        public void onFailure() {
            startRollbackThread();
        }
    };

	private void startRollbackThread() {
		Thread thread = new RollbackThread("RollbackThread");
		thread.start();
	}
	
	private class RollbackThread extends Thread {
		
		RollbackThread(String name) {
			super.setName(name);
		}
		
		@Override
        public void run() {
            super.run();
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(final String guid) {
                    UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                        @Override
                        public void onResult(int result) {
                            FileLog.logInfo("TimeMachineRollBackingActivity", "RollbackThread ret = " + result);
                            onInitFinished(result, 0, guid);
                        }
                    });
                }
            });
		}
	}
	
	private void bindViews() {
		// Keeps the screen on for the whole life of the activity, because the flag is never
		// cleared here.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		clockView = (FrameLayout)findViewById(R.id.tm_rollbacking_clock);
		progressView = (RelativeLayout)findViewById(R.id.tm_rollbacking_progress);
		percentageText = (TextView)findViewById(R.id.tm_rollbacking_progress_percentage);
		hourHand = (RotateImageView)findViewById(R.id.tm_rollbacking_hour);
		minuteHand = (RotateImageView)findViewById(R.id.tm_rollbacking_minute);
		secondHand =(RotateImageView) findViewById(R.id.tm_rollbacking_second);
		stateText =(TextView)findViewById(R.id.tm_rollbacking_state);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity. Observer
	 * callbacks can come from background threads, yet all view updates below happen on that
	 * Looper.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
            // 归档开始
			case 200: {
				RunningState.setRunning(true);
				stateText.setText(getResources().getString(R.string.str_timemachine_rollback_initing));
                started = true;
			}
				break;
            // 归档进度
			case 201: {
				int percentage = msg.arg1;
				stateText.setText(rollbackingText);
				percentageText.setVisibility(View.VISIBLE);
				percentageText.setText(percentage + "%");
			}
				break;
			// 归档照片进度改变
			case 203: {
				int percentage = msg.arg1;
				stateText.setText(photoRollbackingText);
				percentageText.setVisibility(View.VISIBLE);
				percentageText.setText(percentage + "%");
			}
				break;
            // 归档结束
			case 202: {
				RunningState.setRunning(false);
                finished = true;
				syncError = false;
                netError = false;
                // 清空动画的状态
				hourHand.clearAnimation();
				minuteHand.clearAnimation();
				secondHand.clearAnimation();
				// 隐藏外容器
				rollbackView.setVisibility(View.GONE);
				// 隐藏界面中的各部分
				clockView.setVisibility(View.INVISIBLE);
				progressView.setVisibility(View.INVISIBLE);
				percentageText.setVisibility(View.INVISIBLE);
				titleRes = R.string.str_tm_rollback_fail;
				messageRes = R.string.str_tm_rollback_fail_detail;

                // obj1 carries the return value, obj2 the ProtocolConfig (which may be null) and
                // arg1 the code from onRollBackVersionFinish.
                PMessage pMessage = (PMessage)msg.obj;
				ITimeMachine.TimeMachineReturnValue ret = (ITimeMachine.TimeMachineReturnValue)pMessage.obj1;

				if (ret == ITimeMachine.TimeMachineReturnValue.ROLLBACK_SUCCESS) {// 归档成功
                    SoftUseUploadController.reportCount(34729, false);
                    SyvaTraManager.getInstance().setScene(SyvaTraScene.TIME_MACHINE_SUCCESS);
                    if (MainUIState.isJumpFromDoctorDetect()) {
                        UiTaskManager.setExtraTask(513);
					}

					// After a successful restore, the current local contact count is stored under
					// LAST_SYNC_CONTACT_NUM. This is the only branch that sets succeeded.
					int nt = StatisticsFactory.getStatisticsUtil().getLocalContactNum(TimemachineRollBackingActivity.this);
					SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", nt);
					titleRes = R.string.str_tm_rollback_success;
					messageRes = R.string.str_tm_rollback_success_detail;
                    succeeded = true;
				} else if (ret == ITimeMachine.TimeMachineReturnValue.ROLLBACK_NET_FAIL) {// 归档失败，网络异常
                    int nextId = pMessage.arg1;
                    SoftUseUploadController.reportCount(34730, false);
					netError = true;
					// 弹出输入密码界面
					if (nextId == 102) {
                        startPasswordActivity();
                        return;
					} else if (nextId == 4) {
                        startAuthorizationActivity();
                        return;
                    } else {
                        // The remaining codes only change the detail text and keep the failure
                        // title. For example, nextId 602 gives the network-error detail and the
                        // netError dialog. An unlisted code such as 7 gets the unknown-error text
                        // and is logged.
                        switch (nextId) {
                        case 2:// Login key过期或未登录
                            messageRes = R.string.str_tm_rollback_loginkey_expired;
                            break;
                        case 601:// 时光机-参数 类错误
                            messageRes = R.string.str_tm_rollback_param_error;
                            break;
                        case 602:// 时光机-网络 类错误
                            messageRes = R.string.str_tm_rollback_fail_net_error;
                            break;
                        case 3:// 版本限制
                            messageRes = R.string.str_tm_rollback_version_limit;
                            break;
                        case 5:// 服务器维护
                            messageRes = R.string.str_tm_rollback_server_maintance;
                            break;
                        case 200:// 服务器错误
                            messageRes = R.string.str_sync_server_err_no_errorcode;
                            break;
                        default:// 未知错误
                            messageRes = R.string.str_tm_rollback_unknown_error;
                            FileLog.logError("TimeMachineRollBackingActivity", "TIMEMACHINE_ROLLBACK_FINISH ERROR CODE : " + nextId);
                        }
					}
				} else if (ret == ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL) {// 归档流程失败
					messageRes = R.string.str_tm_rollback_fail_detail;
				} else if (ret == ITimeMachine.TimeMachineReturnValue.ROLLBACK_SYNC_ERROR) {// 归档同步过程失败
					ProtocolConfig config = (ProtocolConfig)pMessage.obj2;
					syncError = true;
					// 同步错误码
					errorCode = config.getRetries();
					// 同步状态值
					int state = config.getState();
					switch (state) {
					case 1:// 需要重新登录
						messageRes = R.string.str_tm_rollback_fail_relogin;
						break;
					case 2:// 终端错误
						messageRes = R.string.str_tm_rollback_fail_client_error;
						break;
					// State 6 shares the network-error text with 3. Because of that, the dialog
					// omits the error code for both.
					case 3:// 网络错误
                    case 6:
						messageRes = R.string.str_tm_rollback_fail_net_error;
						break;
					// State 5 keeps the generic failure detail set earlier in this case.
					case 5:
						break;
					default:
						messageRes = R.string.str_tm_rollback_fail_detail;
					}
				} else if (ret == ITimeMachine.TimeMachineReturnValue.DATABASE_ERROR) {
                    errorCode = 33003;
                    syncError = true;
                }
                // The dialog is skipped once the activity is finishing. Any Throwable from
                // showDialog is logged and otherwise ignored.
                if (TimemachineRollBackingActivity.this != null && !isFinishing()) {
                    try {
                        // Activity caches a managed dialog per id. onCreateDialog runs only for
                        // the first showDialog(300), and later calls show that same dialog.
                        showDialog(300);
                    } catch (Throwable e) {
                        FileLog.logInfo("TimeMachineRollBackingActivity", "" + e.toString());
                    }
                }
			}
				break;
			default: {
				break;
			}
			}
		}
	};
	
	/**
	 * Observer callbacks only log, play sounds and post messages, and leave all view work to the
	 * handler.
	 */
	public void onRollBackVersionBegin() {
		FileLog.logInfo("TimeMachineRollBackingActivity", "onRollBackVersionBegin");
		SoundPlayer.playClock();
		Message msg = handler.obtainMessage(200);
		handler.sendMessage(msg);
	}

	/**
	 * Posts message 201 with the percentage in arg1.
	 */
	public void onRollBackProgressChanged(int percentage) {
		FileLog.logInfo("TimeMachineRollBackingActivity", "onRollBackProgressChanged");
		Message progressUpdate = new Message();
		progressUpdate.what = 201;
		progressUpdate.arg1 = percentage;
		handler.sendMessage(progressUpdate);
	}
	
	/**
	 * Only the percentage is forwarded. photoType and rangeId are not passed to the handler.
	 */
	public void onRollBackPhotoProgressChanged(int percentage, int photoType, int rangeId) {
		FileLog.logInfo("TimeMachineRollBackingActivity", "onRollBackPhotoProgressChanged");
		Message progressUpdate = new Message();
		progressUpdate.what = 203;
		progressUpdate.arg1 = percentage;
		handler.sendMessage(progressUpdate);
	}

	/**
	 * Bundles the result into a PMessage for message 202. errorCode travels as arg1, which the
	 * net-failure branch reads as nextId.
	 */
	public void onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue ret, ProtocolConfig config,int errorCode) {
		FileLog.logInfo("TimeMachineRollBackingActivity", "onRollBackVersionFinish");
		SoundPlayer.pause();
		SoundPlayer.playXiu();
		Message result = new Message();
		result.what = 202;
        PMessage resultData = new PMessage();
        resultData.arg1 = errorCode;
        resultData.obj1 = ret;
        resultData.obj2 = config;
        result.obj = resultData;
		handler.sendMessage(result);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 300: {// 归档完成后的提示窗口
			// Guards against reaching the dialog before message 202 has set the texts.
			if (titleRes == 0) {
				titleRes = R.string.str_tm_rollback_fail;
			}
			if (messageRes == 0) {
				messageRes = R.string.str_tm_rollback_fail_detail;
			}
			// Unless the detail is the network-error text, the code is appended. For example,
			// state 2 with code 12 shows the client-error text followed by a new line and "(" +
			// label + "12)".
			if (syncError) { // there is synchronization error
				if (SentinelCodeChecker.isSentinelCode(errorCode)) {
					SoftUseUploadController.reportCount(31242, false);
				}
                String message = getString(messageRes);
                // not network error
                if (messageRes != R.string.str_tm_rollback_fail_net_error) {
                    message += "\n(" + getString(R.string.str_tm_rollback_error_code) + errorCode + ")";
                }
                DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, TimemachineRollBackingActivity.class);
                dialogBuilder.setMessageRes(titleRes)
                        .setSecondaryMessage(message)
                        .setIconRes(0)
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // For a sentinel code, contacts read/write permission is
                                // requested. The activity then finishes whether or not it is
                                // granted.
                                if (SentinelCodeChecker.isSentinelCode(errorCode)) {
                                    new PermissionRequest.PermissionRequestBuilder().with(TimemachineRollBackingActivity.this).permissions(
                                            "android.permission.READ_CONTACTS",
                                            "android.permission.WRITE_CONTACTS"
                                    ).callback(new PermissionRequest.IPermissionRequestCallback() {
                                        @Override
                                        public void onAllowed() {
                                            FileLog.logInfo("TimeMachineRollBackingActivity    PERMISSION", "onAllowed");
                                        }

                                        @Override
                                        public void onDenied(List<String> noPermissions) {
                                            FileLog.logInfo("TimeMachineRollBackingActivity    PERMISSION", "onDenied : " + noPermissions);
                                        }
                                    }).rationaleTips(R.string.str_time_machine_contact_permission_rationale).build().request();
                                }
                                dialog.dismiss();
                                TimemachineRollBackingActivity.this.finish();
                            }
                        });
                dialog = dialogBuilder.create(1);
			} else if (netError) {
				DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, TimemachineRollBackingActivity.class);
				dialogBuilder.setMessageRes(titleRes)
						.setSecondaryMessageRes(messageRes)
						.setIconRes(0)
						.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                        TimemachineRollBackingActivity.this.finish();
		                    }
		                });
                dialog = dialogBuilder.create(1);
            } else {
            	DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, TimemachineRollBackingActivity.class);
    		    dialogBuilder.setMessageRes(titleRes)
    		            .setSecondaryMessageRes(messageRes)
    		            .setIconRes(0)
    		            .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
    		                public void onClick(DialogInterface dialog, int which) {
    		                    dialog.dismiss();
                                // 若归档成功，返回码为RESULT_OK
                                if (succeeded) {
                                    setResult(Activity.RESULT_OK);
                                }
    		                    TimemachineRollBackingActivity.this.finish();
    		                }
    		            });
                dialog = dialogBuilder.create(1);
    		    dialog.setCancelable(false);
            }
		}
		break;
		// Any other id gets an empty Dialog.
		default:
			dialog = new Dialog(this);
			break;
		}
		return dialog;
	}
	
	/**
	 * start PwdDialogActivity
	 */
	protected void startPasswordActivity() {
		 Intent intent = new Intent();
         intent.setClass(this, PimPwdDialogActivity.class);
         startActivityForResult(intent, 0);
	}

	/**
	 * Request code 1 must match the authorization branch in onActivityResult. It is used both by
	 * onCreate and by nextId 4.
	 */
	private void startAuthorizationActivity() {
		Intent intent = new Intent(this, AuthorizationActivity.class);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileLog.logInfo("TimeMachineRollBackingActivity", "onActivityResult");
		if (requestCode == 0) {// 调用输入密码界面返回
			FileLog.logInfo("TimeMachineRollBackingActivity", "onActivityResult REQUESTCODE_TIMEMACHINE_ROLLBACK_NEED_PSW");
			if (resultCode == RESULT_OK) {
				startAnimations();
			} else {
				this.finish();
			}
		}
		else if (requestCode == 1) {
			FileLog.logInfo("TimeMachineRollBackingActivity", "onActivityResult REQUESTCODE_AUTHOR");
			if (resultCode == RESULT_OK){
				startAnimations();
			} else {
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!finished && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		FileLog.logInfo("TimeMachineRollBackingActivity", "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		FileLog.logInfo("TimeMachineRollBackingActivity", "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		FileLog.logInfo("TimeMachineRollBackingActivity", "onDestroy");
		super.onDestroy();
		SoundPlayer.release();
		SoundPlayer.getInstance(getApplicationContext());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		DialogManager.dismissAll(TimemachineRollBackingActivity.class);
	}

	/** {@inheritDoc} */
	@Override
    protected void onPause() {
        super.onPause();
        FileLog.logInfo("TimeMachineRollBackingActivity", "onPause()");
        if (started) {
            SoundPlayer.pause();
        }
    }
    
    /**
	 * 初始化结果回调
	 * 
	 * @param ret 结果码
	 */
	private void onInitFinished(int ret, final int checkPim, final String guid) {
		if (ret != 0) {
			onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL, null,ret);
			FileLog.logInfo("TimeMachineRollBackingActivity", "RollbackThread init failed " + ret);
		} else {
			if(UserIdentityProcessor.getInstance().getCheckPim()){
				FileLog.logInfo("CheckPim", "TimemachineRollBackingActivity : notifyGetUserIdFinished needCheckPim ");
				onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue.ROLLBACK_NET_FAIL, null,102);
			}else{
				ITimeMachine process = TimeMachineFactory.getTimeMachineProcessor(TimemachineRollBackingActivity.this, TimemachineRollBackingActivity.this);
				int timeId = StatisticsFactory.getStatisticsUtil().getLocalContactNum(TimemachineRollBackingActivity.this);
				process.rollBackVersion(versionId, 1, 0, timeId, guid);
			}
		}
	}
}
