/*
 * A JCE struct holding one string name at tag 0. readFrom treats the tag as optional, and writeTo
 * leaves the tag out when the name is null.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NameStruct extends PrileLia {
	public String name = "";

	@Override
	public PrileLia newInit() {
		return new NameStruct();
	}

	@Override
	public void readFrom(final JceInputStream _is) {
		this.name = _is.readString((byte) 0, false);
	}

	@Override
	public void writeTo(final JceOutputStream _os) {
		if (this.name != null) {
			_os.write(this.name, (byte) 0);
		}
	}
}
