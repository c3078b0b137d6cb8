/*
 * Reads back, in batches, the record file written by LocalIEntityDataProcess. Each record is a
 * 4-byte length, a 4-byte id and that many encrypted bytes. The bytes are decrypted to UTF-8 vCard
 * text and parsed into a BackupItem by the codec chosen in init. The instance keeps lastOffset
 * between calls, so calling getAllEntityFromFile2 repeatedly pages through the file, and init must
 * run first to set the codec and reset the offset. Both static helpers synchronize on one
 * class-wide lock.
 */
package com.tencent.transfer.services.localdata.process;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.common.util.CryptoUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class LocalIEntityFileDataHelp {
    private static String TAG = "LocalIEntityFileDataHelp";
    /**
     * Byte position of the next unread record; it grows by 8 plus the data length for each record
     * consumed.
     */
    private long lastOffset = 0;
    private VCardCodec mVCard;
    private static Object LOCK = new Object();

    public void init(int dataType) {
        int type = LocalDataImportUtil.dataTypeConvert(dataType);
        mVCard = VCardCodec.getVCard(type);
        lastOffset = 0;
    }

    public List getAllEntityFromFile2(String filePath, String fileName, int dataType, int number) {
        List entityList = new ArrayList();
        byte[] lenghtBuff = new byte[4];
        byte[] idBuff = new byte[4];
        FileInputStream fis = null;

        byte[] dataBuff = null;
        int id = 0;
        int len = 0;
        try {
            File file = new File(filePath, fileName);

            fis = new FileInputStream(file);
            // Resumes where the previous batch stopped; this is 0 right after init.
            fis.skip(lastOffset);
            // 读取联系人数据

            if (fis.read(lenghtBuff) == -1) {
                return entityList;
            }
            len = littleEndianBytes2Int(lenghtBuff);

            if (fis.read(idBuff) == -1) {
                return entityList;
            }
            id = littleEndianBytes2Int(idBuff);
            dataBuff = new byte[len];

            int s = 0;
            while (fis.read(dataBuff, 0, len) != -1) {
                // Example: a 100-byte record at offset 0 moves the offset to 108, which is the
                // start of the next length field.
                lastOffset = lastOffset + len + 8;
                String data = decryptBytesToString(dataBuff, CryptoUtil.getKey());
                BackupItem entity = null;
                if (data != null) {
                    entity = mVCard.parseVcard(data);
                }
                if (entity != null) {
                    // The writer stores -1 for an empty id, so -1 maps back to an empty source id.
                    entity.setSourceId(id == -1 ? "" : String.valueOf(id));
                    entityList.add(entity);
                }
                // This counts every record read, including ones that failed to decrypt or parse,
                // so number caps the records consumed rather than the items returned. A number of
                // 0 or less never matches, and the loop reads to the end of the file.
                s = s + 1;
                if (s == number || fis.read(lenghtBuff) == -1) {
                    break;
                }
                len = littleEndianBytes2Int(lenghtBuff);
                if (fis.read(idBuff) == -1) {
                    break;
                }
                id = littleEndianBytes2Int(idBuff);

                // 为下一条数据准备清空的缓冲区
                if (dataBuff == null || len != dataBuff.length) {
                    dataBuff = new byte[len];
                } else {
                    for (int i = 0; i < len; i++) {
                        dataBuff[i] = 0;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure discards the whole batch and returns null, while lastOffset keeps the
            // records already passed.
            entityList = null;
            LogUtil.e(TAG, "getAllEntityFromFile()" + e.toString());
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return entityList;
    }

    /**
     * Must match the StringUtil.intToBytes call the writer uses.
     */
    private static int littleEndianBytes2Int(byte[] bs) {
        synchronized (LOCK) {
            return StringUtil.bytesToInt(bs);
        }
    }

    public static String decryptBytesToString(byte[] data, byte[] key) {
        synchronized (LOCK) {
            String str = null;
            if (key == null || data == null) {
                return str;
            }
            byte[] tmpData = EncryptTool.decryptBytes(data, key);
            if (tmpData != null) {
                try {
                    str = new String(tmpData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.e(TAG, "decryptBytesToString Bytes to string e = " + e.toString());
                }
            }
            return str;
        }
    }
}
