/*
 * Runs a preview screen where three coloured balls roll along arcs and three round buttons lead to
 * the soft, time-machine and recycle-bin features. Background-service and download listeners are
 * attached in registerListeners and detached in onDestroy. On each resume the views are shrunk to
 * zero, a delayed task is posted after 100 ms, and three lowest-priority loader threads are
 * started. Every navigation click first plays the ball and button exit animations, then posts its
 * delayed task after 1200 ms. The running download count is computed from the download manager and
 * handed to the UI thread.
 */
package com.tencent.qqpim.apps.obterel.functionmodule.update.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.obterel.download.DownloadListener;
import com.tencent.qqpim.apps.obterel.download.DownloadManager;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import account.AccountApiProvider;
import com.tencent.qqpim.sdk.config.preference.SdkConfig;
import com.tencent.qqpim.sdk.softuseinfoupload.report.SoftUseInfoUploader;
import com.tencent.qqpim.service.background.BackgroundService;
import com.tencent.qqpim.ui.account.AccountMobileLoginActivity;
import com.tencent.qqpim.ui.account.LoginSelectActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.obterel.CustomArcs;
import com.tencent.belnonor.ui.components.obterel.CustomCircleView;
import com.tencent.belnonor.ui.components.obterel.rollingball.RollingBall;
import app.report2.SoftUseUploadController;
import com.tencent.qqpim.ui.helper.dialog.ActivityStackManager;
import com.tencent.qqpim.ui.helper.dialog.ConfirmDialogBuilder;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.BackgroundServiceListener;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.List;

public class ObterelPreviewActivity extends PimBaseActivity implements View.OnClickListener{
	
	/**
	 * Ball radii, set on each ball and halved with >>1 for margins: 70 >> 1 gives a 35 offset for
	 * the first ball.
	 */
	private static int BALL_RADIUS_1 = 70;
	private static int BALL_RADIUS_2 = 60;
	private static int BALL_RADIUS_3 = 50;

	/**
	 * Per-ball values passed to RollingBall.setDuration; each ball gets its own, so the three move
	 * at different speeds.
	 */
	private static int DURATION_1 = 16000;
	private static int DURATION_2 = 14000;
	private static int DURATION_3 = 12000;
	
	/**
	 * ARGB colours with a fully opaque 0xff alpha byte, one per ball.
	 */
	private static int COLOR_1 = 0xffb0d2ec;
	private static int COLOR_2 = 0xfff5d39d;
	private static int COLOR_3 = 0xffb8d6b6;

	private RollingBall ballOne;
	private RollingBall ballTwo;
	private RollingBall ballThree;
	CustomCircleView softButton;
	CustomCircleView timeMachineButton;
	CustomCircleView recycleBinButton;
	private CustomArcs arcs;
	
	/**
	 * 上一次点击返回时间
	 */
	private long lastBackPressTime;
	/**
	 * 球的入场动画集
	 */
	private AnimatorSet ballEnterSet = null;
	/**
	 * 球的退场动画集
	 */
	private AnimatorSet ballExitSet = null;
	/**
	 * button的脉冲动画集
	 */
	private AnimatorSet buttonPulseSet = null;
	
	/**
	 * Rebuilt on every call to startButtonExitAnimation, unlike the enter and pulse sets, which
	 * are built once and reused.
	 */
	private AnimatorSet buttonExitSet = null;
	
	/**
	 * 后台监听 
	 */
	private final  BackgroundServiceListener backgroundListener = new BackgroundServiceCallback(this);
	/**
	 * Added in registerListeners and removed in onDestroy; both listeners hold this activity.
	 */
	private DownloadListener downloadListener = new DownloadCallback(this);
	
	/**
	 * 云端列表
	 */
	List  cloudSoftList = null;
	
	/**
	 * 时光机
	 */
	List timeMachineList = null;
	
	/**
	 * 回收站
	 */
	int recycleCount = 0;
	
	/**
	 * The two numeric codes are the message types backgroundListener is registered for; the same
	 * listener object is unregistered once in onDestroy.
	 */
	@Override
	protected void registerListeners() {
		//监听后台推送的消息
		BackgroundService.getInstance().registerListener(backgroundListener,8215);
		BackgroundService.getInstance().registerListener(backgroundListener,8206);
		DownloadManager.getInstance().addListener(downloadListener);
	}

	@Override
	protected void initView() {
		// Below API 14 a different layout is used and the arcs and balls are never looked up, so
		// arcs and the ball fields stay null there; every later use of them is guarded by the same
		// SDK check or a null check.
		if (Build.VERSION.SDK_INT < 14) {
			setContentView(R.layout.obterel_preview_v2);
		}else{
		setContentView(R.layout.obterel_preview);
		}
		final AndroidLTopbar topbar = (AndroidLTopbar)this.findViewById(R.id.obterel_preview_topbar);
		topbar.setMainUiTitle(this.getString(R.string.obterel_title));
		topbar.setRightEdgeImageView(true, new CloseTopbarListener(this),R.drawable.close_no_transparent_icon);
		this.findViewById(R.id.obterel_preview_btn_question).setOnClickListener(this);
		
		if(Build.VERSION.SDK_INT >= 14){
			arcs = (CustomArcs) findViewById(R.id.obterel_preview_arcs);
			// Offsets the arcs by half the largest ball radius, 70 >> 1 = 35.
			arcs.setMarginTop(BALL_RADIUS_1 >> 1);
			
			ballOne = (com.tencent.qqpim.ui.components.obterel.rollingball.RollingBall) findViewById(R.id.rollingball1);
			ballTwo = (com.tencent.qqpim.ui.components.obterel.rollingball.RollingBall) findViewById(R.id.rollingball2);
			ballThree = (RollingBall) findViewById(R.id.rollingball3);
			
			//第一层
			ballOne.setColor(COLOR_1);
			ballOne.setDuration(DURATION_1);
			// Shifts the ball left by half its radius so it sits on the arc's x coordinate; the
			// rotate radius is half the arc diameter.
			ballOne.setMarginLeft(CustomArcs.firstArcX - (BALL_RADIUS_1 >> 1));
			ballOne.setRotateRadius(CustomArcs.firstArcDiameter >> 1);
			ballOne.setBallRadius(BALL_RADIUS_1);
			ballOne.setMarginTop(CustomArcs.firstArcTop);
			
			//第二层
			ballTwo.setColor(COLOR_2);
			ballTwo.setDuration(DURATION_2);
			ballTwo.setMarginLeft(CustomArcs.secondArcX - (BALL_RADIUS_2 >> 1));
			ballTwo.setRotateRadius(CustomArcs.secondArcDiameter >> 1);
			ballTwo.setBallRadius(BALL_RADIUS_2);
			// Pushes the smaller ball down by half the radius difference, (70 - 60) >> 1 = 5,
			// relative to the arc top.
			ballTwo.setMarginTop(CustomArcs.secondArcTop + ((BALL_RADIUS_1 - BALL_RADIUS_2 ) >> 1));
			
			//第三层
			ballThree.setColor(COLOR_3);
			ballThree.setDuration(DURATION_3);
			ballThree.setMarginLeft(CustomArcs.thirdArcX - (BALL_RADIUS_3 >> 1));
			ballThree.setRotateRadius(CustomArcs.thirdArcDiameter >> 1);
			ballThree.setBallRadius(BALL_RADIUS_3);
			// Same offset for the smallest ball: (70 - 50) >> 1 = 10.
			ballThree.setMarginTop(CustomArcs.thirdArcTop + ((BALL_RADIUS_1 - BALL_RADIUS_3 ) >> 1));
		}
		
		softButton = (CustomCircleView) findViewById(R.id.obterel_preview_btn_soft);
		softButton.setOnClickListener(this);
		
		timeMachineButton = (CustomCircleView) findViewById(R.id.obterel_preview_btn_timemachine);
		timeMachineButton.setOnClickListener(this);
		
		recycleBinButton = (CustomCircleView) findViewById(R.id.obterel_preview_btn_recyclebin);
		recycleBinButton.setOnClickListener(this);
		
		// Computes the initial download count as soon as the views exist, using the UNKNOW state.
		updateDownloadCount(ObterelState.UNKNOW);
	}

	@Override
	protected void checkLogin() {
		// Reports the usage event before checking login state, so it is sent whether or not the
		// user is logged in.
		SoftUseInfoUploader.report(30989);
		if (!AccountApiProvider.getAccount().isLogined()) {
			jumpToLogin();
		} 
	}

	/**
	 * 跳到登录页面
	 */
	private void jumpToLogin() {
		SoftUseUploadController.reportCount(26, false);
		// Reads the last logged-in account type, defaulting to 0 when none is stored; only type 2
		// opens the mobile login page, and every other value opens the login selector.
		int accountType = SdkConfig.getInstance().getInt("LAST_LOGINED_ACCOUNT_TYPE", 0);
		Intent intent = new Intent();
		//上次登录账号类型为2时进入手机号登录页
		if (2 == accountType) {
			intent.setClass(ObterelPreviewActivity.this, AccountMobileLoginActivity.class);
		} else {
			intent.setClass(ObterelPreviewActivity.this, LoginSelectActivity.class);
		}
		
		// The Handler binds to the calling thread's looper, and the login page opens after a 1200
		// ms delay instead of at once.
		Handler handler = new Handler();
		handler.postDelayed(new LoginDelayTask(this, intent), 1200);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The enter animations only give scaleX/scaleY a target of 1, so they grow from whatever
		// scale the view has; zeroing here makes every resume start the views from nothing.
		if (Build.VERSION.SDK_INT >= 14) {
			//入场动画前先将球和按钮缩放为0
			ballOne.setScaleX(0);
			ballOne.setScaleY(0);
			ballTwo.setScaleX(0);
			ballTwo.setScaleY(0);
			ballThree.setScaleX(0);
			ballThree.setScaleY(0);
			
			softButton.setScaleX(0);
			softButton.setScaleY(0);
			timeMachineButton.setScaleX(0);
			timeMachineButton.setScaleY(0);
			recycleBinButton.setScaleX(0);
			recycleBinButton.setScaleY(0);
		}
		
		Handler updateHandler = new Handler();
		// Posted 100 ms after resume on this thread's looper.
		updateHandler.postDelayed(new ResumeDelayTask(this), 100);
		
		//云端联网软件读取
		Thread cloudThread = new Thread(new CloudSoftLoadTask(this), "GET_CLOUD_SOFT");
		// Three new loader threads start on every resume, each at the lowest priority so they
		// yield to the UI thread.
		cloudThread.setPriority(Thread.MIN_PRIORITY);
		cloudThread.start();
		
		//时光机
		Thread timeMachineThread = new Thread(new TimeMachineLoadTask(this), "GET_TIMECHINE");
		timeMachineThread.setPriority(Thread.MIN_PRIORITY);
		timeMachineThread.start();
		
		//回收站
		Thread recyleThread = new Thread(new RecycleBinLoadTask (this), "GET_RECYCLE");
		recyleThread.setPriority(Thread.MIN_PRIORITY);
		recyleThread.start();
		
	}

	
	/**
	 * 开启动画
	 */
	final void startBallEnterAnimation(){
		if(Build.VERSION.SDK_INT >= 14){
			// Built only once per activity, so the x/y targets are the positions the balls had on
			// the first call. After the exit animation has moved them to 0, a later run animates
			// them back to those captured positions.
			if (ballEnterSet == null) {
				PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f);
			    PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f);
			    PropertyValuesHolder trans = PropertyValuesHolder.ofFloat("x", (float) ballOne.getX());
			    PropertyValuesHolder trans1 = PropertyValuesHolder.ofFloat("y", (float) ballOne.getY());
			    ObjectAnimator animatorOne = ObjectAnimator.ofPropertyValuesHolder(ballOne, scaleX, scaleY,trans,trans1).setDuration(1500);
			    
			    PropertyValuesHolder scaleX1 = PropertyValuesHolder.ofFloat("scaleX", 1f);
			    PropertyValuesHolder scaleY1 = PropertyValuesHolder.ofFloat("scaleY", 1f);
			    PropertyValuesHolder trans2 = PropertyValuesHolder.ofFloat("x", (float) ballTwo.getX());
			    ObjectAnimator animatorTwo = ObjectAnimator.ofPropertyValuesHolder(ballTwo, scaleX1, scaleY1,trans2).setDuration(1500);
			    // Staggered starts of 0, 266 and 400 ms make the balls appear one after another;
			    // the second ball's holders animate x but not y.
			    animatorTwo.setStartDelay(266);
			    
			    PropertyValuesHolder scaleX2 = PropertyValuesHolder.ofFloat("scaleX", 1f);
			    PropertyValuesHolder scaleY2 = PropertyValuesHolder.ofFloat("scaleY", 1f);
			    PropertyValuesHolder trans3 = PropertyValuesHolder.ofFloat("x", (float) ballThree.getX());
			    PropertyValuesHolder trans7 = PropertyValuesHolder.ofFloat("y", (float) ballThree.getY());
			    ObjectAnimator animatorThree = ObjectAnimator.ofPropertyValuesHolder(ballThree, scaleX2, scaleY2,trans3,trans7).setDuration(1500);
			    animatorThree.setStartDelay(400);
			    
			    ballEnterSet = new AnimatorSet();
			    ballEnterSet.playTogether(animatorOne,animatorTwo,animatorThree);
			}
			// Prevents restarting a set that is still running; the rolling motion below is started
			// on every call regardless.
			if(!ballEnterSet.isStarted()){
				ballEnterSet.start();
			}
			//小球的移动动画
			ballOne.startRolling(0L);
			ballTwo.startRolling(0L);
			ballThree.startRolling(0L);
		}
	}
	
	
    /**
     * button的脉冲动画开启
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void startButtonPulseAnimation(){
    	// Requires API 14 (ICE_CREAM_SANDWICH), the same bound the other animation methods use.
    	if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	    	if (buttonPulseSet == null) {
	    		PropertyValuesHolder scaleX1;
	    		PropertyValuesHolder scaleY1;
	    		PropertyValuesHolder trans2;
	    		PropertyValuesHolder trans3;
	    		PropertyValuesHolder scaleX11;
	    		PropertyValuesHolder scaleY11;
	    		PropertyValuesHolder trans5;
	    		PropertyValuesHolder trans4;
	    		PropertyValuesHolder trans7;
	    		PropertyValuesHolder scaleX111;
	    		PropertyValuesHolder scaleY111;
	    		PropertyValuesHolder scaleXX;
	    		PropertyValuesHolder scaleYY;
	    		
	    		//兼容240dpi底线
	    		if(PlatformInfo.getDpi() <= 240){
			    	scaleX1 = PropertyValuesHolder.ofFloat("scaleX", 1.3f);
			    	scaleY1 = PropertyValuesHolder.ofFloat("scaleY", 1.3f);
			        trans2 = PropertyValuesHolder.ofFloat("x", (float) softButton.getX()*0.4F);
			        trans3 = PropertyValuesHolder.ofFloat("y", (float) softButton.getY()*0.5F);
			        
			        scaleX11 = PropertyValuesHolder.ofFloat("scaleX", 1f);
			        scaleY11 = PropertyValuesHolder.ofFloat("scaleY", 1f);
			        trans5 = PropertyValuesHolder.ofFloat("x", (float) timeMachineButton.getX()*1.8F);
			        
			        scaleX111 = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
				    scaleY111 = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
			        trans4 = PropertyValuesHolder.ofFloat("x", (float) recycleBinButton.getX()*0.3F);
			        trans7 = PropertyValuesHolder.ofFloat("y", (float) recycleBinButton.getY()*1.46f);
			        // Pulse scale ranges used by the looping animator below; in the 240 dpi band
			        // the soft button swings between 1.3 and 1.2.
			        scaleXX = PropertyValuesHolder.ofFloat("scaleX", 1.3f,1.2F);
				    scaleYY = PropertyValuesHolder.ofFloat("scaleY", 1.3f,1.2F);
	    		}else if(PlatformInfo.getDpi() < 320){
			    	scaleX1 = PropertyValuesHolder.ofFloat("scaleX", 1.4f);
			    	scaleY1 = PropertyValuesHolder.ofFloat("scaleY", 1.4f);
			        trans2 = PropertyValuesHolder.ofFloat("x", (float) softButton.getX()*0.55F);
			        trans3 = PropertyValuesHolder.ofFloat("y", (float) softButton.getY()*0.5F);
			        
			        scaleX11 = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
			        scaleY11 = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
			        trans5 = PropertyValuesHolder.ofFloat("x", (float) timeMachineButton.getX()*1.8F);
			        
			        scaleX111 = PropertyValuesHolder.ofFloat("scaleX", 1.22f);
				    scaleY111 = PropertyValuesHolder.ofFloat("scaleY", 1.22f);
			        trans4 = PropertyValuesHolder.ofFloat("x", (float) recycleBinButton.getX()*0.44F);
			        trans7 = PropertyValuesHolder.ofFloat("y", (float) recycleBinButton.getY()*1.36f);
			        scaleXX = PropertyValuesHolder.ofFloat("scaleX", 1.4f,1.3F);
				    scaleYY = PropertyValuesHolder.ofFloat("scaleY", 1.4f,1.3F);
			    }else{
		    		//默认值
			    	scaleX1 = PropertyValuesHolder.ofFloat("scaleX", 1.5f);
			    	scaleY1 = PropertyValuesHolder.ofFloat("scaleY", 1.5f);
			        trans2 = PropertyValuesHolder.ofFloat("x", (float) softButton.getX()*0.55F);
			     
			        trans3 = PropertyValuesHolder.ofFloat("y", (float) softButton.getY()*0.5F);
			        
			        scaleX11 = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
			        scaleY11 = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
			        trans5 = PropertyValuesHolder.ofFloat("x", (float) timeMachineButton.getX()*1.8F);
			        
			        scaleX111 = PropertyValuesHolder.ofFloat("scaleX", 1.22f);
				    scaleY111 = PropertyValuesHolder.ofFloat("scaleY", 1.22f);
			        trans4 = PropertyValuesHolder.ofFloat("x", (float) recycleBinButton.getX()*0.44F);
			        trans7 = PropertyValuesHolder.ofFloat("y", (float) recycleBinButton.getY()*1.36f);
			        scaleXX = PropertyValuesHolder.ofFloat("scaleX", 1.5f,1.4F);
				    scaleYY = PropertyValuesHolder.ofFloat("scaleY", 1.5f,1.4F);
			    }
	    		
	    		// The three entry animators last 800 ms with staggered delays of 200, 266 and 400
	    		// ms.
	    		ObjectAnimator softBxPrevviewButtonOne = ObjectAnimator.ofPropertyValuesHolder(softButton, scaleX1, scaleY1,trans2,trans3).setDuration(800);
	    		softBxPrevviewButtonOne.setStartDelay(200);
	    		
	    		ObjectAnimator softBxPrevviewButtonTwo = ObjectAnimator.ofPropertyValuesHolder(timeMachineButton, scaleX11, scaleY11,trans5).setDuration(800);
	    		softBxPrevviewButtonTwo.setStartDelay(266);
	    		
	    		ObjectAnimator softBxPrevviewButtonThree = ObjectAnimator.ofPropertyValuesHolder(recycleBinButton, scaleX111, scaleY111,trans4,trans7).setDuration(800);
	    		softBxPrevviewButtonThree.setStartDelay(400);
	    		
	    		// Animates only the soft button's scale, not translation. It repeats forever,
	    		// reversing each 1000 ms cycle, and starts after 800 ms. Because of this animator
	    		// the whole set never finishes by itself and must be cancelled.
	    		ObjectAnimator translationYAnimator = ObjectAnimator.ofPropertyValuesHolder(softButton, scaleXX, scaleYY).setDuration(1000);
	    		translationYAnimator.setRepeatCount(ValueAnimator.INFINITE);
	    		translationYAnimator.setRepeatMode(ObjectAnimator.REVERSE);
	    		translationYAnimator.setStartDelay(800);
	    		
	    		buttonPulseSet = new AnimatorSet();
	    		buttonPulseSet.playTogether(softBxPrevviewButtonOne,softBxPrevviewButtonTwo,softBxPrevviewButtonThree,translationYAnimator);
	    	}
	    	if(!buttonPulseSet.isStarted()){
	    		buttonPulseSet.start();
	    	}
    	}
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Cancelling lets the reused pulse set pass the isStarted check and restart on the next
    	// call.
    	if (Build.VERSION.SDK_INT >= 14) {
	    	if(buttonPulseSet!=null){
		    	buttonPulseSet.cancel();
	    	}
    	}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BackgroundService.getInstance().unregisterListener(backgroundListener);
		DownloadManager.getInstance().removeListener(downloadListener); 
		// Releases this activity class from the activity stack manager after both listeners are
		// removed.
		ActivityStackManager.release(getClass());
	}
	

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Presses less than 1200 ms after the last accepted one are ignored, so a double press
		// cannot start the exit animations twice; super.onBackPressed is never called here.
		if (currentTime - lastBackPressTime < 1200) {
			return;
		} else {
			lastBackPressTime = currentTime;
		}
		if(arcs != null){
			arcs.setVisibility(View.INVISIBLE);
		}
		
		startBallExitAnimation();
		startButtonExitAnimation();
		
		Handler updateHandler = new Handler();
		// 1200 ms matches the end of the last exit animator: a 400 ms delay plus 800 ms duration.
		updateHandler.postDelayed(new BackPressDelayTask(this), 1200);
	}
	
	private void startButtonExitAnimation(){
		if(Build.VERSION.SDK_INT >= 14){
			if(buttonPulseSet !=null){
				// The pulse set contains an infinite animator, so it must be stopped before the
				// buttons can shrink.
				buttonPulseSet.cancel();
				buttonPulseSet.end();
			}
			
			PropertyValuesHolder scaleX3 = PropertyValuesHolder.ofFloat("scaleX", 0f);
		    PropertyValuesHolder scaleY3 = PropertyValuesHolder.ofFloat("scaleY", 0f);
			// Targets divide the current position by a factor. For the soft button's x this undoes
			// the 0.55 used above 240 dpi: 110 / 0.55 = 200. The other factors differ from the
			// pulse ones.
			PropertyValuesHolder trans3 = PropertyValuesHolder.ofFloat("x", (float) softButton.getX()/0.55F);
		    PropertyValuesHolder trans1 = PropertyValuesHolder.ofFloat("y", (float) softButton.getY()/0.55F);
		    ObjectAnimator animatorOne = ObjectAnimator.ofPropertyValuesHolder(softButton, scaleX3, scaleY3,trans3,trans1).setDuration(800);
		    
		    PropertyValuesHolder scaleX4 = PropertyValuesHolder.ofFloat("scaleX", 0f);
		    PropertyValuesHolder scaleY4 = PropertyValuesHolder.ofFloat("scaleY", 0f);
		    PropertyValuesHolder trans2 = PropertyValuesHolder.ofFloat("x", (float) timeMachineButton.getX()/1.6F);
		    ObjectAnimator animatorTwo = ObjectAnimator.ofPropertyValuesHolder(timeMachineButton, scaleX4, scaleY4,trans2).setDuration(800);
		    animatorTwo.setStartDelay(266);
		  
			PropertyValuesHolder scaleX5 = PropertyValuesHolder.ofFloat("scaleX", 0f);
		    PropertyValuesHolder scaleY5 = PropertyValuesHolder.ofFloat("scaleY", 0f);
		    PropertyValuesHolder trans4 = PropertyValuesHolder.ofFloat("x", (float) recycleBinButton.getX()/0.5F);
		    PropertyValuesHolder trans7 = PropertyValuesHolder.ofFloat("y", (float) recycleBinButton.getY()/1.4F);
		    ObjectAnimator animatorThree = ObjectAnimator.ofPropertyValuesHolder(recycleBinButton, scaleX5, scaleY5,trans4,trans7).setDuration(800);
		    animatorThree.setStartDelay(400);
		    // A new set is made and started on every call, with no isStarted check.
		    buttonExitSet = new AnimatorSet();
		    buttonExitSet.playTogether(animatorOne,animatorTwo,animatorThree);
		    buttonExitSet.start();
		}
	}
	
	/**
	 * 球的退场动画
	 * 
	 */
	private void startBallExitAnimation() {
		if (Build.VERSION.SDK_INT >= 14) {
			// Stops the entry set so it cannot fight the exit animators over scale and position;
			// the set is kept for reuse on the next entry.
			if (ballEnterSet != null) {
				ballEnterSet.cancel();
				ballEnterSet.end();
			}

			PropertyValuesHolder scaleX3 = PropertyValuesHolder.ofFloat("scaleX", 0f);
			PropertyValuesHolder scaleY3 = PropertyValuesHolder.ofFloat("scaleY", 0f);
			// Balls shrink to scale 0 while moving to x = 0 and y = 0; the second ball moves only
			// on x.
			PropertyValuesHolder trans3 = PropertyValuesHolder.ofFloat("x", (float) 0);
			PropertyValuesHolder trans1 = PropertyValuesHolder.ofFloat("y", (float) 0);
			ObjectAnimator animatorOne = ObjectAnimator.ofPropertyValuesHolder(ballOne, scaleX3, scaleY3, trans3, trans1)
					.setDuration(800);

			PropertyValuesHolder scaleX4 = PropertyValuesHolder.ofFloat("scaleX", 0f);
			PropertyValuesHolder scaleY4 = PropertyValuesHolder.ofFloat("scaleY", 0f);
			PropertyValuesHolder trans2 = PropertyValuesHolder.ofFloat("x", (float) 0);
			ObjectAnimator animatorTwo = ObjectAnimator.ofPropertyValuesHolder(ballTwo, scaleX4, scaleY4, trans2)
					.setDuration(800);
			animatorTwo.setStartDelay(266);

			PropertyValuesHolder scaleX5 = PropertyValuesHolder.ofFloat("scaleX", 0f);
			PropertyValuesHolder scaleY5 = PropertyValuesHolder.ofFloat("scaleY", 0f);
			PropertyValuesHolder trans4 = PropertyValuesHolder.ofFloat("x", (float) 0);
			PropertyValuesHolder trans7 = PropertyValuesHolder.ofFloat("y", (float) 0);
			ObjectAnimator animatorThree = ObjectAnimator.ofPropertyValuesHolder(ballThree, scaleX5, scaleY5, trans4, trans7)
					.setDuration(800);
			animatorThree.setStartDelay(400);
			ballExitSet = new AnimatorSet();
			ballExitSet.playTogether(animatorOne, animatorTwo, animatorThree);
			ballExitSet.start();

			// Stops the rolling motion started in startBallEnterAnimation.
			ballOne.stopRolling();
			ballTwo.stopRolling();
			ballThree.stopRolling();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id to the four clickable views wired in initView; any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.obterel_preview_btn_question:
			onQuestionClicked();
			break;
		case R.id.obterel_preview_btn_soft:
			onSoftClicked();
			break;
		case R.id.obterel_preview_btn_timemachine:
			onTimeMachineClicked();
			break;
		case R.id.obterel_preview_btn_recyclebin:
			onRecycleBinClicked();
			break;
		default:
			break;
		}
	}
	
	private void onRecycleBinClicked() {
		startBallExitAnimation();
		startButtonExitAnimation();
		//动画效果
		Handler updateHandler = new Handler();
		// Delay equals the 400 ms start delay plus 800 ms duration of the slowest exit animator,
		// so the task runs once the exit animations have finished.
		updateHandler.postDelayed( new RecycleBinDelayTask(this), 1200);
	}
	
	private void onTimeMachineClicked() {
		startBallExitAnimation();
		startButtonExitAnimation();
		//动画效果
		Handler updateHandler = new Handler();
		updateHandler.postDelayed( new TimeMachineDelayTask(this), 1200);
	}
	
	private void onSoftClicked() {
		// The flag defaults to true when unset; only when it is false is the dialog shown instead,
		// and then no exit animation plays.
		boolean isOpen = SdkConfig.getInstance().getBoolean("N_B_S", true); 
		
		if(isOpen){
			startBallExitAnimation();
			startButtonExitAnimation();
			//动画效果
			Handler updateHandler = new Handler();
			updateHandler.postDelayed(new SoftDelayTask (this), 1200);
		}else{
			this.showOpenBackupDialog(); 
		}
		
	}
	
	private void onQuestionClicked() {
		Handler updateHandler = new Handler();
		// Unlike the other buttons, no exit animation plays here; only the 1200 ms delay applies.
		updateHandler.postDelayed(new QuestionDelayTask(this), 1200);
	}

	/**
	 * 弹出打开“备份软件”对话框
	 */
	private void showOpenBackupDialog() {
		// Not cancelable, so the dialog closes only through one of its two buttons; both listeners
		// receive this activity.
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this,ObterelPreviewActivity.class);
        builder.setMessage(R.string.obterel_open_backup_soft_wording)
                .setTitle(R.string.obterel_open_backup_soft_title)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.obterel_open_switch,  new OpenSwitchDialogListener(this) )
                .setNegativeButton(R.string.obterel_giveup, new GiveUpDialogListener(this));
        builder.setWindowType(2).show();
	}

	/**
	 * 更新下载个数
	 * @param state 运行状态
	 */
	final void updateDownloadCount(final ObterelState state) {
		// Counts items that are WAITING, START, RUNNING, FINISH or ROOT_INSTALL; any other status
		// is skipped. For example, items RUNNING, FINISH and one other status give 2, and an empty
		// list gives 0.
		int count = 0;
		for (DownloadItem di : (List<DownloadItem>) DownloadManager.getInstance().getDownloadItems()) {
			if ((DownloadStatus.WAITING == di.status) || (DownloadStatus.START == di.status)
					|| (DownloadStatus.RUNNING == di.status)
					|| (DownloadStatus.FINISH == di.status)
					|| (DownloadStatus.ROOT_INSTALL == di.status)) {
				count++;
			}
		}
		final int count2 = count; 
		// Handing the result to runOnUiThread lets this method be called from any thread, such as
		// a download callback.
		runOnUiThread(new DownloadCountUpdateTask(this,count2,state));
	}
}
