package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TripleInt extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(retCode, 0);
		_os.write(steps, 1);
		_os.write(baseStep, 2);
	}

	public void readFrom(JceInputStream _is) {
		this.retCode = _is.read(this.retCode, 0, true);
		this.steps = _is.read(this.steps, 1, true);
		// Tag 2 is optional; when it is absent, baseStep keeps its current value, 0 for a new object.
		this.baseStep = _is.read(this.baseStep, 2, false);
	}

	public int retCode = 0;
	public int steps = 0;
	public int baseStep = 0;
	static int tagD;
}
