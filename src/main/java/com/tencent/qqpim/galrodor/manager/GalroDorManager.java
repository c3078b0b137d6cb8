/*
 * Lazily created singleton that owns one cloud command client and registers handlers on it before
 * requesting command ids. requestCommonCmds builds seven handlers that share one AtomicInteger and
 * one callback, sets the counter to the number of requested ids and asks the client for all of
 * them. Each handler decrements the counter when its command is handled, and the last one fires
 * the callback. The soft-update and push requests each register a single handler and do not touch
 * the counter.
 */
package com.tencent.qqpim.galrodor.manager;

import com.tencent.qqpim.galrodor.GalroDorFactory;
import com.tencent.qqpim.galrodor.GalroDorService;
import com.tencent.qqpim.galrodor.adaptation.AdaptationObserver;
import com.tencent.qqpim.galrodor.friendmap.FriendMapCmd;
import com.tencent.qqpim.galrodor.imagead.ImageAdCmd;
import com.tencent.qqpim.galrodor.loginfo.LogInfoCmd;
import com.tencent.qqpim.cloud.push.cmd.PushCmdHandler;
import com.tencent.qqpim.cloud.cmd.business.share.ShareActivityCmdObserver;
import com.tencent.qqpim.cloud.cmd.business.result.CmdResultHandler;
import com.tencent.qqpim.cloud.cmd.business.splash.SplashScreenCmdObserver;
import com.tencent.qqpim.cloud.switchcmd.SwitchCmdHandler;
import com.tencent.qqpim.galrodor2.GalroDorType;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能：云命令客户端
 * 
 */

public final class GalroDorManager {

    private static final String TAG = GalroDorManager.class.getSimpleName();
    
    /**
     * Shared by all handlers of the common batch and reset on each requestCommonCmds call.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    private GalroDorService client;
    
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static GalroDorManager instance;
    
    public static GalroDorManager getInstance() {
        if (instance == null) {
            synchronized (GalroDorManager.class) {
                if (instance == null) {
                    instance = new GalroDorManager();
                }
            }
        }
        return instance;
    }
    
    private GalroDorManager() {
        Logger.i(TAG, "GalroDorBusinessManager()");
        // The client is created once, when the singleton is built, with the app-wide context and
        // the CLOUD_CMD_3_0 type.
        client = GalroDorFactory.createGalroDor(ContextHolder.context, GalroDorType.CLOUD_CMD_3_0);
    }
    
    public void requestCommonCmds(GalroDorTask.Callback callback) {
        Logger.i(TAG, "getCommonGalroDor()");
        
        // All seven handlers receive the same counter and callback, and they are registered before
        // the request below.
        client.registerCmd(1435, new FriendMapCmd(callback, pendingCount));
        client.registerCmd(301, new ImageAdCmd(callback, pendingCount));
        client.registerCmd(304, new LogInfoCmd(callback, pendingCount));
        client.registerCmd(1436, new SwitchCmdHandler(callback, pendingCount));
        client.registerCmd(339, new SplashScreenCmdObserver(callback, pendingCount));
        client.registerCmd(1432, new AdaptationObserver(callback, pendingCount));
        client.registerCmd(347, new ShareActivityCmdObserver(callback, pendingCount));
        

        // This list must stay in step with the registrations above, because its size, 7, becomes
        // the number of completions the callback waits for.
        List<Integer> cmdIds = new ArrayList<Integer>();
        cmdIds.add(1435);
        cmdIds.add(301);
        cmdIds.add(304);
        cmdIds.add(1436);
        cmdIds.add(339);
        cmdIds.add(1432);
        cmdIds.add(347);
        // Set before requestCmds, so decrements from replies count down from 7 and the seventh one
        // reaches zero. Adding an id here without a handler that decrements would keep the
        // callback from firing.
        pendingCount.set(cmdIds.size());
        
        Logger.i(TAG, "mCommonGalroDorRequestSum = " + pendingCount);
        client.requestCmds(cmdIds);
    }
    
    /**
     * Uses no counter, so it does not affect the common batch's completion count.
     */
    public void requestSoftUpdateCmd(CmdResultHandler.ResultCallback callback) {
        Logger.i(TAG, "getSoftUpdateGalroDor()");
        client.registerCmd(200, new CmdResultHandler(callback));
        List<Integer> cmdIds = new ArrayList<Integer>();
        cmdIds.add(200);
        client.requestCmds(cmdIds);
    }
    
    public void requestPushCmd(PushCmdHandler.PushResultListener listener) {
        Logger.i(TAG, "getPushCloucCmd()");
        // The listener is wrapped in PushCmdHandler and only command 345 is requested.
        client.registerCmd(345, new PushCmdHandler(listener));
        List<Integer> cmdIds = new ArrayList<Integer>();
        cmdIds.add(345);
        client.requestCmds(cmdIds);
    }
}
