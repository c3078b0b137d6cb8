/*
 * Wraps one int status under tag 0, written by writeTo and required when readFrom decodes it.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Status2 extends PrileLia {
	public int status = 0;

	public Status2() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.status, 0);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.status = _is.read(this.status, 0, true);
	}
}
