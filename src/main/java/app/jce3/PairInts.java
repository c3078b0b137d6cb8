/*
 * Carries two int codes, retCode at tag 0 and resultCode at tag 1; writeTo always emits both and
 * readFrom requires both, using the current field values as read templates.
 */
package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class PairInts extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(retCode, 0);
		_os.write(resultCode, 1);
	}

	public void readFrom(JceInputStream _is) {
		this.retCode = _is.read(this.retCode, 0, true);
		this.resultCode = _is.read(this.resultCode, 1, true);
	}

	public int retCode = 0;
	public int resultCode = 0;
	static int tagC;
	static int tagD;
}
