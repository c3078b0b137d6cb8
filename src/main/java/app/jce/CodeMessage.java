package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class CodeMessage extends f_2 {
	public int code = 0;

	public int subCode = 0;

	public String message = "";

	public CodeMessage() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.code, 0);
		_os.a(this.subCode, 1);
		if (null != this.message) {
			_os.a(this.message, 2);
		}
	}

	@Override
	public void readFrom(d_2 _is) {
		this.code = _is.a(this.code, 0, true);
		this.subCode = _is.a(this.subCode, 1, true);
		this.message = _is.a(2, false);
	}

	static int cache_code = 0;
}
