/*
 * Shows a score from 0 to 100 as up to three digit images from an inflated layout: the first view
 * holds the ones, the second the tens and the third the hundreds, and unused higher places are
 * hidden. A main-looper handler that holds the view through a soft reference can drive it. Message
 * 1 flashes a random two-digit score every 20 ms. Message 2 counts currentScore up by one every
 * 100 ms until it reaches the target in arg1. currentScore is shared by setScore and that handler
 * as the point the count-up starts from.
 */
package com.tencent.belnonor.apps.doctor.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.SoftReference;
import java.util.Random;

public class DoctorActivityScoreView extends RelativeLayout {


    private ImageView score1View, score2View, score3View;

    private TextView unitTextView;

    /**
     * Last score accepted by setScore; message 2 counts up from here.
     */
    private int currentScore = 0;

    private Random random = new Random();


    public DoctorActivityScoreView(Context context) {
        super(context);
        initViews();
    }


    public DoctorActivityScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DoctorActivityScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.doctor_score_layout, this, true);
        score1View = (ImageView) findViewById(R.id.score1);
        score2View = (ImageView) findViewById(R.id.score2);
        score3View = (ImageView) findViewById(R.id.score3);
        unitTextView = (TextView) findViewById(R.id.score_unit_tv);
        scoreHandler = new ScoreUpdateHandler(this);
    }


    /**
     * Out-of-range values are logged and dropped, so the shown digits and currentScore stay as
     * they were. For 57, the ones view gets 7, rest becomes 5, the tens view gets 5 and the
     * hundreds view is hidden; 100 shows 0, 0 and 1 across the three views.
     */
    public void setScore(int score) {
        if (score > 100 || score < 0) {
            FileLog.logError(toString(), "非法分数 " + score);
            return;
        }

        currentScore = score;
        int rest = score;

        //操作个位数

        if (score >= 0) {
            score1View.setVisibility(VISIBLE);

            score1View.setImageResource(getDigitResource(score % 10));

            rest = score / 10;
        }

        if (score >= 10) {
            score2View.setVisibility(VISIBLE);

            score2View.setImageResource(getDigitResource(rest % 10));

            rest /= 10;


        } else {
            score2View.setVisibility(GONE);
        }


        if (score >= 100) {
            score3View.setVisibility(VISIBLE);

            score3View.setImageResource(getDigitResource(rest % 10));

            rest /= 10;
        } else {
            score3View.setVisibility(GONE);
        }


    }


    /**
     * nextInt(89) yields 0..88, so the result is 10..98: always two digits, which keeps the
     * hundreds view hidden while flashing.
     */
    private int randomScore() {
        return random.nextInt(89) + 10;
    }


    /**
     * The view is held through a SoftReference, so once it has been cleared, any pending message
     * is simply dropped.
     */
    private static class ScoreUpdateHandler extends Handler {
        private SoftReference<DoctorActivityScoreView> viewRef;

        public ScoreUpdateHandler(DoctorActivityScoreView view) {
            super(Looper.getMainLooper());
            viewRef = new SoftReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            DoctorActivityScoreView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    int score = view.randomScore();
                    view.setScore(score);
                    // Reposts itself, so the flashing goes on until message 1 is removed from this
                    // handler.
                    sendEmptyMessageDelayed(1, 20);
                    break;
                case 2:
                    int targetScore = msg.arg1;
                    // Each step posts a fresh message 2 with the same target; once currentScore
                    // reaches or passes it, pending ones are cleared. Going from 40 to 43 takes
                    // three increments, 100 ms apart.
                    if (view.currentScore < targetScore) {
                        view.setScore(view.currentScore + 1);
                        Message message = Message.obtain();
                        message.what = 2;
                        message.arg1 = targetScore;
                        sendMessageDelayed(message, 100);
                    } else {
                        removeMessages(2);
                    }
                    break;

                default:
                    break;
            }


        }
    }

    private ScoreUpdateHandler scoreHandler;


    /**
     * Maps one digit to its image; any other value falls back to the zero image.
     */
    private int getDigitResource(int i) {

        switch (i) {
            case 0:
                return R.drawable.num0;
            case 1:
                return R.drawable.num1;
            case 2:
                return R.drawable.num2;
            case 3:
                return R.drawable.num3;
            case 4:
                return R.drawable.num4;
            case 5:
                return R.drawable.num5;
            case 6:
                return R.drawable.num6;
            case 7:
                return R.drawable.num7;
            case 8:
                return R.drawable.num8;
            case 9:
                return R.drawable.num9;
            default:
                return R.drawable.num0;
        }
    }


}
