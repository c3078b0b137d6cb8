/*
 * Runs queued sync tasks one at a time through a TccSyncSession and reports progress to a
 * MessageHandler listener. Callers queue tasks with addTasks, pass account and sync parameters to
 * the session with submitData, then call runSync. For each task the engine posts a start message
 * (8197) and obtains a DAO, wiping local data first for sync type -213. It then configures the
 * session, runs syncTask, builds a DataSyncResult from the session's counters and posts an end
 * message (8212). sendData and sendMessage forward calls to the listener. stop sets a volatile
 * flag that the loop checks between tasks, and it closes the session.
 */
package com.tencent.belnonor.sdk.sync.datasync.tcc;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.defines.ContactCategory;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.sdk.defines.SyncCategory;
import com.tencent.belnonor.sdk.defines.SyncTask;
import com.tencent.qqpim.sdk.sync.contact.SYSContactGroupDao;
import com.tencent.qqpim.sdk.sync.datasync.tcc.TccSyncModel;
import com.tencent.tccsync.ITccSyncDbAdapter;
import com.tencent.tccsync.RemoteSync;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据同步的引擎
 *
 *
 */
public class TccDataSyncEngine implements TccEngineCallback, TccDataEngine {
    /**
     * 同步回调接口listener
     */
    private MessageHandler listener = null;

    /**
     * 同步工作对象
     */
    private TccSyncSession syncWorker = null;

    /**
     * Context
     */
    private Context context = null;

    /**
     * 是否停止同步了
     */
    private volatile boolean stopped = false;

    /**
     * 待同步列表
     */
    private final List<SyncTask> pendingSyncs = new ArrayList<SyncTask>();

    /**
     * 构造函数
     *
     * @param context
     * @param syncListener 同步回调接口listener
     */
    public TccDataSyncEngine(Context context, MessageHandler syncListener) {
        this.context = context;
        this.listener = syncListener;
        // The session is built with this engine as its second argument; the engine implements
        // TccEngineCallback through sendData and sendMessage.
        syncWorker = new TccSyncModel(this.context, this);
        pendingSyncs.clear();
    }

    /**
     * 重置停止标志并把同步参数交给工作对象
     *
     * @param dataType
     * @param username
     * @param token
     * @param tab
     * @param syncType
     * @param isRef
     * @return 总是true
     */
    @Override
    public boolean submitData(int dataType, String username, String token, byte[] tab,
                     int syncType, boolean isRef) {
        // Clearing an earlier stop lets the next runSync go past its first task. The parameters go
        // straight to the session, and the method returns true whatever happens.
        setStopped(false);
        syncWorker.addData(dataType, username, token, tab, syncType, isRef);
        return true;
    }

    /**
     * 同步数据
     *
     * @return DataSyncResult list
     */
    @Override
    public List<DataSyncResult> runSync() {
        // Works through the queued tasks in order. The tasks stay in the queue afterwards, so a
        // second call runs them again.
        return doSync(pendingSyncs);
    }

    /**
     * 同步数据
     *
     * @param pendings List
     * @return DataSyncResult list
     */
    private List<DataSyncResult> doSync(List<SyncTask> pendings) {
        SyncTask entry;
        DataSyncResult result;
        List<DataSyncResult> syncResultList = new ArrayList<DataSyncResult>();
        int singleResult = -1;

        // An empty queue yields an empty result list and posts no messages.
        if (pendings.size() > 0) {
            for (Iterator<SyncTask> iter = pendings.iterator(); iter.hasNext(); ) {
                // Elements must be SyncTask. prepareDao has to run before syncEntry, because it
                // may rewrite sync type -213 to 213 after clearing local data, and syncEntry reads
                // the type afterwards.
                entry = iter.next();
                // 开始同步消息
                postMessage(8197, entry.getPageIndex(),
                        entry.getPageSize(), null);
                //准备Dao
                IDao dao = prepareDao(entry);

                //同步数据
                syncEntry(entry, dao);
                // The reset runs for each task, so if syncTask throws, this task is reported with
                // -1 rather than the previous task's code.
                singleResult = -1;
                try {
                    singleResult = syncWorker.syncTask();
                    LogUtil.i("TccDataSyncEngine", "syncData singleResult=" + singleResult);
                } catch (Throwable e) {
                    LogUtil.e("TccDataSyncEngine", "syncData Throwable=" + e.toString());
                }
                // The counts are read from the session after this task, and the same result object
                // is both collected and sent with the end message.
                result = buildResult(singleResult, syncWorker, entry);
                syncResultList.add(result);
                // 结束同步消息
                postMessage(8212, 0, 0, result);
                // The stop flag is checked only after a task's end message, so the task running
                // during a stop still gets its result. A code of 4 also ends the run, and the
                // tasks after it get no entry in the returned list.
                if (isStopped()) {
                    break;
                } else if (singleResult == 4) {
                    break;
                }
            }
        }
        return syncResultList;
    }

    /**
     * 根据同步结果构建DataSyncResult对象
     *
     * @param singleResult int
     * @param operator     TccSyncSession
     * @param entry        SyncTask
     * @return DataSyncResult
     */
    private DataSyncResult buildResult(int singleResult, TccSyncSession operator,
                                   SyncTask entry) {
        // The result always carries the raw code. The task's page index and page size serve as
        // data type and sync type.
        DataSyncResult result = new DataSyncResult(singleResult);

        // 安全性检查处理
        if (operator == null || entry == null) {
            return result;
        }

        // This is read after prepareDao, so a task queued with -213 is reported as 213.
        int syncType = entry.getPageSize();
        result.setDataType(entry.getPageIndex());
        result.setSyncType(syncType);
        // The error code field receives the session's fail count, not the sync return code.
        result.setErrCode(operator.getFailCount());
        result.setServerAdd(operator.getServerAddCount());
        result.setServerModify(operator.getServerUpdateCount());
        result.setServerDel(operator.getServerDeleteCount());
        result.setClientAdd(operator.getAddCount());
        result.setClientModify(operator.getUpdateCount());
        result.setClientDel(operator.getDeleteCount());

        return result;
    }

    /**
     * 停止接收同步
     */
    @Override
    public void stop() {
        // The flag is set before the session is closed, so the loop in doSync sees it once the
        // current task returns.
        setStopped(true);
        if (syncWorker != null) {
            syncWorker.close();
        }
    }

    /**
     * 添加到待同步任务队列
     *
     * @param syncs
     * @return <UL>
     * <LI>true 表示添加成功</LI>
     * <LI>false 表示添加失败</LI>
     * </UL>
     */
    @Override
    public boolean addTasks(List<SyncTask> syncs) {
        // Null gives false. Otherwise this returns ArrayList.addAll's value, which is also false
        // for an empty list.
        return syncs == null
                ? false
                : pendingSyncs.addAll(syncs);

    }

    /**
     * 发送请求给listener
     *
     * @param url      URL
     * @param request  byte[]
     * @param response AtomicInteger
     * @return byte[]
     */
    @Override
    public byte[] sendData(String url, byte[] request,
                              AtomicInteger response) {
        // Passes the session's request and response holder to the listener unchanged and returns
        // its bytes.
        return this.listener.sendData(url, request, response);
    }

    /**
     * 从DaoFactory创建DAO
     *
     * @param dataType
     * @param context
     * @return IDao
     */
    private IDao getDao(int dataType, Context context) {
        return DaoFactory.getDaoByType(dataType, context);
    }

    /**
     * 准备同步 1、如果创建成功则返回Dao实例， 2、否则为null
     *
     * @param entry entry
     * @return IDao 返回的所需要操作的dao，entry为null时返回null
     */
    private IDao prepareDao(SyncTask entry) {
        if (entry == null) {
            return null;
        }

        int dataType = entry.getPageIndex();
        int syncType = entry.getPageSize();
        // A DAO set on the task takes precedence. Otherwise the factory is asked by data type, and
        // the result may still be null.
        IDao targetDao = entry.getDao();
        // This is the size of each delete batch used when local data is cleared.
        int numToDeleteInbatches = 50;

        if (targetDao == null) {
            targetDao = getDao(dataType, this.context);
        }

        // 先清空本地数据，再按213类型同步
        if (syncType == -213) {
            if (targetDao != null) {
                postMessage(8198, 0, 0, null);

                // 全部删除
                List allIdList = targetDao.getAllEntityId(null, false);
                deleteInBatches(targetDao, allIdList, numToDeleteInbatches);

                SYSContactGroupDao.getInstance(context).deleteAllGroups();

                postMessage(8200, 0, 0, null);
            }

            entry.setPageSize(213);
        }

        return targetDao;
    }

    /***
     * 批量删除
     *
     * @param targetDao
     * @param allIdList
     * @param numToDeleteInbatches
     */
    private void deleteInBatches(IDao targetDao, List allIdList,
                                 int numToDeleteInbatches) {
        if (allIdList == null || targetDao == null) {
            return;
        }
        // Example with 120 IDs and a batch size of 50: the loop deletes 50, 50, then 20, posting
        // progress 50/120, 100/120 and 120/120. An empty list skips the loop.
        int totalNum = allIdList.size();
        int deleteNum;
        int pos = 0;

        if (totalNum > numToDeleteInbatches) {
            deleteNum = numToDeleteInbatches;
        } else {
            deleteNum = totalNum;
        }
        int numNeedToDeleted = totalNum;
        while (deleteNum > 0) {
            // The IDs are copied into a String array, so every element must be a String or toArray
            // throws ArrayStoreException.
            String[] itemsToBeDeleted = (String[]) allIdList.subList(pos, pos + deleteNum).toArray(new String[0]);
            IDao.ENUM_IDaoReturnValue returnValue = targetDao
                    .delete(itemsToBeDeleted);
            LogUtil.v("TccDataSyncEngine", "delete num=" + deleteNum);
            pos = pos + deleteNum;
            numNeedToDeleted = numNeedToDeleted - deleteNum;
            if (numNeedToDeleted > numToDeleteInbatches) {
                deleteNum = numToDeleteInbatches;
            } else {
                deleteNum = numNeedToDeleted;
            }
            // A failed batch posts no progress message but does not stop the loop, so later
            // batches are still tried.
            if (returnValue == IDao.ENUM_IDaoReturnValue.ACTION_SUCCEED) {
                // 删除进度消息
                postMessage(8199, totalNum - numNeedToDeleted, totalNum, null);
            }
        }
    }

    /**
     * 同步TCC库
     *
     * @param entry 同步entry
     * @param dao   当前待同步的dao
     * @return entry不为null时为true
     */
    private boolean syncEntry(SyncTask entry, IDao dao) {
        if (entry == null) {
            return false;
        }
        int dataType = entry.getPageIndex();
        int syncType = entry.getPageSize();
        SyncCategory plan = entry.getCategory();
        // A null or disabled category syncs the whole database. An enabled one passes its item
        // list to the filtered sync.
        if (plan == null ? true : !plan.getEnabled()) {
            this.syncWorker.syncDb(this.context,
                    ITccSyncDbAdapter.DbAdapterType.convertDataTypeFromInt(dataType),
                    RemoteSync.SyncType.convertSyncTypeFromInt(syncType), dao);
        } else {
            ArrayList<String> syncList = plan.getItems();
            boolean needSaveToSystemDb = false;
            // For data type 4 the plan must be a ContactCategory, or the cast throws.
            if (4 == dataType) {
                needSaveToSystemDb = ((ContactCategory) plan).getFullSync();
            }
            this.syncWorker.syncDbFiltered(this.context,
                    ITccSyncDbAdapter.DbAdapterType.convertDataTypeFromInt(dataType),
                    RemoteSync.SyncType.convertSyncTypeFromInt(syncType), dao,
                    syncList, needSaveToSystemDb);
        }
        // Returns true for any non-null task; doSync ignores the value.
        return true;
    }

    /**
     * 发送Message
     *
     * @param msgID int
     * @param obj1  int
     * @param obj2  int
     * @param obj3  Object
     */
    private void postMessage(int msgID, int obj1, int obj2, Object obj3) {
        // Packs the message id, the two ints and the object into a PMessage and hands it to
        // sendMessage.
        PMessage message = new PMessage();
        message.msgId = msgID;
        message.arg1 = obj1;
        message.arg2 = obj2;
        message.obj1 = obj3;
        sendMessage(message);
    }

    /**
     * 发送消息给回调接口方法
     *
     * @param message PMessage
     */
    @Override
    public void sendMessage(PMessage message) {
        // Every engine message reaches the listener through dispatchMessage2.
        this.listener.dispatchMessage2(message);
    }

    /**
     * @return the stopped
     */
    private boolean isStopped() {
        // stopped is volatile, so a stop called from another thread is seen by the loop without
        // locking.
        return this.stopped;
    }

    /**
     * @param stop the stopped to set
     */
    private void setStopped(boolean stop) {
        this.stopped = stop;
    }
}
