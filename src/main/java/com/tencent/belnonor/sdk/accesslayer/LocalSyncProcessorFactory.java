/*
 * Hands out local backup and local restore processors, typed only as interfaces. Each call builds
 * a fresh implementation bound to the observer passed in.
 */
package com.tencent.belnonor.sdk.accesslayer;

import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreProcessor;

import com.tencent.belnonor.sdk.apps.localprocessor.LocalBackupProcessorImpl;
import com.tencent.belnonor.sdk.apps.localprocessor.LocalRestoreProcessorImpl;

public class LocalSyncProcessorFactory {
    
    /** 获得本地备份处理器 */
    public static ILocalBackupProcessor getLocalBackupProcessor(ILocalBackupObserver observerBackup) {
        // Each call makes a new LocalBackupProcessorImpl, so two calls give two separate
        // processors.
        return new LocalBackupProcessorImpl(observerBackup);
    }
    
    /** 获得本地恢复处理器 */
    public static ILocalRestoreProcessor getLocalRestoreProcessor(ILocalRestoreObserver observerRestore) {
        // Restore works the same way: a new LocalRestoreProcessorImpl wraps the given observer on
        // every call.
        return new LocalRestoreProcessorImpl(observerRestore);
    }

}
