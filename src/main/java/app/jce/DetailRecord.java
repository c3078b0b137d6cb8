/*
 * Describes one record with twenty-five tagged fields, tags 0 to 24. Tags 0 to 10, ending with the
 * nested ItemInfo2 meta, are required when decoding. Tags 11 to 24 are optional, so streams that
 * stop after tag 10 still decode. Bundle2 carries lists of these records.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class DetailRecord extends PrileLia {
	public int recordId = 0;

	public int typeId = 0;

	public int sourceId = 0;

	/**
	 * This field is a byte, so tag 3 is encoded and read as a byte, not an int; category at tag 9
	 * is handled the same way.
	 */
	public byte kind = 0;

	public int startTime = 0;

	public int endTime = 0;

	public int duration = 0;

	public int priority = 0;

	public int weight = 0;

	public byte category = 0;

	public ItemInfo2 meta = null;

	public int rank = 0;

	public int score = 0;

	public String title = "";

	public int width = 0;

	public int height = 0;

	public String caption = "";

	public int quality = 0;

	public String summary = "";

	public String detail = "";

	/**
	 * minLevel, maxLevel and extra default to -1 instead of 0. A fresh record decoding a stream
	 * without tags 20, 21 or 24 keeps -1 for each of them.
	 */
	public int minLevel = -1;

	public int maxLevel = -1;

	public int state = 0;

	public String remark = "";

	public int extra = -1;

	public DetailRecord() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.recordId, 0);
		_os.write(this.typeId, 1);
		_os.write(this.sourceId, 2);
		_os.write(this.kind, 3);
		_os.write(this.startTime, 4);
		_os.write(this.endTime, 5);
		_os.write(this.duration, 6);
		_os.write(this.priority, 7);
		_os.write(this.weight, 8);
		_os.write(this.category, 9);
		_os.write(this.meta, 10);
		_os.write(this.rank, 11);
		_os.write(this.score, 12);
		// The five optional strings are written only when they are non-null, while the optional
		// numeric fields are written unconditionally.
		if (null != this.title) {
			_os.write(this.title, 13);
		}
		_os.write(this.width, 14);
		_os.write(this.height, 15);
		if (null != this.caption) {
			_os.write(this.caption, 16);
		}
		_os.write(this.quality, 17);
		if (null != this.summary) {
			_os.write(this.summary, 18);
		}
		if (null != this.detail) {
			_os.write(this.detail, 19);
		}
		_os.write(this.minLevel, 20);
		_os.write(this.maxLevel, 21);
		_os.write(this.state, 22);
		if (null != this.remark) {
			_os.write(this.remark, 23);
		}
		_os.write(this.extra, 24);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.recordId = _is.read(this.recordId, 0, true);
		this.typeId = _is.read(this.typeId, 1, true);
		this.sourceId = _is.read(this.sourceId, 2, true);
		this.kind = _is.read(this.kind, 3, true);
		this.startTime = _is.read(this.startTime, 4, true);
		this.endTime = _is.read(this.endTime, 5, true);
		this.duration = _is.read(this.duration, 6, true);
		this.priority = _is.read(this.priority, 7, true);
		this.weight = _is.read(this.weight, 8, true);
		this.category = _is.read(this.category, 9, true);
		// The ItemInfo2 template is built on the first decode and reused by every later one
		// through the static field.
		if (cache_meta == null) {
			cache_meta = new ItemInfo2();
		}
		this.meta = (ItemInfo2) _is.read(cache_meta, 10, true);
		// From this read on, each tag is optional and falls back to the field's current value, so
		// a reused instance keeps its earlier values for any absent tags.
		this.rank = _is.read(this.rank, 11, false);
		this.score = _is.read(this.score, 12, false);
		this.title = _is.readString(13, false);
		this.width = _is.read(this.width, 14, false);
		this.height = _is.read(this.height, 15, false);
		this.caption = _is.readString(16, false);
		this.quality = _is.read(this.quality, 17, false);
		this.summary = _is.readString(18, false);
		this.detail = _is.readString(19, false);
		this.minLevel = _is.read(this.minLevel, 20, false);
		this.maxLevel = _is.read(this.maxLevel, 21, false);
		this.state = _is.read(this.state, 22, false);
		this.remark = _is.readString(23, false);
		this.extra = _is.read(this.extra, 24, false);
	}

	static ItemInfo2 cache_meta;
}
