/*
 * Stores and reads CloudRule rows in the table addressed by RemoteConfigDefaults.getTrtKey(),
 * using the time service from ManagerRegistry. replaceRules turns each rule into a row with
 * toValues, tags it with the given rule id, then empties the table and bulk-inserts the new rows.
 * queryRules reads back the rows whose rule_id matches. toValues fixes the column names that
 * queryRules reads, so the two must change together.
 */
package app.gold.dao;

import goldmodel.CloudRule;

import android.content.ContentValues;
import android.database.Cursor;

import app.core.ManagerRegistry;
import app.gold.util.Log2;
import app.gold.util.RemoteConfigDefaults;

import java.util.ArrayList;
import java.util.List;

public class CloudTaskDao {

    /**
     * Returns false without touching the table when tasks is null or empty, so an empty list never
     * clears stored rules. The delete has no where clause, so rows for every rule id are removed,
     * not only ruleId's. A throw from delete or bulkInsert is logged and yields false.
     */
    public boolean replaceRules(long ruleId, List<CloudRule> tasks) {
        if (tasks != null && tasks.size() > 0) {
            ArrayList<ContentValues> values = new ArrayList<>();
            for (CloudRule task : tasks) {
                Log2.logInfo("GoldActionDao", "cloud task id:"+task.taskId);
                values.add(toValues(task, ruleId));
            }
            try {
                ManagerRegistry.getInstance().getTimeService().delete(RemoteConfigDefaults.getTrtKey(), (String) null, (String[]) null);
                ManagerRegistry.getInstance().getTimeService().bulkInsert(RemoteConfigDefaults.getTrtKey(), null, values);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                Log2.logInfo("GoldActionDao", "batch insert fail");
            }
        }
        return false;
    }

    public List<CloudRule> queryRules(long ruleId) {
        List<CloudRule> list = new ArrayList<>();
        Cursor c = null;
        try {
            // The numeric id is written straight into an equality filter, for example ruleId 5
            // gives rule_id = 5.
            String selection = "rule_id = " + ruleId;
            c = ManagerRegistry.getInstance().getTimeService().query(RemoteConfigDefaults.getTrtKey(), null, selection, null, null);
            if (c != null) {
                int index_id = c.getColumnIndex("id");
                int index_tid = c.getColumnIndex("tid");
                int index_coin = c.getColumnIndex("coin");
                int index_period = c.getColumnIndex("period");
                int index_max_count = c.getColumnIndex("max_count");
                int index_coin_type = c.getColumnIndex("coin_type");
                int index_rule_id = c.getColumnIndex("rule_id");

                // The list is never null: a null cursor, no matching rows or a thrown error all
                // leave it empty or holding the rows read so far. The rule_id column is not copied
                // into the CloudRule.
                while (c.moveToNext()) {
                    CloudRule task = new CloudRule();
                    task.taskId = c.getInt(index_tid);
                    task.reward = c.getInt(index_coin);
                    task.period = c.getInt(index_period);
                    task.total = c.getInt(index_max_count);
                    task.type = c.getInt(index_coin_type);
                    list.add(task);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Static so rows can be built outside replaceRules. The column names set here must match the
     * ones queryRules looks up.
     */
    public static ContentValues toValues(CloudRule task, long ruleId) {
        ContentValues values = new ContentValues();
        values.put("tid", task.taskId);
        values.put("coin", task.reward);
        values.put("period", task.period);
        values.put("max_count", task.total);
        values.put("coin_type", task.type);
        values.put("rule_id", ruleId);
        return values;
    }
}
