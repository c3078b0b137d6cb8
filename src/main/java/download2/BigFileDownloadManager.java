/*
 * Wraps the Android system DownloadManager for APK downloads and relays their progress to
 * registered DownloadStateListener objects. addTask enqueues a request, and saveBigFileId stores a
 * task id both in DownloadCenter and in the DownloadInfoDao row, where getState later looks it up
 * by package name. Items whose installTime is non-zero are treated as these downloads, and that
 * field is what gets compared with and passed as a task id. The first addListener registers a
 * DownloadProgressObserver on the downloads provider; its callbacks reach downloadListener, which
 * fans them out to each non-null listener. installPendingDownloads hands completed but not yet
 * installed downloads back to DownloadCenter.
 */
package download2;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.AppContext;
import app.device.ConfigFacade;
import app.pelnevio.PelneVioUtil;
import app.pridano.SoftwareUtils;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.common.galrodor.business.vivoinstaller.VivoInstallerUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.DownloadInfoDao;
import com.tencent.wscl.wslib.platform.FileLog;
import download.listener2.DownloadStateAdapter;
import download.listener2.DownloadStateListener;
import app.report2.SoftUseUploadController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper class of DownloadManager
 * 
 */
public class BigFileDownloadManager {
    
    /**
     * Set once under the class lock in getInstance; volatile so a thread that sees it non-null
     * outside the lock also sees the fully constructed manager.
     */
    private static volatile BigFileDownloadManager instance;
    /**
     * Notified in insertion order; a listener added twice gets each callback twice, and null
     * entries are skipped at every notify site.
     */
    private List<DownloadStateListener> listeners = new ArrayList<DownloadStateListener>();
    /**
     * While non-null, further addListener calls only append to listeners and do not register
     * again.
     */
    private DownloadProgressObserver observer = null;
    /**
     * Receives the observer's callbacks and translates them for listeners: onProgress is forwarded
     * as is, and onStart becomes onFinish for each matching item.
     */
    private DownloadStateAdapter downloadListener = new DownloadStateAdapter() {
        @Override
        public void onProgress(String packageName_md5, long currentSize, long totalSize) {
            FileLog.logInfo("fuck", "onChange " + packageName_md5 + " size=" + currentSize + " all=" + totalSize);
            
            if (listeners != null && listeners.size() > 0) {
                for (DownloadStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onProgress(packageName_md5, currentSize, totalSize);
                    }
                }
            }
        }
        
        // Called by the observer when an item's downloaded bytes equal its total. Every stored
        // item with this packageName yields an onFinish per listener carrying its apkMd5, the
        // local file path looked up with installTime as task id (empty string if the task is
        // gone), and iconUrl; two items sharing one package name therefore give two onFinish calls
        // per listener.
        @Override
        public void onStart(String packageName) {
            FileLog.logInfo("fuck", "onDownloadSucc " + packageName);
            
            List<DownloadItem> items = getAllItems();
            if (items != null && items.size() > 0) {
                for (DownloadItem item : items) {
                    //遍历所有的条目 找到匹配的
                    if (listeners != null && listeners.size() > 0 && item.packageName.equals(packageName)) {
                        for (DownloadStateListener listener : listeners) {
                            if (listener != null) {
                                listener.onFinish(item.apkMd5, getLocalFilePath(item.installTime), item.iconUrl);
                            }
                        }
                    }
                }
            }
            
        }
    };
    
    /**
     * 获取下载保存路径
     */
    private String getApkDirPath() {
        // With either flag on, the path becomes "/belnonor/apks/" + apkSubDir + "/"; otherwise it is
        // "/belnonor/apks/". The leading slash lets it be appended to the external storage root.
        boolean isFlagEnable = PelneVioUtil.isOfflineEnabled() || VivoInstallerUtil.isInstallEnabled();
        String flagPath = isFlagEnable ? SoftwareUtils.apkSubDir + "/" : "";
        return "/belnonor/apks/" + flagPath;
    }
    
    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing first callers from each
     * creating one.
     */
    public static BigFileDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BigFileDownloadManager.class) {
                if (instance == null) {
                    instance = new BigFileDownloadManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * The observer is created once, on the first listener. If the reflective lookup fails, the
     * exception is printed and the observer is cleared, so the next added listener retries
     * registration.
     */
    public void addListener(DownloadStateListener listener) {
        // The listener is kept even if the observer registration below fails.
        this.listeners.add(listener);
        if (observer == null) {
            observer = new DownloadProgressObserver(downloadListener);
            try {
                // Finds the downloads provider's content URI by reflection: the first nested class
                // declared in android.provider.Downloads and its public static CONTENT_URI, read
                // with get(null). A missing class, no nested class or no such field all throw into
                // the catch below.
                Class<?> clazz = Class.forName("android.provider.Downloads");
                Class<?> innerCls = clazz.getDeclaredClasses()[0];
                Field cntUriField = innerCls.getField("CONTENT_URI");
                Uri downloadCntUri = (Uri) cntUriField.get(null);
                // notifyForDescendants is true, so changes to individual download rows under that
                // URI also reach onChange.
                AppContext.context.getContentResolver().registerContentObserver(downloadCntUri, true, observer);
            } catch (Exception e) {
                e.printStackTrace();
                observer = null;
            }
        }
        
    }
    
    /**
     * 新下载任务 返回任务ID
     */
    public long addTask(DownloadItem item) {
        
        // A null item returns -1 and sends no notification.
        if (item == null) {
            return -1;
        }
        
        long taskId = enqueueDownload(item);
        
        // Runs even when enqueueDownload returned -1, so listeners get onStart with the item's
        // apkMd5 whether or not a task was created.
        notifyDownloadSuccess(item.apkMd5);
        return taskId;
    }
    
    private long enqueueDownload(DownloadItem item) {
        
        // 先检查系统是否有下载管理器
        DownloadManager downloadManager = (DownloadManager) AppContext.context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return -1;
        }
        
        // Creates the target folder under the external storage root first, for example
        // <root>/belnonor/apks/ when both flags are off; the mkdirs result is not checked.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getApkDirPath());
        file.mkdirs();
        
        // The download URL is taken from item.iconUrl; the same field is later passed to onFinish
        // and onDownloadSuccess.
        Uri uri = Uri.parse(item.iconUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // getApkDirPath serves as the public directory and apkMd5 as the file name, so the saved
        // file is named by that value with no extension added here.
        request.setDestinationInExternalPublicDir(getApkDirPath(), item.apkMd5);
        
        // setNotificationVisibility exists from API level 11. With the debug switch on, the
        // notification shows while running and after completion; otherwise it appears only once
        // the download completes.
        if (Build.VERSION.SDK_INT >= 11) {
            if (ConfigFacade.isDebugSwitch()) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
            }
        }
        
        request.setTitle(item.appName);
        request.setDescription("WIFI环境下载");
        request.setMimeType("application/vnd.android.package-archive");
        
        // The returned id is what removeTask, getState and getLocalFilePath take, once the caller
        // persists it through saveBigFileId.
        return downloadManager.enqueue(request);
    }
    
    /**
     * Returns -1 when the system service is unavailable, otherwise the number of downloads
     * DownloadManager.remove reports as removed.
     */
    public int removeTask(long taskId) {
        DownloadManager downloadManager = (DownloadManager) AppContext.context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return -1;
        }
        
        // 删除该记录
        int ret = downloadManager.remove(taskId);
        
        // Only the first stored item whose installTime equals taskId gets an onFail with its
        // packageName; ret is returned whether or not such an item exists.
        List<DownloadItem> items = getAllItems();
        if (items != null && items.size() > 0) {
            
            for (DownloadItem item : items) {
                if (item.installTime == taskId) {
                    notifyTaskRemoved(item.packageName);
                    break;
                }
            }
        }
       
        return ret;
    }
    
    /**
     * 查询时传入的是packageName
     */
    public DownloadState getState(String packageName) {
        
        if (TextUtils.isEmpty(packageName)) {
            return DownloadState.FAIL;
        }

        // Reads the id saved by saveBigFileId for this package; -1 means none is recorded.
        long taskId = queryTaskId(packageName);
        if (taskId == -1) {
            return DownloadState.FAIL;
        }
        
        DownloadManager dm = (DownloadManager) AppContext.context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(taskId);
        Cursor cursor = null;
        try {
            cursor = dm.query(query);
            // No matching row, or a status outside the five handled ones, falls through to FAIL.
            // The finally block closes the cursor on every return path.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (id == DownloadManager.STATUS_FAILED) {
                    return DownloadState.FAIL;
                } else if (id == DownloadManager.STATUS_SUCCESSFUL) {
                    return DownloadState.COMPLETED;
                } else if (id == DownloadManager.STATUS_RUNNING) {
                    return DownloadState.DOWNLOADING;
                } else if (id == DownloadManager.STATUS_PENDING) {
                    return DownloadState.WAITING;
                } else if (id == DownloadManager.STATUS_PAUSED) {
                    return DownloadState.PAUSE;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return DownloadState.FAIL;
    }
    
    /**
     * Returns the local file name column for the task, or an empty string when taskId is -1 or the
     * task has no row.
     */
    public String getLocalFilePath(long taskId) {
        
        if (taskId == -1) {
            return "";
        }

        DownloadManager downloadManager = (DownloadManager) AppContext.context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(taskId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return "";
    }
    
    /**
     * Keeps the task id in two places: DownloadCenter's copy of the item and the bigfileid column,
     * which queryTaskId reads back by package name.
     */
    public void saveBigFileId(DownloadItem item, long taskId) {
        // 存到DownloadItem 同时更新到DB去
        DownloadCenter.getInstance().updateBigFileId(item, taskId);
        DownloadInfoDao dao = new DownloadInfoDao(AppContext.context);
        ContentValues cv = new ContentValues();
        cv.put("bigfileid", taskId);
        dao.updateItem(item, cv);
    }
    
    /**
     * Sends onStart to each non-null listener; addTask passes the apkMd5 here.
     */
    private void notifyDownloadSuccess(String packageName) {
        if (listeners != null && listeners.size() > 0) {
            for (DownloadStateListener listener : listeners) {
                if (listener != null) {
                    listener.onStart(packageName);
                }
            }
        }
    }
    
    /**
     * Sends onFail to each non-null listener; removeTask passes the packageName here.
     */
    private void notifyTaskRemoved(String packageName) {
        if (listeners != null && listeners.size() > 0) {
            for (DownloadStateListener listener : listeners) {
                if (listener != null) {
                    listener.onFail(packageName);
                }
            }
        }
    }
    
    /**
     * 通过packageName查找下载任务ID
     */
    private long queryTaskId(String packageName) {
        return new DownloadInfoDao(AppContext.context).getBigFileIdByPackage(packageName);
    }
    
    /**
     * Returns a new list, empty rather than null when nothing matches; DAO rows with installTime 0
     * are left out, so only the remaining rows are observed or matched.
     */
    public List<DownloadItem> getAllItems() {
        
        List<DownloadItem> items = new ArrayList<DownloadItem>();

        List<DownloadItem> itemDBs = new DownloadInfoDao(AppContext.context).getAllItems();
        
        if (itemDBs != null && itemDBs.size() > 0) {
            for (DownloadItem item : itemDBs) {
                if (item.installTime != 0) {
                    items.add(item);
                }
            }
        }
        
        return items;
    }
    
    /**
     * Each stored download is checked with getState, which does a DAO lookup and a DownloadManager
     * query per item. Items reported COMPLETED whose status is none of FINISH, INSTALL_SUCCESS,
     * INSTALL_FAIL or INSTALLING are reported and passed to DownloadCenter.onDownloadSuccess; all
     * other items are left as they are.
     */
    public void installPendingDownloads() {
        
        List<DownloadItem> itemDBs = new DownloadInfoDao(AppContext.context).getAllItems();
        if (itemDBs != null && itemDBs.size() > 0) {
            for (DownloadItem item : itemDBs) {
                //这里要区分item是不是大文件下载的
                if (item.installTime == 0) {
                    continue;
                }
                //已经下载好并且没有被安装过的继续安装
                if (getState(item.packageName) == DownloadState.COMPLETED
                        && item.status != DownloadStatus.FINISH
                        && item.status != DownloadStatus.INSTALL_SUCCESS
                        && item.status != DownloadStatus.INSTALL_FAIL
                        && item.status != DownloadStatus.INSTALLING) {
                    // The report carries the package name, the item's current status and the
                    // current time in milliseconds, each as a string.
                    SoftUseUploadController.reportStringParams(33793, false, item.packageName, String.valueOf(item.status), 
                            String.valueOf(System.currentTimeMillis()));
                    DownloadCenter.getInstance().onDownloadSuccess(item.apkMd5, item.versionName, item.iconUrl, item.flagA, item.flagB);

                }
            }
        }
        
    }
    
    /**
     * FAIL is also what getState returns for an empty package name, a missing task id or an
     * unrecognised status.
     */
    public enum DownloadState {
        DOWNLOADING, PAUSE, COMPLETED, FAIL, WAITING
    }
}
