/*
 * Declares native methods that count or list per-type sync changes, returning results through the
 * passed AtomicInteger and list arguments. The static block loads the library named by
 * SoTool.getLibName() when the class initializes, and that load must succeed before any native
 * method can run.
 */
package com.tencent.tccsync;

import bratetec.AppContextHolder;
import com.tencent.wscl.util.tool.NativeLibLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 计算每一种类型数据的变更数量
 */
public class TccRemoteSyncMapPreCount {

    static {
        NativeLibLoader.load(SoTool.getLibName(), AppContextHolder.context);
    }

    public native int getAddAndDelQuickCount(String strLocalPath, List outAddList, AtomicInteger addContactCount,
            AtomicInteger delContactCount);

    public native int getLocalChangeCount(ITccSyncDbAdapter localDbAdapter, String strLocalPath,
            AtomicInteger addLocalCount, AtomicInteger updateLocalCount, AtomicInteger delLocalCount);

    public native int getSyncContactsDetailChangeList(ITccSyncDbAdapter localDbAdapter, String strLocalPath,
            ArrayList outAddList, ArrayList outUpdateList, ArrayList outDelList);

}
