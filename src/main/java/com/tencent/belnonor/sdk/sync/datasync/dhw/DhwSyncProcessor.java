/*
 * Drives one data sync run and turns the engine's state messages into observer notifications with
 * a smoothed progress bar. syncData queues engine items per task through SyncControllerImpl and
 * starts the engine. Engine messages return through onMessage: progress values feed a
 * VirtualProcessThread, and other messages are dispatched to the observer. A single-item-finished
 * message (8212) is cached and replayed by that thread after it is stopped. The count of such
 * messages, compared with getSyncTasks().size(), decides when onAllFinished reports and emits the
 * closing 8216 message. finishedCount and results are reset in processResults, while lastMsgId and
 * singleMessage carry over and are overwritten as messages arrive.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.callback.ErrorCallback;
import sdk.transfer.data.DataController;
import prefs.SharedPrefsSettings;
import app.report2.ReportDispatcher;
import app.report2.SyncDelegate;
import app.device.ConfigFacade;
import sdk.model.message.AbstractSyncProcessor;
import contactsync2.ContactSyncTask;
import contactsync2.DataCtrlFactory;
import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;

public class DhwSyncProcessor extends AbstractSyncProcessor implements MessageListener,
        VirtualProcessListener {

    private static final String TAG = DhwSyncProcessor.class.getSimpleName();

    private SyncController syncController = null;

    /**
     * Number of 8212 messages dispatched in this run; it is compared with the task count to detect
     * the end.
     */
    private int finishedCount = 0;
    /**
     * ProtocolConfig objects taken from each 8212 message's obj1, in arrival order; they go to
     * reporting and into the closing 8216 message.
     */
    private final List<ProtocolConfig> results = new ArrayList<ProtocolConfig>();


    /**
     * Message id reused for virtual progress ticks; once 8210 has been seen, later 8195 messages
     * no longer replace it.
     */
    private int lastMsgId = 0;
    /**
     * Latest 8212 message, held until the virtual thread finishes and asks for it with msgId 0.
     */
    private PMessage singleMessage = null;
    private VirtualProcessThread virtualThread = null;


    public DhwSyncProcessor(Context context, ISyncProcessorObsv aObserver) {
        super(context, aObserver);
        // The controller gets this object as its MessageListener, so engine messages come back
        // through onMessage.
        syncController = new SyncControllerImpl(this, context);
    }

    /***
     * 设置同步信息
     */
    @Override
    public boolean initSyncSettings(int totalAmount, String userGuid,
            String wsCookie, byte[] cookieInBytes, int autoBackup, int clientMode, int smsRest,
            int mmsRest, boolean fromSoftReboot) {
        // Stored before delegating because processResults and reportResults read accountName
        // later.
        accountName = userGuid;
        
        // Fills the remaining settings from the platform (IMEI, device info) and ConfigFacade,
        // with three flags fixed to true.
        boolean result = initSyncSettings(totalAmount, userGuid, wsCookie,
                cookieInBytes, PlatformInfo.getImei(), PlatformInfo.getDeviceInfo(),
                ConfigFacade.getSyncedText(), true, true, true, autoBackup, clientMode, smsRest,
                mmsRest, fromSoftReboot);
        
        return result;
    }

    /**
     * 同步数据
     */
    @Override
    public void syncData(String accountEnum) {
        setStartTime(System.currentTimeMillis());
        syncController.addListener(config);
        // Items are queued before start() so the engine run has them all.
        processResults(getSyncTasks(), accountName, accountEnum);
        syncController.start();
    }

    @Override
    public void stopSync() {
        syncController.stop();
    }

    /**
     * 设置要同步的数据
     */

    private void processResults(List<ConfigHolder> syncTask, String accountName, String accountEnum) {
        // Clears per-run state so counts and results from an earlier run cannot reach isAllDone or
        // onAllFinished.
        resetCount();
        results.clear();
        // A null or empty task list skips queuing and reports 8216 with no payload straight away.
        if (null != syncTask && syncTask.size() > 0) {

            // Iterates a copy, so changes to the task list during queuing don't disturb this loop.
            final List<ConfigHolder> copyCenter = new ArrayList<ConfigHolder>(syncTask);

            for (ConfigHolder config : copyCenter) {
                if (config == null) {
                    continue;
                }

                // getCount() serves as the item type and getSize() as its result code; only types
                // 1, 4 and 16 are queued, and any other type is skipped.
                final int sync_type = config.getCount();
                final int errCode = config.getSize();
                if (sync_type == 1) {
                    // Type 1 passes its code through mapErrorCode and gets the default controllers
                    // from SyncControllerImpl. Types 4 and 16 pass the raw code with a single
                    // controller built from factory id 4 or 5.
                    syncController.addResult(sync_type, mapErrorCode(errCode), accountName, accountEnum);

                    // With code -202 (sent above as 202), deletion is turned off on every
                    // ContactSyncTask in the engine's package list.
                    if (errCode == -202) {
                        List<DataController> controllerList = syncController.getResults();
                        if (null != controllerList && controllerList.size() > 0) {
                            for (DataController tmp : controllerList) {
                                if (tmp instanceof ContactSyncTask) {
                                    ((ContactSyncTask) tmp).setDeleteEnabled(false);
                                }
                            }
                        }
                    }

                } else if (sync_type == 4) {
                    syncController.addResultWithItem(sync_type, errCode,
                            DataCtrlFactory.createController(4, accountName, context),
                            config.getConfig(), accountEnum);

                } else if (sync_type == 16) {
                    syncController.addResultWithItem(sync_type, errCode,
                            DataCtrlFactory.createController(5, accountName, context),
                            config.getConfig(), accountEnum);
                }
            }
            copyCenter.clear();
        } else {
            // 没有可同步的数据
            notifyState(8216, 0, 0, null, null);
        }
    }

    /**
     * 通知处理
     */
    @Override
    public void onMessage(PMessage msg) {
        // 8195 and 8210 only move the virtual bar using arg1 and are not dispatched here; the
        // virtual thread reports them later under lastMsgId.
        if (msg.msgId == 8195) {

            if (lastMsgId != 8210) {
                lastMsgId = msg.msgId;
            }
            if (virtualThread != null) {
                virtualThread.setRealValue(msg.arg1);
            }
        } else if (msg.msgId == 8210) {
            lastMsgId = msg.msgId;
            if (virtualThread != null) {
                // Marks the thread so its later progress messages carry finishedFlag as true.
                virtualThread.setFinishedFlag(true);
                virtualThread.setRealValue(msg.arg1);
            }
        } else {
            // 8197 and 8209 restart the bar: the old thread is stopped before a new one starts at
            // 0. The message itself still falls through to handleMessage below.
            if (msg.msgId == 8197 || msg.msgId == 8209) {
                stopVirtualThread();
                resetSyncState();
            }
            if (msg.msgId == 8212) {
                FileLog.logInfo(TAG, "ISyncMsgDef.ESTATE_SYNC_SINGLE_FINISHED");
                // Caching comes before stopping the thread because the stopped thread's final
                // msgId 0 callback dispatches singleMessage. The reverse order could replay the
                // previous item's message.
                cacheMessage(msg);
                stopVirtualThread();
            } else {
                // Throwables from dispatch or from observers are caught and printed, so they don't
                // propagate back to the caller of onMessage.
                try {
                    FileLog.logError(TAG, "msg.msgId = " + msg.msgId);
                    handleMessage(msg);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 启动新的虚拟进度线程
     */
    private void resetSyncState() {
        // The bar runs from 0 to 100, with 25 ms as the step delay whenever it has caught up with
        // the real value.
        virtualThread = new VirtualProcessThread(this, 0, 100, 25);
        virtualThread.start();
    }

    /**
     * 停止虚拟线程
     */
    private void stopVirtualThread() {
        FileLog.logInfo(TAG, "stopVirtualPercent()");
        if (virtualThread != null) {
            FileLog.logInfo(TAG, "stopVirtualPercent() null != virtualPercent");
            // Only this reference is dropped; the thread still wakes once more to emit 100 and
            // msgId 0 before it exits.
            virtualThread.setFinished(true);
            virtualThread = null;
        }
    }

    /**
     * 虚拟进度通知
     */
    @Override
    public void notifyVirtualProcessMessage(PMessage msg) {
        // msgId 1 is a virtual tick, re-tagged with lastMsgId so observers see the real progress
        // type, and msgId 0 is the thread's final call. Both go through dispatchMessage with
        // isDelay true.
        if (msg.msgId == 1) {
            // 虚拟进度使用上次记录的消息类型
            msg.msgId = lastMsgId;
            dispatchMessage(msg, true);
        } else if (msg.msgId == 0) {
            // 单个同步的结果通知一下外部
            dispatchMessage(singleMessage, true);
        }
    }

    /**
     * 缓存消息
     * 
     * @param msg
     */
    private void cacheMessage(PMessage msg) {
        // One PMessage is reused and refilled through setMsg for each single-item result.
        if (singleMessage == null) {
            singleMessage = new PMessage();
        }
        singleMessage.setMsg(msg);
    }

    /**
     * 处理消息
     * 
     * @param msg
     */
    private void handleMessage(PMessage msg) {
        dispatchMessage(msg, false);
    }

    /**
     * 调度消息
     * 
     * @param msg
     * @param isDelay
     */
    private void dispatchMessage(PMessage msg, boolean isDelay) {
        // singleMessage is still null if no 8212 has arrived, so the final virtual callback does
        // nothing in that case.
        if (msg == null) {
            return;
        }
        if (isDelay) {
            // 标记为虚拟进度产生的消息
            msg.arg3 = 9;
        }

        // A start is recognised only before any item has finished; an 8197 after that is passed on
        // as plain progress. On a start, 8192 with the task list goes out before the message
        // itself.
        if (isStartMessage(msg)) {
            // 同步开始
            notifyObserver(PMessage.obtainMsg(8192, getSyncTasks()));
            notifyObserver(msg);
        } else if (isSingleFinished(msg)) {
            // 单个同步完成
            final ProtocolConfig tmp = (ProtocolConfig) msg.obj1;
            results.add(tmp);
            notifyObserver(msg);
            // 全部完成则进行收尾
            incrementCount();
            // Example: with three sync tasks, the third 8212 brings finishedCount to 3, which
            // equals the task count and ends the run.
            if (isAllDone(msg)) {
                // 同步结束
                setEndTime(System.currentTimeMillis());
                onAllFinished();
            }
        } else {
            // 同步过程
            notifyObserver(msg);
        }
    }

    /**
     * 同步结束
     */
    private void onAllFinished() {
        // The closing message wraps results as they stand. Saving the time and contact count,
        // logging and reporting all happen before the observer receives it.
        final PMessage allEndMsg = PMessage.obtainMsg(8216, results);

        // 保存本次同步完成时间和本地联系人数
        SharedPrefsSettings.getInstance().putLong("L_C_S_T",
                System.currentTimeMillis());
        SharedPrefsSettings.getInstance().putInt("LAST_CONTACT_CHANGE_NOTICE_LOCAL_NUM",
                StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context));
        logFirstSyncResult(results);
        // Reporting is skipped on restricted (Google Play) builds.
        if (!ConfigFacade.isGooglePlay()) {
            reportResults(results, accountName);
        }

        SyncDelegate.reportSyncResult(results, getSyncTasks());

        FileLog.logInfo(TAG, "doOnAllFinished() allEndMsg = " + allEndMsg.toString());
        notifyObserver(allEndMsg);
    }

    private void reportResults(List<ProtocolConfig> results, String account) {
        // Reporting is skipped when there is no first result or when the first result's state is
        // 8.
        if (results == null || results.size() == 0 || results.get(0) == null) {
            return;
        }

        if (results.get(0).getState() == 8) {
            return;
        }
        ReportDispatcher.logEvent(account);
        ReportDispatcher.logTime(System.currentTimeMillis());
        ReportDispatcher.logItems(results);
    }

    private boolean isStartMessage(PMessage msg) {
        return (8197 == msg.msgId
                && getFinishedCount() == 0);
    }

    private boolean isAllDone(PMessage msg) {
        return 8212 == msg.msgId
                && (getSyncTasks().size() == getFinishedCount());
    }

    private boolean isSingleFinished(PMessage msg) {
        return 8212 == msg.msgId;
    }

    private int getFinishedCount() {
        return finishedCount;
    }

    private void incrementCount() {
        finishedCount++;
    }

    private void resetCount() {
        finishedCount = 0;
    }

    @Override
    public void useExternalNetEngine(INetAdapter a_netAdapter) {
        this.syncController.setNetAdapter(a_netAdapter);
    }

    @Override
    public void setBackupCallLogForBigButtonListener(ErrorCallback listener) {
        syncController.setBackupListener(listener);
    }

    /**
     * Rewrites three codes for type 1 items: -202 becomes 202, 204 becomes 200 and 205 becomes
     * 201. Any other value, such as 0, is returned unchanged.
     */
    private int mapErrorCode(int ret) {
        switch (ret) {
            case -202:
                ret = 202;
                break;
            case 204:
                ret = 200;
                break;
            case 205:
                ret = 201;
                break;
            default:
                break;
        }

        return ret;
    }
}
