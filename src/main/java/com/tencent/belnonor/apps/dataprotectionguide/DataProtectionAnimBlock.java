/*
 * Plays an opening animation for the data protection view during construction, when mNeedRunAnim
 * is true at that point. The shield grows in while the halo grows and spins three turns; when that
 * set ends, the halo collapses, the waves start and the shield shrinks to 60%. Queued handler
 * messages then show the tick at 400 ms, and at 800 ms they swap the tips text for the status
 * text, notify the AnimListener and start shrinking the blue area. The blue block shrinks in steps
 * every 16 ms down to a 105 dp floor. Once the block is no taller than the shield, the shield and
 * tick get negative margins.
 */
package com.tencent.belnonor.apps.dataprotectionguide;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 
 * 开启安全空间动画部分
 * 
 *
 */
public class DataProtectionAnimBlock extends RelativeLayout{
	
	private static String TAG = "DataProtectionAnimBlock";
	private Context mContext;
	private View mContentView = null;
	private WavesAnim mWavesBlock;
	private ImageView mShieldImage;
	private ImageView mHaloImage;
	private ImageView mTickImage;
	private TextView mStatusText;
	private TextView mTipsText;
	private RelativeLayout mBlueBlock;
	private View mBlueBg;
	private int mBlueHeight;
	private RelativeLayout.LayoutParams mShieldParams;
	
	private Message mDestMessage;
	
	/**
	 * The initializer runs before the constructor body, so the result of
	 * alrinix.DataProtectionAccessor.hasLoginKey decides whether initView starts the animation;
	 * the flag is read only there.
	 */
	private boolean mNeedRunAnim = !alrinix.DataProtectionAccessor.hasLoginKey();
	/**
	 * Set true when the shield animations start and false when the halo set ends, so it is already
	 * false while the tick, text and blue-block steps are still pending.
	 */
	private boolean mAnimRunning = false;
	
	private int mScreenHeight ;
	private int mScreenWidth;
	/**
	 * Most negative margin the shield and tick may reach; message 4 computes it from the shield
	 * height.
	 */
	private int mDestMargin ;
	/**
	 * Current top and bottom margin of the shield and tick, lowered by 50 dp per step toward
	 * -mDestMargin.
	 */
	private int mCurMargin = 0 ;
	private int mMarginStep = 5;
	
	public DataProtectionAnimBlock(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		mContext = context ;
		initView();
	}
	
	public DataProtectionAnimBlock(Context context)
	{
		super(context);
		mContext = context ;
		initView();
	}
	
	/**
	 * Built by initAnimations only when the animation runs; these stay null otherwise.
	 */
	private Animation mShieldShrinkAnim;
	private Animation mRotateAnim;
	private Animation mHaloHideAnim;
	private Animation mShieldScaleAnim;
	private Animation mShieldFadeInAnim;
	private Animation mTickAnim;
	private Animation mTextFadeAnim;
	
	private AnimListener mListener;
	public static interface AnimListener{
		public void onFinished();
	}
	
	/**
	 * The listener is called once, from message 3, before the blue shrink starts; it must be set
	 * before that message is handled to be notified.
	 */
	public void setAnimListener(AnimListener listener){
		mListener = listener;
	}
	
	
	/**
	 * Only affects the animation if called before initView reads the flag, which happens inside
	 * the constructors.
	 */
	public void setNeedRunAnim(boolean flag){
		mNeedRunAnim = flag;
	}
	
	public boolean isAnimRunning(){
		return mAnimRunning ;
	}
	
	
	@SuppressWarnings("deprecation")
	private void initView(){
		// The screen height from the default display later sizes the blue block.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenHeight = dm.heightPixels;  
		mScreenWidth = dm.widthPixels;   
	
		
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.data_protection_anim_block, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(mContentView,params);
		mShieldImage = (ImageView)mContentView.findViewById(R.id.image_shield);
		mStatusText = (TextView)mContentView.findViewById(R.id.text);
		mTipsText = (TextView)mContentView.findViewById(R.id.tips);
		mHaloImage = (ImageView)mContentView.findViewById(R.id.image_shield_halo);
		mTickImage = (ImageView)mContentView.findViewById(R.id.image_shield_tick);
		mBlueBlock = (RelativeLayout)mContentView.findViewById(R.id.anim_blue_block);
		mBlueBg = mContentView.findViewById(R.id.blue_bg);
		mWavesBlock = (WavesAnim)mContentView.findViewById(R.id.waves_block);
		
		// Without the animation the layout keeps its inflated state; with it, the tips text
		// replaces the status text until message 3 swaps them back.
		if(mNeedRunAnim){
			mStatusText.setVisibility(View.INVISIBLE);
			mTipsText.setVisibility(View.VISIBLE);
			initShield();
			initAnimations();
			startShieldAnim();	
		}
		
	}
	
	private void initShield(){
		mShieldImage.setImageDrawable(getResources().getDrawable(R.drawable.shield_no_tick));
		mHaloImage.setImageDrawable(getResources().getDrawable(R.drawable.shield_circle_halo));
		
		//topbar和tab
		int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android"); 
		int statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
		// The blue block height is the screen height minus 55 dp, the status bar and 40 dp; the
		// background gets 40 dp more. Example: if dpToPx gives 165 and 120 for 55 and 40 dp, a
		// 2000 px screen with a 75 px status bar gives a 1640 px block and a 1760 px background.
		mBlueHeight = mScreenHeight-common.display.ScreenUtil.dpToPx(55)-statusBarHeight-common.display.ScreenUtil.dpToPx(40); //topbar和tab
		RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mBlueHeight);
		mBlueBlock.setLayoutParams(temp);
		
		temp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mBlueHeight+common.display.ScreenUtil.dpToPx(40));
		mBlueBg.setLayoutParams(temp);
		
		FileLog.logInfo(TAG,"mShield height :  "+Integer.toString(mDestMargin));
		mTipsText.setText(R.string.data_protection_opening);
		
	}
	
	private void initAnimations(){
		initShieldScaleAnim();
		initShieldFadeInAnim();
		initRotateAnim();
		initHaloHideAnim();
		initShieldShrinkAnim();
		initTickAnim();
		initTextFadeAnim();
	}
	
	private void initShieldScaleAnim(){
		// The shield grows from nothing to full size about its centre over 800 ms, alongside the
		// halo set.
		mShieldScaleAnim = new ScaleAnimation(0.0f, 1.0f,0.0f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mShieldScaleAnim.setDuration(800);
	}
	
	private void initTextFadeAnim(){
		mTextFadeAnim = new AlphaAnimation(0.0f,1.0f);
		mTextFadeAnim.setDuration(100);	
		
	}
	

	private void initHaloHideAnim(){
		// The halo collapses to its centre in 400 ms and stays collapsed through fillAfter.
		mHaloHideAnim = new ScaleAnimation(1.0f, 0.0f,1.0f, 0.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mHaloHideAnim.setDuration(400);	
		mHaloHideAnim.setFillAfter(true);
	}
	
	private void initShieldShrinkAnim(){
		// The shield shrinks to 60% and holds there; 0.6 is also the start scale of the tick
		// animation.
		mShieldShrinkAnim = new ScaleAnimation(1.0f, 0.6f,1.0f, 0.6f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mShieldShrinkAnim.setDuration(400);	
		mShieldShrinkAnim.setFillAfter(true);
	}
	
	private void initTickAnim(){
		// Scales from 0.6 to 0.7042 and holds; it is applied to both the shield and the tick, so
		// both end at the same size.
		mTickAnim = new ScaleAnimation(0.6f, 0.7042f,0.6f, 0.7042f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mTickAnim.setDuration(400);	
		mTickAnim.setFillAfter(true);
	}

	private void initShieldFadeInAnim(){
		mShieldFadeInAnim = new ScaleAnimation(0.0f, 1.0f,0.0f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mShieldFadeInAnim.setDuration(800);	
	}
	
	private void initRotateAnim(){
		// Three full turns over 3 s; this is the longest member of the halo set, whose end starts
		// the next stage.
		mRotateAnim = new RotateAnimation(0, 1080,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnim.setDuration(3000);
		mRotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
	}
	
	// 3: 显示状态文字并开始收缩蓝块；4: 蓝块逐帧收缩；6: 勾号动画
	private Handler mHandler = new Handler(){
		// Message 3 is sent once, 800 ms after the halo set ends, and message 6 once, after 400
		// ms. Message 4 re-posts itself every 16 ms until the block reaches the floor.
		public void handleMessage(Message msg){
			switch(msg.what)
			{
			case 3:
			{
				mStatusText.setVisibility(View.VISIBLE);
				mTipsText.setVisibility(View.INVISIBLE);
				mStatusText.setAnimation(mTextFadeAnim);
				mTextFadeAnim.start();
				startBlueBlockShrink();
				break;
			}
			case 4:
			{
				// Each step lowers the block by 50 dp, clamped at a 105 dp floor. Example: with
				// 150 px steps and a 315 px floor, 1640 goes to 1490, 1340 and so on down to 315.
				mBlueHeight = mBlueHeight -common.display.ScreenUtil.dpToPx(50);			
				if(mBlueHeight < common.display.ScreenUtil.dpToPx(105))
					mBlueHeight = common.display.ScreenUtil.dpToPx(105);			

				// Once the block is no taller than the shield, the shield and tick get equal
				// negative top and bottom margins, lowered by 50 dp per step down to -mDestMargin.
				// Example: a 290 px shield gives 290*10/29 = 100 plus 20 dp (60 px) = 160, so the
				// margin goes to -150 and then to -160.
				if(mBlueHeight <= mShieldImage.getHeight() )
				{
					mDestMargin = (int)(mShieldImage.getHeight()*10.0/29.0)+common.display.ScreenUtil.dpToPx(20);
					FileLog.logInfo(TAG,"DestMargin Height :" + Integer.toString(mDestMargin));
					mCurMargin = mCurMargin-common.display.ScreenUtil.dpToPx(50);
					FileLog.logInfo(TAG,"curMargin :" + Integer.toString(mCurMargin));
					if(mCurMargin < -mDestMargin)
						mCurMargin = -mDestMargin ;
					mShieldParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					mShieldParams.setMargins(0, mCurMargin, 0, mCurMargin);
					FileLog.logInfo(TAG,"Margin: "+Integer.toString(mCurMargin));
					// Both views get the same LayoutParams object, so they stay centred and
					// aligned with each other.
					mShieldParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					mShieldImage.setLayoutParams(mShieldParams);
					mTickImage.setLayoutParams(mShieldParams);
				}
				RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mBlueHeight);
				mBlueBlock.setLayoutParams(temp);
				
				FileLog.logInfo(TAG,Integer.toString(mBlueHeight));
				// The loop stops only when the height equals the 105 dp floor, which the clamp
				// above guarantees once the block gets there.
				if(mBlueHeight != common.display.ScreenUtil.dpToPx(105)){
					Message nextMsg = new Message();
					nextMsg.what = 4;
					mHandler.sendMessageDelayed(nextMsg, 16);
				}
				break ;
			}
			
			case 6:
			{
				mTickImage.setVisibility(View.VISIBLE);
				// One animation object drives both the shield and the tick, so they scale in step
				// from the 60% the shrink left.
				mShieldImage.setAnimation(mTickAnim);
				mTickImage.setAnimation(mTickAnim);
				mTickAnim.start();
				break ;
			}
			
			default:
				break;
			}
		}
	};
	
	/**
	 * The shield scale and the halo set (grow plus spin) start together; mAnimRunning stays true
	 * until the set ends.
	 */
	private void startShieldAnim(){
		mShieldImage.setAnimation(mShieldScaleAnim);
		
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(mShieldFadeInAnim);
		set.addAnimation(mRotateAnim);
		set.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The halo collapses and the shield shrinks at once. The later stages are queued:
				// the tick after 400 ms (message 6), and the text swap with the blue shrink after
				// 800 ms (message 3).
				mHaloImage.setAnimation(mHaloHideAnim);
				mWavesBlock.setVisibility(View.VISIBLE);
				mWavesBlock.startWaves();
				
				mShieldImage.setAnimation(mShieldShrinkAnim);
				mShieldShrinkAnim.start();
			        
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessageDelayed(msg, 800);
				mAnimRunning = false;
				
				msg = new Message();
				msg.what = 6;
				mHandler.sendMessageDelayed(msg, 400);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
		});
		
		mHaloImage.setAnimation(set);
		
		mShieldScaleAnim.start();
		set.start();
		mAnimRunning = true;
		
	}
	
	/**
	 * Hides the halo and the waves and notifies the listener. It then runs two shrinks at once:
	 * the background scales toward 145 dp from its top edge, and message 4 starts the stepwise
	 * block shrink.
	 */
	private void startBlueBlockShrink(){
		mHaloImage.setVisibility(View.GONE);
		mWavesBlock.setVisibility(View.INVISIBLE);
		if(mListener != null)
			mListener.onFinished();
		
		// The duration grows with the height left above 145 dp: 16 ms per 50 px, plus 100 ms.
		// Example: a 1640 px block with 435 px for 145 dp gives (1205/50)*16+100 = 24*16+100 = 484
		// ms.
		int time = (mBlueHeight-common.display.ScreenUtil.dpToPx(145))/50*16+100;
		FileLog.logInfo(TAG,Integer.toString(time));
		
		// The target scale is 145 dp over the background height (block plus 40 dp), pivoting on
		// the top edge. With the numbers above this gives 435/1760, about 0.247.
		float heightScale = (float)common.display.ScreenUtil.dpToPx(145)/(float)(mBlueHeight+common.display.ScreenUtil.dpToPx(40));
		Animation blueShrinkAnim = new ScaleAnimation(1f, 1f,1f,heightScale,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0);
		mBlueBg.setAnimation(blueShrinkAnim);
		blueShrinkAnim.setDuration(time);
		blueShrinkAnim.start();
		blueShrinkAnim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				// After the scale finishes, the background is given a real 145 dp height, so it
				// keeps that size once the animation no longer applies.
				mBlueBg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,common.display.ScreenUtil.dpToPx(145)));
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
		});
		
		mDestMessage = new Message();
		mDestMessage.what = 4;
		// The first step is sent at once; message 4 re-posts the later steps itself.
		mHandler.sendMessage(mDestMessage);
		
	}
}
