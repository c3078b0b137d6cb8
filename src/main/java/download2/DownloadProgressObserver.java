/*
 * Watches the downloads provider and turns its changes into progress and completion callbacks,
 * throttled to one direct run per 200 ms. onChange either runs notifyProgress at once or defers it
 * to a private HandlerThread. notifyProgress queries DownloadManager for every item
 * BigFileDownloadManager returns and calls onProgress or onStart on the adapter it was given.
 */
package download2;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.AppContext;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wslib.platform.FileLog;
import download.listener2.DownloadStateAdapter;

import java.util.List;

/**
 * 
 * 下载进度的监听
 */
public class DownloadProgressObserver extends ContentObserver {
    
    private DownloadStateAdapter listener;
    private Handler handler;
    private long lastNotifyTime = 0;
    
    public DownloadProgressObserver(DownloadStateAdapter listener) {
        // No Handler is passed, so onChange runs on whichever thread delivers the notification;
        // deferred work goes to the thread started below, which must be running before getLooper
        // can return its looper.
        super(null);
        this.listener = listener;
        ProgressHandlerThread handlerThread = new ProgressHandlerThread("BigFileProcessObserver");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), handlerThread);
    }
    
    @Override
    public void onChange(boolean selfChange) {
        if (listener != null) {
            // Any deferred run is cancelled first, so a burst keeps pushing it back. Example with
            // lastNotifyTime far in the past: a change at t=0 notifies at once; changes at t=50
            // and t=120 reschedule the run, finally for t=320. The deferred run does not update
            // lastNotifyTime, so a change at t=330 notifies at once again.
            handler.removeMessages(1);
            
            long thisTime = System.currentTimeMillis();
            
            if (thisTime - lastNotifyTime > 200) {
                lastNotifyTime = thisTime;
                notifyProgress();
            } else {
                handler.sendEmptyMessageDelayed(1, 200);
            }
        }
    }
    
    /**
     * 通知下载进度和下载完成
     */
    private synchronized void notifyProgress() {
        List<DownloadItem> items = BigFileDownloadManager.getInstance().getAllItems();

        if (items != null) {
            for (DownloadItem item : items) {
               long[] progress = queryProgress(Long.valueOf(item.installTime));
               // -2 is queryProgress's default, meaning no row exists for that task id, so the
               // item is skipped.
               if (progress[0] == -2l) {
                   FileLog.logError("fuck", "id没了 " + item.installTime);
                   continue;
               } else if (progress[0] == progress[1]) {
                   //下载完成 通知安装
                   FileLog.logInfo("BigFile", "下载成功:"  + item.packageName + " " +
                           progress[0] + ":" + progress[1]);
                   this.listener.onStart(item.packageName);
               } else {
                   //正在下载 通知进度
                   FileLog.logInfo("BigFile", "进度刷新:" + item.apkMd5);
                   this.listener.onProgress(item.apkMd5, progress[0], progress[1]);
               }
            }
        }

    }
    
    /**
     * 
     * @return task index 0 - current size
     *         1 - total size
     *         2 - status
     */
    private long[] queryProgress(long taskId) {
        
        // These defaults stay in place when the query returns no row.
        long[] values = { -2, -1, 0 };
        
        DownloadManager downloadManager = (DownloadManager) AppContext.context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(taskId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                values[0] = cursor.getLong(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                values[1] = cursor.getLong(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                values[2] = cursor.getLong(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        FileLog.logInfo("fuck", "id=" + taskId + " " + values[0] + " " + values[1] + " " + values[2]);
        return values;
    }
    
    private class ProgressHandlerThread extends HandlerThread implements
            Handler.Callback {
        
        public ProgressHandlerThread(String name) {
            super(name);
        }
        
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                notifyProgress();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };
}
