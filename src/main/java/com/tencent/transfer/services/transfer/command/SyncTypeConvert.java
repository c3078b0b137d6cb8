/*
 * Converts between transfer data types and an integer bitmask used by the protocol, with one bit
 * per type from bit 0 (contacts) to bit 14 (software). Two methods fold a queue of tasks, or a
 * queue of data types, into a mask through the private per-type mapping. protocolType2TransferType
 * splits a mask back into a queue through the inverse mapping. The class keeps no state, and the
 * two switch tables must stay in step for a round trip to give back the same types.
 */
package com.tencent.transfer.services.transfer.command;

import com.tencent.transfer.apps.transfer.TransferTask;
import com.tencent.transfer.services.transfer.ITransferDef;
import com.tencent.transfer.services.transfer.ITransferDef.ETransDataType;
import com.tencent.wscl.common.util.LogUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class SyncTypeConvert {
    private static final String TAG = "SyncTypeConvert";

    /**
     * \brief 迁移数据类型转换为协议数据类型
     * 
     * @param[in] dataTypes 迁移任务队列
     * @return 协议数据类型
     */
    public static int transferTask2ProtocolType(Queue dataTypes) {
        // Starts at 0, so an empty queue, or one holding only null entries, yields 0.
        int syncType = 0;
        for (Iterator it = dataTypes.iterator(); it.hasNext();) {
            // Every element must be a TransferTask; any other element type makes this cast throw
            // ClassCastException.
            TransferTask task = (TransferTask) it.next();
            if (null != task) {
                // Bits are added rather than OR-ed, so the result matches a plain bitmask only
                // when no data type repeats; e.g. CONTACT and SMS give 1 + 8 = 9.
                syncType += ETransDataType_To_SYNC_TYPE(task.getDataType());
            }
        }

        LogUtil.i(TAG, "transferTask2ProtocolType() syncType = " + syncType);
        return syncType;
    }

    public static int transferType2ProtocolType(Queue dataTypes) {
        int syncType = 0;
        for (Iterator it = dataTypes.iterator(); it.hasNext();) {
            // Same folding as transferTask2ProtocolType, but the elements are data type values
            // themselves; skipping nulls keeps the switch below from ever receiving null.
            ITransferDef.ETransDataType task = (ITransferDef.ETransDataType) it.next();
            if (null != task) {
                syncType += ETransDataType_To_SYNC_TYPE(task);
            }
        }

        LogUtil.i(TAG, "transferType2ProtocolType() syncType = " + syncType);
        return syncType;
    }

    private static int ETransDataType_To_SYNC_TYPE(ETransDataType type) {

        int syncType = 0;
        // Types without a case, such as DATATYPE_NONE, fall to default and contribute 0 to the
        // mask.
        switch (type) {
            case DATATYPE_CONTACT:
                syncType = 0x1;
                break;
            case DATATYPE_CONTACT_GROUP:
                syncType = 0x1 << 1;
                break;
            case DATATYPE_CONTACT_PHOTO:
                syncType = 0x1 << 2;
                break;
            case DATATYPE_SMS:
                syncType = 0x1 << 3;
                break;
            case DATATYPE_CALLLOG:
                syncType = 0x1 << 4;
                break;
            case DATATYPE_BOOKMARK:
                syncType = 0x1 << 5;
                break;
            case DATATYPE_CALENDAR:
                syncType = 0x1 << 6;
                break;
            case DATATYPE_PHOTO_LIST:
                syncType = 0x1 << 7;
                break;
            case DATATYPE_PHOTO:
                syncType = 0x1 << 8;
                break;
            case DATATYPE_VIDEO_LIST:
                syncType = 0x1 << 9;
                break;
            case DATATYPE_VIDEO:
                syncType = 0x1 << 10;
                break;
            case DATATYPE_MUSIC_LIST:
                syncType = 0x1 << 11;
                break;
            case DATATYPE_MUSIC:
                syncType = 0x1 << 12;
                break;
            case DATATYPE_SOFTWARE_LIST:
                syncType = 0x1 << 13;
                break;
            case DATATYPE_SOFTWARE:
                syncType = 0x1 << 14;
                break;
            default:
                break;
        }

        return syncType;
    }

    /**
     * \brief 按位拆分协议数据类型，得到迁移数据类型队列；为 0 时返回 null
     */
    public static Queue protocolType2TransferType(int syncType) {
        LogUtil.i(TAG, "protocolType2TransferType() syncType = " + syncType);
        // Zero returns null rather than an empty queue, so callers must check for null.
        if (syncType != 0) {
            Queue types = new LinkedList();
            int i = 1;
            for (;;) {
                // Tests bits from the lowest up, so types come out in ascending bit order; e.g. 25
                // (binary 11001) yields CONTACT, SMS, CALLLOG.
                if ((syncType & i) > 0) {
                    // A set bit above bit 14 still adds an entry, DATATYPE_NONE, through the
                    // default branch of the inverse mapping.
                    types.add(convertIntToTransDataType(i));
                    // Clearing each bit as it is found lets the loop stop right after the highest
                    // set bit instead of testing every bit.
                    syncType -= i;
                }

                if (syncType == 0) {
                    break;
                }

                i = i << 1;
            }

            return types;
        }

        return null;
    }

    /**
     * Inverse of ETransDataType_To_SYNC_TYPE; it expects a single-bit value and returns
     * DATATYPE_NONE for any other input.
     */
    private static ETransDataType convertIntToTransDataType(int i) {
        ETransDataType transType = ETransDataType.DATATYPE_NONE;
        switch (i) {
            case 0x1:
                transType = ETransDataType.DATATYPE_CONTACT;
                break;
            case 0x1 << 1:
                transType = ETransDataType.DATATYPE_CONTACT_GROUP;
                break;
            case 0x1 << 2:
                transType = ETransDataType.DATATYPE_CONTACT_PHOTO;
                break;
            case 0x1 << 3:
                transType = ETransDataType.DATATYPE_SMS;
                break;
            case 0x1 << 4:
                transType = ETransDataType.DATATYPE_CALLLOG;
                break;
            case 0x1 << 5:
                transType = ETransDataType.DATATYPE_BOOKMARK;
                break;
            case 0x1 << 6:
                transType = ETransDataType.DATATYPE_CALENDAR;
                break;
            case 0x1 << 7:
                transType = ETransDataType.DATATYPE_PHOTO_LIST;
                break;
            case 0x1 << 8:
                transType = ETransDataType.DATATYPE_PHOTO;
                break;
            case 0x1 << 9:
                transType = ETransDataType.DATATYPE_VIDEO_LIST;
                break;
            case 0x1 << 10:
                transType = ETransDataType.DATATYPE_VIDEO;
                break;
            case 0x1 << 11:
                transType = ETransDataType.DATATYPE_MUSIC_LIST;
                break;
            case 0x1 << 12:
                transType = ETransDataType.DATATYPE_MUSIC;
                break;
            case 0x1 << 13:
                transType = ETransDataType.DATATYPE_SOFTWARE_LIST;
                break;
            case 0x1 << 14:
                transType = ETransDataType.DATATYPE_SOFTWARE;
                break;
            default:
                break;
        }

        return transType;
    }

}
