/*
 * Carries a code and a subCode, both required on decode, plus an optional message string under tag
 * 2 that writeTo skips when it is null.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class CodeMessage extends PrileLia {
	public int code = 0;

	public int subCode = 0;

	public String message = "";

	public CodeMessage() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.code, 0);
		_os.write(this.subCode, 1);
		if (null != this.message) {
			_os.write(this.message, 2);
		}
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.code = _is.read(this.code, 0, true);
		this.subCode = _is.read(this.subCode, 1, true);
		// Reading tag 2 as not required lets streams that lack a message still decode.
		this.message = _is.readString(2, false);
	}

	static int cache_code = 0;
}
