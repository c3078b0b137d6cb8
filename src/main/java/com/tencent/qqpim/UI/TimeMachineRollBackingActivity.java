/*
 * Runs a time machine rollback to the version id passed in the intent extras, while a clock face
 * with backward-spinning hands and a ticking sound shows progress. onCreate either launches
 * authorization first and starts the rollback only after an OK result, or starts it directly.
 * startRollBack shows the clock, attaches the hand animations and hands the work to
 * RollbackThread. The ITimeMachineObserver callbacks do not touch views; each one posts a message
 * (200 begin, 201 progress, 203 photo progress, 202 finish) to RollBackHandler. The failure dialog
 * 300 is built from the netError, showFailPrefix, titleResId, messageResId and errorCode fields,
 * so these must hold the failure details before it is shown.
 */
package com.tencent.qqpim.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.util.ClockMusicPlayer;
import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.qqpim.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IGetUserIdentityObserver;
import com.tencent.qqpim.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.qqpim.sdk.accesslayer.interfaces.timemachine.ITimeMachineObserver;
import com.tencent.qqpim.sdk.account.LoginManager;
import com.tencent.qqpim.sdk.defines.ErrorInfo;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 回滚界面
 */
public class TimeMachineRollBackingActivity extends Activity implements IGetUserIdentityObserver, ITimeMachineObserver{
	FrameLayout clockView;//表盘
	LinearLayout progressLayout;//进度布局
	TextView stateText;//进度状态提示信息
	TextView percentText;//进度百分比
	ImageView hourHand, minuteHand;//时钟的时针分针
	private ClockMusicPlayer clockMusicPlayer = null;
	
	/**
	 * Checked in onKeyDown: while this is false, back presses are consumed and the screen stays
	 * open.
	 */
	boolean backDisabled = false;
	
	String title = "";
	String photoTitle = "";
	
	int titleResId = 0;//弹出框的标题string id
	int messageResId = 0;//弹出框的提示信息的string id
	
	boolean netError = false; //是否显示网络错误的弹出框
	
	boolean showFailPrefix = false; //是否显示带还原失败字样的提示
	
	boolean rollbackDone = false;//判断还原完毕标志
	
	private RotateAnimation minuteAnimation;
	private RotateAnimation hourAnimation;
	
	int errorCode = 0;//错误代码
	
	private int versionId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.i("TimeMachineRollBackingActivity", "onCreate begins");
		super.onCreate(savedInstanceState);
		
		// Reset on every creation, so a recreated activity does not start in the finished state.
		rollbackDone = false;//标志置为false
		
		setContentView(R.layout.layout_timemachine_rollbacking);
		initViews();//填充UI
		//从bundle里取得版本ID
		versionId = getVersionIdFromIntent();
		
		title = this.getResources().getString(R.string.str_timemachine_rollbacking);
		photoTitle = this.getResources().getString(R.string.str_timemachine_rollbacking_photo);
		
		//需要授权时先进行授权
		if (LoginManager.getInstance().needsAuthorization()) {			
			// If authorization is needed, the rollback waits for request code 1 in
			// onActivityResult. The isFinishing check keeps an activity that is already closing
			// from launching it.
			if (!isFinishing()) {
				startAuthorization();
			}
		} else {
			if (clockMusicPlayer != null) {
				clockMusicPlayer.resume();
			}
			startRollBack();
			Logger.i("TimeMachineRollBackingActivity", "onCreate finish");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("TimeMachineRollBackingActivity", "onResume");
		if (clockMusicPlayer != null) {
			clockMusicPlayer.resume();
		}
		
		getWindow().addFlags(0x00400000);
	}
	
	private int getVersionIdFromIntent() {
		// Returns -1 when the intent or its extras are missing. A bundle without VERSION_ID yields
		// 0, which is the Bundle.getInt default.
		int retId = -1;
		Intent intent = getIntent();
		if (intent == null) {
			return retId;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return retId;
		}
		retId = bundle.getInt("VERSION_ID");
		return retId;
	}
	
	
	
	/**
	 * 开始回滚
	 */
    private void startRollBack() {
    	clockView.setVisibility(View.VISIBLE);
    	progressLayout.setVisibility(View.VISIBLE);
		// The animations were built in initViews, which onCreate runs first.
		hourHand.setAnimation(hourAnimation);
		minuteHand.setAnimation(minuteAnimation);
        // The rollback runs on a separate thread, given this activity, so the UI thread stays
        // free.
        new RollbackThread(this, "RollbackThread").start();
	}
	
    private void initViews() {
    	this.getWindow().addFlags(128);//显示Activity时，保持屏幕常亮
    	
    	clockView = (FrameLayout)findViewById(R.id.tm_rollbacking_clock);
    	progressLayout = (LinearLayout)findViewById(R.id.tm_rollbacking_progress);
    	stateText = (TextView)findViewById(R.id.tm_rollbacking_progress_state);
    	percentText = (TextView)findViewById(R.id.tm_rollbacking_progress_percentage);
    	hourHand = (ImageView)findViewById(R.id.tm_rollbacking_hour);
    	minuteHand = (ImageView)findViewById(R.id.tm_rollbacking_minute);
		
    	// Angles go from 360 down to 0, so the hands turn counter-clockwise around the view centre
    	// (0.5, 0.5), repeating forever (repeat count -1). The minute hand makes a turn every 2000
    	// ms and the hour hand every 24000 ms, 12 times slower, as on a real clock.
    	minuteAnimation = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF,
    			0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	minuteAnimation.setInterpolator(new LinearInterpolator());
    	minuteAnimation.setDuration(2000L);
    	minuteAnimation.setRepeatCount(-1);
    	
    	hourAnimation = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF,
    			0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	hourAnimation.setInterpolator(new LinearInterpolator());
    	hourAnimation.setDuration(24000L);
    	hourAnimation.setRepeatCount(-1);
	}
    
	/**
	 * 回滚开始
	 */
    @Override
	public void onRollBackVersionBegin() {
    	Logger.i("TimeMachineRollBackingActivity", "onRollBackVersionBegin");
    	// The clock sound loops until onRollBackVersionFinish stops it. Message 200 lets the
    	// handler update the screen on its own thread.
    	playClockMusic(R.raw.clock, true);
    	Message msg = handler.obtainMessage(200);
    	handler.sendMessage(msg);
	}
    /**
     * 播放闹钟音乐
     * @param musicId
     * @param loop
     */
    private void playClockMusic(int musicId, boolean loop) {
		Logger.i("TimeMachineRollBackingActivity", "playClockMusic enter");
		// The player is created on first playback and then reused; until then, onPause, onStop and
		// onResume do nothing to the sound.
		if (clockMusicPlayer == null) {
			clockMusicPlayer = new ClockMusicPlayer(this);
		}
		if (loop) {
			clockMusicPlayer.playLoop(musicId);
		} else {
			clockMusicPlayer.play(musicId);
		}
	}
	
	/**
	 * 
	 * 停止播放闹钟
	 */
	private void stopClockMusic() {
		if (clockMusicPlayer != null) {
			clockMusicPlayer.stop();
		}
	}

	/**
	 * 回滚进度改变
	 * @param percent
	 */
    @Override
	public void onRollBackProgressChanged(int percent) {
		Logger.i("TimeMachineRollBackingActivity", "onRollBackProgressChanged");
		// A fresh Message is built per report; what 201 separates these reports from the photo
		// ones (203).
		Message msg = new Message();
		msg.what = 201;
		msg.arg1 = percent;
		handler.sendMessage(msg);
	}

    /**
     * 图片回滚过程中
     */
    @Override
	public void onRollBackPhotoProgressChanged(int percent, int arg2, int arg3) {
    	Logger.i("TimeMachineRollBackingActivity", "onRollBackPhotoProgressChanged");
		// Only the percentage travels, in arg1; the extra photo arguments arg2 and arg3 are not
		// forwarded.
		Message msg = new Message();
		msg.what = 203;
		msg.arg1 = percent;
		handler.sendMessage(msg);
	}

    /**
     * 回滚过程结束
     */
    @Override
	public void onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue result,
			ErrorInfo errorInfo, int retCode) {
    	Logger.i("TimeMachineRollBackingActivity", "onRollBackVersionFinish");
		// The looping clock sound is stopped before the one-shot finish sound starts.
		stopClockMusic();
		playClockMusic(R.raw.xiu, false);
		Message msg = new Message();
		msg.what = 202;
		// A Message has only one obj slot, so retCode, result and errorInfo are bundled into a
		// PMessage.
		PMessage pMsg = new PMessage();
		pMsg.arg1 = retCode;
		pMsg.obj1 = result;//结果
		pMsg.obj2 = errorInfo;
		msg.obj = pMsg;
		handler.sendMessage(msg);
		
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		Logger.i("TimeMachineRollBackingActivity", "onPause()");
		if (clockMusicPlayer != null) {
			clockMusicPlayer.pause();
		}
		
	}
    
    /**
     * 回滚结果处理handler
     */
    private final Handler handler = new RollBackHandler(this);
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		String message, title, positiveStr, negativeStr;
		switch (id) {
		case 300://回滚失败弹出框
			// Network errors append the error code unless the message is already the plain
			// net-failure text. For example, another messageResId with errorCode 5 gives the
			// message, a newline and "(<error code label>5)".
			if(netError) {//网络错误弹出框
				message = this.getString(messageResId);
	        	if (messageResId != R.string.str_tm_rollback_fail_net_error) {
	        		message += "\n("+ this.getString(R.string.str_tm_rollback_error_code)+ errorCode + ")";	
	        	}	        	
	        	title = this.getString(titleResId);
	        	positiveStr = this.getString(R.string.str_OK);
				dialog = DialogFactory.createDialog(this,
						title, message,
						0,
						positiveStr, null, new NetErrorDialogListener(this), true, Gravity.CENTER);
			} else if(showFailPrefix) {//有还原失败字样的错误弹出框
				// Uses the same title, but the message is the rollback-failure text, a colon, then
				// the detail text.
				title = this.getString(titleResId);
	        	message = this.getString(R.string.str_tm_rollback_fail)+":"+this.getString(messageResId);
	        	positiveStr = this.getString(R.string.str_OK);
				dialog = DialogFactory.createDialog(this,
						title, message,
						0,
						positiveStr, null, new FailPrefixDialogListener(this), true, Gravity.CENTER);
			} else {
				title = this.getString(titleResId);
	        	message = this.getString(messageResId);
	        	positiveStr = this.getString(R.string.str_OK);
				dialog = DialogFactory.createDialog(this,
						title, message,
						0,
						positiveStr, null, new FailDialogListener(this), true, Gravity.CENTER);
			}
			
			break;
		default:
			// Any other id gets an empty Dialog rather than null.
			dialog = new Dialog(this);
		}	
		return dialog;
	}
    
    
    /**
     * 打开密码验证界面
     */
    protected void startPwdActivity() {
		// Request code 0 is answered in onActivityResult: OK starts the rollback, and anything
		// else finishes the activity.
		Intent intent = new Intent();
		intent.setClass(this, PimPwdDialogActivity.class);
		startActivityForResult(intent,
				0);
	}
    
    /**
     * 开始授权
     */
	final void startAuthorization() {
		final Intent intent = new Intent(this, AuthorizationActivity.class);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.i("TimeMachineRollBackingActivity", "onActivityResult");
		// Password (0) and authorization (1) results are treated alike. super is called after the
		// rollback has been started or the activity finished.
		if (requestCode == 0) {
			Logger.i("TimeMachineRollBackingActivity", "onActivityResult REQUESTCODE_TIMEMACHINE_ROLLBACK_NEED_PSW");
			//密码验证结束
			if (resultCode == Activity.RESULT_OK) {
				startRollBack();
			}  else {
				finish();
			}
		} else if (requestCode == 1) {//授权时登陆
			Logger.i("TimeMachineRollBackingActivity", "onActivityResult REQUESTCODE_AUTHOR");
			if (resultCode == Activity.RESULT_OK) {
				startRollBack();
			} else {
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are swallowed while backDisabled is false; other keys, and back once it is
		// true, get the default handling.
		if (!backDisabled && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onStart() {
		Logger.i("TimeMachineRollBackingActivity", "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.i("TimeMachineRollBackingActivity", "onStop");
		// Sound is paused here as in onPause and picked up again by onResume.
		if (clockMusicPlayer != null) {
			clockMusicPlayer.pause();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Logger.i("TimeMachineRollBackingActivity", "onDestroy");
		// The window flag added in every onResume is cleared when the activity is destroyed.
		super.onDestroy();
		//清除flag
		getWindow().clearFlags(0x00400000);
	}

	@Override
	public void notifyGetUserIdFinished(int errorCode) {
		// A non-zero code is reported through onRollBackVersionFinish as ROLLBACK_TM_FAIL with no
		// ErrorInfo, so it reaches the same failure handling. The return then skips the rollback.
		if (errorCode != 0) {
			onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue.ROLLBACK_TM_FAIL,
					null, errorCode);
			Logger.i("TimeMachineRollBackingActivity",
					"RollbackThread init failed " + errorCode);
			return;
		}
		
		// This activity is both context and observer, so the begin, progress and finish callbacks
		// above receive the processor's reports.
		TimeMachineFactory.getTimeMachineProcessor(this, this).rollBackVersion(versionId);
	}
}
