package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TripleInt extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(first, 0);
		_os.write(second, 1);
		_os.write(third, 2);
	}

	public void readFrom(JceInputStream _is) {
		this.first = _is.read(this.first, 0, true);
		this.second = _is.read(this.second, 1, true);
		// Tag 2 is optional; when it is absent, third keeps its current value, 0 for a new object.
		this.third = _is.read(this.third, 2, false);
	}

	public int first = 0;
	public int second = 0;
	public int third = 0;
	static int tagD;
}
