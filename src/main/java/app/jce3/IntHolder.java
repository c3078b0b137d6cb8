/*
 * Wraps a single int as required tag 0; readFrom passes the current value to read, so the int
 * overload decodes it.
 */
package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IntHolder extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(value, 0);
	}

	public void readFrom(JceInputStream _is) {
		this.value = _is.read(this.value, 0, true);
	}

	public IntHolder() {
	}

	public int value = 0;

	static int tagB;
}
