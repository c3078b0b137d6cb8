package app.util5;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardEntity;
import com.tencent.belnonor.dao.object.VCardLine;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * Tags itself as a VWBLIST item and derives its checksum from the records list it inherits.
 */
public class WbListItem extends VCardEntity {

    @Override
    public BackupItem.ItemType getType() {
        return BackupItem.ItemType.VWBLIST;
    }

	/**
	 * Computes a CRC32 over the UTF-8 bytes of part 2 of each non-null record, joined with no
	 * separator, so ["ab","c"] and ["a","bc"] give the same value. The filter argument is not
	 * used, and an encoding failure returns 0.
	 */
	@Override
	public long checksum(BackupItem.FilterType ftype) {
        CRC32 crc32 = new CRC32();
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<records.size(); i++) {
            VCardLine item = (VCardLine)records.get(i);
            if (item != null) {
                 sb.append(item.getPart(2));
            }
        }
        String nameString = sb.toString();
        byte[] byteresult = null;
        try {
            byteresult = nameString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }
        crc32.update(byteresult);
        return crc32.getValue();
	}
}
