/*
 * Drives the start of a sync. startSync can first check settings and user identity on a worker
 * thread; handleInitResult then turns the check result into either a sync start or a state
 * message. InitSyncThread builds a SyncTaskRunner and runs the action stored in syncAction. As
 * that runner's observer, onSyncStateChanged maps engine message ids to listener states. Every
 * state leaves through postStateFull as an android Message handed straight to the listener's
 * handleMessage3, and is dropped when the listener is null.
 */
package com.tencent.qqpim.bll.sync;

import android.content.Context;
import android.os.Message;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.def.BaseHighPriorityThread;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.SyncLogEntity;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISyncLogMgr;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.qqpim.sdk.apps.UserIdentityProcessor;
import com.tencent.qqpim.sdk.apps.sync.SyncCallback;
import com.tencent.qqpim.sdk.apps.sync.SyncTaskRunner;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.sdk.setting.SettingFileChecker;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.sdk.sync.contact.SYSContactGroupDao;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncInitLogic implements ISyncProcessorObsv {
    
    private final Context context;
    private final MessageListener listener;
    /**
     * Assigned only inside InitSyncThread.run, so it stays null until a sync thread has run.
     */
    private SyncCallback syncClient = null;
    /**
     * Written by startSync and read by InitSyncThread when it runs. Values 0 to 4 select an
     * operation; any other value does nothing.
     */
    private int syncAction = 0;

    /**
     * @param context
     * @param listener
     *            接收同步状态变化消息, 可以为null
     */
    public SyncInitLogic(final Context context, final MessageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 开始同步流程
     *
     * @param action
     *            同步操作的类型
     * @param preCheck
     *            是否先校验设置与用户身份, 再开始同步
     */
    public void startSync(final int action, final boolean preCheck) {
        // Stored before any thread starts, so an InitSyncThread started later from the check
        // thread still reads this call's action.
        syncAction = action;
        
        // State 20 is posted synchronously on the caller's thread, before the check or sync thread
        // exists.
        postState(20);

        if (preCheck) {
            // The check runs off the caller's thread, so handleInitResult and every message it
            // posts run on this new thread.
            final Thread checkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // When settings are invalid they are refreshed and then treated as result 2,
                    // and the identity request is skipped.
                    if (!SettingFileChecker.checkSettingsValid()) {
                        // 重新配置
                        SettingFileChecker.refreshSettings();
                        // 按MSG_INIT_RESULT_LOGINKEY_EXPIRED处理
                        handleInitResult(2, 0);
                        return;
                    }
                    
                    // 登陆密钥验证开始
                    SyncFlowCollector.getInstance().onLoginKeyVerifyBegin();
                    
                    // The identity result code goes through the same switch as the settings
                    // failure; extresult is 0 on this path.
                    final int initResult = UserIdentityProcessor.getInstance().getUserIdentity2();
                    handleInitResult(initResult, 0);
                }

            });

            // 线程启动
            checkThread.start();
        } else {
            // Without preCheck, the sync thread starts at once with no identity check.
            startSyncThread();
        }
    }

    /**
     * Records counter 30047 and marks the sync phase as begun, then starts InitSyncThread. The
     * thread uses syncAction as it stands when its run executes.
     */
    private void startSyncThread() {
        PerfStatsDelegate.recordQuad(30047, 0, 0, 0);
        // 同步阶段开始
        SyncFlowCollector.getInstance().onSyncBegin();
        
        final InitSyncThread syncThread = new InitSyncThread("thread_syncinit_syncing");
        syncThread.start();
    }

    
    /**
     * Public, so a check result obtained elsewhere can be fed in too. Only result 0 can start the
     * sync; every other code ends in listener messages and, except for 1 and 2, a login-key
     * failure report. extresult is forwarded only for result 6, as arg2 of state 17.
     */
    public void handleInitResult(int result, int extresult) {
        Logger.d("SyncInitLogic", "initResultHandle:result = " + result);
        
        switch (result) {
            case 0:
                Logger.i("SyncInitLogic", "MSG_INIT_PROTOCOL_SUCC");
                // When the account flag is set, result 0 does not start syncing: it posts state 17
                // with arg1 2, and no sync thread is started here.
                if (UserIdentityProcessor.getInstance().isAccountFlag()) {
                    // PIM密码验证开始
                    SyncFlowCollector.getInstance().onPimPwBegin();
                    PerfStatsDelegate.recordCount(30093);
                    Logger.e("ROBIN", "_EMID_BELNONOR_ConversionRate_NeedCheckPimPsw");
                    postStateArgs(17, 2, 0);
                } else {
                    // 登陆密钥验证成功
                    SyncFlowCollector.getInstance().onLoginKeyVerifySucc();
                    startSyncThread();
                }
                break;
            
            case 1:
                // 身份校验开始
                SyncFlowCollector.getInstance().onIdentityVerifyBegin();
                Logger.i("SyncInitLogic", "MSG_INIT_RESULT_DEVICE_LIMIT");
                PerfStatsDelegate.recordCount(30095);
                Logger.e("ROBIN", "_EMID_BELNONOR_ConversionRate_NeedSmsCheck");
                // State 18 carries no arguments, and no sync thread starts.
                postStateArgs(18, 0, 0);
                break;
            
            case 2:
                Logger.i("SyncInitLogic", "MSG_INIT_RESULT_LOGINKEY_EXPIRED");
                SyncFlowCollector.getInstance().onLoginKeyVerifyLostEfficacy();
                SyncFlowCollector.getInstance().onLoginBegin();
                // Posts state 19 alone; the flow is recorded as a login beginning rather than as a
                // failure.
                postState(19);
                
                break;
            
            case 3:
                Logger.i("SyncInitLogic", "MSG_INIT_RESULT_SERVER_MAINTANCE");
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                postStateArgs(17, 4, 0);
                break;
            
            case 4:
                Logger.i("SyncInitLogic", "MSG_INIT_RESULT_VERSION_LIMIT");
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                postStateArgs(17, 6, 0);
                break;
            
            case 5:
                Logger.i("SyncInitLogic", "MSG_INIT_RESULT_ERR_NET");
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                // Result 5 is the only case that posts two messages: state 17 with arg1 1, then
                // state 38 with arg1 5.
                postStateArgs(17, 1, 0);
                postStateArg(38, result);
                break;
            
            case 6:
                Logger.i("SyncInitLogic", "MSG_INIT_RESULT_INIT_UNKNOW");
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                postStateArgs(17, 8, extresult); // 加入msg2作为结果的扩展
                break;
            
            case 7:
                Logger.i("SyncInitLogic", "MSG_INIT_RESULT_ERR_NET");
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                postStateArgs(17, 7, 0);
                break;
            
            // An unlisted code only records the failure, and the listener receives no message at
            // all.
            default:
                SyncFlowCollector.getInstance().onLoginKeyVerifyFail(result);
                break;
        }
    }

    /**
     * Called by the SyncTaskRunner built in InitSyncThread. With no arguments, ids map as 100→23,
     * 101→24, 8192→33, 8196→37 and 8198→25. Ids 8195, 8209 and 8210 carry arg1, 8199 carries arg1
     * and arg2, and 8216 does extra bookkeeping. Unknown ids are ignored.
     */
    @Override
    public void onSyncStateChanged(final PMessage pmessage) {
        Logger.i(
                "SyncInitLogic",
                "onSyncStateChanged():id=" + pmessage.msgId
                        + ",arg1=" + pmessage.arg1);
        
        switch (pmessage.msgId) {
            case 100:
                postState(23);
                break;
            
            case 101:
                postState(24);
                break;
            
            case 8192:
                postState(33);
                break;
            
            case 8195:
                postStateArg(34, pmessage.arg1);
                break;
            
            case 8196:
                postState(37);
                break;
            
            case 8198:
                postState(25);
                break;
            
            case 8199:
                postStateArgs(32, pmessage.arg1, pmessage.arg2);
                break;
            
            case 8209:
                postStateArg(39, pmessage.arg1);
                break;
            
            case 8210:
                postStateArg(35, pmessage.arg1);
                break;
            
            case 8216:
                // 记录本地联系人数与分组数
                int localTotalNum = StatisticsFactory.getStatisticsUtil()
                        .getLocalContactNum(context);
                int groupTotalNum = SYSContactGroupDao.getInstance(context).getGroupCount();
                // Both counts are read when 8216 arrives and passed to SyncTaskRunner's static
                // setters before the log and the listener are updated.
                SyncTaskRunner.setSyncType(localTotalNum);
                SyncTaskRunner.setSyncState(groupTotalNum);
                
                
                // obj1 is read as a List whose first entry, when non-null, is a DataSyncResult. A
                // result of 0 bumps counter 30097; any other result records nothing.
                if (pmessage.obj1 != null) {
                    List<?> list = (List<?>) pmessage.obj1;
                    if (list != null) {
                        if (list.get(0) != null) {
                            DataSyncResult result = (DataSyncResult) list
                                    .get(0);
                            if (result.getResult() == 0) {
                                PerfStatsDelegate.recordCount(30097);
                            }
                        }
                    }
                }
                
                // The log is updated before state 36 is posted, so a listener reacting to 36
                // already finds operation type 3 on the newest log.
                updateNewestSyncLog();
                // obj1 is forwarded unchanged as Message.obj.
                postStateObj(36,
                        pmessage.obj1);
                
                break;
            
            default:
                break;
            
        }
        
    }
    
    /**
     * Looks up the newest log for the current account and rewrites its operation type to 3. When
     * that account has no log, nothing is written.
     */
    private void updateNewestSyncLog() {
        // 更新最新一条同步日志的操作类型
        ISyncLogMgr syncLogMgr = SyncLogMgrFactory.getSyncLogMgr();
        String currUserId = AccountInfoFactory.getAccountInfo().getAccount();
        SyncLogEntity entity = syncLogMgr.getNewestLog(currUserId);
        if (entity != null) {
            entity.setOperationType(3);
            syncLogMgr.updateSyncLog(entity);
        }
    }
    
    
    
    /**
     * Each postState helper only fills the fields it does not take with 0 or null before calling
     * postStateFull.
     */
    private void postState(final int state) {
        postStateFull(state, 0, 0, null);
    }
    
    private void postStateArg(final int state, final int arg) {
        postStateFull(state, arg, 0, null);
    }
    
    private void postStateObj(final int state, final Object obj) {
        postStateFull(state, 0, 0, obj);
    }
    
    private void postStateArgs(final int state, final int arg1, final int arg2) {
        postStateFull(state, arg1, arg2, null);
    }
    
    private void postStateFull(final int state, final int arg1, final int arg2,
            final Object obj) {
        // With no listener, no Message is taken from the pool.
        if (listener != null) {
            final Message msg = Message.obtain();
            msg.what = state;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            
            // Delivery is a direct call, not a Handler post. The listener therefore runs on
            // whichever thread raised the state: the caller, the check thread, or the thread on
            // which the runner calls onSyncStateChanged.
            dispatchMessage(msg);
        }
    }
    
    private void dispatchMessage(final Message msg) {
        if (listener != null) {
            listener.handleMessage3(msg);
        }
    }
    
    /**
     * Returns null and posts no data itself.
     */
    @Override
    public byte[] onPostSyncData(String url, byte[] postData, AtomicInteger retCode) {
        return null;
    }
    
    
    /**
     * Runs one sync action on a BaseHighPriorityThread.
     */
    private class InitSyncThread extends BaseHighPriorityThread {
        
        /**
         * 构造函数，可以指定线程的名称，以方便跟踪除错。
         * 
         * @param threadName
         *            有助于跟踪问题的线程名称。
         */
        public InitSyncThread (final String threadName) {
            super.setName(threadName);
        }
        
        @Override
        public void run() {
            super.run();
            
            IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
            
            // 获取本地联系人数量
            int localTotalNum = StatisticsFactory.getStatisticsUtil()
                    .getLocalContactNum(context);
            // A new runner is built on each run with this object as its observer, so its state
            // changes come back through onSyncStateChanged. The account data and local contact
            // count are read now, not when startSync was called.
            syncClient = new SyncTaskRunner(context,
                    SyncInitLogic.this, accountInfo.getAccountType(),
                    accountInfo.getAccount(), accountInfo.getLoginKey(),
                    1, PlatformInfo.getDeviceId(), localTotalNum);
            
            
            // 根据操作的不同类型调用不同的真实执行方法
            switch (syncAction) {
                // Actions 0 to 4 map to backup, restore, login, cancelLastBackup and cancelBackup.
                // Any other value leaves the runner built but unused.
                case 0:
                    syncClient.backup();
                    break;
                
                case 1:
                    syncClient.restore();
                    break;
                
                case 2:
                    syncClient.login();
                    break;
                
                case 3:
                    syncClient.cancelLastBackup();
                    break;
                case 4:
                    syncClient.cancelBackup();
                    break;
                default:
                    break;
            }
        }
    }
}
