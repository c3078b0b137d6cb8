/*
 * Runs one data sync through an ISyncProcessor. The caller picks a target with setDataType and
 * prepares the SyncTask with setupContactTask or setupTask, adding setOtherInfo for the other-info
 * target. It then calls startSync, which fills in the task's category, queues the task and runs
 * syncProcessor.syncData on a SyncThread. The static syncType records the kind of sync set up
 * last, shared by all instances. SyncStatus's process-wide flag gates onSyncStateChanged, which
 * forwards engine messages to the PMessageListener until message 8216 clears the flag.
 */
package com.tencent.qqpim.bll.sync;

import android.content.Context;

import com.tencent.belnonor.bll.account.SyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.BaseHighPriorityThread;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.qqpim.sdk.apps.RecordNumProcessor;
import com.tencent.qqpim.sdk.apps.sync.SyncTaskRunner;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.crypto.DynamicKey;
import com.tencent.belnonor.sdk.defines.ContactCategory;
import com.tencent.belnonor.sdk.defines.SmsCategory;
import com.tencent.belnonor.sdk.defines.SyncTask;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.sync.datasync.dhw.engine.SyncSession;
import com.tencent.belnonor.ui.object.TimeFilter;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 同步逻辑类
 */
public class SyncLogic implements SyncProcessor {

    /**
     * 进行真实数据同步的处理线程
     */
    private class SyncThread extends BaseHighPriorityThread {


        /**
         * 构造函数，可以指定线程的名称，以方便跟踪除错。
         * 
         * @param threadName
         *            有助于跟踪问题的线程名称。
         */
        public SyncThread(String threadName) {
            super.setName(threadName);
        }

        /**
         * Sets the session type to MAIN_SYNC before syncData so the shared SyncSession matches
         * this run. Without a processor the thread does nothing.
         */
        @Override
        public void run() {
            super.run();
            if (syncProcessor != null) {
                Logger.i("SyncLogic", "sync thread begin");
                SyncSession.getInstance().setSyncType(SyncSession.SyncType.MAIN_SYNC);
                syncProcessor.syncData();
                Logger.i("SyncLogic", "sync thread end");
            }
        }
    }

    private Context context;
    /**
     * Chosen once in the constructor; every queued task and stop request goes to it.
     */
    private ISyncProcessor syncProcessor = null;
    private PMessageListener listener = null;
    /**
     * Created anew by setupContactTask and setupTask, and must exist before startSync, which reads
     * and queues it.
     */
    private SyncTask syncTask = null;
    /**
     * Name given to each SyncThread; set only by the setup methods.
     */
    private String taskName = null;
    
    private SyncProcessor.SyncTarget dataType;
    /**
     * Read only when dataType is OTHERINFO.
     */
    private TimeFilter otherInfo = null;
    
    // 标记当前正在进行的同步类型
    private static int syncType = 0;
    
    /**
     * 构造函数
     * @param context
     * @param listener 同步消息接收者
     * @param loginType 登录类型
     * @param loginKey
     * @param clientID
     * @param bWebSync
     */
    public SyncLogic(Context context, PMessageListener listener,
            final int loginType, final String loginKey,
            final String clientID, boolean bWebSync) {
        this.context = context;
        // Mode 2 is requested for web sync and mode 1 otherwise. Settings are initialised with the
        // local contact count and the remote count from RecordNumProcessor as they stand at
        // construction.
        if (bWebSync) {
            syncProcessor = SyncProcessorFactory.getSyncProcessor(context,
                    this, 2);
        } else {
            syncProcessor = SyncProcessorFactory.getSyncProcessor(context,
                    this, 1);
        }
        int locaTotalNum = StatisticsFactory.getStatisticsUtil()
                .getLocalContactNum(context);
        int remoteContactsNum = RecordNumProcessor.getContactNum();
        syncProcessor.initSyncSettings(loginType, loginKey, clientID,
                DynamicKey.getCipherBytes(), 
                1,
                PlatformInfo.getDeviceId(), locaTotalNum, remoteContactsNum);
        
        this.listener = listener;
    }
    
    /**
     * 更新同步设置
     * 
     * @param loginType
     * @param loginKey
     * @param clientID
     */
    @Override
    public void updateSyncSettings(int loginType, String loginKey, String clientID) {
        // Repeats the constructor's initialisation with both contact counts taken at call time.
        // With no processor it does nothing.
        if (syncProcessor != null) {
            final int locaTotalNum = StatisticsFactory.getStatisticsUtil()
                    .getLocalContactNum(context);
            int remoteContactsNum = RecordNumProcessor.getContactNum();
            syncProcessor.initSyncSettings(loginType, loginKey, clientID, 
                    DynamicKey.getCipherBytes(),
                    1, 
                    PlatformInfo.getDeviceId(), locaTotalNum, remoteContactsNum);
        }
    }
    
    @Override
    public boolean isSyncing() {
        // Delegates to the process-wide SyncStatus flag, so it reports a sync started by any
        // instance, not only this one.
        return SyncStatus.isSyncing();
    }
    
    /**
     * 获取正在进行的同步类型
     * 
     * @return int
     */
    public static int getSyncType() {
        return syncType;
    }
    
    /**
     * 设置正在进行的同步类型
     * 
     * @param type
     */
    public static void setSyncType(int type) {
        syncType = type;
    }
    
    /**
     * Messages are forwarded only while the flag is set. 8216 clears the flag before it is
     * forwarded, so it is the last message the listener sees; later messages are dropped until
     * startSync sets the flag again.
     */
    @Override
    public void onSyncStateChanged(final PMessage pmessage) {
        Logger.i("SyncLogic", "onSyncStateChanged():" + pmessage.msgId + " arg3 = " + pmessage.arg3);
        
        if (SyncStatus.isSyncing()) {
            
            if (pmessage.msgId == 8216) {
                SyncStatus.setSyncing(false);
            }
            
            this.listener.handlePMessage(pmessage);
        }
    }
    
    /**
     * 判断是否为联系人相关的同步
     * @return
     */
    @Override
    public boolean isContactSync() {
        // True only for the four types that setupContactTask gives page sizes to; setupTask's
        // types 4 to 7 give false.
        if (syncType == 3
                || syncType == 12
                || syncType == 13
                || syncType == 2) {
            return true;
        }
        return false;
    }
    
    @Override
    public byte[] onPostSyncData(String url, byte[] postData, AtomicInteger retCode) {
        Logger.i("SyncLogic", "onPostSyncData():");
        return null;
    }
    
    @Override
    public void stopSync() {
        syncProcessor.stopSync();
    }
    
    private void startContactSync(Context context) {
        // Only types 3 and 12 can have their page size overridden: 2 or fewer local contacts, or 0
        // remote contacts, switches the task to 201. Example: type 3 starts at 200 from
        // setupContactTask; with 1 local contact it becomes 201 and counter 30100 is recorded. The
        // remote-zero case records no counter.
        if (SyncLogic.syncType == 3
                || SyncLogic.syncType == 12) {
            // Local contact count. A value of -1 falls back to counting local
            // contacts now.
            int currentContacts = StatisticsFactory.getStatisticsUtil()
                    .getLocalContactNum(context);
            final int remoteContactsNum = RecordNumProcessor.getContactNum();
            if (currentContacts == -1) { // 防止极端情况拿不到联系人数量
                currentContacts = StatisticsFactory.getStatisticsUtil()
                        .getLocalContactNum(context);
            }
            if (currentContacts <= 2) {
                // 手机端联系人数不超过2
                syncTask.setPageSize(201);
                PerfStatsDelegate.recordCount(30100);
            } else if (remoteContactsNum == 0) {
                // 服务端联系人为0
                syncTask.setPageSize(201);
            }
        }
        
        ContactCategory category = new ContactCategory();
        category.setEnabled(true);
        // Whether the contact sync is full or incremental follows the stored preference at each
        // start.
        category.setFullSync(PreferenceStore.isContactFullSync());
        // Page index 1 makes reportTaskStat record 30046 for every contact task.
        syncTask.setPageIndex(1);
        syncTask.setCategory(category);
        syncProcessor.addSyncTask(syncTask);
        reportTaskStat();
        // Contact tasks run under the two-way thread name that setupContactTask sets.
        SyncThread syncThread = new SyncThread(taskName);
        syncThread.start();
    }
    
    /**
     * Records at most one counter from the task's page index and size. Index 4 or 16, set by
     * setupTask, combined with size 203 (backup) or 213 (restore) gives 30028, 30034, 30029 or
     * 30035. Index 1 gives 30046, and any other pair records nothing.
     */
    private void reportTaskStat() {
        int pageIndex = syncTask.getPageIndex();
        int pageSize = syncTask.getPageSize();
        switch (pageIndex) {
            case 4:
                if (213 == pageSize) {
                    reportStat(30034);
                } else if (203 == pageSize) {
                    reportStat(30028);
                }
                break;
            
            case 16:
                if (213 == pageSize) {
                    reportStat(30035);
                } else if (203 == pageSize) {
                    reportStat(30029);
                }
                break;
            
            case 1:
                reportStat(30046);
                break;
            default:
                break;
        }
    }
    
    private void reportStat(int i) {
        PerfStatsDelegate.recordQuad(i, 0, 0, 0);
    }
    
    @Override
    public void startSync(final Context context) {
        // The flag is raised before the task is queued, so onSyncStateChanged forwards messages
        // from the new task as soon as they arrive.
        SyncStatus.setSyncing(true);
        if (dataType == SyncProcessor.SyncTarget.CONTACTS) {
            startContactSync(context);
        } else if (dataType == SyncProcessor.SyncTarget.OTHERINFO) {
            syncOtherInfo(context, otherInfo);
        }
        
    }
    
    @Override
    public void setOtherInfo(TimeFilter otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * With a null filter the task is queued with whatever category it already holds. getCount
     * doubles as a mode: 2 sends the tag list as items, 1 sends a time range from the cutoff up to
     * now, and other values set only the count. Example: count 1 with cutoff T gives the range T
     * to the current time.
     */
    public void syncOtherInfo(final Context context,
            final TimeFilter timeFilter) {
        if (timeFilter != null) {
            SmsCategory smsCategory = new SmsCategory();
            smsCategory.setEnabled(true);
            smsCategory.setFullSync(false);
            smsCategory.setCount(timeFilter.getCount());
            if (timeFilter.getCount() == 2) {
                ArrayList<String> tags = timeFilter.getTags();
                // A null tag list leaves the items unset.
                if (tags != null) {
                    smsCategory.setItems(tags.toArray(new String[] {}));
                }
            } else if (timeFilter.getCount() == 1) {
                smsCategory.setTimeRange(timeFilter.getCutoffTime(),
                        System.currentTimeMillis());
            }
            syncTask.setCategory(smsCategory);
            
        }
        // Queued, reported and started the same way as a contact task.
        syncProcessor.addSyncTask(syncTask);
        reportTaskStat();
        SyncThread syncThread = new SyncThread(taskName);
        syncThread.start();
    }
    
    @Override
    public void setDataType(SyncProcessor.SyncTarget dataType) {
        this.dataType = dataType;
    }
    
    
    /**
     * 标记是联系人相关的哪个同步方式
     * @param syncType
     */
    @Override
    public void setupContactTask(final int syncType) {
        // Each call replaces the task, so the page index and category from an earlier run are
        // gone. Types 3, 12, 13 and 2 get page sizes 200, 201, 202 and 213. Any other type keeps
        // the new task's default size but is still recorded as syncType.
        syncTask = new SyncTask();
        SyncLogic.setSyncType(syncType);
        taskName = "thread_contact_two_way_sync";
        if (syncType == 3) {
            syncTask.setPageSize(200);
        } else if (syncType == 12) {
            syncTask.setPageSize(201);
        } else if (syncType == 13) {
            syncTask.setPageSize(202);
        } else if (syncType == 2) {
            syncTask.setPageSize(213);
        }
    }
    
    /**
     * 标记导入导出类型
     * @param operationType
     * @param backup
     */
    @Override
    public void setupTask(final short operationType, boolean backup) {
        // The new task gets page size 203 for backup and 213 for restore. operationType 1 then
        // sets page index 4 and type 4 or 5; operationType 2 sets index 16 and type 6 or 7. Any
        // other operationType leaves the page index at the new task's default and keeps the
        // earlier syncType and taskName.
        syncTask = new SyncTask();
        final int pageSize = backup ? 203 : 213;
        syncTask.setPageSize(pageSize);
        switch (operationType) {
            case 1:
                syncTask.setPageIndex(4);
                if (backup) {
                    setSyncType(4);
                    taskName = "thread_sms_backup";
                } else {
                    setSyncType(5);
                    taskName = "thread_sms_restore";
                }
                break;
            case 2:
                syncTask.setPageIndex(16);
                if (backup) {
                    setSyncType(6);
                    taskName = "thread_calllog_backup";
                } else {
                    setSyncType(7);
                    taskName = "thread_calllog_restore";
                }
                break;
            default:
                break;
        }
    }
}
