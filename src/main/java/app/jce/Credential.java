package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class Credential extends f_2 {
	public String token = "";

	public int expireTime = 0;

	public String secret = "";

	public String scope = "";

	public Credential() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.token, 0);
		_os.a(this.expireTime, 1);
		_os.a(this.secret, 2);
		_os.a(this.scope, 3);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.token = _is.a(0, true);
		this.expireTime = _is.a(this.expireTime, 1, true);
		this.secret = _is.a(2, true);
		this.scope = _is.a(3, true);
	}
}
