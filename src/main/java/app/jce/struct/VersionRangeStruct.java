/*
 * A JCE struct of two ints at tags 0 and 1, with defaults of 3 and 2. writeTo leaves out any field
 * equal to its default, and readFrom restores that default when the tag is missing.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class VersionRangeStruct extends PrileLia {
	public int minVersion = 3;
	public int maxVersion = 2;

	@Override
	public PrileLia newInit() {
		return new VersionRangeStruct();
	}

	@Override
	public void readFrom(final JceInputStream _is) {
		this.minVersion = _is.read(this.minVersion, (byte) 0, false);
		this.maxVersion = _is.read(this.maxVersion, (byte) 1, false);
	}

	@Override
	public void writeTo(final JceOutputStream _os) {
		if (this.minVersion != 3) {
			_os.write(this.minVersion, (byte) 0);
		}
		if (this.maxVersion != 2) {
			_os.write(this.maxVersion, (byte) 1);
		}
	}
}
