/*
 * Base for backup items that hold an ordered list of VCardLine records plus a source id, an
 * optional item list and a read cursor. Readers iterate with isChanged to rewind, isDeleted to
 * test for the end, getContact to read the current record and isEmpty to advance, as VCard4SMS
 * does when composing.
 */
package com.tencent.belnonor.dao.object;

import app.transfer.BackupItem;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class VCardEntity implements BackupItem {
	protected String text;
	public ArrayList records;
	protected List list;

	protected int cursor;
	protected boolean ready;

	protected VCardEntity() {
		cursor = 0;
		records = new ArrayList();
		text = "";
	}

	@Override
	public void setSourceId(String recordID) {
		text = recordID;
	}

	public void addRecords(ArrayList records) {
		if (records != null) {
			this.records.addAll(records);
		}
	}

	public void setList(List list) {
		this.list = list;
	}

	@Override
	public boolean bindContact(VCardLine contactLine) {
		// Removes the first record equal to the argument, and VCardLine equality looks only at key
		// and value.
		return records.remove(contactLine);
	}

	@Override
	public String getSourceId() {
		return text;
	}

	@Override
	public void setContact(VCardLine pData) {
		if (pData != null) {
			records.add(pData);
		}
	}

	/**
	 * Call only while isDeleted is false: past the end with a non-empty list, get throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public VCardLine getContact() {
		if (isUploaded())
			return null;

		return (VCardLine) records.get(cursor);
	}


	@Override
	public boolean isEmpty() {
		cursor++;
		return true;
	}

	@Override
	public boolean isChanged() {
		if (records.size() > 0) {
			cursor = 0;
			return true;
		}

		return false;
	}


	@Override
	public boolean isDeleted() {
		return (cursor >= records.size());
	}

	@Override
	public boolean isUploaded() {
		return (records.size() <= 0) ? true : false;
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public List getItems() {
		return list;
	}

	/**
	 * True when the entry carries a PHOTO line: its photo data is already compressed, so a pack
	 * stores such an entry without deflating it.
	 */
	public boolean skipCompression() {
		for (Iterator it = records.iterator(); it.hasNext();) {
			VCardLine line = (VCardLine) it.next();
			if (line != null && "PHOTO".equals(line.getPart(0))) {
				return true;
			}
		}
		return false;
	}

	public int estimateSize() {
		int size = 0;

		for (Iterator it = records.iterator(); it.hasNext();) {
			size += ((VCardLine) it.next()).estimateSize();
		}
		if (list != null)
			size += list.size() << 4;

		// Example: one record estimating 63, no list and source id "ab" give 63 + 43 + 4 + 72 =
		// 182.
		return size + 43 + (text.length() << 1) + 72;
	}
}
