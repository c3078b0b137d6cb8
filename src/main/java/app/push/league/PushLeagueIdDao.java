/*
 * Persists push ids in two SharedPreferences files, the cn and sk stores, mapping each id's
 * decimal string to the time in milliseconds it was saved. Saving stamps each id with the current
 * time and overwrites an earlier stamp for the same id. Loading sorts the ids by stamp, newest
 * first, and prunes old or surplus entries from the file as it reads, so a load also writes.
 */
package app.push.league;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class PushLeagueIdDao
{
    private static SharedPreferences getPrefs(Context context, String fileName)
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(fileName, 0);
    }

    public static void saveCnIds(Context context, ArrayList<Long> pushIds)
    {
        saveIdsWithTime(context, "pushleague_cn_plid_d", pushIds);
    }

    public static void saveSkIds(Context context, ArrayList<Long> pushIds)
    {
        saveIdsWithTime(context, "pushleague_sk_plid_d", pushIds);
    }


    public static ArrayList<Long> loadCnIds(Context context)
    {
        return loadIds(context, "pushleague_cn_plid_d");
    }

    public static ArrayList<Long> loadSkIds(Context context)
    {
        return loadIds(context, "pushleague_sk_plid_d");
    }

    /**
     * 按保存时间倒序读取 id，超过 3 天或排在 1000 条之后的条目会被删除
     */
    private static ArrayList<Long> loadIds(Context context, String fileName)
    {
        ArrayList<Long> ids = new ArrayList<Long>();
        long initStartTime = System.currentTimeMillis();
        final SharedPreferences prefs = getPrefs(context, fileName);
        // The cast relies on every value in the file being a Long, as saveIdTimes writes them.
        final Map<String, Long> all = (Map<String, Long>) prefs.getAll();
        ArrayList<String> pushIds = new ArrayList<String>();
        if (all != null && !all.isEmpty())
        {
            pushIds.addAll(all.keySet());
           // Sorts keys by their stored time, newest first: the comparator returns -1 when lhs is
           // newer, so an id saved at 2000 ms comes before one saved at 1000 ms.
           Collections.sort(pushIds, new Comparator<String>()
           {
               @Override
               public int compare(String lhs, String rhs)
               {
                   return compareKeys(lhs,rhs);
               }

               public int compareKeys(String lhsKey,String rhsKey)
               {
                   try
                   {
                       long lhsTime = all.get(lhsKey);
                       long rhsTime =  all.get(rhsKey);
                       long ret = lhsTime - rhsTime;
                       if (ret > 0)
                       {
                           return -1;
                       }
                       else if (ret < 0)
                       {
                           return 1;
                       }
                       else
                       {
                           return 0;
                       }
                   }
                   catch (Throwable tr)
                   {
                       // Any error while comparing makes the pair compare as equal instead of
                       // aborting the sort.
                       tr.printStackTrace();
                   }
                   return 0;
               }
           });

                final SharedPreferences.Editor ed = prefs.edit();
                for (int i = 0; i < pushIds.size(); i++){
                    String id = pushIds.get(i);
                    long time = all.get(id);
                    // 259200000 ms is 3 × 24 × 3600 × 1000, three days. With 1200 fresh ids, the
                    // 1000 newest survive and the 200 oldest, at positions 1000 onward, are
                    // removed. Any id older than three days is removed as well.
                    if (System.currentTimeMillis() - time <= 259200000L && i < 1000L)
                    {
                        ids.add(Long.parseLong(id));
                    }
                    else
                    {
                        Logger.i("PushLeagueIdDao",  fileName + "_initValue: expired pushId = " + id + " time = " + time);
                        ed.remove(id);
                    }
                }
                // commit writes the removals synchronously before the ids are returned.
                ed.commit();
        }

        Logger.i("PushLeagueIdDao", fileName + "_initValue: size=" + ids.size() + " time=" + (System.currentTimeMillis() - initStartTime));
        return ids;
    }

    private static void saveIdsWithTime(Context context, String preferenceName , ArrayList<Long> pushIds)
    {
        // Null or empty input writes nothing, so the file is not touched.
        if (pushIds == null || pushIds.isEmpty())
        {
            return;
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<Long> values = new ArrayList<Long>();
        for (int i = 0;i < pushIds.size();i++){
            // Ids are stored as decimal strings because SharedPreferences keys are strings;
            // loadIds parses them back with Long.parseLong.
            keys.add(pushIds.get(i) + "");
            values.add(System.currentTimeMillis());
        }
        saveIdTimes(context, preferenceName, keys, values);
    }

    private static void saveIdTimes(Context context, String fileName, ArrayList<String> keys, ArrayList<Long> values)
    {
        final SharedPreferences prefs = getPrefs(context, fileName);

        final SharedPreferences.Editor ed = prefs.edit();
        for (int i = 0; i < keys.size(); i++)
        {
            ed.putLong(keys.get(i), values.get(i));
            Logger.i("PushLeagueIdDao", fileName + " set pushId = " + keys.get(i) + "  time = " + values.get(i));
        }

        ed.commit();
    }
}
