/*
 * Tags SMS items with the VMESSAGE type and fingerprints their records with CRC32, the same way as
 * the call-log entity.
 */
package com.tencent.belnonor.dao.object;

import app.transfer.BackupItem.FilterType;
import app.transfer.BackupItem.ItemType;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class SmsEntity extends VCardEntity {
	
	@Override
	public long checksum(FilterType type) {
		CRC32 crc = new  CRC32();
		StringBuilder buffer = new StringBuilder();
		byte[] source = null;
		
		// The checksum covers only part 2 of each non-null record, in list order and without
		// separators; keys, labels and the filter type play no part.
		for (int i = 0; i < records.size(); i++) {
			VCardLine record = (VCardLine)records.get(i);
			
			if (record == null)
				continue;
			
			buffer.append(record.getPart(2));
		}
		
		try {
			source = buffer.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		}
		
		crc.update(source);		
		
		return crc.getValue();
	}

	@Override
	public ItemType getType() {
		return ItemType.VMESSAGE;
	}

}
