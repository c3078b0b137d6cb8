package app.install.report2;

import android.content.ContentValues;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.DownloadInfoDao;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

/**
 * Writes one download item to the download database (DownloadInfoDao), run by
 * SelnoNoInfoSaveServer: ADD inserts the item, DEL deletes its rows, UPDATE stores its download
 * state (status, sizes, pause flag, retries, time taken), JUSTUPDATEURL stores only its download
 * URL. Rows are matched by the item's file name, as DownloadInfoDao does.
 */
public class DownloadInfoSaveTask extends ServiceTask {

    private static final String TAG = "DownloadInfoSaveTask";

    public enum DownloadSaveAction {
        ADD,
        DEL,
        UPDATE,
        JUSTUPDATEURL,
    }

    private DownloadItem item;
    private DownloadSaveAction action;
    private volatile boolean stopped = false;

    public void setItem(DownloadItem item) {
        this.item = item;
    }

    public void setAction(DownloadSaveAction action) {
        this.action = action;
    }

    @Override
    public boolean shouldRun() {
        return !stopped;
    }

    @Override
    public void execute() {
        if (stopped || item == null || action == null) {
            notifyCallback();
            return;
        }
        DownloadInfoDao dao = new DownloadInfoDao(AppContext.context);
        long result;
        switch (action) {
            case ADD:
                result = dao.insertItem(item);
                break;
            case DEL:
                result = dao.deleteItem(item);
                break;
            case UPDATE: {
                ContentValues values = new ContentValues();
                if (item.status != null) {
                    values.put("status", item.status.toInt());
                }
                values.put("currentsize", item.downloadedSize);
                values.put("filesize", item.fileSize);
                values.put("haspause", item.paused ? 1 : 0);
                values.put("retryTimes", item.retryCount);
                values.put("consumingSecond", item.consumingSecond);
                result = dao.updateItem(item, values);
                break;
            }
            case JUSTUPDATEURL: {
                ContentValues values = new ContentValues();
                values.put("downloadurl", item.downloadUrl);
                result = dao.updateItem(item, values);
                break;
            }
            default:
                result = -1;
                break;
        }
        FileLog.logInfo(TAG, action + " " + item.packageName + " result=" + result);
        stopped = true;
        notifyCallback();
    }

    @Override
    public void onStop() {
        stopped = true;
    }
}
