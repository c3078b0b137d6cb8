package com.tencent.transfer.services.dataprovider.object;

import app.transfer.BackupItem.FilterType;
import app.transfer.BackupItem.ItemType;
import com.tencent.belnonor.dao.object.VCardEntity;
import com.tencent.belnonor.dao.object.VCardLine;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * A browser bookmark (VBOOKMARK) with its properties.
 */
public class BookmarkData extends VCardEntity {

    @Override
    public ItemType getType() {
        return ItemType.VBOOKMARK;
    }

    /**
     * CRC32 over the UTF-8 bytes of the values in record order, whatever the filter.
     */
    @Override
    public long checksum(FilterType type) {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < records.size(); i++) {
            VCardLine record = (VCardLine) records.get(i);
            if (record != null) {
                values.append(record.getPart(2));
            }
        }
        CRC32 crc = new CRC32();
        try {
            crc.update(values.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        return crc.getValue();
    }
}
