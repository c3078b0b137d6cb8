/*
 * Detects imported calendar events already stored by comparing an MD5 of each event's key fields,
 * computed by the calendar DAO, against the MD5s the DAO reports for existing events. The hash set
 * is loaded once per object and then grows with each checked event, so identical events within one
 * import, or across later calls on the same object, are reported as repeats after the first.
 * Non-repeats are appended to the caller's addList and repeats are returned.
 */
package com.tencent.transfer.services.localdata.merger.calendar;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import com.tencent.transfer.services.dataprovider.dao.calendar.SYSCalendarNewDao;
import com.tencent.transfer.services.localdata.merger.IRemoveRepeatList;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarRepeatHelp implements IRemoveRepeatList {
    /**
     * Null until the first call that passes the argument checks; after that it is never reloaded
     * from the database.
     */
    private Set mCalendarKeyfieldsMd5Set = null;

    private static final String TAG = "CalendarRepeatHelp";

    /** 日程表重复条目去除算法
     * 1、提取当前数据库对应的字段总和的md5值列表
     * 2、提取待导入列表对应字段总和的md5值列表
     * 3、求2列表中已有的比如A
     * 4、求2列表中不存在1列表的部分比如B
     * 5、如果B不存在加入待插入，否则存在A
     * @param currentDao dao对象
     * @param dataList 待导入数据列表
     * @param addList 不重复的条目加入此列表
     * @return 待导入数据中和本地数据库重复的列表
     */
    @Override
    public List removeRepeat(ContactDao currentDao, List dataList, List addList) {
        SYSCalendarNewDao dao = null;
        List repeatList = null;

        //1、提取当前数据库对应的字段
        if (currentDao == null) {
            // Any missing argument returns null without touching addList, so callers must handle a
            // null result as well as an empty list.
            return null;
        }
        if (dataList == null || dataList.size() <= 0) {
            return null;
        }
        if (addList == null) {
            return null;
        }
        // The cast is repeated on every call because isEqual needs the DAO to hash each incoming
        // event, not only when the set is first loaded.
        dao = (SYSCalendarNewDao) currentDao;
        if (mCalendarKeyfieldsMd5Set == null) {
            mCalendarKeyfieldsMd5Set = new HashSet();
            List keyFieldsMd5List = dao.getKeyFieldsMd5();
            String keyFieldsMd5 = null;
            if (keyFieldsMd5List != null && keyFieldsMd5List.size() > 0) {
                LogUtil.v(TAG, "removeRepeat keyFieldsMd5List size:" + keyFieldsMd5List.size());
                for (int i = 0; i < keyFieldsMd5List.size(); i++) {
                    keyFieldsMd5 = (String) keyFieldsMd5List.get(i);
                    mCalendarKeyfieldsMd5Set.add(keyFieldsMd5);
                }
            }
        }
        LogUtil.v(TAG, "removeRepeat mCalendarKeyfieldsMd5Set size:" + mCalendarKeyfieldsMd5Set.size());
        LogUtil.v(TAG, "sourceList.size=" + dataList.size());
        LogUtil.i(TAG, "addList.size()=" + addList.size());

        //2、重复列表
        repeatList = new ArrayList();
        if (mCalendarKeyfieldsMd5Set == null || mCalendarKeyfieldsMd5Set.size() == 0) {
            BackupItem entity = null;
            for (int i = 0; i < dataList.size(); i++) {
                entity = (BackupItem) dataList.get(i);
                if (isEqual(mCalendarKeyfieldsMd5Set, entity, dao)) {
                    repeatList.add(entity);
                } else {
                    addList.add(entity);
                }
            }
        } else {
            BackupItem entity = null;
            for (int i = 0; i < dataList.size(); i++) {
                entity = (BackupItem) dataList.get(i);
                // Null entries in this branch go into neither list.
                if (entity == null) {
                    continue;
                }
                if (isEqual(mCalendarKeyfieldsMd5Set, entity, dao)) {
                    repeatList.add(entity);
                } else {
                    addList.add(entity);
                }
            }
            LogUtil.i(TAG, "removeRepeat() repeatList size = " + repeatList.size() + " addList size = " + addList.size());
        }
        return repeatList;
    }

    private boolean isEqual(Set calendarKeyfieldsMd5Set, BackupItem entity, SYSCalendarNewDao dao) {
        // Stored and imported events must be hashed the same way for equal events to match. add()
        // returning false means the hash was already present, and it also records a new hash for
        // later items.
        boolean res = !calendarKeyfieldsMd5Set.add(dao.caculateKeyFieldsMd5(entity));
        LogUtil.v(TAG, "removeRepeat isEqual:" + res);
        return res;
    }

}
