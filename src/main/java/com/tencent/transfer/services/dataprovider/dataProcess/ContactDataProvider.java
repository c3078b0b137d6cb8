/*
 * Transfers contacts like the other providers and also tracks contact photos. On send, getData
 * groups the local contacts of each batch by their encoded photo value. On receive, writeBack maps
 * each incoming contact id to its photo MD5 and hands the whole map to the backup process before
 * writing the contacts. getPhotoMd52ContactIds reads the send-side map when it has entries,
 * otherwise the receive-side one, and returns contact ids from it. Both maps and the write counter
 * live on the instance and grow across batches without being cleared.
 */
package com.tencent.transfer.services.dataprovider.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.IContactDataProvider;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.transfer.services.dataprovider.access.SendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import vf.DaoFactory;
import app.transfer.BackupItem;
import app.util5.VCardContact;
import com.tencent.transfer.services.dataprovider.object.EntityItem;
import com.tencent.transfer.services.dataprovider.object.DataIEntity;
import com.tencent.transfer.services.localdata.access.ILocalDataBackupProcess;
import com.tencent.transfer.services.localdata.process.LocalDataBackupProcess;
import app.util.TextCodec;

public class ContactDataProvider extends DataProvider implements IContactDataProvider {
    private static final String       TAG                      = "ContactDataCtrl";

    private static final DataTypeDef     mDataType                = DataTypeDef.DATA_CONTACT;

    /**
     * Running total of received contacts over all writeBack calls, reported to notice as progress.
     */
    private int                       mCurrentWriteIndex       = 0;

    private ILocalDataBackupProcess          mILocalDataBackupProcess;

    /**
     * Send side: encoded photo value to the source ids of every contact sharing it; built lazily
     * in getData.
     */
    private Map<String, List<String>> photoMd52ContactIdsMap;

    /**
     * Receive side: incoming contact id to the photo MD5 the entity reports, which may be null;
     * accumulates across writeBack calls.
     */
    private Map<String, String>       serverId2Md5;
    
    private Map<String, String>       serverId2ClientId;
    
    public ContactDataProvider(Context context) {
        super();

        setDao(DaoFactory.getDao(0, context));

    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    @Override
    public SendData getData(int index) {
        // Caches contact data on every call before the indexed batch is read.
        cacheData(mDataType);

        List<BackupItem> list = getSendEntityList(index);

        // 捕获当前批次所有有头像的联系人
        catchPhotoMd52ContactIdsLocal(list);

        SendData sendData = entityList2SendData(mDataType, list);

        return sendData;
    }

    @Override
    public ResultStatus writeBack(ProviderData data) {

        ResultStatus result;

        // A null request or payload returns an error status with no counter change, map update or
        // file write.
        if ((data == null) || (data.getData() == null)) {
            // ========意外分支========//
            result = new ResultStatus();
            result.setStatus(IDataProvider.DataStatus.DATA_STATUS_ERROR);

            return result;
        }

        DataIEntity groupbatch = (DataIEntity) data.getData();
        List<EntityItem> list = groupbatch.getDataList();
        int startindex = 0;

        // A null list leaves the counter unchanged and sends 0 as the start index.
        if (list != null) {
            mCurrentWriteIndex += list.size();
            startindex = groupbatch.getTotalNum();
        }

        // Must exist before catchServerId2PhotoMd5 runs, because that method writes the map
        // through this process.
        if (mILocalDataBackupProcess == null) {
            mILocalDataBackupProcess = new LocalDataBackupProcess(0);
        }
        
        // 解析头像和serverId，并记录下来
        catchServerId2PhotoMd5(list);

        List<BackupItem> contacts = getIEntityList(mDataType, list);

        List<String> idlist = getIEntityIdList(contacts);

        // The write result gates storing the file record and is passed to handleReceiveList with
        // the ids.
        boolean brest = mILocalDataBackupProcess.writeIEntity2File(contacts);

        if (brest) {
            // 操作详情结果
            getOpreteDetail().setLocalDataRecord(
                    mILocalDataBackupProcess.getFileRecord());
        }

        handleReceiveList(idlist, brest);

        result = new ResultStatus();
        result.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);

        notice(mDataType, 4, mCurrentWriteIndex, startindex, null);

        return result;
    }

    @Override
    public SendData getOpretData() {
        return getOpretList(mDataType);
    }

    @Override
    public ResultStatus writeBackOpret(ProviderData data) {
        return writeOpret(mDataType, data);
    }

    /**
     * 捕获头像md5和联系人id的映射关系
     */
    private void catchPhotoMd52ContactIdsLocal(List<BackupItem> contacts) {

        // A null or empty batch returns before the map is created.
        if ((contacts == null) || (contacts.size() == 0))
            return;

        if (photoMd52ContactIdsMap == null) {
            photoMd52ContactIdsMap = new HashMap<String, List<String>>();
        }

        for (BackupItem it : contacts) {
            // Assumes every item is a VCardContact; any other type throws ClassCastException.
            VCardContact contact = (VCardContact) it;

            byte[] md5 = contact.getPhoto();

            // Contacts without a photo are left out of the map.
            if (md5 == null)
                continue;

            String str = TextCodec.encode(md5);

            // Contacts with equal photo values share one list; two contacts A and B with the same
            // photo give key to [A, B].
            List<String> list = photoMd52ContactIdsMap.get(str);
            if (list == null) {
                list = new ArrayList<String>();
                list.add(it.getSourceId());

                photoMd52ContactIdsMap.put(str, list);
            }
            else {
                list.add(it.getSourceId());
            }
        }
    }
    
    /**
     * Skips null entities and null ids; a repeated id overwrites its earlier MD5. The whole
     * accumulated map, not just this batch, is then written through the backup process.
     */
    private void catchServerId2PhotoMd5(List<EntityItem> contacts) {
        
        if ((contacts == null) || (contacts.size() == 0)) {
            return;
        }
        
        if (serverId2Md5 == null) {
            serverId2Md5 = new HashMap<String, String>();
        }
        
        for (EntityItem entity : contacts) {
            if (entity != null) {
                String contactId = entity.getId();
                if (contactId != null) {
                    serverId2Md5.put(contactId, entity.getPhotoMd5());
                }
            }
        }
        
        mILocalDataBackupProcess.writePhotoMd52ContactId(serverId2Md5);
    }

    /**
     * With send-side data, returns the first id of each photo group, so contacts sharing a photo
     * yield one id, in HashMap order. Otherwise returns every receive-side contact id, including
     * those with a null MD5, or an empty list when neither map has entries.
     */
    @Override
    public LinkedList<String> getPhotoMd52ContactIds() {
        LinkedList<String> list = new LinkedList<String>();

        if ((photoMd52ContactIdsMap == null) || (photoMd52ContactIdsMap.size() <= 0)) {
            if ((serverId2Md5 == null) || (serverId2Md5.size() <= 0)) {
                return list;
            }
            
            for (Map.Entry<String, String> entry : serverId2Md5.entrySet()) {
                list.add(entry.getKey());
            }
            
            return list;
        }
        

        Set<Entry<String, List<String>>> set = photoMd52ContactIdsMap.entrySet();

        Entry<String, List<String>> it;
        for (Iterator<Entry<String, List<String>>> iterator = set.iterator(); iterator.hasNext();) {
            it = iterator.next();

            // Each list gets its first id when it is created, so get(0) always has a value.
            list.add(it.getValue().get(0));
        }

        return list;
    }

}
