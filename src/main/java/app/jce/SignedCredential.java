/*
 * Bundles a Credential at tag 0 with a signature string and a nonce string at tags 1 and 2, all
 * written unconditionally and required on decode.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class SignedCredential extends PrileLia {
	public Credential credential = null;

	public String signature = "";

	public String nonce = "";

	public SignedCredential() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.credential, 0);
		_os.write(this.signature, 1);
		_os.write(this.nonce, 2);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		// The Credential template is built once on the first decode and reused through the static
		// field.
		if (cache_credential == null) {
			cache_credential = new Credential();
		}
		this.credential = (Credential) _is.read(cache_credential, 0, true);
		this.signature = _is.readString(1, true);
		this.nonce = _is.readString(2, true);
	}

	static Credential cache_credential;
}
