/*
 * Counts local call logs, contacts and SMS through DAOs from DaoFactory. It also compares the
 * current local entity ids with an account's map table to work out how many entries were added or
 * deleted. Contact reads in getLocalContactNum and collectLocalChanges are bracketed by
 * QueryThrottle enter and exit calls, with the exit placed before each return;
 * getLocalContactNumForPermission skips this bracket. When validity checks are requested, contacts
 * are batch-loaded into a source-id map that ContactHelper uses to flag invalid ids, which are
 * counted as exceptions instead of changes. getExceptionContacts repeats that batch load and
 * returns the flagged contacts themselves.
 */
package app.sdk.stats;

import android.content.Context;

import app.model3.CollectResult;
import app.sync.pack.MapModel;
import app.transfer.ContactDao;
import app.transfer.BackupItem;
import app.util5.VCardContact;
import app.permission2.QueryThrottle;
import contact.vcard.ContactHelper;
import dao.DaoFactory;
import sms.sync.model.EntityData;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.TraceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地数据数量统计及本地数据变更收集
 */
public class StatisticsUtil {
    public static AtomicInteger sequence = new AtomicInteger(0);

    /**
     * 获取本地通话记录总数
     */
    public static int getLocalCalllogNum2(Context ctx) {
        // Returns 0 both when no DAO is made and when queryNumber throws, so a failed read cannot
        // be told apart from an empty call log.
        ContactDao dao = DaoFactory.createDao(16); // 通话记录
        if (dao == null) {
            FileLog.logError("StatisticsUtil", "getTotalLocalCalllogNum dao==null");
            return 0;
        }
        int itemCountByCallLogType = 0;
        try {
            itemCountByCallLogType = dao.queryNumber();
        } catch (Exception e) {
            FileLog.logError("StatisticsUtil", "getLocalCalllogNum():" + e.toString());
        }

        return itemCountByCallLogType;
    }

    public static int getLocalContactNum(Context ctx) {
        FileLog.logInfo("StatisticsUtil", "getLocalContactNum");
        // Enters the throttle before any DAO work; both returns below, including the null-DAO
        // path, call exitLocalContactQuery to balance it.
        QueryThrottle.getInstance().enterLocalContactQuery();
        FileLog.logInfo("LockForCheckPermissionAndContactQuery", "getLocalContactNum continue");
        FileLog.logDebug("localContactNum", "StatisticsUtil：getLocalContactNum -----1");

        ContactDao dao = DaoFactory.createDao(1); // 联系人
        if (dao == null) {
            FileLog.logError("StatisticsUtil", "getTotalLocalContactNum dao==null");
            QueryThrottle.getInstance().exitLocalContactQuery();
            return 0;
        }
        int itemCountByCallLogType = 0;
        try {
            // If this throws, the error is logged and the count stays 0, and execution still
            // reaches the throttle exit below.
            itemCountByCallLogType = dao.queryNumber();
        } catch (Exception e) {
            FileLog.logError("StatisticsUtil", "getServerContactNum():" + e.toString());
        }

        FileLog.logInfo("LockForCheckPermissionAndContactQuery", "getLocalContactNum over ");
        QueryThrottle.getInstance().exitLocalContactQuery();
        return itemCountByCallLogType;
    }

    /**
     * 权限检查本地联系人数量无需exceptionLock
     *
     * @param ctx Context
     * @return 本地联系人数
     */
    public static int getLocalContactNumForPermission(Context ctx) {
        // Gives the same count as getLocalContactNum, but without the QueryThrottle enter and exit
        // pair around the DAO query.
        FileLog.logInfo("StatisticsUtil", "getLocalContactNumForWithoutLockForPermission");
        FileLog.logInfo("LockForCheckPermissionAndContactQuery", "getLocalContactNumForPermissionCheck");

        ContactDao dao = DaoFactory.createDao(1); // 联系人
        if (dao == null) {
            FileLog.logError("StatisticsUtil", "getTotalLocalContactNum dao==null");
            return 0;
        }
        int itemCountByCallLogType = 0;
        try {
            itemCountByCallLogType = dao.queryNumber();
        } catch (Exception e) {
            FileLog.logError("StatisticsUtil", "getServerContactNum():" + e.toString());
        }

        return itemCountByCallLogType;
    }

    static int getLocalSmsNum2(Context ctx) {
        // Works like the call-log count: it returns 0 when the DAO is missing or the query fails.
        ContactDao dao = DaoFactory.createDao(4); // 短信
        if (dao == null) {
            FileLog.logError("StatisticsUtil", "getTotalLocalSmsNum dao==null");
            return 0;

        }
        int itemCountByCallLogType = 0;
        try {
            itemCountByCallLogType = dao.queryNumber();
        } catch (Exception e) {
            FileLog.logError("StatisticsUtil", "getLocalSmsNum():" + e.toString());
        }

        return itemCountByCallLogType;
    }

    /**
     * dir selects the DAO, account selects the map table, needDetail asks for addIds and deleteIds
     * as well as counts, and checkValid diverts invalid ids to exceptionCount. There are three
     * outcomes: with no map table every local id is an addition; with a null id list every map
     * entry is a deletion; otherwise an id found in both is unchanged, an id found only locally is
     * an addition, and a map entry left over is a deletion. Example: local {a,b,c} and map {b,d}:
     * b matches and is removed, a and c give addCount 2, and d gives deleteCount 1.
     */
    static CollectResult collectLocalChanges(int dir, String account, boolean needDetail, boolean checkValid) {
        FileLog.logInfo("StatisticsUtil", "syncCollectLocalDataChange");
        TraceLog.log("StatisticsUtil syncCollectLocalDataChange");

        //增加联系人操作的锁
        QueryThrottle.getInstance().enterLocalContactQuery();
        FileLog.logInfo("LockForCheckPermissionAndContactQuery", "syncCollectLocalDataChange continue");

        // On the null-DAO return below, every count stays 0 and both id lists stay null.
        CollectResult res = new CollectResult();
        // 获取所有的Sync Id, entityId
        ContactDao dao = DaoFactory.createDao(dir);
        if (null == dao) {
            FileLog.logInfo("LockForCheckPermissionAndContactQuery", "syncCollectLocalDataChange over");
            QueryThrottle.getInstance().exitLocalContactQuery();
            return res;
        }
        long l = System.currentTimeMillis();
        // This list is fetched once and reused by every branch. A null list and an empty list take
        // different branches below; only null is read as everything deleted.
        List<String> idList = dao.getAllEntityId(null, false);
        long l1 = System.currentTimeMillis();
        FileLog.logInfo("StatisticsUtil", "test_StatisticsUtil getAllEntityId 耗时" + (l1 - l));
        List<BackupItem> entityArray = null;
        HashMap<String, BackupItem> supportMap = new HashMap<String, BackupItem>();
        // supportMap is filled only when checkValid is set. Every isInvalidInMap and
        // isEmptyContact call below is also guarded by checkValid.
        if (checkValid) {

            try {
                if (idList != null && idList.size() > 0) {
                    // The cast expects a SYSContactDao. A ClassCastException or any other failure
                    // goes to the catch, which clears supportMap so later checks see an empty map
                    // instead of a partial one.
                    entityArray = ((SYSContactDao) dao).queryBatch(idList, BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP);
                    FileLog.logInfo("StatisticsUtil", "test_StatisticsUtil entityArray=queryBatch 耗时" + (System.currentTimeMillis() - l1));
                    if (entityArray != null) {
                        for (BackupItem entity : entityArray) {
                            if (entity != null) {
                                // Keyed by source id, so the ids below can be looked up directly
                                // with supportMap.get.
                                supportMap.put(entity.getSourceId(), entity);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                supportMap.clear();
            }

        }

        // Collects the ids judged invalid; only its size is kept, as exceptionCount.
        List<String> needDelRidList = new ArrayList<String>();

        // 获取对应的MAP表
        MapModel mapManager = new MapModel(account);
        // The map table holds the ids already recorded for this account. The normal branch removes
        // matched ids from the returned map, so the entries that remain count as deletions.
        HashMap<String, EntityData> map = mapManager.getAddedMap();

        if (map == null) {
            long l3 = System.currentTimeMillis();
            FileLog.logInfo("StatisticsUtil", "没有map表当做全部增加");
            TraceLog.log("StatisticsUtil 没有map表当做全部增加");
            if (idList != null) {
                // addCount takes the full id count before invalid ids are split off, so it can be
                // larger than addIds. On this path the split and setAddIds run even when
                // needDetail is false.
                res.addCount = idList.size();
                List<String> addList = new ArrayList<String>();
                for (String s : idList) {
                    if (checkValid) {
                        if (ContactHelper.isInvalidInMap(s, supportMap)) {
                            needDelRidList.add(s);
                        } else {
                            addList.add(s);
                        }
                    } else {
                        addList.add(s);
                    }
                }
                FileLog.logInfo("StatisticsUtil", "setBradeFenCount:" + needDelRidList.size());
                TraceLog.log("StatisticsUtil setBradeFenCount:" + needDelRidList.size());
                res.setExceptionCount(needDelRidList.size());
                res.setAddIds(addList);
            }

            FileLog.logInfo("StatisticsUtil", "test_StatisticsUtil map=null情况下耗时" + (System.currentTimeMillis() - l3));
            //修改完成，自由联系人的锁
            FileLog.logInfo("LockForCheckPermissionAndContactQuery", "syncCollectLocalDataChange over");
            QueryThrottle.getInstance().exitLocalContactQuery();
            return res;
        }
        // Reached only when a map table exists. Here a null id list means every mapped entry is
        // treated as deleted.
        if (idList == null) {
            FileLog.logInfo("StatisticsUtil", "读取联系人为空，那么表示全部联系人都删除");
            TraceLog.log("StatisticsUtil 读取联系人为空，那么表示全部联系人都删除");
            // deleteCount keeps the full map size even when some entries are later moved to
            // needDelRidList.
            res.deleteCount = map.size();
            long l3 = System.currentTimeMillis();
            // Without needDetail, deleteIds stays null and exceptionCount stays 0 on this path.
            if (needDetail) {
                List<String> delList = new ArrayList<String>();
                // 将删除的ID列表返回
                for (String delRid : map.keySet()) {
                    if (checkValid) {
                        if (ContactHelper.isInvalidInMap(delRid, supportMap)) {
                            needDelRidList.add(delRid);
                        } else {
                            delList.add(delRid);
                        }
                    } else {
                        delList.add(delRid);
                    }
                }
                res.setExceptionCount(needDelRidList.size());
                res.setDeleteIds(delList);
                FileLog.logInfo("StatisticsUtil", "needDelRidList:" + needDelRidList.size());
            }
            FileLog.logInfo("StatisticsUtil", "test_StatisticsUtil idList == null情况下耗时" + (System.currentTimeMillis() - l3));
            //修改完成，自由联系人的锁
            FileLog.logInfo("LockForCheckPermissionAndContactQuery", "syncCollectLocalDataChange over");
            QueryThrottle.getInstance().exitLocalContactQuery();
            return res;
        } else {
            long l3 = System.currentTimeMillis();

            // 新增和删除的id列表
            List<String> addList = null;
            List<String> delList = null;
            // With needDetail, the lists are attached to the result before they are filled, so the
            // loops below add straight into the returned lists. Without it, both stay null and the
            // loops only touch counts, never addList or delList.
            if (needDetail) {
                addList = new ArrayList<String>();
                delList = new ArrayList<String>();
                res.setAddIds(addList);
                res.setDeleteIds(delList);
            }

            for (String rid : idList) {
                // 寻找这些Id是否已在map表中
                if (map.containsKey(rid)) {
                    if (checkValid) {
                        if (ContactHelper.isInvalidInMap(rid, supportMap)) {
                            needDelRidList.add(rid);
                        }
                    }
                    map.remove(rid);
                    continue;
                } else {
                    //如果是本条完全新增的联系人
                    if (needDetail) {
                        // With checkValid, each new id goes to exactly one of addCount or
                        // needDelRidList.
                        if (checkValid) {
                            if (ContactHelper.isInvalidInMap(rid, supportMap)) {
                                needDelRidList.add(rid);
                            } else {
                                res.addCount += 1;
                                TraceLog.log("StatisticsUtil addId:" + rid);
                                addList.add(rid);
                            }
                        } else {
                            res.addCount += 1;
                            TraceLog.log("StatisticsUtil addId:" + rid);
                            addList.add(rid);
                        }
                    } else {
                        if (checkValid) {
                            if (ContactHelper.isInvalidInMap(rid, supportMap)) {
                                needDelRidList.add(rid);
                            } else {
                                res.addCount += 1;
                            }
                        } else {
                            res.addCount += 1;
                        }
                    }
                }
            }
            // Every entry still in the map had no matching local id, so the map size is the
            // starting delete count; the loops below subtract empty contacts from it.
            res.deleteCount = map.size();
            if (needDetail) {
                // 将删除的ID列表返回
                for (String delRid : map.keySet()) {
                    if (checkValid) {
                        // A leftover id with an entry in supportMap goes through isEmptyContact.
                        // An empty contact is subtracted from deleteCount and left out of
                        // deleteIds, while an id with no entry is always listed as deleted.
                        if (supportMap.get(delRid) != null) {
                            //空联系人不计入删除
                            if (ContactHelper.isEmptyContact(supportMap.get(delRid))) {
                                res.deleteCount -= 1;
                            } else {
                                TraceLog.log("StatisticsUtil delId:" + delRid);
                                delList.add(delRid);
                            }
                        } else {
                            TraceLog.log("StatisticsUtil delId:" + delRid);
                            delList.add(delRid);
                        }
                    } else {
                        TraceLog.log("StatisticsUtil delId:" + delRid);
                        delList.add(delRid);
                    }

                }
            } else {
                // Without needDetail the same empty-contact subtraction runs, so deleteCount
                // matches what the detailed path would report.
                if (checkValid) {
                    // 空联系人不计入删除
                    for (String delRid : map.keySet()) {
                        if (supportMap.get(delRid) != null) {
                            if (ContactHelper.isEmptyContact(supportMap.get(delRid))) {
                                res.deleteCount -= 1;
                            }
                        }
                    }
                }
            }

            // Here exceptionCount covers invalid ids among both the matched ids and the new local
            // ids.
            res.setExceptionCount(needDelRidList.size());
            FileLog.logInfo("StatisticsUtil", "needDelRidList.size() = " + needDelRidList.size());

            FileLog.logInfo("StatisticsUtil", "syncCollectLocalDataChange() end");
            FileLog.logInfo("StatisticsUtil", "add:" + res.addCount);
            FileLog.logInfo("StatisticsUtil", "del:" + res.deleteCount);
            FileLog.logInfo("StatisticsUtil", "test_StatisticsUtil 需要详情？" + needDetail + " 正常情况下耗时"
                    + (System.currentTimeMillis() - l3));
            //修改完成，自由联系人的锁
            FileLog.logInfo("LockForCheckPermissionAndContactQuery", "syncCollectLocalDataChange over");
            QueryThrottle.getInstance().exitLocalContactQuery();
            TraceLog.log("StatisticsUtil collect完毕，add:" + res.addCount + " del:" + res.deleteCount);
            return res;
        }
    }

    /**
     * Shorthand for a call with needDetail false (counts only) and checkValid true (validity
     * checks on).
     */
    static CollectResult collectLocalChanges(int dir, String account) {

        FileLog.logInfo("StatisticsUtil", "syncCollectLocalDataChange");
        return collectLocalChanges(dir, account, false, true);
    }

    /**
     * Uses the DAO from createDao(1), the contacts DAO per the comments above, and returns the ids
     * that isInvalidInMap flags. It returns an empty list when no DAO is made or there are no ids.
     */
    public static List<BackupItem> getExceptionContacts() {
        FileLog.logInfo("StatisticsUtil", "getExceptionContacts");
        List<BackupItem> bradeFenList = new ArrayList<BackupItem>();
        // 获取所有的Sync Id, entityId
        ContactDao dao = DaoFactory.createDao(1);
        if (null == dao) {
            return bradeFenList;
        }
        List<String> idList = dao.getAllEntityId(null, false);
        if (idList == null || idList.size() == 0) {
            return bradeFenList;
        }
        List<BackupItem> entityArray = null;
        HashMap<String, BackupItem> supportMap = new HashMap<String, BackupItem>();

        try {
            if (idList != null && idList.size() > 0) {
                // Uses the same batch load and failure handling as collectLocalChanges, so any
                // error leaves supportMap empty before the checks below.
                entityArray = ((SYSContactDao) dao).queryBatch(idList, BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP);
                if (entityArray != null) {
                    for (BackupItem entity : entityArray) {
                        if (entity != null) {
                            supportMap.put(entity.getSourceId(), entity);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            supportMap.clear();
        }

        // Invalid ids with no entity in supportMap get a new VCardContact carrying only the
        // source id.
        for (String s : idList) {
            if (ContactHelper.isInvalidInMap(s, supportMap)) {
                BackupItem bradeFen = supportMap.get(s);
                if (bradeFen == null) {
                    bradeFen = new VCardContact();
                    bradeFen.setSourceId(s);
                }
                bradeFenList.add(bradeFen);
            }
        }
        return bradeFenList;
    }
}
