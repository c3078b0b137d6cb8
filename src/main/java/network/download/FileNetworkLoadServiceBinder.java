/*
 * Keeps each task's data on disk at fileName/savePath, writing to a companion .qdld file until the
 * task completes, and gives every queued or resumed task a new DownloadThread that reports to this
 * binder. prepareTask wipes both files for a fresh start. restoreTask decides whether to continue
 * from the partial file. verifyTask and onTaskDeleted stop the thread. When the base class reports
 * completion, finalizeDownload renames the partial file over the final one.
 */
package network.download;

import app.download.DownloadThread;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import java.io.File;
import java.util.List;

public class FileNetworkLoadServiceBinder<T extends NetworkLoadTask> extends AbsNetworkLoadServiceBinder<T> {


    @Override
    protected void prepareTask(T task) {
        // A previous thread is cancelled with true here, but with false in verifyTask and
        // restoreTask, before its reference is dropped.
        if (null != task.downloadThread) {
            ((DownloadThread)task.downloadThread).cancel(true);
            task.downloadThread = null;
        }

        // An empty fileName falls back to the binder's download directory, so fileName acts as the
        // folder and savePath as the file name inside it.
        if (task.fileName == null || task.fileName.length() == 0) {
            task.fileName = this.downloadDir;
        }
        ensureDownloadDir();

        final String downloadFileName = task.fileName + File.separator + task.savePath;
        final String downloadQdldFileName = downloadFileName + ".qdld";
        // Both the finished file and any partial data are deleted, and startOffset is zeroed, so
        // the new thread writes a fresh .qdld from the start.
        File downloadFile = new File(downloadFileName);
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        File downloadQdldFile = new File(downloadQdldFileName);
        if (downloadQdldFile.exists()) {
            downloadQdldFile.delete();
        }
        task.startOffset = 0;
        DownloadThread downloadThread = new DownloadThread<T>(task, downloadQdldFileName, this.downloadDir);
        downloadThread.setReporter(this);
        task.downloadThread = downloadThread;
    }

    @Override
    protected void verifyTask(T task) {
        // Stops and detaches the task's thread; the files on disk are kept.
        if (null != task.downloadThread) {
            ((DownloadThread)task.downloadThread).cancel(false);
            task.downloadThread = null;
        }

        String filePath = task.fileName + File.separator + task.savePath;
        final File file = new File(filePath);
        if (file.exists()) {
            long length = file.length();
            if (length == task.totalBytes) {
                long totalBytes = task.totalBytes;
            }
        }
    }

    @Override
    protected void restoreTask(T task) {

        if (null != task.downloadThread) {
            ((DownloadThread)task.downloadThread).cancel(false);
            task.downloadThread = null;
        }

        ensureDownloadDir();
        final String wholeFilePath = task.fileName + File.separator + task.savePath;
        final String wholeFilePathQdld = wholeFilePath + ".qdld";
        final File tempFile = new File(wholeFilePathQdld);
        final File wholeFile = new File(wholeFilePath);
        // 暂停了的话，只依赖 task 中存储的进度信息
        if (!task.paused) {

            // For a task not marked paused, the partial file is renamed to .bk and that copy is
            // deleted, so below its offset is reset to 0 unless the finished file is already
            // complete.
            final String wholeFileBackup = wholeFilePath + ".bk";
            File backupFile = new File(wholeFileBackup);
            if (backupFile.exists()) {
                backupFile.delete();
            }
            tempFile.renameTo(backupFile);
            File backupFile2 = new File(wholeFileBackup);
            if (backupFile2.exists()) {
                backupFile2.delete();
            }
            new File(wholeFilePathQdld);
        }

        // The thread writes to the .qdld file unless the final file exists with exactly totalBytes
        // and totalBytes is positive; with no partial file present, offset, progress and
        // contentType are reset.
        String threadFilePath = wholeFilePath;
        // 完整文件不存在或不完整时，用临时文件继续下载
        if (!wholeFile.exists() || wholeFile.length() != task.totalBytes || task.totalBytes <= 0) {
            File downloadQdldFile = new File(wholeFilePathQdld);
            if (!downloadQdldFile.exists()) {
                task.startOffset = 0;
                task.progress = 0;
                task.contentType = "";
            }
            threadFilePath = wholeFilePathQdld;
        }
        
        
        if (task.totalBytes > 0) {
            // Progress is the saved fraction: 250 of 1000 bytes gives 0.25, because the float cast
            // happens before the division and so avoids integer truncation to 0.
            task.progress = (float) task.startOffset/task.totalBytes ;
        } else {
            task.progress = 0;
        }

        DownloadThread downloadThread = new DownloadThread<T>(task, threadFilePath, this.downloadDir);
        downloadThread.setReporter(this);
        task.downloadThread = downloadThread;
    }

    @Override
    protected void onTaskDeleted(T task) {
        // Detaches the thread first, then removes both the finished file and the partial .qdld
        // file.
        verifyTask(task);
        String wholeFilePath = task.fileName + File.separator + task.savePath;
        File file = new File(wholeFilePath);
        if (file.exists()) {//删除已下载的文件
            file.delete();
        }
        File file1 = new File(wholeFilePath + ".qdld");
        if (file1.exists()) {//删除未下载完的数据块
            file1.delete();
        }
    }

    @Override
    protected void onTasksAdded(List<T> tasks) {
        for (int i = 0, size = tasks.size(); i < size; i++) {
            T task = tasks.get(i);
            onTaskDeleted(task);
        }
    }

    @Override
    protected void onTaskCompleted(final T task) {
        finalizeDownload(task);
    }

    private void finalizeDownload(T pBaseTaskInfo) {
        String strFileName = pBaseTaskInfo.fileName + File.separator + pBaseTaskInfo.savePath;
        File wholeFile = new File(strFileName);

        File downloadQdldFile = new File(strFileName + ".qdld");
        // Only an existing partial file is promoted; any final file is deleted first, because
        // File.renameTo may fail when the destination exists.
        if (downloadQdldFile.exists()) {
            if (wholeFile.exists()) {
                wholeFile.delete();
            }

            downloadQdldFile.renameTo(wholeFile);
        }
    }

    private void ensureDownloadDir() {
        // Unlike setDownloadDir, this only creates a missing directory and leaves a plain file at
        // that path alone.
        File downloadDirFile = new File(this.downloadDir);
        if (!downloadDirFile.exists()) {
            downloadDirFile.mkdirs();
        }
    }

}
