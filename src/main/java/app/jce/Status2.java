package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class Status2 extends f_2 {
	public int status = 0;

	public Status2() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.status, 0);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.status = _is.a(this.status, 0, true);
	}
}
