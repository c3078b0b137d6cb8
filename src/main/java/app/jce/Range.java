/*
 * Encodes a start int and an end int under tags 0 and 1, both required on decode; nothing here
 * checks that start does not exceed end.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Range extends PrileLia {
	public int start = 0;

	public int end = 0;

	public Range() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.start, 0);
		_os.write(this.end, 1);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.start = _is.read(this.start, 0, true);
		this.end = _is.read(this.end, 1, true);
	}
}
