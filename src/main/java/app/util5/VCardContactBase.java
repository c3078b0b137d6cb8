/*
 * Computes a CRC32 checksum over a contact's vCard lines, with the backup filter type deciding
 * which lines enter the hashed text, and reports the item type as VCARD.
 */
package app.util5;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardEntity;
import com.tencent.belnonor.dao.object.VCardLine;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

abstract class VCardContactBase extends VCardEntity {
	@Override
	public long checksum(BackupItem.FilterType filterType) {
		CRC32 checkSuum = new CRC32();

		StringBuilder strData = new StringBuilder();

		byte[] bytes = null;
		try {
			if (filterType == BackupItem.FilterType.FILTER_CONTACT_NO_GROUP) {
				for (int i = 0; i < records.size(); i++) {
					VCardLine line = (VCardLine) records.get(i);
					if (line == null) {
						continue;
					}
					// A PHOTO line contributes part 1 and its binary data decoded as UTF-8, and
					// nothing when it has no data.
					if (line.getPart(0).equals("PHOTO")) {
						if (line.getData() != null) {
							strData.append(line.getPart(1));
							strData.append(new String(line.getData(), "UTF-8"));
						} 
					} else if (line.getPart(0).equals("CATEGORIES")) {
						continue;
					} else {
						strData.append(line.getPart(1));
						strData.append(line.getPart(2));
					}				
				}
			} else if (filterType == BackupItem.FilterType.FILTER_CONTACT_ALL_ITEMS) {
				// Same as the no-group filter, except that CATEGORIES lines count too.
				for (int i = 0; i < records.size(); i++) {
					VCardLine line = (VCardLine) records.get(i);
					if (line == null) {
						continue;
					}
					if (line.getPart(0).equals("PHOTO")) {
						if (line.getData() != null) {
							strData.append(line.getPart(1));
							strData.append(new String(line.getData(), "UTF-8"));
						} 
					} else {
						strData.append(line.getPart(1));
						strData.append(line.getPart(2));
					}				
				}
			} else if (filterType == BackupItem.FilterType.FILTER_CONTACT_ONLY_PHOTO) {
				// Only PHOTO lines contribute.
				for (int i = 0; i < records.size(); i++) {
					VCardLine line = (VCardLine) records.get(i);
					if (line == null) {
						continue;
					}
					if (line.getPart(0).equals("PHOTO")) {
						if (line.getData() != null) {
							strData.append(line.getPart(1));
							strData.append(new String(line.getData(), "UTF-8"));
						} 
					}
				}
			} else if (filterType == BackupItem.FilterType.FILTER_CONTACT_NO_PHOTO) {
				// Every non-PHOTO line contributes parts 1 and 2, CATEGORIES included.
				for (int i = 0; i < records.size(); i++) {
					VCardLine line = (VCardLine) records.get(i);
					if (line == null) {
						continue;
					}
					if (line.getPart(0).equals("PHOTO")) {
						continue;
					} else {
						strData.append(line.getPart(1));
						strData.append(line.getPart(2));
					}
				}
			}
			// Part 0 never enters the text. A filter matching none of the branches leaves the text
			// empty, and the CRC32 of no bytes is 0.
			bytes = strData.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// The checksum is also 0 when UTF-8 encoding is reported as unsupported.
			return 0;
		}
		checkSuum.update(bytes);
		return checkSuum.getValue();
	}

	@Override
	public BackupItem.ItemType getType() {
		return BackupItem.ItemType.VCARD;
	}
}
