package app.util5;

import app.util.Md5Utils;
import com.tencent.belnonor.dao.object.VCardLine;

public class VCardContact extends VCardContactBase {
	/**
	 * Stays -1 until setRowId is called.
	 */
	private long rowId = -1;

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public long getRowId() {
		return rowId;
	}

	// Returns the digest of the first photo's data, or null without a photo
	public byte[] getPhoto() {
		byte[] photo = null;
		for (int i = 0; i < records.size(); i++) {
			VCardLine line = (VCardLine) records.get(i);
			if (line != null) {
				if (line.getPart(0).equals("PHOTO")) {
					// The loop stops at the first PHOTO line, so a null payload there gives null
					// even if later photos exist.
					photo = line.getData();
					break;
				}
			}
		}
		if (null == photo) {
			return null;
		}
		return Md5Utils.md5Digest(photo);
	}
}
