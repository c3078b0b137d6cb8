/*
 * Sends contact photos one piece at a time and rebuilds received photos from their pieces.
 * setPhotoMd5IdMap must be called before getData: it supplies the id queue that catchData polls,
 * loading the next non-empty photo from the DAO and splitting it with toPiece into pieces no
 * larger than the requested size. getSendData returns one piece per call and sets END when both
 * queues are empty. On receipt, writeBack passes each piece to constructPhoto, which buffers
 * pieces until the one whose seqNo equals seqNum, checks the count and joins them. updatePhoto
 * then writes the result to a file, logs an OpretItem and reports progress; getOpretData drains
 * those records, and writeBackOpret counts the acknowledgements that come back.
 */
package com.tencent.transfer.services.dataprovider.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.IDataListener;
import com.tencent.transfer.services.dataprovider.access.IDataProvider;
import com.tencent.transfer.services.dataprovider.access.IHeadPhotoDataProvider;
import com.tencent.transfer.services.dataprovider.access.DataTransferArgs;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.access.LocalOperateDetail;
import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.dataprovider.access.SendData;
import com.tencent.transfer.services.dataprovider.access.ResultStatus;
import com.tencent.belnonor.dao.contact.SYSContactDao;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import app.util5.ContactInfo;

import com.tencent.transfer.services.dataprovider.object.DataIEntity;
import com.tencent.transfer.services.dataprovider.object.DataStream;
import com.tencent.transfer.services.dataprovider.object.OpretItem;

import dao.DaoFactory;
import com.tencent.transfer.services.localdata.access.ILocalDataBackupProcess;
import com.tencent.transfer.services.localdata.process.LocalDataBackupProcess;
import app.util.Md5Utils;
import app.util.TextCodec;

/**
 * 联系人头像的读取、分片发送与接收写入
 */
public class PhotoDataProvider implements IHeadPhotoDataProvider {

    private static final String TAG = "PhotoDataProvider";
    private static final DataTypeDef mDataType = DataTypeDef.DATA_TRANS_STREAM_HEAD;
    private IDataListener mIDataListener = null;
    /**
     * Obtained from DaoFactory.createDao(1) and cast, so the factory must return a SYSContactDao
     * there; only getContactPhoto is used.
     */
    private SYSContactDao mDao;

    /**
     * The caller's list itself, stored by setPhotoMd5IdMap and polled by catchData, so it shrinks
     * as photos are read.
     */
    private Queue<String> mQueueReadOrWritePhotoId;
    /**
     * Holds the pieces of at most one photo, because catchData loads the next photo only when this
     * is empty.
     */
    private Queue<DataStream> mQueuePhotoSend;

    private List<ContactInfo> mNeedAddList;
    private static final int MAX_BATCH_NUM = 1;
    /**
     * 接收到的头像分片
     */
    private Queue<DataStream> mQueuePhotoReceive;
    /**
     * 操作记录
     */
    private List<OpretItem> mOpretList;
    /**
     * 一些状态值
     */
    private int mReceivePhotoSize = 0;
    /**
     * Moved to END by getSendData and never set back by this class.
     */
    private IDataProvider.DataStatus mStatus = IDataProvider.DataStatus.DATA_STATUS_SUCC;

    /**
     * Photos written so far, failed writes included, reported as progress with action 4.
     */
    private int mCurrentWritePhotoNum = 0;

    /**
     * Sum of the record counts in all acknowledged batches.
     */
    private int mCurrentReceiveOpretNum = 0;
    /**
     * Total used in both progress notices; set only from the size of the id list given to
     * setPhotoMd5IdMap, so it stays 0 until then.
     */
    private int mNeedReadOrWriteNum = 0;

    /**
     * 本地操作
     */
    private ILocalDataBackupProcess mILocalDataBackupProcess;


    /**
     * 构造函数
     */
    public PhotoDataProvider(Context mContext) {
        super();
        mDao = (SYSContactDao) DaoFactory.createDao(1);
    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    @Override
    public void init(int batchNum, int maxSize, DataTransferArgs obj) {

    }

    /**
     * 注册IDataListener
     */
    @Override
    public void registerListener(IDataListener listener) {
        this.mIDataListener = listener;
    }

    @Override
    public void setPhotoMd5IdMap(LinkedList<String> photoIds) {
        mQueueReadOrWritePhotoId = photoIds;
        // photoIds must not be null, as size() is called on it directly.
        mNeedReadOrWriteNum = photoIds.size();
    }

    @Override
    public SendData getData(int size) {
        // size is the largest byte count of one piece, not a number of items, and each call
        // returns at most one piece.
        catchData(size);
        return getSendData();
    }

    @Override
    public SendData getOpretData() {
        DataIEntity batch;
        SendData data;
        // With no records the SendData carries a bare ResultStatus and no data; otherwise the
        // records are copied out and the list cleared, so each record is sent once.
        if (mOpretList == null || mOpretList.size() == 0) {
            data = new SendData();
            data.setResultStatus(new ResultStatus());
        } else {
            batch = new DataIEntity();
            List<OpretItem> opList = new ArrayList<OpretItem>();
            for (OpretItem item : mOpretList) {
                opList.add(item);
            }
            mOpretList.clear();
            batch.setDataList(opList);
            data = new SendData();
            data.setData(batch);
            data.setResultStatus(new ResultStatus());
        }
        return data;
    }

    /**
     * 接收联系人头像数据
     */
    @Override
    public ResultStatus writeBack(ProviderData packet) {
        ResultStatus result = null;
        // SUCC is returned for every non-null piece, whether it finished a photo, was only
        // buffered, or caused the buffer to be dropped.
        if (packet == null || packet.getData() == null) {
            result = new ResultStatus();
            result.setStatus(IDataProvider.DataStatus.DATA_STATUS_ERROR);
        } else {
            DataStream piece = (DataStream) packet.getData();
            PhotoBlob blob = constructPhoto(piece);
            updatePhoto(blob);
            result = new ResultStatus();
            result.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
        }
        return result;
    }

    /**
     * 接收写回结果
     */
    @Override
    public ResultStatus writeBackOpret(ProviderData packet) {

        ResultStatus result = new ResultStatus();
        result.setStatus(IDataProvider.DataStatus.DATA_STATUS_SUCC);
        if (packet != null) {
            DataIEntity batch = (DataIEntity) packet.getData();
            if (batch != null) {
                List<OpretItem> ret = batch.getDataList();
                if (ret != null) {
                    // Counts add up across calls: acknowledgements of 3 and then 2 records with 10
                    // photos expected report 3 of 10 and then 5 of 10 under action 10.
                    mCurrentReceiveOpretNum += ret.size();
                    notice(10, mCurrentReceiveOpretNum, mNeedReadOrWriteNum, null);
                }
            }
        }

        return result;
    }

    /**
     * 获取本地的写入结果
     */
    @Override
    public LocalOperateDetail getLocalOperateDetail() {
        return null;
    }

    @Override
    public void clear() {

    }


    @Override
    public void cancel() {
    }

    /**
     * 读取联系人头像
     */
    private void catchData(final int size) {
        // Nothing to do until ids have been supplied and some remain.
        if (mQueueReadOrWritePhotoId == null || mQueueReadOrWritePhotoId.size() == 0) {
            return;
        }
        if (mQueuePhotoSend == null) {
            mQueuePhotoSend = new LinkedList<DataStream>();
        }
        // Pieces still waiting to be sent hold back the next photo, so pieces of two photos never
        // mix in the send queue.
        if (mQueuePhotoSend.peek() != null) {
            return;
        }
        // Ids with a null or empty photo are skipped; the loop ends after splitting the first
        // photo it finds, or when the ids run out with the send queue still empty.
        while (mQueueReadOrWritePhotoId.peek() != null) {
            String md5s = mQueueReadOrWritePhotoId.poll();
            if (md5s == null) {
                continue;
            }

            byte[] photo = mDao.getContactPhoto(md5s);
            if (photo != null && photo.length > 0) {
                toPiece(photo, size, mQueuePhotoSend);
                return;
            }
        }
    }

    /**
     * 拆分图片的逻辑
     */
    private void toPiece(byte[] photo, final int size, Queue<DataStream> sendQueue) {
        if (photo == null) {
            return;
        }
        // Pieces are tagged with the digest of the photo bytes in TextCodec form, not with the
        // queued id; the receiver uses that tag as the photo id.
        byte[] id = Md5Utils.md5Digest(photo);
        String md5s = TextCodec.encode(id);
        int total_length = photo.length;
        // size must be positive or the division throws. The count rounds up: 2500 bytes with size
        // 1000 gives 2 full pieces plus 1, so 3 pieces of 1000, 1000 and 500 bytes.
        int photoPieceNum = photo.length / size;
        short pieceNum = (short) (photo.length % size == 0 ? photoPieceNum : photoPieceNum + 1);

        new StringBuilder("toPiece photo length = ").append(total_length).append(" piece num = ").append(pieceNum);
        int index = 0;
        // Numbering starts at 1, so the last piece has seqNo equal to seqNum, which constructPhoto
        // uses to spot the end of a photo.
        short sub = 1;
        int length;
        while (total_length > 0) {
            length = (total_length >= size) ? size : total_length;
            byte[] data = new byte[length];
            System.arraycopy(photo, index, data, 0, length);
            DataStream photoBlob = new DataStream();
            photoBlob.setId(md5s);
            photoBlob.setSeqNo(sub);
            photoBlob.setSeqNum(pieceNum);
            photoBlob.setBytes(data);
            sendQueue.offer(photoBlob);
            index += length;
            total_length -= length;
            sub++;
        }

    }

    /**
     * 获取打包数据
     */
    private SendData getSendData() {
        SendData data = new SendData();
        ResultStatus resultstatus = new ResultStatus();
        // A missing or empty send queue means END with no data.
        if (mQueuePhotoSend == null || mQueuePhotoSend.peek() == null) {
            setmStatus(IDataProvider.DataStatus.DATA_STATUS_END);
            resultstatus.setStatus(getmStatus());
            data.setResultStatus(resultstatus);
            return data;
        }
        new StringBuilder("getSendData() queue size = ").append(mQueuePhotoSend.size());
        DataStream photo = mQueuePhotoSend.poll();
        // END goes out with the final piece only when no ids remain. If ids remain but none has a
        // photo, that piece is sent with SUCC, and the next call finds nothing and reports END.
        if (mQueuePhotoSend.peek() == null && mQueueReadOrWritePhotoId.peek() == null) {
            setmStatus(IDataProvider.DataStatus.DATA_STATUS_END);
        }
        /**
         * 在这里传递结果信息给UI
         */
        data.setData(photo);
        resultstatus.setStatus(getmStatus());
        data.setResultStatus(resultstatus);
        return data;

    }

    /**
     * 拼接图片
     */
    private PhotoBlob constructPhoto(DataStream blob) {
        // Pieces are buffered in arrival order without checking their ids, so one photo's pieces
        // must arrive in order and not mixed with another photo's.
        PhotoBlob photo = null;
        if (blob == null) {
            return photo;
        }
        if (mQueuePhotoReceive == null) {
            mQueuePhotoReceive = new LinkedList<DataStream>();
        }
        // The running byte total sizes the joined array once the last piece arrives.
        mReceivePhotoSize += blob.getBytes().length;
        mQueuePhotoReceive.offer(blob);
        if (blob.getSeqNum() != blob.getSeqNo()) {
            // 当前不是最后一片
            return photo;
        }

        // Example: seqNum 3 with only 2 pieces buffered, or with 4 buffered because an earlier
        // photo left one behind, both drop the buffer and write nothing.
        if (blob.getSeqNum() != mQueuePhotoReceive.size()) {
            /**
             * 这里说明传输出错
             */
            mReceivePhotoSize = 0;
            mQueuePhotoReceive.clear();
            return photo;
        }
        byte[] photoByte = new byte[mReceivePhotoSize];
        int index = 0;
        while (mQueuePhotoReceive.peek() != null) {
            DataStream item = mQueuePhotoReceive.poll();
            if (item == null) {
                mReceivePhotoSize = 0;
                mQueuePhotoReceive.clear();
                return photo;
            }
            byte[] itemByte = item.getBytes();
            System.arraycopy(itemByte, 0, photoByte, index, itemByte.length);
            index += itemByte.length;
        }

        photo = new PhotoBlob();
        // The id comes from the last piece.
        photo.photoId = blob.getId();
        photo.data = photoByte;

        // The buffer is already empty after the loop; resetting the size readies it for the next
        // photo.
        mReceivePhotoSize = 0;
        return photo;
    }

    /**
     * 将图片写入数据库
     */
    private void updatePhoto(PhotoBlob photo) {
        if (photo != null) {
            if (mILocalDataBackupProcess == null) {
                // Created on the first written photo and reused afterwards.
                mILocalDataBackupProcess = new LocalDataBackupProcess(1);
            }
            boolean createRet = mILocalDataBackupProcess.writePhoto2File(photo.photoId,
                    photo.data);
            // Records carry empty server and client ids, so only the status tells one write from
            // another.
            generalOpret("", "", createRet);
            // Counted whether or not the write succeeded.
            mCurrentWritePhotoNum++;
            notice(4, mCurrentWritePhotoNum, mNeedReadOrWriteNum, null);
        }

    }

    /**
     * Holds a rebuilt photo between constructPhoto and updatePhoto.
     */
    final class PhotoBlob {
        public String photoId;
        public byte[] data;
    }

    public IDataProvider.DataStatus getmStatus() {
        return mStatus;
    }

    public void setmStatus(IDataProvider.DataStatus mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * 通知UI
     */
    private void notice(int action, int process, int total, Object obj) {
        // Without a registered listener progress is dropped; the type passed on is always
        // DATA_TRANS_STREAM_HEAD.
        if (mIDataListener != null) {
            mIDataListener.dataOperateProcess(DataTypeDef.DATA_TRANS_STREAM_HEAD, action, process, total, obj, null);
        }
    }

    /**
     * 将操作后的记录保存起来
     */
    private void generalOpret(String personId, String personName, boolean success) {

        // Every record is an ADD marked SUCC or FAIL by the write result; the two string arguments
        // become the server and client ids.
        if (mOpretList == null) {
            mOpretList = new ArrayList<OpretItem>();
        }
        getLocalOperateDetail();
        OpretItem record = new OpretItem();
        record.setOpType(OpretItem.OperateType.ADD.getCode());
        if (success) {
            record.setStatus(OpretItem.OperateStatus.SUCC.getCode());
        } else {
            record.setStatus(OpretItem.OperateStatus.FAIL.getCode());
        }
        record.setServerId(personId);
        record.setClentId(personName);
        mOpretList.add(record);

    }
}
