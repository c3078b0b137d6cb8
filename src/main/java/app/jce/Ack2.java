package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class Ack2 extends f_2 {
	public int result = 0;

	public Ack2() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.result, 0);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.result = _is.a(this.result, 0, true);
	}
}
