/*
 * Treats an imported call-log entry as a repeat when its STARTTIME value equals the start time of
 * a stored record or of an entry checked earlier. Stored start times are read once from the DAO
 * into a set kept by the object. Each checked item adds its own value, so the set only grows
 * across calls. New entries go to addList and repeats are returned.
 */
package com.tencent.transfer.services.localdata.merger.calllog;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import com.tencent.belnonor.dao.calllog.SYSCallLogDao;
import contact.vcard.ContactHelper;
import com.tencent.transfer.services.localdata.merger.IRemoveRepeatList;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CallLogRepeatHelp implements IRemoveRepeatList {

    private static final String TAG = "CallLogRepeatHelp";
    /**
     * 通话记录时间集合
     */
    private Set mCallLogTimeSet = null;

    /**
     * 通话记录重复条目去除算法
     * 1、提取当前数据库对应的字段
     * 2、提取待导入列表对应的字段列表
     * 3、求2列表中每个条目是否和1列表里面的记录重复，重复则加入重复列表，否则加入新增列表
     */
    @Override
    public List removeRepeat(ContactDao currentDao, List dataList, List addList) {
        SYSCallLogDao dao = null;
        List repeatList = null;
        // A null DAO, a null list or an empty list returns null and adds nothing; addList itself
        // must be non-null.
        if (currentDao == null || dataList == null || dataList.size() == 0) {
            return null;
        }
        if (mCallLogTimeSet == null) {
            mCallLogTimeSet = new HashSet();
            dao = (SYSCallLogDao) currentDao;
            // Matching uses equals on these values, so the text form from the DAO and the
            // STARTTIME value taken from an item must agree exactly.
            List startTimeList = dao.getAllTime();
            String startTime = null;
            if (startTimeList != null && startTimeList.size() > 0) {
                for (int i = 0; i < startTimeList.size(); i++) {
                    startTime = (String) startTimeList.get(i);
                    mCallLogTimeSet.add(startTime);
                }
            }
        }

        //2、重复列表
        repeatList = new ArrayList();
        if (mCallLogTimeSet == null || mCallLogTimeSet.size() == 0) {
            for (int i = 0; i < dataList.size(); i++) {
                BackupItem entity = (BackupItem) dataList.get(i);
                if (isEqual(mCallLogTimeSet, entity)) {
                    repeatList.add(entity);
                } else {
                    addList.add(entity);
                }
            }
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                BackupItem entity = (BackupItem) dataList.get(i);
                if (isEqual(mCallLogTimeSet, entity)) {
                    repeatList.add(entity);
                } else {
                    addList.add(entity);
                }
            }
            LogUtil.i(TAG, "removeRepeat() repeatList size = " + repeatList.size() + " addList size = " + addList.size());
        }
        return repeatList;
    }

    private boolean isEqual(Set startTimeSet, BackupItem entity) {
        // For example, with {t1} stored, items t1, t2, t2 give repeat, add, repeat.
        return !startTimeSet.add(ContactHelper.getPropertyValue(entity, "STARTTIME"));
    }

}
