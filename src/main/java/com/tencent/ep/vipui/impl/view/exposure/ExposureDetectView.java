/*
 * Reports two one-time events through ExposureCallback: onShown after some part of this frame has
 * been visible for delayMillis, and onExposed after at least half of it has been visible that
 * long. Each event has a pending flag and a delayed main-looper message, what 1 for shown and 2
 * for exposure. handleMessage turns the message into a done flag and a callback. Attach, scroll,
 * size and focus events check visibility again through VisibilityChecker and start or cancel the
 * timers, so the delay restarts whenever the view drops below a threshold. startDetect clears the
 * done flags and begins a new round.
 */
package com.tencent.ep.vipui.impl.view.exposure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class ExposureDetectView extends FrameLayout implements Handler.Callback,
        ViewTreeObserver.OnScrollChangedListener {

    public interface ExposureCallback {
        void onShown();

        void onExposed();
    }

    /**
     * Done flags block a second callback within one startDetect round; pending flags mean a
     * delayed message is queued.
     */
    private boolean showDone;
    private boolean showPending;
    private boolean exposeDone;
    private boolean exposePending;
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private ExposureCallback callback;
    private VisibilityChecker checker = new VisibilityChecker();
    /**
     * The delay in milliseconds for both events; each startDetect call replaces it.
     */
    private int delayMillis = 1000;

    public ExposureDetectView(Context context) {
        super(context);
    }

    public ExposureDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void checkDetect() {
        tryShownOneSecDetect();
        tryExposureOneSecDetect();
    }

    /**
     * Posts the shown timer only when nothing is pending or done, the view passes isViewVisible
     * and at least 1 percent of it is visible. If a message is already queued while the flag says
     * idle, that is only logged and a second message is still posted.
     */
    private void tryShownOneSecDetect() {
        if (showDone || showPending) {
            return;
        }

        if (!checker.isViewVisible(this)) {
            return;
        }

        if (!showDone && !showPending) {
            int visiblePercents = checker.getVisiblePercent(this);
            if (visiblePercents > 0) {
                if (handler.hasMessages(1)) {
                    Log.w("ExposureDetectView",
                            "tryShownOneSecDetect invoke shown one sec check in error state");
                }

                showPending = true;
                handler.sendEmptyMessageDelayed(1, delayMillis);
            }
        }
    }

    /**
     * Same as the shown check, but needs at least 50 percent. Example: a view 120 px tall with 60
     * px on screen gives 50 and starts the timer; with 59 px it gives 49 and does not.
     */
    private void tryExposureOneSecDetect() {
        if (exposeDone || exposePending) {
            return;
        }

        if (!checker.isViewVisible(this)) {
            return;
        }

        if (!exposeDone && !exposePending) {
            int visiblePercents = checker.getVisiblePercent(this);
            if (visiblePercents >= 50) {
                if (handler.hasMessages(2)) {
                    Log.w("ExposureDetectView",
                            "tryExposureOneSecDetect invoke exposure one sec check in error state");
                }

                exposePending = true;
                handler.sendEmptyMessageDelayed(2, delayMillis);
            }
        }
    }

    private void cancelDetect() {
        cancelShownDetect();
        cancelExposureDetect();
    }

    /**
     * Removing the message and clearing the flag together lets the next check post a fresh timer
     * that counts from zero.
     */
    private void cancelShownDetect() {
        handler.removeMessages(1);
        showPending = false;
    }

    private void cancelExposureDetect() {
        handler.removeMessages(2);
        exposePending = false;
    }

    private void addScrollListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    private void removeScrollListener() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            getViewTreeObserver().removeOnScrollChangedListener(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The pending state is cleared before the done flag is set and the callback runs. Returning
     * false lets the Handler run its own handleMessage as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (showDone) {
                    Log.w("ExposureDetectView",
                            "callback show one sec success in error state");
                }

                cancelShownDetect();
                showDone = true;
                if (callback != null) {
                    callback.onShown();
                }
                break;
            case 2:
                if (exposeDone) {
                    Log.w("ExposureDetectView",
                            "callback exposure one sec success in error state");
                }

                cancelExposureDetect();
                exposeDone = true;
                if (callback != null) {
                    callback.onExposed();
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Checking right after attach starts the timers for a view already on screen, without waiting
     * for a scroll.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addScrollListener();
        checkDetect();
    }

    /**
     * Drops the listener and any queued messages, so a view that has left the window gets no
     * callback.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeScrollListener();
        cancelDetect();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Nothing is checked once exposure is done. Between 1 and 49 percent the shown timer may start
     * and the exposure timer is cancelled; at 0 percent, or when not visible, both are cancelled.
     * Example: a scroll from 70 to 30 percent keeps a pending shown timer but drops the exposure
     * timer.
     */
    @Override
    public void onScrollChanged() {
        if (exposeDone) {
            return;
        }

        if (!checker.isViewVisible(this)) {
            cancelDetect();
            return;
        }

        int percent = checker.getVisiblePercent(this);
        if (percent >= 50) {
            checkDetect();
        } else if (percent > 0) {
            tryShownOneSecDetect();
            cancelExposureDetect();
        } else {
            cancelDetect();
        }
    }

    /**
     * Same threshold rules as onScrollChanged, applied only when the size really changed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w == oldw && h == oldh) {
            return;
        }

        if (exposeDone) {
            return;
        }

        if (!checker.isViewVisible(this)) {
            cancelDetect();
            return;
        }

        int percent = checker.getVisiblePercent(this);
        if (percent >= 50) {
            checkDetect();
        } else if (percent > 0) {
            tryShownOneSecDetect();
            cancelExposureDetect();
        } else {
            cancelDetect();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Hiding cancels both timers. Showing again does not restart them here; that waits for a
     * scroll, size, focus or startDetect call.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            cancelDetect();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            cancelDetect();
        } else {
            checkDetect();
        }
    }

    /**
     * Queued messages are removed before the new callback and delay are stored, so a message from
     * the previous round cannot fire into this one.
     */
    public void startDetect(ExposureCallback callback, int delayMillis) {
        cancelDetect();
        this.callback = callback;
        this.delayMillis = delayMillis;
        showDone = false;
        exposeDone = false;
        checkDetect();
    }
}
