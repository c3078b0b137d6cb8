/*
 * Serializes a list of backup items into an encrypted record file. Each item is first turned into
 * vCard data by the codec for the converted data type. Each vCard is then encrypted and appended
 * as one record: a 4-byte length, a 4-byte numeric id and the encrypted bytes. The file is opened
 * in append mode, so successive calls extend the same file. The reader in LocalIEntityFileDataHelp
 * walks these records using the same layout.
 */
package com.tencent.transfer.services.localdata.process;

import android.text.TextUtils;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.common.util.CryptoUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class LocalIEntityDataProcess {

    public static boolean writeIEntity2File(List detailList, int dataType, String filePath, String fileName) {
        if (detailList == null || detailList.size() == 0) {
            return false;
        }
        int type = LocalDataImportUtil.dataTypeConvert(dataType);
        LinkedList temps = generateVCardBytes(detailList, type);
        int result = writeVcard2File(temps, type, filePath, fileName);
        // Only -1 counts as failure, so a run in which every record failed to encrypt (count 0)
        // still returns true.
        return result == -1 ? false : true;
    }

    /**
     * 首先先将获取到的数据, 按照VCard标准来操作, 使每个联系人变为一个vCard
     */
    protected static LinkedList generateVCardBytes(List detailList, int type) {
        if (detailList == null || detailList.size() == 0) {
            return null;
        }

        VCardCodec vCard = VCardCodec.getVCard(type);
        int length = detailList.size();

        LinkedList temps = new LinkedList();
        ContactVCard vcard = null;

        for (int k = 0; k < length; k++) {
            vcard = new ContactVCard();
            // This always reads index 0 and removes it below, so the loop consumes the caller's
            // list front to back and leaves it empty. k only counts the iterations.
            vcard.id = ((BackupItem) detailList.get(0)).getSourceId();
            vcard.data = vCard.composeVcard4LocalSync((BackupItem) detailList.get(0));
            temps.add(vcard);
            detailList.remove(0);
        }
        return temps;
    }

    private static int writeVcard2File(LinkedList temps, int type, String filePath, String fileName) {
        if (temps == null || temps.size() == 0) {
            return -1;
        }
        FileOutputStream fos = null;
        int count = 0;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // In append mode, records from earlier calls stay in place, and the reader uses each
            // record's length to find where the next one starts.
            fos = new FileOutputStream(filePath + "/" + fileName, true);
            int contactNum = temps.size();
            for (int i = 0; i < contactNum; i++) {
                ContactVCard vcard = (ContactVCard) temps.poll();
                if (vcard != null) {
                    byte[] data = EncryptTool.encryptBytes(vcard.data, CryptoUtil.getKey());

                    // A record whose encryption yields null is skipped entirely and is not
                    // counted.
                    if (data != null) {
                        // 写入长度
                        fos.write(StringUtil.intToBytes(data.length));
                        // 写入ID
                        if (TextUtils.isEmpty(vcard.id)) {
                            fos.write(StringUtil.intToBytes(-1));
                        } else {
                            // A non-numeric id throws here. That exception is caught below and
                            // turns the whole result into -1, but records already written stay in
                            // the file.
                            fos.write(StringUtil.intToBytes(Integer.valueOf(vcard.id)));
                        }

                        fos.write(data);
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = -1;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }
}
