/*
 * Keeps app download tasks in one shared map keyed by taskKey and mirrors the whole map to
 * temp.dat under apkDir after every change. Each add or remove method takes the instance lock,
 * updates the map, then rewrites the file from scratch, or deletes it when the map is empty.
 * loadTasks goes the other way: it reads the file, splits it into ';'-terminated records of twelve
 * ','-separated fields and rebuilds AppDownloadTask objects, without putting them into the map.
 */
package com.tencent.wscl.wsdownloader.module.networkload.dao;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.wscl.wsdownloader.module.networkload.task.AppDownloadTask;
import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

public class AppDownloadTaskDao implements TaskDao {
    /**
     * Static, so setApkDir changes the directory for every instance; an empty value is replaced by
     * defaultApkDir each time the file is read or written.
     */
    private static String apkDir = Environment.getExternalStorageDirectory().getPath() + "/secure/apks";
    private static String defaultApkDir = Environment.getExternalStorageDirectory().getPath() + "/secure/apks";
    /**
     * One StringBuilder reused across writes; writeTasksFile empties it before serializing, so
     * text from an earlier write never reaches the file.
     */
    private static StringBuilder serializeBuffer = new StringBuilder();
    /**
     * volatile so a thread passing the unlocked check in getInstance sees a fully constructed
     * object.
     */
    private static volatile AppDownloadTaskDao instance = null;

    /**
     * In-memory copy of the persisted tasks; adding a task whose taskKey is already present
     * replaces the old entry, and a null taskKey works as one ordinary key.
     */
    private final Map<String, AppDownloadTask> tasks = new HashMap<>();

    @Override
    public boolean removeTask(NetworkLoadTask networkLoadTask) {
        return deleteTask((AppDownloadTask) networkLoadTask);
    }

    @Override
    public boolean addTask(NetworkLoadTask networkLoadTask) {
        return saveTask((AppDownloadTask) networkLoadTask);
    }

    /**
     * 获取单例
     */
    public static AppDownloadTaskDao getInstance() {
        // Checks once without the lock, then again inside it, so two threads racing past the first
        // check still create only one instance.
        if (instance == null) {
            synchronized (AppDownloadTaskDao.class) {
                if (instance == null)
                    instance = new AppDownloadTaskDao();
            }
        }
        return instance;
    }

    @Override
    public void setApkDir(String apkDir) {
        AppDownloadTaskDao.apkDir = apkDir;
    }

    @Override
    public void clear() {
        synchronized (this) {
            // Only the map and the singleton reference are reset; temp.dat stays on disk, and the
            // next getInstance call builds a fresh, empty instance.
            tasks.clear();
            if (instance != null)
                instance = null;
        }
    }

    private AppDownloadTaskDao() {
    }

    @Override
    public boolean addTasks(List tasks) {
        synchronized (this) {
            putTasks(tasks);
            return true;
        }
    }

    public boolean saveTask(AppDownloadTask task) {
        synchronized (this) {
            synchronized (this) {
                putTask(task);
            }
            return true;
        }
    }

    @Override
    public boolean addTaskBatch(List tasks, int batchSize) {
        synchronized (this) {
            synchronized (this) {
                putTasks(tasks);
            }
            return true;
        }
    }

    public boolean deleteTask(AppDownloadTask task) {
        synchronized (this) {
            synchronized (this) {
                removeTaskEntry(task);
            }
        }
        return true;
    }

    @Override
    public boolean removeTasks(List tasks) {
        synchronized (this) {
            synchronized (this) {
                removeTaskEntries(tasks);
            }
            return true;
        }
    }

    @Override
    public List<AppDownloadTask> loadTasks() {
        synchronized (this) {
            synchronized (this) {
                try {
                    // A malformed number or a record with fewer than twelve fields throws and is
                    // caught here, so one bad record makes the whole load return null rather than
                    // a partial list; a missing or empty file also gives null.
                    return parseTasks(readTasksFile());
                } catch (Throwable e) {
                    Logger.e("AppDownloadTaskDao", e.toString());
                }
                return null;
            }
        }
    }

    /**
     * 从给定的文本内容解析出下载任务信息，每个任务以“;”结尾
     *
     * @param content 配置文件内容
     * @return 下载任务队列
     */
    private List<AppDownloadTask> parseTasks(String content) {
        List<AppDownloadTask> result = null;
        if (!TextUtils.isEmpty(content)) {
            // The writer ends every record with ';', so split drops the trailing empty piece, and
            // any other empty item is skipped by parseTask.
            String[] taskItems = content.split(";");
            if (taskItems != null && taskItems.length != 0) {
                result = new ArrayList<>();
                for (String item : taskItems) {
                    AppDownloadTask task = parseTask(item);
                    if (task != null) {
                        result.add(task);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 从给定的文本内容，按“,”分隔的字段解析出AppDownloadTask
     *
     * @param task 下载任务序列化后的文本
     * @return AppDownloadTask
     */
    private AppDownloadTask parseTask(String task) {
        AppDownloadTask result = null;
        if (!TextUtils.isEmpty(task)) {
            // Limit -1 keeps trailing empty fields, so a record whose last field is empty still
            // yields twelve items and the indexes below stay valid.
            String[] items = task.split(",", -1);

            result = new AppDownloadTask();
            result.appName = (TextUtils.isEmpty(items[0])) ? null : items[0];
            result.packageName = (TextUtils.isEmpty(items[1])) ? null : items[1];
            result.iconUrl = (TextUtils.isEmpty(items[2])) ? null : items[2];
            // Numeric fields are parsed without a guard; a non-number throws and is handled by the
            // catch in loadTasks.
            result.versionCode = Integer.valueOf(items[3]);
            result.fileSize = Integer.valueOf(items[4]);
            result.state = Integer.valueOf(items[5]);
            result.progress = Float.valueOf(items[6]);
            result.taskKey = (TextUtils.isEmpty(items[7])) ? null : items[7];
            result.filePath = (TextUtils.isEmpty(items[8])) ? null : items[8];
            result.priority = Integer.valueOf(items[9]);
            result.autoInstall = items[10] != null && items[10].equals("true");
            // Unlike the other text fields, an empty extra stays an empty string instead of null,
            // and the text "null" written for a null extra comes back as that text.
            result.extra = items[11] != null ? items[11] : "";
        }
        return result;
    }

    /**
     * 从文件中读取下载任务
     *
     * @return 文件内容，文件不存在或读取失败时为null
     */
    private String readTasksFile() {
        String result = null;
        if (TextUtils.isEmpty(apkDir)) {
            apkDir = defaultApkDir;
        }
        File taskFile = new File(apkDir + File.separator + "temp.dat");
        if (taskFile.exists()) {
            FileInputStream fis = null;
            try {
                byte[] buf = new byte[1024];
                fis = new FileInputStream(taskFile);
                ByteArrayBuffer byteBuffer = new ByteArrayBuffer(buf.length);
                int len;
                while (-1 != (len = fis.read(buf))) {
                    byteBuffer.append(buf, 0, len);
                }
                // Bytes are decoded with the platform default charset, matching the getBytes()
                // call used when writing.
                result = new String(byteBuffer.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    private void putTask(AppDownloadTask task) {
        // Every single change rewrites the complete file, not just the changed record.
        tasks.put(task.taskKey, task);
        writeTasksFile(tasks);
    }

    /**
     * 添加下载任务到下载队列，并写入到配置文件中
     *
     * @param tasks 下载任务列表
     */
    private void putTasks(List<AppDownloadTask> tasks) {
        // A null or empty list leaves both the map and the file untouched.
        if (tasks != null && tasks.size() != 0) {
            for (AppDownloadTask task : tasks) {
                AppDownloadTaskDao.this.tasks.put(task.taskKey, task);
            }
            // The file is written once after all tasks are in the map, not once per task.
            writeTasksFile(AppDownloadTaskDao.this.tasks);
        }
    }

    private void removeTaskEntry(AppDownloadTask task) {
        tasks.remove(task.taskKey);
        writeTasksFile(tasks);
    }

    private void removeTaskEntries(List<AppDownloadTask> tasks) {
        if (tasks != null && tasks.size() != 0) {
            for (AppDownloadTask task : tasks) {
                AppDownloadTaskDao.this.tasks.remove(task.taskKey);
            }
            writeTasksFile(AppDownloadTaskDao.this.tasks);
        }
    }

    /**
     * 将下载任务写入配置文件
     *
     * @param tasks 写入下载任务
     */
    private void writeTasksFile(Map<String, AppDownloadTask> tasks) {
        if (tasks != null) {
            // With nothing to persist the file is removed instead of written empty; loadTasks then
            // finds no file and returns null.
            if (tasks.size() == 0) {
                if (TextUtils.isEmpty(apkDir)) {
                    apkDir = defaultApkDir;
                }
                new File(apkDir + File.separator + "temp.dat").delete();
            } else {
                FileOutputStream fos = null;
                try {
                    if (serializeBuffer == null) {
                        serializeBuffer = new StringBuilder();
                    }

                    if (serializeBuffer.length() != 0) {
                        try {
                            serializeBuffer.delete(0, serializeBuffer.length());
                        } catch (Exception e) {
                            serializeBuffer = new StringBuilder();
                        }
                    }

                    for (Map.Entry<String, AppDownloadTask> taskEntry : tasks.entrySet()) {
                        AppDownloadTask task = taskEntry.getValue();
                        if (task != null) {
                            // Record layout in order: appName, packageName, iconUrl, versionCode,
                            // fileSize, state, progress, taskKey, filePath, priority, autoInstall,
                            // extra, then ';'. Null text fields become empty, so a task ("A", "p",
                            // null, 3, 100, 1, 0.5f, "k", null, 0, true, "x") is written as
                            // A,p,,3,100,1,0.5,k,,0,true,x; and parseTask turns the empty fields
                            // back into null. Field values must not contain ',' or ';', or the
                            // record splits wrongly on load.
                            serializeBuffer.append((task.appName == null) ? "" : task.appName);
                            serializeBuffer.append("," + ((task.packageName == null) ? "" : task.packageName));
                            serializeBuffer.append("," + ((task.iconUrl == null) ? "" : task.iconUrl));
                            serializeBuffer.append("," + task.versionCode);
                            serializeBuffer.append("," + task.fileSize);
                            serializeBuffer.append("," + task.state);
                            serializeBuffer.append("," + task.progress);
                            serializeBuffer.append("," + ((task.taskKey == null) ? "" : task.taskKey));
                            serializeBuffer.append("," + ((task.filePath == null) ? "" : task.filePath));
                            serializeBuffer.append("," + task.priority);
                            serializeBuffer.append("," + (task.autoInstall ? "true" : "false"));
                            serializeBuffer.append("," + task.extra);

                            serializeBuffer.append(";");
                        }
                    }

                    if (TextUtils.isEmpty(apkDir)) {
                        apkDir = defaultApkDir;
                    }
                    File taskFile = new File(apkDir);

                    // A plain file at the directory path is deleted and replaced by a directory so
                    // the task file can be created inside it.
                    if (!taskFile.exists()) {
                        taskFile.mkdirs();
                    } else if (!taskFile.isDirectory()) {
                        taskFile.delete();
                        taskFile.mkdirs();
                    }

                    // FileOutputStream truncates the file, so its content is always the full
                    // current map.
                    fos = new FileOutputStream(taskFile + File.separator + "temp.dat");
                    fos.write(serializeBuffer.toString().getBytes());
                    fos.flush();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
