/*
 * Holds the shared state and helpers that the data controllers build on. setup stores the batch
 * size, maximum count, cipher key and context, and subclasses read them back through protected
 * getters. encodeDataList turns an outgoing packet into bytes by serializing, deflating and then
 * encrypting it. decodeDataList undoes those steps in reverse order, so both sides must use the
 * same cipher key. setErrorCode maps a result code onto the postOp flag that isFastSync exposes,
 * and notifyListener passes progress on to the listener registered last.
 */
package contactsync2;

import android.content.Context;

import app.util.ZipUtils;

import app.sync.payload.DataPacket;

import com.qq.taf.jce.JceInputStream;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import sdk.transfer.data.DataController;
import sdk.transfer.data.ProgressListener;
import sms.sync.model.SyncCounter;

/**
 * 基本数据控制器实现
 */
public abstract class BaseDataCtrl implements DataController {
    /**
     * Used by every log call here, including those made for subclasses through encodeDataList and
     * decodeDataList.
     */
    private final String logTag = "DhwDataCtrl";
    /**
     * Null until setup or setCipherKey runs; the same key is handed to EncryptTool for encryption
     * and decryption.
     */
    private byte[] cipherKey = null;
    private int batchSize = 1;
    private int maxCount = 1;
    private boolean postOp = false;
    private Context context = null;
    private ProgressListener statusListener = null;
    /**
     * Returned by getProgress; it starts at 1 and only subclasses change it, through setStatus.
     */
    private int status = 1;

    @Override
    public void setup(int batchSize, int maxCount, byte[] cipherKey, Context context) {
        setCipherKey(cipherKey);
        this.batchSize = batchSize;
        this.maxCount = maxCount;
        this.context = context;
    }

    @Override
    public DataStatus getStatus() {
        // Always reports the post state; subclasses that track a changing state override this
        // method.
        return DataStatus.DATA_STATUS_POST;
    }

    @Override
    public void setErrorCode(int errorCode) {
        FileLog.logInfo(logTag, "setOpType = " + errorCode);
        // Only 200 and 202 set postOp; the explicit 201, 213 and 215 branch and the default both
        // clear it, so every other code turns fast sync off.
        switch (errorCode) {
            case 200:
            case 202:
                postOp = true;
                break;
            case 201:
            case 213:
            case 215:
                postOp = false;
                break;
            default:
                postOp = false;
                break;
        }
    }

    @Override
    public SyncCounter getCounter() {
        // The base class keeps no counter; subclasses that gather statistics override this method.
        return null;
    }

    protected int getMaxCount() {
        return maxCount;
    }

    protected int getBatchSize() {
        return batchSize;
    }

    protected boolean isFastSync() {
        return postOp;
    }

    protected Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    public void setCipherKey(byte[] cipherKey) {
        this.cipherKey = cipherKey;
    }

    public byte[] getCipherKey() {
        return cipherKey;
    }

    @Override
    public int getProgress() {
        return status;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    protected byte[] encodeDataList(DataPacket dataPack) {
        if (dataPack == null) {
            return null;
        }
        byte[] src = dataPack.toByteArray();
        // The packet is serialized first and deflated second; a null deflate result stops the
        // method before encryption.
        byte[] bytes = ZipUtils.deflate(src);
        if (bytes == null) {
            return null;
        }
        // 数据加密
        byte[] retbuf = EncryptTool.encryptBytes(bytes, getCipherKey());
        // The length is logged only when encryption produced output; a null result still goes back
        // to the caller as it is.
        if (retbuf != null) {
            FileLog.logInfo(logTag, "bytes lenth:" + retbuf.length);
        }
        return retbuf;
    }

    protected DataPacket decodeDataList(byte[] bytes) {
        FileLog.logInfo(logTag, "byte2DataList");
        if (bytes == null) {
            return null;
        }
        DataPacket dataPack = null;
        try {
            // These steps reverse encodeDataList: decrypt, then inflate, then Jce-decode into a
            // new DataPacket.
            byte[] retbuf = EncryptTool.decryptBytes(bytes, getCipherKey());
            if (retbuf == null) {
                return null;
            }
            byte[] unzipBytes = ZipUtils.inflate(retbuf);
            if (unzipBytes == null) {
                return null;
            }
            JceInputStream jiso = new JceInputStream(unzipBytes);
            dataPack = new DataPacket();
            dataPack.readFrom(jiso);
        } catch (Throwable t) {
            // Any throwable, including a failure inside readFrom, is logged and becomes null, so
            // callers see every bad payload as null.
            FileLog.logError(logTag, "byte2DataList() error = " + t.toString());
            return null;
        }
        return dataPack;
    }

    @Override
    public void setListener(ProgressListener listener) {
        statusListener = listener;
    }

    protected void notifyListener(int syncType, int opType, int count, int index, Object obj) {
        // With no listener registered, progress events are dropped.
        if (statusListener != null) {
            statusListener.onProgress(syncType, opType, count, index, obj);
        }
    }

}
