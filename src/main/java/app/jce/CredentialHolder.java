package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class CredentialHolder extends f_2 {
	public Credential credential = null;

	public CredentialHolder() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.credential, 0);
	}

	@Override
	public void readFrom(d_2 _is) {
		if (cache_credential == null) {
			cache_credential = new Credential();
		}
		this.credential = (Credential) _is.a(cache_credential, 0, true);
	}

	static Credential cache_credential;
}
