/*
 * Creates the concrete logic objects behind the access interfaces and returns a new instance on
 * each call; LogicFactory keeps the first one of each kind.
 */
package com.tencent.transfer.sdk.access;

import android.content.Context;

import com.tencent.transfer.sdk.logic.BackgroundServiceLogic;
import com.tencent.transfer.sdk.logic.ClientShiftLogic;
import com.tencent.transfer.sdk.logic.ServerShiftLogic;

public class TransferLogicAccessor
{
    public static IClientLogic getClientLogic(Context context)
    {
        return new ClientShiftLogic(context);
    }
    
    public static IServerLogic getServerLogic(Context context)
    {
        return new ServerShiftLogic(context);
    }
    
    public static IBackgroundServiceLogic getBackgroundServiceLogic()
    {
        return new BackgroundServiceLogic();
    }
}
