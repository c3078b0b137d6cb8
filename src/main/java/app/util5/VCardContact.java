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

	/**
	 * Returns the first line whose property name (part 0) is type, or null when the contact has
	 * none.
	 */
	public VCardLine getRecord(String type) {
		for (int i = 0; i < records.size(); i++) {
			VCardLine line = (VCardLine) records.get(i);
			if (line != null && type.equals(line.getPart(0))) {
				return line;
			}
		}
		return null;
	}

	/**
	 * Puts the contact into one group: every CATEGORIES line is replaced by a single line holding
	 * groupName.
	 */
	public void setGroupName(String groupName) {
		clearGroupInfo();
		VCardLine line = new VCardLine();
		line.appendPart(0, "CATEGORIES");
		line.appendPart(2, groupName);
		records.add(line);
	}

	/**
	 * Removes every CATEGORIES line, so the contact belongs to no group.
	 */
	public void clearGroupInfo() {
		for (int i = records.size() - 1; i >= 0; i--) {
			VCardLine line = (VCardLine) records.get(i);
			if (line != null && "CATEGORIES".equals(line.getPart(0))) {
				records.remove(i);
			}
		}
	}
}
