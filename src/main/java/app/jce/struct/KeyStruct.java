/*
 * A JCE struct holding one string at tag 0. readFrom treats the tag as optional, and writeTo skips
 * it when the key is null.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class KeyStruct extends PrileLia {
	public String key = "";

	@Override
	public PrileLia newInit() {
		return new KeyStruct();
	}

	@Override
	public void readFrom(final JceInputStream _is) {
		this.key = _is.readString((byte) 0, false);
	}

	@Override
	public void writeTo(final JceOutputStream _os) {
		if (this.key != null) {
			_os.write(this.key, (byte) 0);
		}
	}
}
