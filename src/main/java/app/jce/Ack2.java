/*
 * Wraps a single int result under tag 0, written by writeTo and required when readFrom decodes it.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Ack2 extends PrileLia {
	public int result = 0;

	public Ack2() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.result, 0);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.result = _is.read(this.result, 0, true);
	}
}
