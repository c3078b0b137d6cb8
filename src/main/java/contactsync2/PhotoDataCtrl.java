/*
 * Syncs contact photos in both directions. Outgoing, it takes the next queued contact photo,
 * splits it into numbered blocks, and serializes, compresses and encrypts each block for
 * transport. Incoming, it decrypts, inflates and parses pieces, joins them into a whole photo, and
 * writes that photo to every contact the md5 index maps to it, in batches of ten. setSyncState
 * must come before setPhotoMd5s, and setUploadInfo before any write, because later steps read
 * photoStore and the index without creating them. Each write outcome is kept as an UploadRecord
 * for getPackedChanges and copied into the SyncState entity map, where EntityData.deleted marks
 * "has a photo" and data holds its md5.
 */
package contactsync2;

import app.util.Md5Utils;
import app.util.ZipUtils;

import android.content.Context;

import app.sync.payload.DataPacket;
import app.sync.payload.DataPiece;
import app.sync.payload.PieceHeader;

import app.transfer.BackupItem;
import app.util5.ContactInfo;
import app.util5.VCardContact;
import app.data2.UploadRecord;
import app.sync.pack.PackageModel;

import com.qq.taf.jce.JceInputStream;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import dao.DaoFactory;

import sdk.transfer.data.DataController;
import sdk.transfer.data.SyncState;

import sms.sync.model.EncodedBlock;
import sms.sync.model.EntityData;
import sms.sync.model.IdIndex;
import sms.sync.model.PackedChange;
import sms.sync.model.SyncCounter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 照片同步控制类
 *
 */
public class PhotoDataCtrl extends BaseDataCtrl{

    private  final static String TAG = "PhotoDataCtrl";

    private SYSContactDao contactDao = null;
    /**
     * Map from a photo key to its change, as passed to setPhotoMd5s; handleOpRet3 uses it to turn
     * names confirmed by the server back into contact ids.
     */
    private Map<String, PackedChange> photoMap = null;
    /**
     * Map from a received photo key to the local contact ids that should get that photo, taken
     * from the IdIndex.
     */
    private Map<String, List<String>> contactIdsByMd5 = null;
    /**
     * Contact ids whose photos deleteOldPhotos removes before each batch write; the list is
     * emptied after each attempt.
     */
    private List<String> delIds = null;
    /**
     * One record per contact written, gathered until buildRequest packs and clears them.
     */
    private List<UploadRecord> photoOps = null;
    
    /**
     * Blocks of the photo now being sent; it is rebuilt from the next queued photo once it runs
     * empty.
     */
    private Queue<EncodedBlock> sendQueue = null;
    private Queue<PackedChange> uploadQueue = null;
    /**
     * Pieces of the photo now being received; recvSize holds their total byte count and sizes the
     * buffer used to join them.
     */
    private Queue<DataPiece> recvQueue = null;
    private List<ContactInfo> updateList = null;
    private PackageModel packer = null;
    private SyncCounter photoStat;
    private int recvSize = 0;
    /**
     * Set once uploadQueue has no entries left, so that getData2 can report END after the last
     * block of the last photo.
     */
    private boolean uploadDone = false;
    private DataController.DataStatus status3;
    private final int pieceCount = 0;
    private SyncState photoStore = null;
    /**
     * Number of photos queued by setPhotoMd5s, used only for progress figures.
     */
    private int needUploadNum = 0;
    
    private String account = null;
    
    public PhotoDataCtrl(String account,Context context){
        super();
        this.setStatus(3);
        this.account = account;
        this.setContext(context);
    }
    
    @Override
    public void setup(int method, int version, byte[] checksum, Context context) {
        super.setup(method, version, checksum, context);
        // Each setup starts the controller again in POST state, whatever an earlier session left.
        status3 = DataController.DataStatus.DATA_STATUS_POST;
    }
    
    public void setPhotoMd5s(Map<String, PackedChange> newPhotoMap) {
        // A null or empty map leaves the earlier queue and map unchanged.
        if (newPhotoMap != null && newPhotoMap.size() != 0) {
            photoMap = newPhotoMap;
            
            uploadQueue = new LinkedList<PackedChange>();
             
            for (Map.Entry<String, PackedChange> entry : newPhotoMap.entrySet()) {
                PackedChange ch = entry.getValue();
                // Only entries flagged deleted are queued for sending. The rest are written
                // straight into the entity map by updateMapAfterUpload, which needs photoStore to
                // be set already.
                if(ch != null && ch.deleted)
                    uploadQueue.add(entry.getValue());
            }
             setNeedUploadNum(uploadQueue.size());
            updateMapAfterUpload(newPhotoMap);
            
            FileLog.logInfo(TAG, "setPhotoMd5() needupLoad size = " + uploadQueue.size());
        }
    }

    public void setUploadInfo(IdIndex index) {
        // A null index keeps the earlier index and deletion list.
        if (index != null) {
            contactIdsByMd5 = index.getIndex();
            delIds = index.getIds();
        }
    }

    @Override
    public byte[] getData2(int pieceSize) {
        // Each call returns one encrypted block, and the next photo is loaded only when the blocks
        // of the current one are used up.
        ensureSendQueue(pieceSize);
        if (sendQueue != null && sendQueue.peek() != null) {
            EncodedBlock block = sendQueue.poll();
            // The status turns to END only when the block just taken was the last block and no
            // photos are left in the upload queue; otherwise the caller keeps pulling.
            if (sendQueue.size() == 0) {
                if (uploadDone) 
                    status3 = DataController.DataStatus.DATA_STATUS_END;               
            }
            if (packer == null) {
                packer = new PackageModel();
            }
            // The header name, typeCode and flags of the piece hold the photo key, the block's
            // sequence number and the block count, as set in buildSendQueue.
            DataPiece pc = packer.convertRecord(block);
            if (pc != null)
                FileLog.logInfo(TAG, "getData() stream id = " + pc.header.name
                    + "seq = " + pc.header.typeCode + "num = " + pc.header.flags);
            return packPiece(pc);
        } else {
            // No block could be produced, for example when no queued contact has a photo, so the
            // transfer ends and null is returned.
            status3 = DataController.DataStatus.DATA_STATUS_END;
            return null;
        }
    }
    
    @Override
    public byte[] getPackedChanges() {
        return encodeDataList(buildRequest());    
    }

    @Override
    public int writeBack2(byte[] data) {
        FileLog.logInfo(TAG, "writeBack()");
        int ret = DataController.ResultCode.ERROR_NONE.toInt();
        // Only a null input or a piece that fails to unpack is reported as an error. When no batch
        // write happens, the result stays ERROR_NONE.
        if (data == null) {
            ret = DataController.ResultCode.UNPACKAGE_ERROR.toInt();
        } else {
            DataPiece pc = unpackPiece(data);
            if (pc == null) {
                ret = DataController.ResultCode.UNPACKAGE_ERROR.toInt();
            } else {
                PackedChange ch = assemblePiece(pc);
                catchUpdateList(ch);
                // Once ten or more contacts are pending, they are written at once; the rest wait
                // for flush.
                if (needUpdate()) {
                    ret = updatePhotos();
                }
            }
        }
        return ret;
    }

    @Override
    public int flush() {
        // Writes whatever is still pending, including deletions, once the incoming pieces are
        // done.
        return updatePhotos();
    }

    @Override
    public int checkWriteBack(byte[] ret) {
        return handleOpRet3(decodeDataList(ret));
    }
    
    @Override
    public DataController.DataStatus getStatus(){
        return status3;
    }

    /**
     * 解密、解压并解析收到的照片分片
     */
    private DataPiece unpackPiece(byte[] data) {
        // Reverses packPiece: decrypt with the session key, inflate, then read a JCE DataPiece. A
        // null at any stage, or any Throwable, gives null.
        if (data != null) {
            try {
                byte[] decrypted = EncryptTool.decryptBytes(data, this.getCipherKey());
                if (decrypted != null) {
                    byte[] raw = ZipUtils.inflate(decrypted);
                    if (raw != null) {
                        JceInputStream stream = new JceInputStream(raw);
                        DataPiece pc = new DataPiece();
                        pc.readFrom(stream);
                        return pc;
                    }
                }
            } catch (Throwable e) {
                FileLog.logError(TAG, "getPhotoPiece() " + e.toString());
                return null;
            }
        }
        return null;
    }
    
    private PackedChange assemblePiece(DataPiece pc) {
        if (pc == null)
            return null;
        if (recvQueue == null)
            recvQueue = new LinkedList<DataPiece>();
        // Pieces are joined in the order they arrive, so the sender's order must be kept.
        recvSize += pc.content.length;
        recvQueue.offer(pc);
        PackedChange ret = null;
        PieceHeader hd = pc.header;
        // A batch is complete only when the piece whose sequence number (typeCode) equals the
        // piece count (flags) arrives. The queue must then hold exactly that many pieces; any
        // other count discards everything received so far, so a lost piece drops that whole photo.
        if(hd.flags == hd.typeCode) {
            // For example, a 2500-byte photo sent in 1000-byte blocks arrives as pieces 1/3, 2/3
            // and 3/3 holding 1000, 1000 and 500 bytes. When 3/3 arrives the queue holds 3 pieces,
            // so a 2500-byte buffer is filled in order.
            if(hd.typeCode == recvQueue.size()) {
                byte[] buffer = new byte[recvSize];
                DataPiece tmp;
                int offset = 0;
                while (recvQueue.peek() != null) {
                    tmp = recvQueue.poll();
                    if (tmp == null) {
                        recvSize = 0;
                        recvQueue.clear();
                        return null;
                    }
                    byte[] payload = tmp.content;
                    System.arraycopy(payload, 0, buffer, offset, payload.length);
                    offset += payload.length;
                }       
                ret = new PackedChange();
                // The key of the joined photo comes from the header of the final piece. The loop
                // has emptied recvQueue, so the next photo starts fresh.
                ret.key = hd.name;
                ret.payload = buffer;
                recvSize = 0;
            } 
            else {
                // The final piece itself is dropped along with the earlier ones.
                recvSize = 0;
                recvQueue.clear();
                return null;
            }
        }
        return ret;
    }

    private void catchUpdateList(PackedChange ch) {
        if (ch == null)
            return;
        if (updateList == null)
            updateList = new ArrayList<ContactInfo>();
        // Without an index, a complete photo is dropped, but updateList is still created.
        if (contactIdsByMd5 == null)
            return;
        // photo receive is completed
        if (ch.key != null) {
            List<String> ids = contactIdsByMd5.get(ch.key);
            if (ids == null || ids.size() == 0)
                return;
            FileLog.logInfo(TAG, "catchUpdateList " + ids.size());
            // A photo shared by several contacts gives one entry per contact. The entry's name
            // holds the contact id and its phone field holds the photo key, and later steps read
            // them back that way.
            for (String id : ids) {
                if (StringUtil.isBlank(id)) {
                    FileLog.logInfo(TAG, "updatePhoto() id == null");
                    continue;
                }
                ContactInfo cinfo = new ContactInfo();
                cinfo.setName(id);
                cinfo.setPhone(ch.key);
                cinfo.setPhoto(ch.payload);
                updateList.add(cinfo);
            }
        }
    }
    
    private boolean needUpdate() {
        // A batch threshold of ten pending contacts.
        return (updateList != null && updateList.size() >= 10);
    }
    
    /**
     * 联系人头像更新
     * 
     * @return 结果代码
     */
    private int updatePhotos() {
        // Pending deletions run first, so their entity-map entries are cleared before new photos
        // are recorded.
        deleteOldPhotos();
        if (updateList == null || updateList.size() == 0)
            return DataController.ResultCode.ERROR_NONE.toInt();
        notifyListener(3, 10, 0, 0, null);
        boolean updateSuccess = false;
        // updateList is filled only while contactIdsByMd5 is set, so the index is not null here.
        int totalNum = contactIdsByMd5.size();
        int needAddNum = updateList.size();
        FileLog.logInfo(TAG, "updatePhoto() needAddList size = " + needAddNum);
        if (contactDao == null) 
            contactDao = (SYSContactDao) DaoFactory.createDao(
                     1);
        List<String> contactIds = new ArrayList<String>();
        for (ContactInfo ci : updateList) {
            contactIds.add(ci.getName());
        }
        // The existing photos of the target contacts are removed before the new ones are added.
        // The add is tried only if that removal succeeded.
        updateSuccess = contactDao.delContactPhotoBatch(contactIds);


        if (updateSuccess) {
            updateSuccess = contactDao.addContactPhotoBatch(updateList);
            FileLog.logInfo(TAG, "updateSuccess = " + updateSuccess);
        }

        // Runs whether or not the write succeeded, so failed writes are still recorded, with
        // status 2.
        verifyPhotos(updateSuccess, updateList);

       
        notifyListener(3, 4, totalNum, needAddNum, null);
        if (!updateSuccess) {
            FileLog.logInfo(TAG, "updatePhoto() updateFail");
        }
        updateList.clear();
        // SUCC is returned even when the write failed; the failure shows only in the records and
        // the log.
        return DataController.ResultCode.SUCC.toInt();
    }

    private void deleteOldPhotos() {
        if (delIds == null || delIds.size() == 0)
            return;
        if (contactDao == null)
            contactDao = (SYSContactDao) DaoFactory
                    .createDao(1);
        // The entity map is updated only when the deletion succeeded, but delIds is cleared either
        // way, so a failed deletion is not tried again.
        boolean ret = contactDao.delContactPhotoBatch(delIds);
        if(ret) {
            Map<String,EntityData> map = photoStore.getEntityMap();
            if(map != null) {
                for(String id : delIds) {
                    if(id == null)
                        continue;
                    EntityData ed = map.get(id);
                    if(ed != null && ed.data != null) {
                        ed.data = null;
                        ed.deleted = false;
                    }
                }
                photoStore.setEntityMap(map);
            }
        }
        delIds.clear();
    }
    
    /**
     * 查询存入联系人头像
     */
    private void verifyPhotos(boolean updatesuc, List<ContactInfo> nlist) {
        if (nlist == null || nlist.size() == 0)
            return;
        List<String> idList = new ArrayList<String>();
        String tmp = null;
        for (ContactInfo info : nlist) {
            idList.add(info.getName());
        }
        // The written contacts are read back, and each stored photo is hashed with Md5Utils.toHex.
        BackupItem[] contacts = contactDao.queryContactsOnlyPhoto(idList);
        if (contacts == null)
            return;
        List<String> itemMd5List = new ArrayList<String>();
        for (BackupItem item : contacts) {
            if (item == null) {
                // A null placeholder keeps itemMd5List aligned by index with nlist, because
                // recordOps and updateMap2 pair the two lists by position.
                itemMd5List.add(null);
            } else {
                byte[] photo = ((VCardContact) item).getPhoto();
                tmp = null;
                if (photo != null)
                    tmp = Md5Utils.toHex(photo);
                itemMd5List.add(tmp);
            }
        }
        recordOps(updatesuc, nlist, itemMd5List);
        updateMap2(updatesuc, nlist, itemMd5List);
    }

    /**
     * 录入头像上传操作
     */
    private void recordOps(boolean updatesuc, List<ContactInfo> nlist,
            List<String> md5list) {
        if (nlist == null)
            return;
        if (photoOps == null)
            photoOps = new ArrayList<UploadRecord>();
        int num = nlist.size();
        String id = null;
        for (int i = 0; i < num; i++) {
            // The record's file name is the photo key, which the phone field carries.
            id = nlist.get(i).getPhone();
            String md5 =null;
            // If the two lists differ in length, no md5 is attached to any record.
            if(md5list != null && md5list.size() == num) {
                md5 = md5list.get(i);
            } else {
                 md5 = null;
            }
            UploadRecord op2 = new UploadRecord();
            op2.setTaskId(1);
            op2.setFileName(id);
            // The md5 of the stored photo is attached only when it is known and differs from the
            // key.
            if(md5 != null && !id.equals(md5))
              op2.setMd5(md5);
            // Status 1 means the batch write succeeded and 2 means it failed.
            if (updatesuc) 
                op2.setStatus(1);
            else 
                op2.setStatus(2);
            photoOps.add(op2);
        }
    }

    private void updateMap2(boolean updatesuc, List<ContactInfo> newList,
            List<String> md5List) {
        // The entity map changes only after a successful write.
        if(!updatesuc)
            return;
        FileLog.logInfo(TAG, "updateMap()");
        Map<String,EntityData> entityMap = photoStore.getEntityMap();
        if(entityMap == null)
            return;
        int num = newList.size();
        for(int i = 0; i < num; i++) {
            ContactInfo e = newList.get(i);
            if(e == null)
                continue;
            String id = e.getPhone();
            String md5 = null;
            if(md5List != null && md5List.size() == num) {
                md5 = md5List.get(i);
            } else {
                // When the lists are not aligned, the photo key itself is stored as the md5. An
                // aligned entry may still be null if the contact had no stored photo.
                md5 = id;
            }
            if(id == null)
                continue;
            // Every contact id mapped to this key is marked, so a contact listed under several
            // entries is set more than once.
            List<String> entityIds = this.contactIdsByMd5.get(id);
            if(entityIds != null) {
                for(String s : entityIds) {
                    EntityData ed = entityMap.get(s);
                    if(ed != null) {
                        ed.data = md5;
                        ed.deleted = true; //用于标记有头像
                    }
                }
            }
        }
        photoStore.setEntityMap(entityMap);        
    }
    
    private void ensureSendQueue(int size) {
        // The send queue is rebuilt only once it is missing or empty.
        if (sendQueue == null || sendQueue.peek() == null)
            sendQueue = buildSendQueue(size);
    }

    /**
     * 读取下一张待上传的头像并按分片大小切分
     */
    private Queue<EncodedBlock> buildSendQueue(int size) {
        byte[] photo = null;
        PackedChange it = null;
        int needUploadPhotoNum = getNeedUploadNum();
        // The DAO is created on the first call only, and that call also reports the starting
        // progress total.
        if (contactDao == null) {
            contactDao = (SYSContactDao) DaoFactory
                    .createDao(1);
            notifyListener(3, 0, needUploadPhotoNum, 0, null);
            FileLog.logInfo(TAG, "getPhoto() needUploadPhotoNum = "
                  + needUploadPhotoNum);
           
        }
        if(uploadQueue == null) {
            FileLog.logInfo(TAG, "getPhoto() mUploadIdqueue == null");
            status3 = DataController.DataStatus.DATA_STATUS_END;
            return null;
        }
        while (uploadQueue.peek() != null) {
            it = uploadQueue.poll();
            // Entries with no contact ids are skipped. For the rest, only the first contact's
            // photo is read, and contacts with no photo are passed over until one is found.
            if(it == null || it.ids == null || it.ids.size() == 0)
                continue;
            photo = contactDao.getContactPhoto(it.ids.get(0));
            if(photo != null && photo.length > 0) {
                FileLog.logInfo(TAG, "getPhoto() photo succ " + uploadQueue.size());
                break;
            }
            FileLog.logInfo(TAG, "getPhoto() photo == null");
        }

        // uploadDone is set as soon as the queue is empty after this pick, even if no photo was
        // found.
        int queueCount = uploadQueue.size();
        if (queueCount == 0) {
            uploadDone = true;
        }
        if (photo == null)
            return null;
        if (sendQueue == null)
            sendQueue = new LinkedList<EncodedBlock>();

        int left = photo.length;
        // The block count is the length divided by the block size, rounded up. For 2500 bytes and
        // size 1000 that is 2 + 1 = 3, giving blocks 1 to 3 of 1000, 1000 and 500 bytes.
        short pc = (short) (photo.length / size + (photo.length % size == 0 ? 0 : 1));
        short index = 1;
        int offset = 0;
        EncodedBlock e;
        while (left > 0) {
            int split = (left >= size ? size : left);
            byte[] sv = new byte[split];
            System.arraycopy(photo, offset, sv, 0, split);
            e = new EncodedBlock();
            e.name = it.key;
            e.typeCode = index;
            e.flags = pc;
            e.content = sv;
            sendQueue.offer(e);
            offset += split;
            left -= split;
            index++;
        }
        // Photos taken so far, counting the current one. With 5 queued and 4 left after this pick,
        // totals is 1.
        int totals = needUploadPhotoNum - queueCount;
        notifyListener(3, 1, needUploadPhotoNum, totals, null);
        if(uploadDone) {
            notifyListener(3, 2, needUploadPhotoNum, totals, null);
        }
        return sendQueue;
    }

    /**
     * 序列化、压缩并加密照片分片
     */
    private byte[] packPiece(DataPiece pc) {
        // Serializes the piece, compresses it, then encrypts it with the session key, the reverse
        // of unpackPiece.
        if (pc == null)
            return null;
        notifyListener(3, 9, 0, 0, null);
        byte[] payload = pc.toByteArray();
        if (payload != null)
            payload = ZipUtils.deflate(payload);
        return EncryptTool.encryptBytes(payload, this.getCipherKey());
    }
    
    /**
     * 解析结果DataList
     * @return ErrorCode
     */
    private int handleOpRet3(DataPacket list) {
        FileLog.logInfo(TAG, "handleOpRet()");
        if(packer == null)
            packer = new PackageModel();
        int ret = DataController.ResultCode.UNPACKAGE_ERROR.toInt();
        try {
            // The result code comes from unpackResults. If it throws, ret stays UNPACKAGE_ERROR;
            // the name lookups later only affect the map.
            ret = packer.unpackResults(list);
            List<String> succList = packer.getResultNames();
            Map<String,EntityData> map = photoStore.getEntityMap();
            if(map == null || succList == null || photoMap == null)
                return ret;
            // Each name the server confirmed is a photoMap key. A DEL change clears the photo mark
            // on every listed contact, and any other change marks them with that key.
            for(String it : succList) {
                PackedChange data = photoMap.get(it);
                if(data != null && data.ids != null) {
                    for(String id : data.ids) {
                        EntityData e = map.get(id);
                        if(e != null) {
                            if(data.op == PackedChange.PackedOp.DEL) {
                                e.deleted = false;
                                e.data = null;
                            } else {
                                e.deleted = true;
                                e.data = it;
                            }
                        }
                    }
                }
            }
            photoStore.setEntityMap(map);
        } catch (Throwable e) {
            FileLog.logError(TAG, "handleOpRet(DataList dlist)" + e.toString());
        }
        return ret;
    }

    private void setNeedUploadNum(int needUploadNum) {
        this.needUploadNum = needUploadNum;
    }

    private int getNeedUploadNum() {
        return needUploadNum;
    }
    
    private void updateMapAfterUpload(Map<String, PackedChange> newChanges) {
        Map<String,EntityData> map = photoStore.getEntityMap();
        if(map != null) {
            for (Map.Entry<String, PackedChange> entry : newChanges.entrySet()) {
                PackedChange ch = entry.getValue();
                if(ch == null || ch.ids == null)
                    continue;
                // Entries flagged deleted are the ones queued for sending; they are recorded later
                // by handleOpRet3, once the server confirms them.
                if(!ch.deleted) {
                    for(String k : ch.ids) {
                        EntityData e = map.get(k);
                        if(e != null) {
                            if(ch.op == PackedChange.PackedOp.DEL) {
                                e.deleted = false;
                                e.data = null;
                            } else {
                                e.deleted = true;
                                e.data = entry.getKey();
                            }
                        } 
                    }
                }
            } 
        }
        photoStore.setEntityMap(map);
    }
    
    /**
     * 打包需要上传的联系人列表
     * @return 打包后的DataList
     */
    private DataPacket buildRequest() {
        // With no records to send the transfer ends and null is returned. Otherwise all records
        // are packed and cleared, so each record is sent once.
        if(photoOps == null || photoOps.size() == 0) {
            status3 = DataController.DataStatus.DATA_STATUS_END;
            return null;
        }
        if(packer == null) {
            packer = new PackageModel();
        }
        DataPacket dp = packer.packEntities(photoOps);
        photoOps.clear();
        return dp;
    }

    @Override
    public void reset() {
        // status3, needUploadNum and account survive a reset.
        this.contactDao = null;
        this.photoMap = null;
        this.contactIdsByMd5 = null;
        this.delIds = null;
        this.photoOps = null;
        this.sendQueue = null;
        this.uploadQueue = null;
        this.recvQueue = null;
        this.updateList = null;
        this.packer = null;
        this.photoStore = null;
        this.recvSize = 0;
        this.uploadDone = false;
    }

    @Override
    public void setSyncState(SyncState store) {
        if(store == null) {
            // With no store given, a per-account ContactMapSyncer is created.
            store = new ContactMapSyncer(account);
        } 
        this.photoStore = store;        
    }

    @Override
    public boolean isEnd() {
        // Returns true whatever the state; the end of a transfer is signalled through status3.
        return true;
    }
    
    @Override
    public SyncCounter getCounter() {
        // The counter is created once and reused. Its local count is queried again on each call,
        // and a null id list counts as 0.
        if (photoStat == null)
            photoStat = new SyncCounter();
        if (contactDao == null) 
            contactDao = (SYSContactDao) DaoFactory
                    .createDao(1);
        List<String> ids = contactDao.getAllEntityIdWithPhoto();
        int num = 0;
        if(ids != null) {
            num = ids.size();
        }
        photoStat.setLocalCountAfter(num);
        return photoStat;
    }

}
