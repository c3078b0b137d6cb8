/*
 * Wraps a single Credential under tag 0, which is required on decode.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class CredentialHolder extends PrileLia {
	public Credential credential = null;

	public CredentialHolder() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.credential, 0);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		// A Credential template is built on the first decode and kept in the static field, so the
		// decoder knows which type to create for tag 0.
		if (cache_credential == null) {
			cache_credential = new Credential();
		}
		this.credential = (Credential) _is.read(cache_credential, 0, true);
	}

	static Credential cache_credential;
}
