/*
 * Drives contact sync operations through the sync processor. Each action lazily creates the
 * processor and a shared ConfigHolder task, writes the action's type code into the task size, and
 * in most paths first builds a local time machine snapshot with prepareLocalData. It then starts
 * the sync. The instance is also the processor's observer: onSyncStateChanged may roll the
 * snapshot back for the -213 type and then forwards every message to the listener. pendingCode is
 * static, so it is shared by all instances.
 */
package sync;

import account.login2.ContactRecordCounter;
import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;
import app.config4.ToggleConfig;
import app.device.ConfigFacade;
import app.ui.util.MiuiJumpUtil;
import crypto.DynamicKey;
import sync2.SyncReporter;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 同步引擎的客户端类，用来提供同步服务
 */
public class SyncManager implements ISyncProcessorObsv, SyncActions {
    private static final String TAG = "b";

    private static int pendingCode = -1;

    private ISyncProcessor syncProcessor = null;
    private ConfigHolder syncTask = null;
    private ISyncProcessorObsv listener = null;
    private Context context = null;

    private int syncMode = -1;

    private int serverType;
    private String guid, account;
    private int clientType, clientVersion;

    /**
     * 初始化同步引擎
     *
     * @param context       上下文环境
     * @param listener      监听器
     * @param serverType    服务器类型
     * @param guid          Guid
     * @param account       帐号
     * @param clientType    客户端类型
     * @param clientVersion 客户端版本
     * @param syncMode      同步模式
     */
    public SyncManager(final Context context,
                       final ISyncProcessorObsv listener,
                       final int serverType,
                       final String guid,
                       final String account,
                       final int clientType,
                       final int clientVersion,
                       final int syncMode) {
        this.context = context;
        this.listener = listener;
        this.serverType = serverType;
        this.guid = guid;
        this.account = account;
        this.clientType = clientType;
        this.clientVersion = clientVersion;
        this.syncMode = syncMode;
    }

    /**
     * syncTask must already exist, because onSyncStateChanged reads its size; every action calls
     * ensureInitialized before this. Message 100 is sent first, and on failure message 101 is sent
     * and false is returned, so the caller skips startSync.
     */
    public boolean prepareLocalData() {
        PMessage pm = new PMessage();
        pm.msgId = 100;
        onSyncStateChanged(pm);
        final ITimeMachine tm = TimeMachineFactory.getTimeMachineProcessor(context, null);
        FileLog.logInfo("SyncInit", "begin");
        ITimeMachine.TimeMachineReturnValue result = tm.generateLocalTimeMachine();

        if (result == ITimeMachine.TimeMachineReturnValue.GENERATE_LOCAL_TM_SUCCESS) {
            FileLog.logInfo("SyncInit", "creat succ");
        } else if (result == ITimeMachine.TimeMachineReturnValue.GENERATE_LOCAL_TM_CONTACT_IS_EMPTY) {
            // An empty address book returns true without the success log, so sync continues.
            return true;// 通讯录为空，同步还是可以继续的。
        } else {
            pm.msgId = 101;
            onSyncStateChanged(pm);
            return false;
        }
        return true;
    }

    /**
     * 合并
     */
    @Override
    public void merge(String guid) {
        FileLog.logInfo(TAG, "merge guid = " + guid);
        // Initialize sync processor.
        if (!ensureInitialized()) {
            return;
        }
        // Manipulates sync task's size.
        syncTask.setSize(201);

        //创建本地timemachine版本

        if (!prepareLocalData()) return;
        startSync(guid);
    }

    /**
     * 过滤后合并，与 merge 相同，只是类型为 203
     */
    @Override
    public void filteredMergeSync(String guid) {
        FileLog.logInfo(TAG, "filteredMergeSync guid = " + guid);
        // Initialize sync processor.
        if (!ensureInitialized()) {
            return;
        }
        // Manipulates sync task's size.
        syncTask.setSize(203);

        //创建本地timemachine版本
        if (!prepareLocalData()) return;
        startSync(guid);
    }

    @Override
    public void localCoverNet(String guid) {
        FileLog.logInfo(TAG, "localCoverNet guid = " + guid);
        // Initialize sync processor.
        if (!ensureInitialized()) {
            return;
        }

        syncTask.setSize(215);
        if (!prepareLocalData()) return;
        startSync(guid);
    }

    /**
     * 托底
     */
    @Override
    public void netCoverLocal(String guid) {
        FileLog.logInfo(TAG, "netCoverLocal guid = " + guid);
        // Initialize sync processor.
        if (!ensureInitialized()) {
            return;
        }
        // Manipulates sync task's size.
        // 托底
        syncTask.setSize(-213);
        //创建本地timemachine版本

        if (!prepareLocalData()) return;
        FileLog.logInfo("SyncInit", "begin sync");
        startSync(guid);
    }

    /**
     * 确保Sync初始化
     *
     * @return 是否Sync初始化
     */
    private boolean ensureInitialized() {
        // Each piece is created at most once per instance, so the constructor values and the R2
        // key read on the first call stay in use for later actions.
        if (syncProcessor == null) {
            // Initialize sync processor.
            syncProcessor = SyncProcessorFactory.getSyncProcessor(context, this, 2);
            int serverContactNumCount;
            serverContactNumCount = ContactRecordCounter.getServerContactNum();
            // getKeyR2 returns null until DynamicKey.decryptKeyR2 has stored a key, so that
            // exchange should finish before the first action.
            syncProcessor.initSyncSettings(serverType, guid, account,
                    DynamicKey.getKeyR2(),
                    clientType, clientVersion, syncMode, serverContactNumCount, false);
        }
        if (syncTask == null) {
            syncTask = new ConfigHolder();
            final ToggleConfig config = new ToggleConfig();
            config.setVerbose(true);

            // The active flag is captured once when the task is created and is not refreshed on
            // later actions.
            config.setActive(ConfigFacade.isSyncEnabled());
            syncTask.setConfig(config);
            syncTask.setCount(1);
        }
        return true;
    }

    /**
     * 启动同步
     */
    private void startSync(String guid) {
        // The same ConfigHolder is added on every start, carrying the type code its caller has
        // just set.
        syncProcessor.addSyncTask(syncTask);
        SyncReporter.getInstance().setStep(1);
        syncProcessor.syncData(guid);
    }

    /**
     * 当同步状态发生变化时，Sync回调该方法
     */
    @Override
    public void onSyncStateChanged(final PMessage message) {
        // Rollback applies only to the -213 type. For example, netCoverLocal sets -213 and
        // prepareLocalData builds a snapshot; a message 8216 whose first protocol state is 3 then
        // restores that snapshot before the listener sees the message.
        if (syncTask.getSize() == -213 && isRollbackNeeded(message)) {
            rollbackLocalTimeMachine();
        }

        if (null != listener)
            listener.onSyncStateChanged(message);
    }

    /**
     * 回滚本地的timemachine版本
     */
    private void rollbackLocalTimeMachine() {
        ITimeMachine tm = TimeMachineFactory.getTimeMachineProcessor(context, null);
        TimeMachineVersionInfo tmvInfo = tm.getLocalTimeMachine();
        // If no local version exists, nothing is rolled back.
        if (null != tmvInfo) {
            tm.rollBack2LocalTimeMachineVersion(tmvInfo.getId());
        }
    }

    /**
     * @return 同步结果状态不为0的时候需要回滚，回滚掉本地生成的timemachine版本
     */
    private boolean isRollbackNeeded(final PMessage message) {
        boolean rollbackNeeded = false;
        // Only message 8216 with a non-null obj1 is examined, and obj1 is cast to a list of
        // ProtocolConfig.
        if (8216 == message.msgId
                && message.obj1 != null) {
            List<ProtocolConfig> protocolConfigList = (List<ProtocolConfig>) message.obj1;
            if (protocolConfigList.get(0) != null
                    && protocolConfigList.get(0).getState() != 0) {
                rollbackNeeded = true;
            }
        }
        return rollbackNeeded;
    }

    /**
     * 一键恢复
     */
    @Override
    public void recoverAll(String guid) {
        // isMiuiVersion selects size 213; otherwise -213 is used, which enables rollback. In the
        // -213 mode a local TimeMachine is built first, so a rollback targets that fresh local
        // version.
        FileLog.logInfo(TAG, "recoverAll guid = " + guid);
        // Initialize sync processor.
        if (!ensureInitialized()) {
            return;
        }
        // Manipulates sync task's size.
        // 小米直接写本地, 其他厂商先托底
        if (MiuiJumpUtil.isMiuiVersion()) {
            // On MIUI, type 213 skips both the snapshot and the rollback that -213 would trigger.
            syncTask.setSize(213);
        } else {
            syncTask.setSize(-213);
            if (!prepareLocalData()) return;
        }
        startSync(guid);
    }

    /**
     * 在同步过程中，用户对于缺陷同步点乐观允许重试的情况
     */
    @Override
    public void retrySync(String guid) {
        // Initialize sync processor.
        if (!ensureInitialized()) {
            return;
        }
        // Manipulates sync task's size.
        syncTask.setSize(215);

        //创建本地timemachine版本
        if (!prepareLocalData()) return;
        startSync(guid);
    }

    @Override
    public void backupChanged(String guid) {
        FileLog.logInfo(TAG, "backupChanged");
        // Initialize sync processor.
        if (!ensureInitialized()) {
            return;
        }
        // Manipulates sync task's size.
        syncTask.setSize(202);
        //创建本地timemachine版本
        if (!prepareLocalData()) return;

        startSync(guid);
    }


    /**
     * 不向sync组件提供数据
     */
    @Override
    public byte[] onPostSyncData(String guid, final byte[] byteData,
                                 final AtomicInteger dataTotalCount) {
        // Returning null supplies no data to the sync processor.
        return null;
    }

    /**
     * 设置待处理的代码
     */
    public static void setPendingCode(final int code) {
        // Static, so a value set through one instance is seen by all of them until
        // resetPendingCode restores -1.
        pendingCode = code;
    }

    /**
     * @return 待处理的代码, 初始值为-1
     */
    public static int getPendingCode() {
        return pendingCode;
    }

    public static void resetPendingCode() {
        pendingCode = -1;
    }

    public static void ignoreCode(int code) {
    }

}
