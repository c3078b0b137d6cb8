/*
 * A JCE struct of six ints at tags 0 to 5. Each int defaults to 0, is left out of the output when
 * zero, and is read as optional, so a missing tag keeps the field's current value.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class SortableInfoStruct extends PrileLia implements Comparable {
	public int major = 0;
	public int minor = 0;
	public int patch = 0;
	public int build = 0;
	public int revision = 0;
	public int channel = 0;

	/**
	 * The argument is cast without a check, so comparing against anything other than a
	 * SortableInfoStruct throws ClassCastException.
	 */
	@Override
	public int compareTo(final Object anObject) {
		final SortableInfoStruct otherObject = (SortableInfoStruct) anObject;
		return this.compareFields(otherObject);
	}

	@Override
	public PrileLia newInit() {
		return new SortableInfoStruct();
	}

	@Override
	public void readFrom(final JceInputStream _is) {
		this.major = _is.read(this.major, (byte) 0, false);
		this.minor = _is.read(this.minor, (byte) 1, false);
		this.patch = _is.read(this.patch, (byte) 2, false);
		this.build = _is.read(this.build, (byte) 3, false);
		this.revision = _is.read(this.revision, (byte) 4, false);
		this.channel = _is.read(this.channel, (byte) 5, false);
	}

	@Override
	public void writeTo(final JceOutputStream _os) {
		if (this.major != 0) {
			_os.write(this.major, (byte) 0);
		}
		if (this.minor != 0) {
			_os.write(this.minor, (byte) 1);
		}
		if (this.patch != 0) {
			_os.write(this.patch, (byte) 2);
		}
		if (this.build != 0) {
			_os.write(this.build, (byte) 3);
		}
		if (this.revision != 0) {
			_os.write(this.revision, (byte) 4);
		}
		if (this.channel != 0) {
			_os.write(this.channel, (byte) 5);
		}
	}

	/**
	 * The order is lexicographic over major, minor, patch, build, revision and channel, and the
	 * first differing field decides. For example, 2.0.0.0.0.1 against 2.0.0.0.0.3 differs only in
	 * channel and gives a negative value.
	 */
	public int compareFields(final SortableInfoStruct other) {
		final int[] fieldComp = { JceUtil.compareTo(this.major, other.major),
				JceUtil.compareTo(this.minor, other.minor),
				JceUtil.compareTo(this.patch, other.patch),
				JceUtil.compareTo(this.build, other.build),
				JceUtil.compareTo(this.revision, other.revision),
				JceUtil.compareTo(this.channel, other.channel) };
		for (int i = 0; i < fieldComp.length; i++) {
			if (fieldComp[i] != 0) {
				return fieldComp[i];
			}
		}
		return 0;
	}
}
