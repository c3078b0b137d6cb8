package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class Range extends f_2 {
	public int start = 0;

	public int end = 0;

	public Range() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.start, 0);
		_os.a(this.end, 1);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.start = _is.a(this.start, 0, true);
		this.end = _is.a(this.end, 1, true);
	}
}
