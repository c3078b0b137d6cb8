/*
 * Wraps a frame animation so that a listener hears when the last frame is selected. The copying
 * constructor takes every frame, its duration and the one-shot flag from another
 * AnimationDrawable. selectDrawable then watches each frame change and uses the finished flag to
 * fire the listener once for a one-shot animation, or on every pass through the last frame
 * otherwise.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component;

import android.graphics.drawable.AnimationDrawable;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 播放到最后一帧时通知监听者的AnimationDrawable
 */
public class AnimationFinishDrawable extends AnimationDrawable {

    private static final String TAG = "a";

    private boolean finished = false;
    private OnAnimationFinishedListener finishListener = null;


    public AnimationFinishDrawable(AnimationDrawable rf) {
        for (int i=0; i<rf.getNumberOfFrames(); i++) {
            addFrame(rf.getFrame(i), rf.getDuration(i));
        }
        setOneShot(rf.isOneShot());
    }

    public AnimationFinishDrawable() {
    }

    public interface OnAnimationFinishedListener {
        void onAnimationFinished();
    }

    public void setOnAnimationFinishedListener(OnAnimationFinishedListener listener) {
        finishListener = listener;
    }

    @Override
    public boolean selectDrawable(int idx) {
        boolean ret = super.selectDrawable(idx);
        FileLog.logError(TAG, "selectDrawable:" + idx + " getNumberOfFrames():" + getNumberOfFrames());
        // A one-frame animation never notifies, since its last index is 0 and the first check
        // excludes it.
        if (idx != 0 && idx == getNumberOfFrames()-1) {
            FileLog.logError(TAG, "here");
            synchronized (AnimationFinishDrawable.class) {
                FileLog.logError(TAG, "synchronized " + finished + " " + isOneShot());
                // The finished flag is never cleared here, so a one-shot instance that is
                // restarted does not notify again, while a looping one fires on each loop.
                if (!finished || !isOneShot()) {
                    finished = true;
                    FileLog.logError(TAG, "listener == null?" + (finishListener == null));
                    if (finishListener != null) {
                        FileLog.logError(TAG, "onAnimationFinished");
                        finishListener.onAnimationFinished();
                    }
                }
            }
        }
        return ret;
    }
}
