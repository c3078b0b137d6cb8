/*
 * A full-screen overlay that plays a timed guide for the merge-phones feature and records, in
 * shared preferences, that the user has finished it. startGuide posts the first step to
 * animHandler, and each step posts the next with a delay: the hand swipes, the picture flips, the
 * scan sweeps, the picture flips again, the tip text changes, and finally the confirm button
 * appears. Picture flips go through startRotateAnimation, which turns the picture to 90 degrees,
 * swaps in the pending image and turns it back in from 270 degrees. Confirm or skip calls
 * finishGuide, which hides the overlay, sets finished so queued steps are dropped, and notifies
 * the listener.
 */
package com.tencent.belnonor.apps.multiphonecontact.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import app.util4.ImageLoader;

import prefs.SharedPrefsSettings;

/**
 * 合并手机功能引导动画
 */
public class MultiPhoneContactGuidAnimation extends RelativeLayout {
    private static final String TAG = "MultiPhoneContactGuidAnimation";
    private ImageView picView;
    private ImageView handView;
    private ImageView scanView;
    private TextView tipsText;
    private TextView tipsSubText;
    private Button confirmButton;

    /**
     * Set once the guide is closed; animHandler checks it first, so messages still queued at that
     * point do nothing.
     */
    private boolean finished;
    private FinishListener finishListener;

    // 3D 动画
    private int pivotX;
    private int pivotY;
    /**
     * Depth and duration (in milliseconds) are shared by both halves of every picture flip.
     */
    private int depth = 400;
    private int duration = 600;
    private Rotate3dAnimation rotateAnimation;
    /**
     * URL to load at the midpoint of the current flip; the first half's end callback reads it.
     */
    private String pendingUrl;

    public interface FinishListener {
        void onFinish();
    }

    public void setOnFinishListener(FinishListener listener) {
        finishListener = listener;
    }

    /**
     * Only the XML-inflation constructor exists, so the overlay has to be declared in a layout.
     */
    public MultiPhoneContactGuidAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Returning true keeps touches on the overlay from reaching views beneath it; the buttons
     * inside still get their own clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 消费所有触摸事件，不向下传递
        return true;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_multiphonecontact_guid, this, true);
        picView = (ImageView) findViewById(R.id.imageview_multiphonecontact_guid_pic);
        ImageLoader.loadIntoImageView(picView, "https://pimcdn.3g.qq.com/Android/pic/gp/multiphone_guid1.png");
        handView = (ImageView) findViewById(R.id.imageView_multiphonecontact_guid_hand);
        scanView = (ImageView) findViewById(R.id.imageView_multiphonecontact_guid_scan);
        tipsText = (TextView) findViewById(R.id.textview_multiphonecontact_guid_text);
        tipsSubText = (TextView) findViewById(R.id.textview_multiphonecontact_guid_text2);
        confirmButton = (Button) findViewById(R.id.button_multiphonecontact_guid);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
        // Skip and confirm both end the guide the same way, so either one marks it finished.
        findViewById(R.id.textview_multiphonecontact_layout_skip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
    }

    private void finishGuide() {
        FileLog.logInfo(TAG, "clickFinish()");
        setVisibility(View.INVISIBLE);
        finished = true;
        // Stored as true under this key so other code can see that the guide has been shown; it is
        // never cleared here.
        SharedPrefsSettings.getInstance().putBoolean("M_C_I_F_U", true);
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * The first step runs 500 ms later, on the thread whose looper animHandler was bound to when
     * the view was built.
     */
    public void startGuide() {
        animHandler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * Builds the first half of a flip once (0 to 90 degrees, accelerating). Its end listener loads
     * pendingUrl while the picture is edge-on, then starts a new decelerating 270 to 360 degree
     * half so the new image turns into view.
     */
    private void createRotateAnimation() {
        try {
            rotateAnimation = new Rotate3dAnimation(0, 90, pivotX, pivotY, depth, true);
            rotateAnimation.setDuration(duration);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new AccelerateInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 交换 ImageView 的显示内容
                    ImageLoader.loadIntoImageView(picView, pendingUrl);
                    Rotate3dAnimation rotateAnimation2 = new Rotate3dAnimation(270, 360, pivotX, pivotY, depth, false);
                    rotateAnimation2.setDuration(duration);
                    rotateAnimation2.setFillAfter(true);
                    rotateAnimation2.setInterpolator(new DecelerateInterpolator());
                    picView.startAnimation(rotateAnimation2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The pivot is the picture's centre, for example 150,100 for a 300x200 view, so the view has
     * to be laid out before this runs. A flip that has started but not ended makes the call return
     * early, so both the new flip and its URL are dropped.
     */
    public void startRotateAnimation(String url) {
        try {
            pivotX = picView.getWidth() / 2;
            pivotY = picView.getHeight() / 2;
            if (rotateAnimation == null) {
                createRotateAnimation();
            }
            if (rotateAnimation.hasStarted() && !rotateAnimation.hasEnded()) return;
            picView.startAnimation(rotateAnimation);
            // Set right after starting the first half; its end callback comes on a later frame and
            // reads this value.
            pendingUrl = url;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Step machine for the guide, keyed by msg.what: 1 hand swipe, 2 scan sweep, 3 final tips, 4
     * confirm button, 5 picture flip with the URL in msg.obj. Below API 11 every message is
     * ignored because ObjectAnimator is unavailable, so the sequence never advances.
     */
    private Handler animHandler = new Handler() {
        @Override
        @TargetApi(11)
        public void handleMessage(android.os.Message msg) {
            if (finished) return;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
            switch (msg.what) {
                case 1:
                    // The seven hand animations run one after another:
                    // 1000+500+1000+500+1000+500+1000 = 5500 ms. The picture flip is posted at
                    // 5000 ms and step 2 at 6000 ms, after the swipe has ended.
                    ObjectAnimator anim1 = ObjectAnimator.ofFloat(handView, "translationY", 0, 300).setDuration(1000);
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(handView, "translationY", 300, 300).setDuration(500);
                    ObjectAnimator anim3 = ObjectAnimator.ofFloat(handView, "translationY", 300, 0).setDuration(1000);
                    ObjectAnimator anim4 = ObjectAnimator.ofFloat(handView, "translationY", 0, 0).setDuration(500);
                    ObjectAnimator anim5 = ObjectAnimator.ofFloat(handView, "translationY", 0, 300).setDuration(1000);
                    ObjectAnimator anim6 = ObjectAnimator.ofFloat(handView, "translationY", 300, 300).setDuration(500);
                    ObjectAnimator anim7 = ObjectAnimator.ofFloat(handView, "translationX", 0, 500).setDuration(1000);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(anim1, anim2, anim3, anim4, anim5, anim6, anim7);
                    animatorSet.start();
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = "https://pimcdn.3g.qq.com/Android/pic/gp/multiphone_guid2.png";
                    sendMessageDelayed(message, 5000);
                    sendEmptyMessageDelayed(2, 6000);
                    break;
                case 2:
                    tipsText.setText(R.string.str_multi_phone_contact_guid_tips3);
                    tipsSubText.setText(R.string.str_multi_phone_contact_guid_tips4);
                    handView.setVisibility(INVISIBLE);
                    scanView.setVisibility(VISIBLE);
                    // The scan bar moves up 600 px and back in 2500+2500 = 5000 ms. The next flip
                    // and step 3 are both posted at 5500 ms, so the final image and the final tips
                    // arrive together.
                    anim1 = ObjectAnimator.ofFloat(scanView, "translationY", 0, -600).setDuration(2500);
                    anim2 = ObjectAnimator.ofFloat(scanView, "translationY", -600, 0).setDuration(2500);
                    animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(anim1, anim2);
                    animatorSet.start();
                    message = Message.obtain();
                    message.what = 5;
                    message.obj = "https://pimcdn.3g.qq.com/Android/pic/gp/multiphone_guid3.png";
                    sendMessageDelayed(message, 5500);
                    sendEmptyMessageDelayed(3, 5500);
                    break;
                case 3:
                    tipsText.setText(R.string.str_multi_phone_contact_guid_tips5);
                    tipsSubText.setText(R.string.str_multi_phone_contact_guid_tips6);
                    handView.setVisibility(INVISIBLE);
                    scanView.setVisibility(INVISIBLE);
                    // The confirm button shows one second after the final tips.
                    sendEmptyMessageDelayed(4, 1000);
                    break;
                case 4:
                    confirmButton.setVisibility(VISIBLE);
                    break;
                case 5:
                    startRotateAnimation((String) msg.obj);
                    break;

            }
        }
    };
}
