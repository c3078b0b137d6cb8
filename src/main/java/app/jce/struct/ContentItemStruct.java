/*
 * A JCE-serialized content item. Scalar fields use tags 0 to 4 and nested structs use tags 11 to
 * 14. It can be ordered by its scalar fields.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class ContentItemStruct extends PrileLia implements Comparable {
	/**
	 * These shared instances are handed to the input stream as type templates when the nested
	 * fields at tags 11 to 14 are read. They are created once in the static block.
	 */
	static LongFlagRecord cache$card;
	static FloatRecord cache$extra;
	static SyncStatusStruct cache$config;
	static FlagPair cache$action;

	public int type = 0;
	public long timestamp = 0;
	public double score = 0;
	public String text = "";
	public boolean isRead = false;
	public LongFlagRecord card = null;
	public FloatRecord extra = null;
	public SyncStatusStruct config = null;
	public FlagPair action = null;

	static {
		ContentItemStruct.cache$card = new LongFlagRecord();
		ContentItemStruct.cache$extra = new FloatRecord();
		ContentItemStruct.cache$config = new SyncStatusStruct();
		ContentItemStruct.cache$action = new FlagPair();
	}

	@Override
	public int compareTo(final Object anObject) {
		final ContentItemStruct otherObject = (ContentItemStruct) anObject;
		return this.compareFields(otherObject);
	}

	@Override
	public PrileLia newInit() {
		return new ContentItemStruct();
	}

	@Override
	public void readFrom(final JceInputStream _is) {
		// Every tag is optional. When a tag is missing, a scalar keeps the field's current value,
		// which is its default on a new instance.
		this.type = _is.read(this.type, (byte) 0, false);
		this.timestamp = _is.read(this.timestamp, (byte) 1, false);
		this.score = _is.read(this.score, (byte) 2, false);
		this.text = _is.readString((byte) 3, false);
		this.isRead = _is.read(this.isRead, (byte) 4, false);
		this.card = (LongFlagRecord) _is.read(ContentItemStruct.cache$card,
				(byte) 11, false);
		this.extra = (FloatRecord) _is.read(ContentItemStruct.cache$extra,
				(byte) 12, false);
		this.config = (SyncStatusStruct) _is.read(
				ContentItemStruct.cache$config, (byte) 13, false);
		this.action = (FlagPair) _is.read(ContentItemStruct.cache$action,
				(byte) 14, false);
	}

	@Override
	public void writeTo(final JceOutputStream _os) {
		// Numbers equal to 0, and null text or nested structs, are left out of the output, so a
		// reader falls back to its own defaults. isRead is always written.
		if (this.type != 0) {
			_os.write(this.type, (byte) 0);
		}
		if (this.timestamp != 0) {
			_os.write(this.timestamp, (byte) 1);
		}
		if (this.score != 0) {
			_os.write(this.score, (byte) 2);
		}
		if (this.text != null) {
			_os.write(this.text, (byte) 3);
		}
		_os.write(this.isRead, (byte) 4);
		if (this.card != null) {
			_os.write(this.card, (byte) 11);
		}
		if (this.extra != null) {
			_os.write(this.extra, (byte) 12);
		}
		if (this.config != null) {
			_os.write(this.config, (byte) 13);
		}
		if (this.action != null) {
			_os.write(this.action, (byte) 14);
		}
	}

	/**
	 * Compares type, then timestamp, score, text and isRead, and returns the first non-zero
	 * result. For example, equal types with timestamps 10 and 20 give a negative value. The nested
	 * structs are never compared.
	 */
	public int compareFields(final ContentItemStruct other) {
		final int[] fieldComp = { JceUtil.compareTo(this.type, other.type),
				JceUtil.compareTo(this.timestamp, other.timestamp),
				JceUtil.compareTo(this.score, other.score),
				JceUtil.compareTo(this.text, other.text),
				JceUtil.compareTo(this.isRead, other.isRead) };
		for (int i = 0; i < fieldComp.length; i++) {
			if (fieldComp[i] != 0) {
				return fieldComp[i];
			}
		}
		return 0;
	}
}
