package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class AuthRecord extends f_2 {
	public Credential credential = null;

	public String userId = "";

	public String deviceId = "";

	public String sessionId = "";

	public AuthRecord() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.credential, 0);
		_os.a(this.userId, 1);
		_os.a(this.deviceId, 2);
		_os.a(this.sessionId, 3);
	}

	@Override
	public void readFrom(d_2 _is) {
		if (cache_credential == null) {
			cache_credential = new Credential();
		}
		this.credential = (Credential) _is.a(cache_credential, 0, true);
		this.userId = _is.a(1, true);
		this.deviceId = _is.a(2, true);
		this.sessionId = _is.a(3, true);
	}

	static Credential cache_credential;
}
