/*
 * Pairs an int code at tag 0 with a boolean at tag 1; both are written unconditionally and read
 * back as required tags.
 */
package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class FlagState extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(code, 0);
		_os.write(enabled, 1);
	}

	public void readFrom(JceInputStream _is) {
		this.code = _is.read(this.code, 0, true);
		this.enabled = _is.read(this.enabled, 1, true);
	}

	public int code = 0;
	public boolean enabled = false;
	static int tagC;
}
