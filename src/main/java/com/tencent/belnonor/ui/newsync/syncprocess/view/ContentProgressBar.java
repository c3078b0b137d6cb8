/*
 * Drives a ProgressBar whose range is 0 to 10000, so each percent is 100 units. startProgress
 * starts a worker thread that posts target values as Message.what through a weakly referencing
 * Handler, and the Handler applies them with setProgress on the Handler's looper. The worker runs
 * three phases: a linear ramp to the 30% split over about 2 s, 800 fixed steps toward the 90%
 * split over about 8 s, then 80-unit bumps at doubling intervals. Once cancelled is raised,
 * sendRemainingProgress pushes the bar to endValue. Detaching interrupts a live worker and
 * attaching starts a new one from phase one, while a repeating ValueAnimator sweeps the secondary
 * progress.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import com.tencent.wscl.wslib.platform.FileLog;

import common.display.ScreenUtil;

import java.lang.ref.WeakReference;

/**
 * 进度条
 */
@RequiresApi (api = Build.VERSION_CODES.HONEYCOMB)
public class ContentProgressBar extends ProgressBar {

    private static final String TAG = ContentProgressBar.class.getSimpleName();
    // 数值动画
    ValueAnimator animator = new ValueAnimator();
    // 第一段进度的起点
    private int startValue = 0;
    // 末尾进度点
    private int endValue = 0;
    // 第一段进度和第二段进度的分割点
    private int firstChangePoint = 0;
    // 第二段进度和第三段进度的分割点
    private int secondChangePoint = 0;
    // Last raw value the Handler received, written on the Handler's thread; sendRemainingProgress
    // starts its final run from here.
    private int lastProgress = 0;
    // Current worker; startProgress and onAttachedToWindow replace it with a fresh thread each
    // time.
    private ProgressThread progressThread;
    // Handler() binds to the Looper of the thread constructing the view, so every setProgress from
    // the worker happens on that thread.
    private ProgressHandler progressHandler = new ProgressHandler(this);
    private ProgressListener progressListener;
    // 结束进度点
    private int finishProgress = 10000;
    // progressThread是否撤销
    private boolean cancelled = false;
    // progressThread was stopped because the view left the window and is started again on attach
    private boolean interruptedOnDetach = false;

    /**
     * 构造器
     * @param context
     * @param attrs
     */
    public ContentProgressBar(Context context, AttributeSet attrs) {
        // setProgress runs before setMax and before any listener can be registered, so no listener
        // sees this initial 0.
        super(context, attrs, 0);
        setProgress(0);
        setMax(10000);
    }

    /**
     * 构造器
     * @param context
     */
    public ContentProgressBar(Context context) {
        this(context, null);
    }

    /**
     * 进度条展示大小
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the width and rescales the height by widthScale/density, then forces both sizes as
        // EXACTLY; e.g. a measured height of 20 with widthScale 2.5 and density 2 becomes 25.
        if (ScreenUtil.getDensity() != ScreenUtil.getWidthScale()) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
            int w = getMeasuredWidth();
            int h = (int) (getMeasuredHeight() * ScreenUtil.getWidthScale() / ScreenUtil.getDensity());
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a worker interrupted by onDetachedFromWindow is restarted. The new thread's time
        // starts at 0, so the bar replays from startValue.
        if (interruptedOnDetach) {
            interruptedOnDetach = false;
            progressThread = new ProgressThread();
            progressThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The interrupt surfaces at the worker's next Thread.sleep as InterruptedException, which
        // ends run() without sending the remaining progress.
        if (progressThread != null && progressThread.isAlive()) {
            progressThread.interrupt();
            interruptedOnDetach = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 开始二级进度的动画
     */
    public void startSecondaryAnimation() {
        // 进度条动画的动画
        animator.removeAllUpdateListeners();
        // Clears listeners from an earlier call so that repeated starts don't stack duplicate
        // update listeners.
        animator.removeAllListeners();
        animator.setIntValues(0, getProgress());
        // 重复次数
        animator.setRepeatCount(10000);
        // 动画重复方式。从头开始，无间隔重复
        animator.setRepeatMode(ValueAnimator.RESTART);
        // 线性
        animator.setInterpolator(new LinearInterpolator());
        // 动画时长
        animator.setDuration(800);
        // 动画过程中次级进度变化设置
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                setSecondaryProgress(animatedValue);
            }
        });
        // 每次动画重复时设置进度变化
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                ValueAnimator valueAnimator = (ValueAnimator) animation;
                // Each repeat resets the range to the current main progress, so the 800 ms sweep
                // keeps chasing the primary bar.
                valueAnimator.setIntValues(0, getProgress());
            }
        });
        animator.start();
    }

    /**
     * 结束二级进度的动画
     */
    public void cancelAnimation() {
        if (animator != null) {
            // end() jumps to the end of the current range and stops further repeats, leaving
            // secondary progress where the last sweep would finish.
            animator.end();
        }
    }

    /**
     * 开始进度条
     * @param startValue 进度条开始的位置，整数，比如10表示进度10%
     * @param endValue 进度条结束的位置，整数
     */
    public void startProgress(int startValue, int endValue) {
        FileLog.logInfo(TAG, "startProgress : " + "   start " + Integer.toString(startValue) + "   end " + Integer.toString(endValue));
        // Percent becomes units (10 -> 1000). Only the end is clamped to 10000.
        this.startValue = startValue * 100;
        this.endValue = endValue > 100 ? 10000 : endValue * 100;
        // 进度分割点设置
        this.firstChangePoint = (int) (this.startValue + (this.endValue - this.startValue) * 0.3);
        this.secondChangePoint = (int) (this.startValue + (this.endValue - this.startValue) * 0.9);
        FileLog.logInfoByObject(this,"mChangeFirst : " + this.firstChangePoint);
        FileLog.logInfoByObject(this,"mChangeSecond : " + this.secondChangePoint);
        setVisibility(View.VISIBLE);
        setProgress(this.startValue);
        // Must be cleared before the new thread starts, or its while loop would exit at once and
        // jump straight to sendRemainingProgress.
        cancelled = false;
        if (progressThread != null) {
            // Any older worker is interrupted so only the new thread keeps posting values.
            progressThread.interrupt();
        }

        progressThread = new ProgressThread();
        progressThread.start();
    }

    /**
     * 将剩余进度发送出去
     */
    private void sendRemainingProgress() throws InterruptedException {
        finishProgress = lastProgress;
        // Posts lastProgress+150 every 10 ms until the value passes 10000. The do-while sends at
        // least one message. From 9000 it sends 9150 through 10050, seven messages in about 70 ms,
        // and the Handler caps each at endValue.
        int i = lastProgress;
        do {
            Message msg = new Message();
            Thread.sleep(10);
            i += 150;
            msg.what = i;
            progressHandler.sendMessage(msg);
        } while (i <= 10000);
    }

    /**
     * 结束进度条
     * @param startValue 进度条开始的位置，整数，比如10表示进度10%
     * @param endValue 进度条结束的位置，整数
     */
    public void stopProgress(int startValue, int endValue) {
        // Only raises cancelled. The worker notices it at its next check and finishes through
        // sendRemainingProgress. The worker also calls this itself in phase three.
        cancelled = true;
    }

    /**
     * 设置进度，并通知监听器
     * @param progress
     */
    @Override
    public synchronized void setProgress(int progress) {
        FileLog.logInfo(TAG,"setProgress : " + Integer.toString(progress));
        super.setProgress(progress);
        // The listener runs on whichever thread calls setProgress: the caller's thread for
        // startProgress, and the Handler's looper for values from the worker.
        if (progressListener != null) {
            progressListener.onProgressChanged(progress);
        }
    }

    /**
     * 设置监听器
     * @param progressListener 控制进度条的监听器
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 控制进度条进度的类
     */
    public static final class ProgressHandler extends Handler {
        /**
         * A static class with a weak reference, so queued messages don't keep a discarded view
         * alive.
         */
        private WeakReference<ContentProgressBar> barRef;

        /** 构造器 */
        ProgressHandler(ContentProgressBar bar) {
            barRef = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            FileLog.logInfoByObject(this, "progress : " + Integer.toString(msg.what));
            final ContentProgressBar bar = barRef.get();
            if (bar == null) {
                return;
            }
            Context context = bar.getContext();
            if (context == null) {
                return;
            }

            // Stores the raw value even when it exceeds endValue, so a later sendRemainingProgress
            // may start above endValue.
            bar.lastProgress = msg.what;
            // Values at or past endValue are shown as endValue, capped at 10000.
            if (msg.what >= bar.endValue) {
                bar.setProgress(bar.endValue > 10000 ? 10000 : bar.endValue);
            } else {
                bar.setProgress(msg.what);
            }
        }
    }

    /**
     * 进度控制类
     */
    public class ProgressThread extends Thread {
        @Override
        public void run() {
            try {
                int time = 0;
                // Integer division; with the 2500/5500 split, per is 3000/799 = 3.
                int per = (secondChangePoint - firstChangePoint) / 799; // 第二段每步的增量
                while (!cancelled) {
                    Message msg = new Message();
                    if (time <= 2000) {
                        // time从0至2000的处理，约2秒
                        Thread.sleep(10);
                        time += 10; // 线程暂停10毫秒
                        // The ramp goes from startValue toward firstChangePoint. With 1000/2500 at
                        // time 1000: 100*15000/2000 + 1000 = 1750. The last pass runs with time
                        // 2010 and posts 2507.
                        msg.what =
                                (time / 10) * (10 * (firstChangePoint - startValue)) / 2000
                                        + startValue;
                        progressHandler.sendMessage(msg);
                    } else if (time > 2000 && time <= 10000) {
                        // time从2000至10000的处理，约8秒
                        Thread.sleep(10);
                        time += 10; // 线程暂停10毫秒
                        int temp = (time - 2000) / 10;
                        // temp runs from 2 to 801, giving firstChangePoint + per up to
                        // firstChangePoint + 800*per; with 2500 and per 3 that is 2503 to 4900.
                        msg.what = firstChangePoint + (temp - 1) * per;
                        progressHandler.sendMessage(msg);
                    } else if (time > 10000) {
                        // With secondChangePoint 5500, total is 4499/80 = 56.
                        int total = (9999 - secondChangePoint) / 80;
                        FileLog.logInfo(TAG, "times = " + total);
                        int k = 1;
                        for (int i = 1; i <= 10000000; i++) {
                            Thread.sleep(60);
                            // Bumps happen at i = 2, 4, 8 and so on, 60 ms per i, so the gaps
                            // double. After the bump at i = 2^n, k becomes n+1.
                            if (i == Math.pow(2, k)) { // i等于2^k时增加进度
                                FileLog.logInfo(TAG, "a : " + Integer.toString(i));
                                k++;
                                Message localMessage = Message.obtain();
                                // Adds to the progress currently displayed, not to lastProgress,
                                // read from the worker thread.
                                localMessage.what = getProgress() + 80;
                                FileLog.logInfo(TAG, "setProgress : " + Integer.toString(localMessage.what));
                                progressHandler.sendMessage(localMessage);
                            }
                            // k starts at 1 and only grows. It can reach about 24 before i hits
                            // 10000000, so a larger total, or one of 0 or below, leaves only that
                            // i bound or an outside stopProgress to end the loop.
                            if (i == 10000000 || k == total) {
                                stopProgress(0, 10000);
                            }
                            // The only way out of phase three; it always returns, so the outer
                            // loop is never re-entered.
                            if (cancelled) {
                                sendRemainingProgress();
                                return;
                            }
                        }
                    }
                }
                // Reached when cancelled is seen at the top of phase one or phase two.
                sendRemainingProgress();
            } catch (InterruptedException e) {
                // Interrupts from startProgress or detach end the worker here.
                e.printStackTrace();
            }
        }
    }

    /**
     * 监听器接口
     */
    public interface ProgressListener {
        /**
         * 进度改变
         * @param progress 进度(0-10000)
         */
        void onProgressChanged(int progress);
    }
}
