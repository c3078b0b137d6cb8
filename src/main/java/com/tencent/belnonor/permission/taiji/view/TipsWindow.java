/*
 * Shows a tip panel and a small circle as two separate window-manager windows near the
 * bottom-right of the screen, and animates between them. hideContent shrinks the panel toward the
 * circle's center and then fades the circle in; showContent grows the panel back out from that
 * point and hides the circle. The constructor measures both views and the screen once, builds both
 * layout params and installs a drag listener on the circle whose position callback moves the panel
 * to keep a fixed offset. show must attach the views before the animation methods run, because
 * those read on-screen locations, and dismiss detaches whatever is still attached.
 */
package com.tencent.belnonor.permission.taiji.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.tencent.belnonor.permission.taiji.ui.MoveTouchListener;

/**
 * 带提示文字的小红点。
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TipsWindow {

    private static final String TAG = "TipsWindow";
    private Context mContext;
    private WindowManager mWindowManager;
    private View mCircleView;
    private View mContentView;
    private WindowManager.LayoutParams mCircleParam;
    private WindowManager.LayoutParams mContentParam;

    private Point mScreenSize;
    private Point mContentSize;
    private Point mCircleSize;
    /**
     * Offset of the circle's window position from the panel's, set once in initLayoutParam and
     * reused while dragging so the panel follows the circle.
     */
    private Point mDistanceSize = new Point();

    private int mWindowType;
    private boolean mEnableOverlay;
    /**
     * Guards that make repeated showContent or hideContent calls no-ops while their animation
     * runs; each is cleared in its animation's end callback.
     */
    private boolean isShowingContent;
    private boolean isHidingContent;

    /**
     * Order matters here: the screen and view sizes must exist before initLayoutParam uses them,
     * and the layout params must exist before initMoveTouch hands mCircleParam to the drag
     * listener.
     */
    public TipsWindow(Context context, View contentView, View circleView, int windowType, boolean enableOverlay) {
        mContext = context;
        mContentView = contentView;
        mCircleView = circleView;
        mWindowType = windowType;
        mEnableOverlay = enableOverlay;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenSize = measureScreenSize(context);
        mContentSize = measureViewSize(mContentView);
        mCircleSize = measureViewSize(mCircleView);
        initLayoutParam(context);
        initMoveTouch();
    }

    public void show() {
        // 初始只显示内容提示，小红点先隐藏
        mCircleView.setVisibility(View.GONE);

        // The circle window is attached only in overlay mode, and the parent check avoids adding
        // the same view to the window manager twice.
        if (mEnableOverlay && mCircleView != null && mCircleView.getParent() == null) {
            mWindowManager.addView(mCircleView, mCircleParam);
        }

        if (mContentView != null && mContentView.getParent() == null) {
            // 非悬浮模式下，按键或触摸内容时关闭窗口
            if (!mEnableOverlay) {
                // Focusable in touch mode lets the panel receive key events; both listeners return
                // false, so the event continues to other handling after the window is removed.
                mContentView.setFocusableInTouchMode(true);
                mContentView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        TipsWindow.this.dismiss();
                        return false;
                    }
                });
                mContentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        TipsWindow.this.dismiss();
                        return false;
                    }
                });
            }

            mWindowManager.addView(mContentView, mContentParam);
        }
    }

    public void showContent() {
        if (isShowingContent) {
            return;
        }
        isShowingContent = true;
        int[] contentLocation = new int[2];
        int[] circleLocation = new int[2];
        mContentView.getLocationOnScreen(contentLocation);
        mCircleView.getLocationOnScreen(circleLocation);

        // The pivot becomes the circle's center in the panel's local coordinates, e.g. circle at
        // x=900, panel at x=700, circle width 40 gives 200+20=220, divided by a panel width of 440
        // gives 0.5, and multiplying back gives a pivot of 220.
        float pivotRatioX = (float) (circleLocation[0] - contentLocation[0] + mCircleSize.x / 2) / (float) mContentSize.x;
        float pivotRatioY = (float) (circleLocation[1] - contentLocation[1] + mCircleSize.y / 2) / (float) mContentSize.y;
        mContentView.setVisibility(View.VISIBLE);
        mContentView.setPivotX(pivotRatioX * mContentSize.x);
        mContentView.setPivotY(pivotRatioY * mContentSize.y);
        // Animates from whatever alpha and scale hideContent left (0 and 0.1) back to full size,
        // overshooting slightly so the panel appears to pop out of the circle.
        mContentView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator(1.5f))
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isShowingContent = false;
                    }
                })
                .start();

        // The circle is hidden at the start of the animation, not at its end.
        mCircleView.setVisibility(View.GONE);

    }

    public void hideContent() {
        if (isHidingContent) {
            return;
        }
        isHidingContent = true;

        int[] contentLocation = new int[2];
        int[] circleLocation = new int[2];
        mContentView.getLocationOnScreen(contentLocation);
        mCircleView.getLocationOnScreen(circleLocation);

        float pivotRatioX = (float) (circleLocation[0] - contentLocation[0] + mCircleSize.x / 2) / (float) mContentSize.x;
        float pivotRatioY = (float) (circleLocation[1] - contentLocation[1] + mCircleSize.y / 2) / (float) mContentSize.y;
        mContentView.setPivotX(pivotRatioX * mContentSize.x);
        mContentView.setPivotY(pivotRatioY * mContentSize.y);
        // Shrinks to 10% and fades out toward the pivot at the circle's center, so the panel
        // appears to collapse into the circle.
        mContentView.animate()
                .alpha(0f)
                .scaleX(0.1f)
                .scaleY(0.1f)
                .setInterpolator(new AnticipateInterpolator(1.f))
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isHidingContent = false;
                        mContentView.setVisibility(View.GONE);
                        // Alpha is reset to 0 before the circle becomes visible, so the fade-in
                        // starts from transparent instead of flashing at full opacity.
                        mCircleView.setAlpha(0f);
                        mCircleView.setVisibility(View.VISIBLE);
                        mCircleView.animate()
                                .alpha(1f)
                                .setDuration(500)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();
                    }
                })
                .start();

    }

    /**
     * Also reached from the panel's key and touch listeners, and the parent checks make a repeated
     * call harmless.
     */
    public void dismiss() {
        if (mContentView != null && mContentView.getParent() != null) {
            mWindowManager.removeView(mContentView);
        }
        if (mCircleView != null && mCircleView.getParent() != null) {
            mWindowManager.removeView(mCircleView);
        }
    }

    private void initLayoutParam(Context context) {
        // 内容放在屏幕右下角
        mContentParam = getLayoutParams(mWindowType, mEnableOverlay ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE : 0);
        // Right edge sits 15 dp from the screen's right and bottom edge 60 dp above the bottom,
        // e.g. width 1080, panel 400, density 3: 1080-400-45=635; the circle uses the same
        // margins, so the right and bottom edges of the two windows line up.
        mContentParam.x = mScreenSize.x - mContentSize.x - ViewUtil.dip2px(15);
        mContentParam.y = mScreenSize.y - mContentSize.y - ViewUtil.dip2px(60);

        mCircleParam = getLayoutParams(mWindowType, mEnableOverlay ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE : 0);
        // 初始化小红点的位置，放在屏幕右下角
        mCircleParam.x = mScreenSize.x - mCircleSize.x - ViewUtil.dip2px(15);
        mCircleParam.y = mScreenSize.y - mCircleSize.y - ViewUtil.dip2px(60);

        // 两个view的相对位置距离
        mDistanceSize.x = mCircleParam.x - mContentParam.x;
        mDistanceSize.y = mCircleParam.y - mContentParam.y;
    }

    private void initMoveTouch() {
        mCircleView.setOnTouchListener(new MoveTouchListener(mContext, mCircleView, mWindowManager, mCircleParam, new MoveTouchListener.UpdatePositionCallback() {
            @Override
            public void updatePosition(int x, int y) {
                // Clamped at 0 so the panel never gets a negative position; near the top or left
                // edge the offset from the circle is therefore not kept.
                mContentParam.x = Math.max(x - mDistanceSize.x, 0);
                mContentParam.y = Math.max(y - mDistanceSize.y, 0);
                mWindowManager.updateViewLayout(mContentView, mContentParam);
            }
        }));
    }

    private Point measureViewSize(View view) {
        Point point = new Point();
        // UNSPECIFIED specs yield the view's natural size, since the views are not attached to any
        // window when this runs.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        point.x = view.getMeasuredWidth();
        point.y = view.getMeasuredHeight();
        return point;
    }

    private Point measureScreenSize(Context context) {
        Point point = new Point();
        point.x = ViewUtil.getDisplayWidth();
        // The height adds the virtual bar height to the display height, giving the full physical
        // height rather than the area left for apps.
        point.y = ViewUtil.getScreenHeight(context);

        return point;
    }

    private WindowManager.LayoutParams getLayoutParams(int type, int flags) {
        WindowManager.LayoutParams params;
        params = new WindowManager.LayoutParams();

        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        params.flags = flags;

        params.type = type;
        params.format = PixelFormat.TRANSLUCENT;

        // 左上角对齐
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;

    }
}
