/*
 * Keeps each model's schema version in the team_tables table, keyed by "<model id>_<model name>",
 * and uses it to run the model's create, upgrade or downgrade step. syncTeamTables builds one
 * store and one SqlExecutor, loads every stored version on the first lookup, then compares stored
 * and declared versions per model and writes the new version after that model's step. The
 * in-memory map is updated only when the database write reports success.
 */
package bratetec;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.tencent.ep.storage.api.DBService;
import com.tencent.ep.storage.api.TableModel;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashMap;
import java.util.List;

/**
 * 在team_tables中记录各模型表的版本，并据此创建或升级、降级模型的表
 */
public class TeamVersionStore {
    private HashMap<String, Integer> versions = new HashMap();
    /**
     * Set after the first successful load; if loadVersions throws, it stays false and the next
     * lookup reloads.
     */
    private boolean loaded;
    private DBService service;

    public TeamVersionStore(DBService dbService) {
        this.service = dbService;
    }

    public static void syncTeamTables(List<Pair<TableModel,Integer>> inputs,DBService dbService)
    {
        // A null or empty list does nothing, not even the dbService check.
        if (inputs != null && inputs.size() >= 1)
        {
            if (dbService == null)
            {
                throw new IllegalArgumentException("dbService == null");
            }

            TableModel.SqlExecutor helper = new TableModel.SqlExecutor(dbService);
            TeamVersionStore versionStore = new TeamVersionStore(dbService);

            for (Pair<TableModel,Integer> input : inputs)
            {
                TableModel model = input.first;
                Integer mid = input.second;
                // A model without a name or with version below 1 aborts the whole sync; models
                // already handled have had their version rows written, but flush is not reached.
                if (model.getName() == null || model.getVersion() < 1)
                {
                    throw new IllegalArgumentException("createQQSecureDB failed.@modelId="+mid);
                }

                // Example: model id 3 and name "contacts" give the key "3_contacts".
                String team = String.format("%s_%s",mid,model.getName());
                int version = versionStore.getVersion(team);
                Pair<Integer,Integer> versionInfo = new Pair<Integer, Integer>(version ,model.getVersion());
                // A stored version of 0 means no row, so the model is created; equal versions fall
                // through every branch and nothing is run.
                if (version < 1)
                {
                    model.onCreate(helper);
                    versionStore.insertVersion(team, model.getVersion());
                    continue;
                }else if (version < model.getVersion())
                {
                    model.onUpgrade(helper, versionInfo.first, versionInfo.second);
                    versionStore.updateVersion(team, model.getVersion());
                    continue;
                }else if (version > model.getVersion())
                {
                    model.onDowngrade(helper, versionInfo.first, versionInfo.second);
                    versionStore.updateVersion(team, model.getVersion());
                }
            }
            // Runs once after all models, after their version rows were already written.
            helper.flush();
        }
    }

    public int updateVersion(String team, int version) {
        ContentValues values = new ContentValues(1);
        values.put("team_name", team);
        values.put("team_version", version);
        // Only the team_version change matters, as team_name is rewritten with the same value; a
        // return of 0 means no row matched and the cache is left as is.
        int res = this.service.update("team_tables", values, "team_name=?", new String[] {team});
        if (res > 0) {
            this.versions.put(team, Integer.valueOf(version));
        }
        return res;
    }

    public int getVersion(String team) {
        if (!this.loaded) {
            this.loadVersions();
            this.loaded = true;
        }
        Integer integer = this.versions.get(team);
        if (integer == null) {
            return 0;
        } else {
            return integer.intValue();
        }
    }

    public long insertVersion(String team, int version) {
        ContentValues values = new ContentValues(1);
        values.put("team_name", team);
        values.put("team_version", version);
        long id = this.service.insert("team_tables", values);
        Logger.d("helloworld", "add|name=" + team + "|version=" + version + "|id=" + id);
        // Ids of 0 or below, including a -1 failure result, leave the cache unchanged.
        if (id > 0) {
            this.versions.put(team, Integer.valueOf(version));
        }
        return id;
    }

    private void loadVersions() {
        Cursor cursor = this.service.query("team_tables", new String[] {"team_name", "team_version"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String team = cursor.getString(0);
                        int version = cursor.getInt(1);
                        if (team != null) {
                            this.versions.put(team, Integer.valueOf(version));
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown unchecked so a half-read table is not marked as loaded; the finally
                // still closes the cursor.
                throw new RuntimeException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
