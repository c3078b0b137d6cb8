/*
 * Syncs contact photos in both directions through a sync session. For upload, setPhotoMd52 queues
 * the photos flagged needUpload, and getDataBatch hands out one piece per call. Each photo is
 * split into pieces only when the previous photo's pieces are used up, and each piece is
 * serialized, compressed and encoded with the context key. For download, writeBack2 decodes
 * incoming pieces and reassembles them. It expands each finished photo to contact ids through the
 * map from setPhotoInfo, then writes the photos in batches and records per-photo result ops that
 * getUpdateData sends. The contact map in photoStore is read and written back by several methods,
 * so setSyncState must run first.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.contact;

import android.content.Context;

import com.qq.taf.jce.JceInputStream;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.defines.DataRecord;
import com.tencent.qqpim.sdk.object.contact.ContactItem;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl.DataStatus;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl.ResultCode;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.SyncSession;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.entity.ContactEntry;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.ContactSnapshot;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataBlock;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataMapInfo;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.PhotoInfo;
import com.tencent.qqpim.sdk.sync.datasync.dhw.map.PackageModel;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncTaskInfo;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.util.Md5Utils;
import com.tencent.wscl.wslib.util.ZipUtil;

import app.messages.AttachmentListMessage;
import app.messages.PhotoPiece;
import app.messages.PieceHead;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 联系人头像操作
 */
public class PhotoDataCtrl extends AbstractDataCtrl {
    private final int mode = 0;
    /**
     * Created lazily from DaoFactory type 1 by whichever method needs it first, and dropped by
     * reset.
     */
    private SYSContactDao contactDao = null;
    /**
     * Local photos keyed by md5 string; the key becomes the contact entry's photoMd5 in
     * updateMapStatus and handleOpRet2.
     */
    private Map<String, PhotoInfo> photoMap = null;
    /**
     * Server map from photo md5 to the contact ids that use it; one downloaded photo is written to
     * every id listed.
     */
    private Map<String, List<String>> md5ToIds = null;
    /**
     * Md5s whose photos are deleted once in clearDeletedPhotos; the list is emptied afterwards
     * whether or not the delete succeeded.
     */
    private List<String> md5List = null;
    /**
     * Filled by addUpdateOps after each write and drained by buildOpRequest.
     */
    private List<SyncTaskInfo> updateOps = null;
    /**
     * Pieces of the single photo currently being uploaded; rebuilt from the next photo only when
     * empty.
     */
    private Queue<ContactSnapshot> uploadPieces = null;
    private Queue<PhotoInfo> uploadQueue = null;
    /**
     * Pieces of the photo being reassembled, in arrival order.
     */
    private Queue<PhotoPiece> downloadPieces = null;
    /**
     * Records waiting to be written, one per contact id; flushed at 10 records or by finishWrite.
     */
    private List<DataRecord> addPhotos = null;
    private PackageModel protocolHelper = null;
    private SyncSession photoStore  = null;
    private DataBlock resultInfo;
    /**
     * Total photos to upload, kept fixed while uploadQueue drains so progress can be computed as
     * total minus remaining.
     */
    private int needUploadNum = 0;
    /**
     * 当前已整合的图片字节数
     */
    private int receivedBytes = 0;
    /**
     * Set once uploadQueue is drained; together with an empty uploadPieces it switches the status
     * to END.
     */
    private boolean uploadDone = false;
    private String account = null;
    private DataStatus dataStatus;

    /**
     * Stage 3 is also the first argument of every notifyListener call here; account is only used
     * to build the fallback session.
     */
    public PhotoDataCtrl(String account) {
        setStage(3);
        this.account = account;
    }

    @Override
    public void initContext(int remainder, int dataType, byte[] key, Context context) {
        super.initContext(remainder, dataType, key, context);
        // Starts in POST so the caller keeps asking for batches until getDataBatch or
        // buildOpRequest sets END.
        this.dataStatus = DataStatus.DATA_STATUS_POST;
    }

    @Override
    public void setSyncState(SyncSession state) {
        // A null session falls back to a new MapDataCtrl for this account, so photoStore is never
        // null after this call.
        if (state == null) {
            photoStore = new MapDataCtrl(account);
        } else {
            this.photoStore = state;
        }
    }

    /**
     * 设置本地更新照片信息
     */
    public void setPhotoMd52(Map<String, PhotoInfo> photoMd5) {
        // On null or empty input uploadQueue stays null, so the first buildUploadQueue call sets
        // the status to END at once.
        if (null == photoMd5 || photoMd5.size() == 0) {
            return;
        }
        photoMap = photoMd5;
        uploadQueue = new LinkedList<>();
        for (Map.Entry<String, PhotoInfo> item : photoMd5.entrySet()) {
            PhotoInfo info = item.getValue();
            // Only photos flagged needUpload are queued; updateMapStatus applies the others to the
            // contact map right away.
            if (info != null && info.needUpload) {
                uploadQueue.add(item.getValue());
            }
        }
        setUploadNum(uploadQueue.size());
        updateMapStatus(photoMd5);
        Logger.d("PhotoDataCtrl", "setPhotoMd5() needupLoad size = " + uploadQueue.size());
    }

    /**
     * 设置服务端照片信息
     */
    public void setPhotoInfo(DataMapInfo info) {
        // A null argument keeps whatever maps were set before.
        if (info != null) {
            this.md5ToIds = info.getMd5ToIds();
            this.md5List = info.getMd5List();
        }
    }

    @Override
    public byte[] getDataBatch(int batch) {
        // Rebuilds the piece queue only when it is empty, so all pieces of one photo go out before
        // the next photo is read.
        prepareUpload(batch);
        byte[] data = null;
        /**
         * 当uploadPieces 非空且有元素时，从队列中取值并设置数据状态
         */
        if (uploadPieces != null && uploadPieces.peek() != null) {
            ContactSnapshot piece = uploadPieces.poll();
            // Taking the last piece of the last photo switches to END in the same call that
            // returns that piece.
            if (uploadPieces.size() == 0 && uploadDone) {
                dataStatus = DataStatus.DATA_STATUS_END;
            }
            if (null == protocolHelper) {
                protocolHelper = new PackageModel();
            }
            PhotoPiece uploadPiece = protocolHelper.buildPiece(piece);
            if (uploadPiece != null) {
                Logger.d("PhotoDataCtrl", "getData() stream id = " + uploadPiece.head.streamId + "seq = " + uploadPiece.head.seq + "num = " + uploadPiece.head.num);
            }
            data = packPiece(uploadPiece);
        } else {
            // Reached when no photo could be read or every piece is sent; the method then returns
            // null.
            dataStatus = DataStatus.DATA_STATUS_END;
        }
        return data;
    }

    @Override
    public byte[] getUpdateData() {
        // With no pending ops, buildOpRequest sets END and returns null.
        return encodeDataList(this.buildOpRequest());
    }

    @Override
    public int writeBack2(byte[] cell) {
        Logger.d("PhotoDataCtrl", "writeBack()");
        int result = ResultCode.ERROR_NONE.getCode();
        if (null == cell) {
            return ResultCode.UNPACKAGE_ERROR.getCode();
        }
        PhotoPiece piece = getPhotoPiece2(cell);
        if (null == piece) {
            return ResultCode.UNPACKAGE_ERROR.getCode();
        }
        // assemblePhoto returns null until the last piece of a photo arrives, and catchUpdateList
        // ignores null.
        this.catchUpdateList(assemblePhoto(piece));
        // Counts records, not photos: one photo shared by 12 contacts adds 12 records and triggers
        // a write immediately.
        if (isBatchFull()) {
            result = updatePhoto2();
        }

        return result;
    }

    @Override
    public int finishWrite() {
        // Writes the remainder of the batch; with nothing pending it still runs the server-side
        // deletions.
        return updatePhoto2();
    }

    @Override
    public int validateBack(byte[] cell) {
        int result = handleOpRet2(decodeDataList(cell));
        return result;
    }

    @Override
    public DataSyncCtrl.DataStatus getStatus() {
        return dataStatus;
    }

    /**
     * 解码获取PhotoPiece
     */
    private PhotoPiece getPhotoPiece2(byte[] extra) {
        PhotoPiece realPatch = null;
        if (extra == null) {
            return null;
        }

        try {
            byte[] key = getKey();
            extra = Base64Util.decode(extra, key);
            if (null != extra) {
                // 解压缩
                extra = ZipUtil.decompress(extra);
            }

            if (null != extra) {
                JceInputStream bis = new JceInputStream(extra);
                realPatch = new PhotoPiece();
                realPatch.readFrom(bis);
            }
        } catch (Throwable e) {
            Logger.e("PhotoDataCtrl", "getPhotoPiece() " + e.toString());
            realPatch = null;
        }

        return realPatch;
    }

    /**
     * 组合并生成PhotoInfo对象
     */
    private PhotoInfo assemblePhoto(PhotoPiece piece) {
        PhotoInfo result = null;

        if (null == piece) {
            return result;
        }
        if (downloadPieces == null) {
            downloadPieces = new LinkedList<>();
        }

        // The running byte total sizes the output array once the last piece arrives.
        this.receivedBytes += piece.data.length;
        downloadPieces.offer(piece);
        final PieceHead head = piece.head;

        // Assembly happens only on the piece whose seq equals num, i.e. the last one. Pieces are
        // concatenated in arrival order, so they must come in sequence.
        if (head.num == head.seq) {
            // The queued count must equal the last seq. For example, num=3 with 3 queued pieces
            // assembles, but if only 2 were received everything is discarded and null is returned.
            if (head.seq == downloadPieces.size()) {
                byte[] photoDate = new byte[this.receivedBytes];
                int prePos = 0;
                while (downloadPieces.peek() != null) {
                    PhotoPiece temp = downloadPieces.poll();
                    if (temp == null) {
                        receivedBytes = 0;
                        downloadPieces.clear();
                        return result;
                    }
                    System.arraycopy(temp.data, 0, photoDate, prePos, temp.data.length);
                    prePos += temp.data.length;
                }
                result = new PhotoInfo();
                // The stream id carries the photo md5, which catchUpdateList looks up in md5ToIds.
                result.md5 = head.streamId;
                result.photoData = photoDate;
                receivedBytes = 0;
            } else {
                receivedBytes = 0;
                downloadPieces.clear();
            }
        }

        return result;
    }

    /**
     * 将对象放入需要添加更新的List
     */
    private void catchUpdateList(PhotoInfo patch) {
        if (null == patch) {
            return;
        }
        // The list is created before the md5 checks, so it exists even when nothing can be added.
        if (addPhotos == null) {
            addPhotos = new ArrayList<>();
        }
        if (null == md5ToIds || patch.md5 == null) {
            return;
        }
        final List<String> ids = md5ToIds.get(patch.md5);
        // 一个对应多个id
        if (null == ids || ids.size() == 0) {
            return;
        }
        Logger.d("PhotoDataCtrl", "catchUpdateList " + ids.size());
        // Each non-empty id becomes a record keyed by contact id, named by md5 and carrying the
        // photo bytes.
        for (String id : ids) {
            if (StringUtil.isEmpty(id)) {
                Logger.d("PhotoDataCtrl", "updatePhoto() id == null");
                continue;
            }
            DataRecord entry = new DataRecord();
            entry.setKey(id);
            entry.setName(patch.md5);
            entry.setPayload(patch.photoData);
            addPhotos.add(entry);
        }
    }

    private boolean isBatchFull() {
        boolean result = false;
        if (addPhotos != null && addPhotos.size() >= 10) {
            result = true;
        }
        return result;
    }

    /**
     * 统一更新整合好的数据
     */
    private int updatePhoto2() {
        // Runs before the empty check so server-side deletions are applied even when nothing is
        // added.
        clearDeletedPhotos();
        int result = ResultCode.ERROR_NONE.getCode();
        if (null == addPhotos || addPhotos.size() == 0) {
            return ResultCode.ERROR_NONE.getCode();
        }
        notifyListener(3, 10, 0, 0, null);
        // Counts distinct md5s in the server map, not contacts.
        int totalLocalPhotoNum = md5ToIds.size();
        int needAddListSize = addPhotos.size();
        Logger.d("PhotoDataCtrl", "updatePhoto() needAddList size = " + needAddListSize);
        boolean updateResult = false;
        if (contactDao == null) {
            contactDao = (SYSContactDao) DaoFactory.getDaoByType(1, ContextHolder.context);
        }
        List<String> photoIdList = new ArrayList<>();
        for (DataRecord contactPhotoUpdate : addPhotos) {
            photoIdList.add(contactPhotoUpdate.getKey());
        }
        // Existing photos of these contacts are removed first, and the insert runs only if that
        // succeeds; otherwise updateResult stays false.
        boolean delOldResult = contactDao.deletePhotos(photoIdList);
        if (delOldResult) {
            Logger.d("PhotoDataCtrl", "delPhoto succ");
            updateResult = contactDao.insertPhotos(addPhotos);
        }
        // Ops are built for both success and failure; the outcome is carried in the op status.
        this.buildOps(updateResult, addPhotos);
        notifyListener(3, 4, totalLocalPhotoNum, needAddListSize, null);
        if (!updateResult) {
            Logger.d("PhotoDataCtrl", "updatePhoto() updateFail");
        }
        // The batch is cleared and SUCC returned either way, so a failed write is reported only
        // through op status 2.
        addPhotos.clear();
        result = ResultCode.SUCC.getCode();
        return result;
    }

    private void clearDeletedPhotos() {
        if (null == md5List || md5List.size() == 0) {
            return;
        }
        if (contactDao == null) {
            contactDao = (SYSContactDao) DaoFactory.getDaoByType(1, ContextHolder.context);
        }
        // After a successful delete, entries found under these md5 keys get their photo md5
        // cleared and are marked not dirty.
        boolean result = contactDao.deletePhotos(this.md5List);
        if (result) {
            Map<String, ContactEntry> contactMap = photoStore.getAddMap();
            if (contactMap != null) {
                for (String md5 : this.md5List) {
                    if (md5 != null) {
                        final ContactEntry entry = contactMap.get(md5);
                        if (entry != null && entry.photoMd5 != null) {
                            entry.photoMd5 = null;
                            entry.photoDirty = false;
                        }
                    }
                }
                photoStore.setAddMap(contactMap);
            }
        }
        // Cleared unconditionally, so a failed delete is not retried.
        md5List.clear();
    }

    /**
     * 根据更新结果生成需要更新map的op
     */
    private void buildOps(boolean updateStatus, List<DataRecord> needAddList) {
        if (null == needAddList || needAddList.size() == 0) {
            return;
        }
        final List<String> contactIds = new ArrayList<>();
        for (DataRecord item : needAddList) {
            contactIds.add(item.getKey());
        }
        // Re-reads the written contacts to hash the photo actually stored.
        final SyncItem[] users = contactDao.queryItems(contactIds);
        if (null == users) {
            return;
        }
        List<String> newMd5List = new ArrayList<>();
        // Relies on the returned array matching contactIds by position; a null item adds a null
        // md5 to keep positions aligned.
        for (SyncItem user : users) {
            if (user == null) {
                newMd5List.add(null);
                continue;
            }
            final ContactItem entry = (ContactItem) user;
            final byte[] photo = entry.getDecodedPhoto();
            String md5 = null;
            if (photo != null) {
                // If the stored bytes hash differently from the downloaded md5, this new md5 is
                // reported to the server as the photo's new id.
                md5 = Md5Utils.md5HexOfBytes(photo);
            }
            newMd5List.add(md5);
        }

        this.addUpdateOps(updateStatus, needAddList, newMd5List);
        this.markPhotosUpdated(updateStatus, needAddList, newMd5List);
    }

    /**
     * 将更新map的op添加到队列中
     */
    private void addUpdateOps(boolean updateStatus, List<DataRecord> needAddList, List<String> newMd5List) {
        if (null == needAddList) {
            return;
        }
        if (updateOps == null) {
            updateOps = new ArrayList<>();
        }
        final int size = needAddList.size();
        for (int i = 0; i < size; i++) {
            final String oldLoaclMd5 = needAddList.get(i).getName();
            String item = null;
            // 根据当前数据库中Md5的更新结果放入对象中
            if (null == newMd5List || newMd5List.size() != size) {
                item = null;
            } else {
                item = newMd5List.get(i);
            }
            final SyncTaskInfo op = new SyncTaskInfo();
            op.setObjType(1);
            op.setObjId(oldLoaclMd5);
            // A new id is sent only when the stored hash differs from the downloaded md5.
            if (item != null && !oldLoaclMd5.equals(item)) {
                op.setNewObjId(item);
            }
            // Status 1 marks a successful write and 2 a failed one.
            if (updateStatus) {
                op.setOpStatus(1);
            } else {
                op.setOpStatus(2);
            }
            updateOps.add(op);
        }

    }

    /**
     * 将更新成功的照片对应的联系人标记为已更新
     */
    private void markPhotosUpdated(boolean updateStatus, List<DataRecord> needAddList, List<String> newMd5List) {
        if (!updateStatus) {
            return;
        }
        String value = null;
        final Map<String, ContactEntry> contactMap = photoStore.getAddMap();
        if (contactMap != null) {
            final int size = needAddList.size();
            String oldLoaclMd5 = null;
            for (int i = 0; i < size; i++) {
                final DataRecord photoUpdate = needAddList.get(i);
                if (photoUpdate != null) {
                    oldLoaclMd5 = photoUpdate.getName();
                } else {
                    continue;
                }
                // When the lists cannot be matched by position, the downloaded md5 is kept as the
                // entry's photo md5.
                if (newMd5List == null || newMd5List.size() != size) {
                    value = oldLoaclMd5;
                } else {
                    value = newMd5List.get(i);
                }

                if (oldLoaclMd5 != null) {
                    // Every contact mapped to the downloaded md5 is marked dirty with the
                    // resulting md5, not only the record's own key.
                    final List<String> ids = md5ToIds.get(oldLoaclMd5);
                    if (ids != null) {
                        for (String id : ids) {
                            final ContactEntry entry = contactMap.get(id);
                            if (entry != null) {
                                entry.photoMd5 = value;
                                entry.photoDirty = true;
                            }
                        }
                    }
                }
            }
            photoStore.setAddMap(contactMap);
        }
    }

    /**
     * 分片队列为空时生成新的照片分片队列
     */
    private void prepareUpload(int batch) {
        // Also covers the first call, when the queue does not exist yet.
        if (uploadPieces == null || uploadPieces.peek() == null) {
            this.uploadPieces = this.buildUploadQueue(batch);
        }
    }

    /**
     * 生成上传照片队列
     */
    private Queue<ContactSnapshot> buildUploadQueue(int batch) {
        PhotoInfo poll = null;
        byte[] photoDate = null;
        final int totalNeedUploadPhotoNum = this.getUploadNum();
        // The start notification (code 0) with the total goes out only if the DAO has not been
        // created yet by this or another method.
        if (contactDao == null) {
            contactDao = (SYSContactDao) DaoFactory.getDaoByType(1, ContextHolder.context);
            notifyListener(3, 0, totalNeedUploadPhotoNum, 0, null);
            Logger.d("PhotoDataCtrl", "getPhoto() needUploadPhotoNum = " + totalNeedUploadPhotoNum);
        }

        if (uploadQueue == null) {
            Logger.d("PhotoDataCtrl", "getPhoto() mUploadIdqueue == null");
            dataStatus = DataStatus.DATA_STATUS_END;
            return null;
        }

        // Skips photos with no contact ids or whose photo cannot be read, stopping at the first
        // readable one; only the first contact's photo is read.
        while (uploadQueue.peek() != null) {
            poll = uploadQueue.poll();
            if (poll == null) {
                continue;
            }
            if (poll.contactIds != null && poll.contactIds.size() != 0) {
                photoDate = contactDao.getPhoto(poll.contactIds.get(0));
                if (photoDate != null) {
                    Logger.d("PhotoDataCtrl", "getPhoto() photo succ " + uploadQueue.size());
                    break;
                } else {
                    Logger.d("PhotoDataCtrl", "getPhoto() photo == null");
                }
            }
        }
        final int remain = uploadQueue.size();
        // An empty queue sets uploadDone even if no readable photo was found in this pass.
        if (remain == 0) {
            uploadDone = true;
        }
        if (photoDate == null) {
            return null;
        }
        if (uploadPieces == null) {
            uploadPieces = new LinkedList<ContactSnapshot>();
        }
        int needSplitSize = photoDate.length;
        // The piece count is rounded up. For example, 2500 bytes with batch 1000 gives main=2 plus
        // 1 for the remainder, so 3 pieces of 1000, 1000 and 500 bytes with seq 1 to 3. batch must
        // be positive or the division throws.
        final int main = photoDate.length / batch;
        final short bitNum = (short) (main + (photoDate.length % batch == 0 ? 0 : 1));
        short currentBit = 1;
        int prepos = 0;
        while (needSplitSize > 0) {
            final int currentBatch;
            if (needSplitSize >= batch) {
                currentBatch = batch;
            } else {
                currentBatch = needSplitSize;
            }
            final byte[] batchData = new byte[currentBatch];
            System.arraycopy(photoDate, prepos, batchData, 0, currentBatch);
            final ContactSnapshot uploadPiece = new ContactSnapshot();
            uploadPiece.md5 = poll.md5;
            uploadPiece.seq = currentBit;
            uploadPiece.num = bitNum;
            uploadPiece.data = batchData;
            uploadPieces.offer(uploadPiece);
            prepos = prepos + currentBatch;
            needSplitSize = needSplitSize - currentBatch;
            currentBit = (short) (currentBit + 1);
        }
        // Progress code 1 reports photos done as total minus remaining; code 2 follows once the
        // queue is drained.
        notifyListener(3, 1, totalNeedUploadPhotoNum, totalNeedUploadPhotoNum - remain, null);
        if (uploadDone) {
            notifyListener(3, 2, totalNeedUploadPhotoNum, totalNeedUploadPhotoNum - remain, null);
        }
        return uploadPieces;
    }

    /**
     * 将照片数据封装成包，对分片后的照片数据进行压缩和加密
     */
    private byte[] packPiece(PhotoPiece upframe) {
        byte[] zresult = null;
        if (upframe == null) {
            return zresult;
        }
        notifyListener(3, 9, 0, 0, null);
        // Serializes, compresses, then encodes with the same key that getPhotoPiece2 uses to
        // decode.
        byte[] requst = upframe.toByteArray();
        // 压缩
        if (requst != null) {
            zresult = ZipUtil.compress(requst);
        } else {
            zresult = requst;
        }
        byte[] key = getKey();

        zresult = Base64Util.encode(zresult, key);

        return zresult;
    }

    /**
     * 处理照片上传的操作结果
     */
    private int handleOpRet2(AttachmentListMessage dlist) {
        Logger.d("PhotoDataCtrl", "handleOpRet()");

        int result = ResultCode.UNPACKAGE_ERROR.getCode();

        if (null == protocolHelper) {
            protocolHelper = new PackageModel();
        }
        try {
            // The result is UNPACKAGE_ERROR only if handleOpRet throws; getIds then supplies the
            // acknowledged photo md5s, which are looked up in photoMap.
            result = protocolHelper.handleOpRet(dlist);
            final List<String> ids = protocolHelper.getIds();
            final Map<String, ContactEntry> contactMap = photoStore.getAddMap();
            if (contactMap != null && ids != null && photoMap != null) {
                for (String id : ids) {
                    final PhotoInfo item = this.photoMap.get(id);
                    if (item == null || item.contactIds == null) {
                        continue;
                    }
                    for (String postId : item.contactIds) {
                        final ContactEntry entry = contactMap.get(postId);
                        if (entry != null) {
                            // For a deleted photo, the md5 is cleared and the dirty flag reset;
                            // otherwise the acknowledged md5 is stored and the entry marked dirty.
                            if (item.action == PhotoInfo.Action.DEL) {
                                // 如果是删除的处理
                                entry.photoDirty = false;
                                entry.photoMd5 = null;
                            } else {
                                // 普通的更新处理
                                entry.photoDirty = true;
                                entry.photoMd5 = id;
                            }
                        }
                    }
                }
                photoStore.setAddMap(contactMap);
            }
        } catch (Throwable e) {
            Logger.e("PhotoDataCtrl", "handleOpRet(DataList dlist)" + e.toString());
        }
        return result;
    }

    private void setUploadNum(int num) {
        this.needUploadNum = num;
    }

    private int getUploadNum() {
        return needUploadNum;
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    /**
     * 根据照片信息更新联系人的照片状态
     */
    private void updateMapStatus(Map<String, PhotoInfo> photoMd5) {
        final Map<String, ContactEntry> contactMap = photoStore.getAddMap();
        if (contactMap != null) {
            for (Map.Entry<String, PhotoInfo> item : photoMd5.entrySet()) {
                final PhotoInfo photoInfo = item.getValue();
                // Photos waiting for upload are skipped here; their entries are updated only after
                // the server acknowledges them in handleOpRet2.
                if (photoInfo == null || photoInfo.contactIds == null || photoInfo.needUpload) {
                    continue;
                }
                for (String postId : photoInfo.contactIds) {
                    final ContactEntry entry = contactMap.get(postId);
                    if (entry != null) {
                        if (photoInfo.action == PhotoInfo.Action.DEL) {
                            // 如果是删除的处理
                            entry.photoDirty = false;
                            entry.photoMd5 = null;
                        } else {
                            // 普通的更新处理
                            entry.photoDirty = true;
                            entry.photoMd5 = item.getKey();
                        }
                    }
                }
            }
        }
        photoStore.setAddMap(contactMap);
    }

    /**
     * 生成照片的操作数据
     */
    private AttachmentListMessage buildOpRequest() {
        AttachmentListMessage request = null;
        if (updateOps == null || updateOps.size() == 0) {
            dataStatus = DataStatus.DATA_STATUS_END;
            return null;
        }
        if (null == protocolHelper) {
            protocolHelper = new PackageModel();
        }
        request = protocolHelper.buildOpMessage(this.updateOps);
        // Cleared after building so each op is sent only once.
        updateOps.clear();
        return request;
    }

    @Override
    public void reset() {
        // Keeps account, status, needUploadNum and resultInfo; because photoStore becomes null,
        // setSyncState must be called again before reuse.
        contactDao = null;
        photoMap = null;
        md5ToIds = null;
        md5List = null;
        updateOps = null;
        uploadPieces = null;
        uploadQueue = null;
        downloadPieces = null;
        addPhotos = null;
        protocolHelper = null;
        photoStore = null;
        receivedBytes = 0;
        uploadDone = false;
    }

    @Override
    public DataBlock getCounter() {
        if (resultInfo == null) {
            resultInfo = new DataBlock();
        }
        if (contactDao == null) {
            contactDao = (SYSContactDao) DaoFactory.getDaoByType(1, ContextHolder.context);
        }
        // The count covers all contact ids in the store, or 0 when the query returns null.
        List<String> contactIds = contactDao.getAllEntityIds();
        final int size = contactIds == null ? 0 : contactIds.size();
        resultInfo.setCount(size);
        return resultInfo;
    }

}
