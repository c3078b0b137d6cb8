/*
 * Imports parsed backup items into local storage through the ContactDao that init picks for the
 * data type, after a type-specific helper filters out duplicates. Type 0 uses ContactRepeatHelp,
 * which splits items into adds and updates using the id map. Types 2 to 5 use IRemoveRepeatList
 * helpers that only produce adds. init must be called before import2Db or importPhoto.
 */
package com.tencent.transfer.services.localdata.process;

import android.content.Context;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import dao.DaoFactory;
import app.util5.ContactInfo;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.transfer.services.localdata.access.ImportDBResult;
import com.tencent.transfer.services.localdata.merger.IRemoveRepeatList;
import com.tencent.transfer.services.localdata.merger.bookmark.BookmarkRepeatHelp;
import com.tencent.transfer.services.localdata.merger.calendar.CalendarRepeatHelp;
import com.tencent.transfer.services.localdata.merger.calllog.CallLogRepeatHelp;
import com.tencent.transfer.services.localdata.merger.contact.ContactRepeatHelp;
import com.tencent.transfer.services.localdata.merger.sms.SmsRepeatHelp;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.tencent.wscl.common.util.DebugLogUtil;

/**
 * Imports parsed entities through the type's ContactDao after removing duplicates. For contacts it also
 * keeps a server id to local id map across calls.
 */
public class LocalIEntityimportHelp {
    private List mPhotoEntity;
    private ContactDao mDao;
    private List mPhotoIdList;

    private IRemoveRepeatList mRepeatHelp;
    private ContactRepeatHelp mContactHelp;
    /**
     * Created lazily on the first contact import and kept across calls; it is null until then.
     */
    private Map mServerId2ClientId;

    private static final String TAG = "LocalIEntityimportHelp";
    private Context mContext;

    public LocalIEntityimportHelp(Context context) {
        mContext = context;
    }

    public void init(int dataType) {
        mDao = DaoFactory.createDao(LocalDataImportUtil.dataTypeConvert(dataType));
        // Only one of mContactHelp or mRepeatHelp is set, matching the branch import2Db takes for
        // the same dataType.
        if (dataType == 0) {
            mContactHelp = new ContactRepeatHelp();
        } else {
            mRepeatHelp = getRepeatHelp(dataType);
        }
    }

    public ImportDBResult import2Db(int dataType, List dataList) {
        LogUtil.i(TAG, "import2Db() dataType = " + dataType + "dataList size = " + dataList.size());
        ImportDBResult result = new ImportDBResult();
        result.result = false;
        ArrayList addedIds = new ArrayList();
        List addList = new ArrayList();
        List updateList = new ArrayList();

        if (dataType == 0) {
            if (mServerId2ClientId == null) {
                mServerId2ClientId = new HashMap();
            }
            // Fills addList and updateList from dataList, receives the id map, and returns the
            // items it judged to be duplicates.
            List repeatList = mContactHelp.removeRepeat(mDao, dataList, addList, updateList,
                    mServerId2ClientId);
            // Source ids come from every non-null item in dataList, not just from addList. The map
            // is therefore filled only when that count equals the number of added ids.
            List list = getServerIdList(dataList);

            result.result = exeAdd(mDao, addList, addedIds);
            if (result.result) {
                result.add = result.add + addList.size();
            }
            // result.result is overwritten here, so the returned flag reflects the update step.
            // The add outcome only decides whether the add count grows.
            result.result = exeUpdate(mDao, updateList);
            if (result.result) {
                result.update = result.update + updateList.size();
            }
            if (repeatList != null) {
                result.repeat = result.repeat + repeatList.size();
            }
            generalServerId2ClientId(list, addedIds);
        } else {
            // For other types only the add flag is set; the add, update and repeat counts are not
            // touched here.
            mRepeatHelp.removeRepeat(mDao, dataList, addList);
            result.result = exeAdd(mDao, addList, addedIds);
        }
        return result;
    }

    private void generalServerId2ClientId(List serverIdList, List addIds) {
        if (serverIdList == null || addIds == null) {
            return;
        }

        int serverListSize = serverIdList.size();
        int addIdsSize = addIds.size();
        // Ids are paired by position. Example: 3 source ids and 3 added ids give 3 map entries,
        // while 3 and 2 leave the map unchanged.
        if (serverListSize != addIdsSize) {
            return;
        }

        if (mServerId2ClientId == null) {
            mServerId2ClientId = new HashMap();
        }

        for (int k = 0; k < serverListSize; k++) {
            // A repeated source id overwrites the earlier local id.
            mServerId2ClientId.put(serverIdList.get(k), addIds.get(k));
        }
    }

    public Map getServerId2ClientId() {
        // Returns the live map, or null if no contact import has run yet.
        return mServerId2ClientId;
    }

    private IRemoveRepeatList getRepeatHelp(int dataType) {
        IRemoveRepeatList removeHelp = null;
        switch (dataType) {
            case 2:
                removeHelp = new SmsRepeatHelp();
                break;

            case 3:
                removeHelp = new CallLogRepeatHelp();
                break;

            case 4:
                removeHelp = new BookmarkRepeatHelp();
                break;

            case 5:
                removeHelp = new CalendarRepeatHelp();
                break;

            default:
                break;
        }
        return removeHelp;
    }

    private List getServerIdList(List dataList) {
        List ids = new ArrayList();
        Iterator iterator = dataList.iterator();
        BackupItem entity;
        while (iterator.hasNext()) {
            entity = (BackupItem) iterator.next();
            // Null entries are skipped, so this list can be shorter than dataList.
            if (entity != null) {
                ids.add(entity.getSourceId());
            }
        }
        return ids;
    }

    /**
     * 执行新增操作
     *
     * @return boolean 成功/失败
     */
    protected boolean exeAdd(ContactDao con, List addList, List addedIds) {

        if (addList == null || addList.size() == 0) {
            LogUtil.i(TAG, "exeAdd() size = 0");
            // Having nothing to add counts as success, so an empty batch does not fail the import.
            return true;
        }

        boolean isSucc = false;
        try {
            int size = addList.size();
            LogUtil.i(TAG, "exeAdd() size = " + size);
            DebugLogUtil.log(TAG, "exeAdd() size = " + size);
            // After this call, generalServerId2ClientId reads addedIds and pairs them by position
            // with the source ids.
            isSucc = con.add(addList, addedIds, new int[size]);
            LogUtil.i(TAG, "exeAdd() isSucc = " + isSucc);
            DebugLogUtil.log(TAG, "exeAdd() isSucc = " + isSucc);
        } catch (Throwable e) {
            LogUtil.i(TAG, "exeAdd() e = " + e.toString());
            DebugLogUtil.log(TAG, "exeAdd() e = " + e.toString());
        }

        return isSucc;
    }

    /**
     * 执行修改操作
     *
     * @return boolean 成功/失败
     */
    private boolean exeUpdate(ContactDao con, List updateList) {

        if (updateList == null || updateList.size() == 0) {
            LogUtil.i(TAG, "exeUpdate() size = 0");

            return true;
        }

        boolean isSucc = false;

        try {
            int size = updateList.size();
            LogUtil.i(TAG, "exeUpdate() size = " + size);
            DebugLogUtil.log(TAG, "exeUpdate() size = " + size);
            isSucc = con.update(updateList, new int[size]);
            LogUtil.i(TAG, "exeUpdate() isSucc = " + isSucc);
            DebugLogUtil.log(TAG, "exeUpdate() isSucc = " + isSucc);
        } catch (Throwable e) {
        }

        return isSucc;
    }

    public void importPhoto(String id, byte[] photoData) {
        if (mPhotoIdList == null) {
            mPhotoIdList = new ArrayList();
        }
        if (mPhotoEntity == null) {
            mPhotoEntity = new ArrayList();
        }

        ContactInfo entity = new ContactInfo();
        // The id is carried in the name field of the ContactInfo handed to the batch add.
        entity.setName(id);
        entity.setPhoto(photoData);

        mPhotoIdList.add(id);
        mPhotoEntity.add(entity);
        // Assumes the DAO built in init is a SYSContactDao; any other DAO type throws
        // ClassCastException here.
        SYSContactDao sysDao = (SYSContactDao) mDao;
        // The old photo is removed first, and the new one is added only if removal succeeded. Both
        // lists are cleared afterwards, so each call handles just this one photo.
        boolean delSucc = sysDao.delContactPhotoBatch(mPhotoIdList);
        boolean updateSucc = false;
        if (delSucc) {
            LogUtil.i(TAG, "delPhoto succ");
            updateSucc = sysDao.addContactPhotoBatch(mPhotoEntity);
        }
        if (updateSucc) {
            LogUtil.i(TAG, "updatePhoto() update succ");
        }
        mPhotoIdList.clear();
        mPhotoEntity.clear();
    }
}
