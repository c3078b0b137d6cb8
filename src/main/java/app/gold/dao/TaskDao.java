/*
 * Keeps task records (task id, creation time, account) in a store reached through the registry's
 * time service under the key from RemoteConfigDefaults.getUstdKey(). addTask writes a row and
 * returns it as a TaskStat, getAllTasks reads all rows back, and the two delete methods remove
 * rows by row id or by task id.
 */
package app.gold.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.core.ManagerRegistry;
import app.gold.util.Log2;
import app.gold.util.RemoteConfigDefaults;

import com.tencent.qqpimsecure.goldcore.sdk.common.data.TaskStat;

import java.util.ArrayList;
import java.util.List;

public class TaskDao {
    private static final String TAG = "USTaskDao";

    /**
     * Returns null when the insert gives a row id of zero or less; otherwise the TaskStat's id is
     * that row id.
     */
    public TaskStat addTask(int taskId, long accountId) {
        // Replace any existing record for this task.
        ManagerRegistry.getInstance().getTimeService().delete(RemoteConfigDefaults.getUstdKey(), "tid = " + taskId, (String[]) null);

        ContentValues values = new ContentValues();
        values.put("tid", Integer.valueOf(taskId));
        // One timestamp feeds both the stored row and the returned object, so they match.
        long currentTimeMillis = System.currentTimeMillis();
        values.put("date", Long.valueOf(currentTimeMillis));
        values.put("account", Long.valueOf(accountId));

        long rowId = ManagerRegistry.getInstance().getTimeService().insert(RemoteConfigDefaults.getUstdKey(), values);
        if (rowId <= 0) {
            return null;
        }
        TaskStat taskStat = new TaskStat();
        taskStat.id = (int) rowId;
        taskStat.taskId = taskId;
        taskStat.account = accountId;
        taskStat.date = currentTimeMillis;
        return taskStat;
    }

    /**
     * Returns an empty list, not null, when the query gives no cursor or throws; rows read before
     * a failure stay in the list.
     */
    public List<TaskStat> getAllTasks() {
        List<TaskStat> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ManagerRegistry.getInstance().getTimeService().query(RemoteConfigDefaults.getUstdKey(), null, null, null, null);
            if (cursor != null) {
                // Column indexes are looked up once, before the row loop.
                int columnIndex = cursor.getColumnIndex("id");
                int columnIndex2 = cursor.getColumnIndex("tid");
                int columnIndex3 = cursor.getColumnIndex("date");
                int columnIndex4 = cursor.getColumnIndex("account");
                while (cursor.moveToNext()) {
                    TaskStat taskStat = new TaskStat();
                    taskStat.id = cursor.getInt(columnIndex);
                    taskStat.taskId = cursor.getInt(columnIndex2);
                    taskStat.date = cursor.getLong(columnIndex3);
                    taskStat.account = cursor.getLong(columnIndex4);
                    arrayList.add(taskStat);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when reading fails.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log2.logError(TAG, e);
                }
            }
        }
        return arrayList;
    }

    /**
     * Takes the row id from insert (TaskStat.id), not the task id.
     */
    public void deleteById(int id) {
        ManagerRegistry.getInstance().getTimeService().delete(RemoteConfigDefaults.getUstdKey(), "id = " + id, (String[]) null);
    }

    /**
     * Removes every row for the task, like the delete addTask runs first.
     */
    public void deleteByTaskId(int taskId) {
        ManagerRegistry.getInstance().getTimeService().delete(RemoteConfigDefaults.getUstdKey(), "tid = " + taskId, (String[]) null);
    }
}
