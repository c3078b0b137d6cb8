/*
 * A JCE struct of four ints at tags 0 to 3. writeTo leaves out any zero field, and readFrom keeps
 * the field's current value, which is 0 on a new instance, when its tag is absent.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class QuadVersionStruct extends PrileLia implements Comparable {
	public int major = 0;
	public int minor = 0;
	public int patch = 0;
	public int build = 0;

	@Override
	public int compareTo(final Object anObject) {
		final QuadVersionStruct otherObject = (QuadVersionStruct) anObject;
		return this.compareFields(otherObject);
	}

	@Override
	public PrileLia newInit() {
		return new QuadVersionStruct();
	}

	@Override
	public void readFrom(final JceInputStream _is) {
		this.major = _is.read(this.major, (byte) 0, false);
		this.minor = _is.read(this.minor, (byte) 1, false);
		this.patch = _is.read(this.patch, (byte) 2, false);
		this.build = _is.read(this.build, (byte) 3, false);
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
	}

	public int compareFields(final QuadVersionStruct other) {
		final int[] fieldComp = { JceUtil.compareTo(this.major, other.major),
				JceUtil.compareTo(this.minor, other.minor),
				JceUtil.compareTo(this.patch, other.patch),
				JceUtil.compareTo(this.build, other.build) };
		for (int i = 0; i < fieldComp.length; i++) {
			if (fieldComp[i] != 0) {
				return fieldComp[i];
			}
		}
		return 0;
	}
}
