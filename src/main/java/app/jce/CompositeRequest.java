package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class CompositeRequest extends f_2 {
	public int id = 0;

	public HeaderInfo header = null;

	public BodyInfo body = null;

	public CompositeRequest() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.id, 0);
		_os.a(this.header, 1);
		_os.a(this.body, 2);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.id = _is.a(this.id, 0, true);
		this.header = (HeaderInfo) _is.a(cache_header, 1, true);
		this.body = (BodyInfo) _is.a(cache_body, 2, true);
	}

	static int cache_id = 0;

	static HeaderInfo cache_header = new HeaderInfo();

	static BodyInfo cache_body = new BodyInfo();
}
