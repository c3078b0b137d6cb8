/*
 * Queues sales log writes and deletes onto one background thread and offers a synchronous read,
 * all backed by a single SalesUsageLogDao built with the app context. Because the executor is
 * single-threaded, adds and deletes run one at a time in submission order. Callbacks fire on that
 * worker thread after the DAO call returns. getAllLogs runs on the caller's thread and depends on
 * the DAO's class-level lock to avoid overlapping with queued work.
 */
package sales.logstore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.offlinealliance.obj.SalesUsageInfoEntity;
import com.tencent.wscl.wslib.platform.FileLog;
import app.AppContext;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * usage log管理类，内部直接管理log入库
 */
public class SalesLogManager {
    public interface InsertCallback {
        void onInserted(long id);
    }

    public interface DeleteCallback {
        void onDeleted(int count);
    }

    private static volatile SalesLogManager instance;
    /**
     * One worker thread for the singleton's lifetime; nothing here shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private SalesUsageLogDao dao;

    private SalesLogManager() {
        dao = new SalesUsageLogDao(AppContext.context);
    }

    public static SalesLogManager getInstance() {
        if (instance == null) {
            synchronized (SalesLogManager.class) {
                if (instance == null) {
                    instance = new SalesLogManager();
                }
            }
        }

        return instance;
    }

    public void addLog(@NonNull SalesUsageInfoEntity entity, @Nullable final InsertCallback callback) {
        // entity must be non-null, because it is dereferenced here on the caller's thread before
        // queueing.
        FileLog.logInfo(toString(), "addLog " + entity + " " + entity.type);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(toString(), "doAddLog " + String.valueOf(entity));
                long id = dao.insertLog(entity);
                if (callback != null) {
                    callback.onInserted(id);
                }
            }
        });

    }

    public void deleteLogs(List<SalesUsageInfoEntity> entities, @Nullable final DeleteCallback callback) {
        FileLog.logInfo(toString(), "deleteLogs " + entities);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(toString(), "doDeleteLogs..." + entities.size());
                int count = dao.deleteLogs(entities);
                FileLog.logInfo(toString(), "doDeleteLogs..." + entities.size() + " succ!" + count);
                if (callback != null) {
                    callback.onDeleted(count);
                }
            }
        });
    }

    /**
     * Blocks the caller for the whole query and returns null rather than an empty list when the
     * table has no rows.
     */
    public List<SalesUsageInfoEntity> getAllLogs() {
        FileLog.logInfo(toString(), "getAllLog...");
        List<SalesUsageInfoEntity> list = dao.queryAllLogs();
        FileLog.logInfo(toString(), "getAllLog..." + "done!" + (list == null ? list : list.size()));
        return list;
    }

}
