/*
 * Base for background jobs. Subclasses supply run() and isRuning(), pause() and stop() do nothing
 * by default, and finish() notifies the registered listener if one is set.
 */
package com.tencent.transfer.background.task;

public abstract class BackgroundBaseTask {

    private IBackgroundTaskListener mIBackgroundTaskListener;

    public abstract void run();
    public abstract boolean isRuning();

    public void registerListener(IBackgroundTaskListener listener){
        // A second registration replaces the first, and passing null turns notification off.
        this.mIBackgroundTaskListener = listener;
    }

    public void pause(){

    }

    public void stop(){

    }

    public void finish(){
        if(mIBackgroundTaskListener != null){
            mIBackgroundTaskListener.onfinish(BackgroundBaseTask.this);
        }
    }

    public interface IBackgroundTaskListener{
        void onfinish(BackgroundBaseTask task);
    }
}
