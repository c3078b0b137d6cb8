/*
 * Inflates a layout holding six GradientCircle views and starts their glows one after another, 200
 * ms apart. It does this by posting numbered messages to a Handler that maps each number to one
 * circle. The inflated layout is expected to hold GradientCircle views under ids gc1 to gc6; a
 * view of another type there makes the cast fail.
 */
package com.tencent.belnonor.ui.components.obterel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;

public class GradientCircleAnimation extends RelativeLayout {

    private GradientCircle circle1, circle2, circle3, circle4, circle5, circle6;

    public GradientCircleAnimation(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public GradientCircleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GradientCircleAnimation(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mainui_moonbox_animation, this, true);

        this.circle1 = (GradientCircle) this.findViewById(R.id.gc1);
        this.circle2 = (GradientCircle) this.findViewById(R.id.gc2);
        this.circle3 = (GradientCircle) this.findViewById(R.id.gc3);
        this.circle4 = (GradientCircle) this.findViewById(R.id.gc4);
        this.circle5 = (GradientCircle) this.findViewById(R.id.gc5);
        this.circle6 = (GradientCircle) this.findViewById(R.id.gc6);
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates this view. That thread is normally the UI thread, which matters because each
     * circle's startAnimation invalidates a view.
     */
    private Handler animHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                circle1.startAnimation();
                break;
            case 2:
                circle2.startAnimation();
                break;
            case 3:
                circle3.startAnimation();
                break;
            case 4:
                circle4.startAnimation();
                break;
            case 5:
                circle5.startAnimation();
                break;
            case 6:
                circle6.startAnimation();
                break;
            default:
                break;
            }
        }
    };

    public void startAnimation() {
        // Message 1 runs as soon as the queue reaches it, and messages 2–6 follow at 200 ms steps,
        // the last at 1000 ms. Calling this again before they run queues a second set. A circle
        // that is already animating just continues from its current frame, since its frame is not
        // reset.
        animHandler.sendEmptyMessage(1);
        animHandler.sendEmptyMessageDelayed(2, 200);
        animHandler.sendEmptyMessageDelayed(3, 400);
        animHandler.sendEmptyMessageDelayed(4, 600);
        animHandler.sendEmptyMessageDelayed(5, 800);
        animHandler.sendEmptyMessageDelayed(6, 1000);
    }

}
