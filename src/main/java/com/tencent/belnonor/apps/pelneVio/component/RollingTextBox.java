/*
 * Animates one digit cell as a vertical roll. A two-cell column is shifted up so that only its
 * lower TextView, backText, shows in the box. Each TranslateAnimation slides the column down one
 * cell to reveal frontText; at the end the column snaps back and backText takes frontText's text.
 * A RollConfig supplies the digits and step durations: mode 0 loops through them at a fixed speed,
 * and mode 1, set by roll(), steps through them with growing durations and stops on the appended
 * target digit.
 */
package com.tencent.belnonor.apps.pelneVio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 数字滚动效果
 */
public class RollingTextBox extends LinearLayout {
    private static final String TAG = "RollingTextBox";
    private int boxHeight = 100;
    private int boxWidth = 80;
    private Context context;
    private TextView frontText;
    private TextView backText;
    private LinearLayout rollLayout;
    private TranslateAnimation animation;
    private RollConfig config;
    private int index = 0;

    public RollingTextBox(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RollingTextBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // 最外层容器
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(boxWidth, boxHeight * 2);
        // 滚动容器
        rollLayout = new LinearLayout(context);
        rollLayout.setOrientation(VERTICAL);
        // 滚动text
        frontText = createTextView();
        backText = createTextView();
        backText.setText("");
        // frontText was added first and so sits on top. The negative top margin of one cell pushes
        // it above the box, which leaves only backText inside a box that is one cell high.
        // backText starts empty until the first step.
        params.setMargins(0, -boxHeight, 0, 0);
        addView(rollLayout, params);
        setBackgroundResource(R.drawable.gray_stroke_box);

    }

    private TextView createTextView() {
        LayoutParams params = new LayoutParams(boxWidth, boxHeight);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        textView.setText("5");
        textView.setTextColor(getResources().getColor(R.color.offline_main_num_color));
        rollLayout.addView(textView, params);
        return textView;
    }

    public void setConfig(RollConfig config) {
        this.config = config;
        // Slides the column down exactly one cell height. Fill-after is off, so the column returns
        // to its resting offset, and the text swap in onAnimationEnd hides that jump. setConfig
        // must run before start(), because this is where the animation is created.
        animation = new TranslateAnimation(0, 0, 0, boxHeight);
        animation.setFillAfter(false);
        animation.setDuration(this.config.startOffset);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Mode 0 wraps the index around the digit list. Mode 1 reads it directly, so its
                // last step reaches the digit that appendDigit added.
                switch (RollingTextBox.this.config.mode) {
                    case 0:
                        backText.setText(RollingTextBox.this.config.digitAt(index % RollingTextBox.this.config.digits.size()));
                        frontText.setText(RollingTextBox.this.config.digitAt((index + 1) % RollingTextBox.this.config.digits.size()));
                        break;
                    case 1:
                        backText.setText(RollingTextBox.this.config.digitAt(index));
                        frontText.setText(RollingTextBox.this.config.digitAt(index + 1));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backText.setText(frontText.getText());
                switch (RollingTextBox.this.config.mode) {
                    case 0:
                        rollLayout.startAnimation(RollingTextBox.this.animation);
                        break;
                    case 1:
                        // Mode 1 goes on only while index is below length-1. The step that starts
                        // from index length-2 reveals digits[length], which is the target, and
                        // then stops. The duration set here stays on the animation, so a later
                        // start() loops at the last duration used.
                        if (index < RollingTextBox.this.config.length - 1) {
                            RollingTextBox.this.animation.setDuration(RollingTextBox.this.config.durationAt(index + 1));
                            rollLayout.startAnimation(RollingTextBox.this.animation);
                        }
                        break;
                    default:
                        break;
                }
                index++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void start() {
        // The index is not reset here, so looping resumes from where the last roll ended, wrapped
        // by the modulo.
        if (config != null)
            config.mode = 0;
        rollLayout.startAnimation(animation);
    }

    /**
     * Only records the target and switches to mode 1; it starts no animation, so the box must
     * already be rolling for the roll to settle.
     */
    public void roll(String digit) {
        if (null != config) {
            config.appendDigit(digit);
            config.mode = 1;
            index = 0;
        }
    }

    public static class RollConfig {
        private int minSpeed = 20;
        private int totalTime = 1000;
        private int startOffset = 50;
        public int mode = 0;
        private int length;
        private List<Integer> durations;
        private List<String> digits;
        private String current;

        /**
         * Trims the list back to the generated length before adding, so repeated calls replace the
         * old target instead of growing the list.
         */
        public RollConfig appendDigit(String digit) {
            this.current = digit;
            digits.subList(length, digits.size()).clear();
            digits.add(digit);
            return this;
        }

        public String digitAt(int index) {
            if (index >= digits.size()) {
                return "-";
            }
            return digits.get(index);
        }

        public int durationAt(int index) {
            if (index >= durations.size()) {
                return 0;
            }
            return durations.get(index);
        }

        public RollConfig generate() {
            String rollStr = randomNumber();
            length = rollStr.length();

            // Chooses the common difference d so that N steps starting at startOffset sum to about
            // totalTime: N*a1 + d*N(N-1)/2 = totalTime. Example: N=16 gives (2000-1600)/240 =
            // 1.67, truncated to 1, so the durations run 50, 51, … 65 ms.
            int gap = (int) ((float) (totalTime * 2 - length * startOffset * 2) / (float) (length * (length - 1)));

            FileLog.logInfo(TAG, " N = " + Integer.toString(length) + "  d = " + Integer.toString(gap) + " a1 = " + Integer.toString(startOffset));

            durations = new ArrayList<>();
            digits = new ArrayList<>();

            for (int i = 0; i < rollStr.length(); i++) {
                digits.add(String.valueOf(rollStr.charAt(i)));
                durations.add(startOffset + (i * gap));
            }
            return this;
        }


        /**
         * Multiplies the current time in milliseconds by two random factors. A zero factor is
         * replaced by 49 or 99, so the product is never 0.
         */
        private String randomNumber() {
            Random random = new Random();
            int r1 = random.nextInt(100);
            int r2 = random.nextInt(50);
            String x = Long.toString(System.currentTimeMillis() * (r2 == 0 ? 49 : r2) * (r1 == 0 ? 99 : r1));
            FileLog.logInfo(TAG, "generateRollNum : " + x);
            return x;
        }
    }
}
