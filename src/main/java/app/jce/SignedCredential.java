package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class SignedCredential extends f_2 {
	public Credential credential = null;

	public String signature = "";

	public String nonce = "";

	public SignedCredential() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.credential, 0);
		_os.a(this.signature, 1);
		_os.a(this.nonce, 2);
	}

	@Override
	public void readFrom(d_2 _is) {
		if (cache_credential == null) {
			cache_credential = new Credential();
		}
		this.credential = (Credential) _is.a(cache_credential, 0, true);
		this.signature = _is.a(1, true);
		this.nonce = _is.a(2, true);
	}

	static Credential cache_credential;
}
