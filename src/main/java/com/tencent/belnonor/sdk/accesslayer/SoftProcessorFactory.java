/*
 * Gives access to the software backup and restore processors. Both come from getInstance calls
 * rather than constructors, so how instances are created and reused is decided by those classes.
 */
package com.tencent.belnonor.sdk.accesslayer;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupProcessor;

import app.pridano.SoftBackupProcessor;
import app.pridano.PridaNoFacade;
import app.pridano.PridaNoManager;

public class SoftProcessorFactory {

    /**
     * 获得软件备份单例
     */
    public static ISoftBackupProcessor getSoftBackupProcessor(Context context, ISoftBackupObserver observer) {
        // Both arguments are forwarded to getInstance on every call. What happens to them on later
        // calls is up to SoftBackupProcessor.
        return SoftBackupProcessor.getInstance(context, observer);
    }
    

    /**
     * 获得软件恢复的实例
     */
    public static PridaNoManager getPridaNoQueueProcessor() {
        // The return type is the concrete PridaNoManager, not an interface.
        return PridaNoFacade.getInstance();
    }
}
