package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class PairInts extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(left, 0);
		_os.write(right, 1);
	}

	public void readFrom(JceInputStream _is) {
		// Both tags are required on read, so the writer must always send 0 and 1.
		this.left = _is.read(this.left, 0, true);
		this.right = _is.read(this.right, 1, true);
	}

	public int left = 0;
	public int right = 0;
	static int tagC;
	static int tagD;
}
