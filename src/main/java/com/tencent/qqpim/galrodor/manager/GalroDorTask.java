/*
 * Background task that starts the non-urgent batch. run2 asks the GalroDorManager singleton for
 * the seven common commands and passes the callback through, and onFinished is called when the
 * shared counter of those handlers reaches zero.
 */
package com.tencent.qqpim.galrodor.manager;

import com.tencent.qqpim.service.background.task.BackgroundTask;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 功能：处理非紧急的云命令
 * 
 */

public class GalroDorTask extends BackgroundTask{
    
    private static final String TAG = GalroDorTask.class.getSimpleName();
    
    private final Callback callback;
    
    public GalroDorTask(Callback callback) {
        this.callback = callback;
    }
    
    @Override
    public void run2() {
        Logger.d(TAG, "GalroDorTask run()");
        GalroDorManager.getInstance().requestCommonCmds(callback);
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public void onCancel() {
    }
    
    /**
     * 功能：非紧急云命令回调
     * 
     */
    public interface Callback {
        void onFinished();
    }

}
