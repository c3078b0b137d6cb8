/*
 * Process-wide factory for the transfer logic objects. The client, server and background-service
 * logic are each built once through TransferLogicAccessor and then cached. getWifiNetworkLogic
 * builds a new WifiNetworkLogic on every call.
 */
package com.tencent.transfer.logic;

import android.content.Context;

import com.tencent.transfer.sdk.access.IBackgroundServiceLogic;
import com.tencent.transfer.sdk.access.IClientLogic;
import com.tencent.transfer.sdk.access.IServerLogic;
import com.tencent.transfer.sdk.access.IWifiNetworkLogic;
import com.tencent.transfer.sdk.access.TransferLogicAccessor;
import com.tencent.transfer.sdk.logic.WifiNetworkLogic;

public class LogicFactory
{
    private IClientLogic mClientLogic;
    private IServerLogic mServerLogic;
    private IBackgroundServiceLogic mBgServiceLogic;
    
    private static LogicFactory sInstance;
    
    private LogicFactory()
    {
    }
    
    public static LogicFactory getInstance()
    {
        // Double-checked locking: the unlocked test skips the lock once the instance exists, and
        // the second test inside the lock stops two threads that both saw null from each creating
        // one.
        if (sInstance == null)
        {
            synchronized (LogicFactory.class)
            {
                if (sInstance == null)
                {
                    sInstance = new LogicFactory();
                }
            }
        }
        
        return sInstance;
    }
    
    public IClientLogic getClientLogic(Context context)
    {
        // The context is used only on the first call; later calls return the cached object and
        // ignore their argument.
        if (mClientLogic == null)
        {
            mClientLogic = TransferLogicAccessor.getClientLogic(context);
        }
        
        return mClientLogic;
    }
    
    public IServerLogic getServerLogic(Context context)
    {
        if (mServerLogic == null)
        {
            mServerLogic = TransferLogicAccessor.getServerLogic(context);
        }
        return mServerLogic;
    }
    
    public IBackgroundServiceLogic getBackgroundServiceLogic()
    {
        if (mBgServiceLogic == null)
        {
            mBgServiceLogic = TransferLogicAccessor.getBackgroundServiceLogic();
        }
        
        return mBgServiceLogic;
    }
    
    public IWifiNetworkLogic getWifiNetworkLogic(Context context)
    {
        return new WifiNetworkLogic(context);
    }
}
