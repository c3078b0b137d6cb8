/*
 * Pairs a nested Credential under tag 0 with three strings under tags 1 to 3, all required on
 * decode and written in the same tag order.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AuthRecord extends PrileLia {
	public Credential credential = null;

	public String userId = "";

	public String deviceId = "";

	public String sessionId = "";

	public AuthRecord() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.credential, 0);
		_os.write(this.userId, 1);
		_os.write(this.deviceId, 2);
		_os.write(this.sessionId, 3);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		// The decoder needs a Credential instance as a type template for tag 0; one is built on
		// the first decode and the static field keeps it for every later instance.
		if (cache_credential == null) {
			cache_credential = new Credential();
		}
		this.credential = (Credential) _is.read(cache_credential, 0, true);
		this.userId = _is.readString(1, true);
		this.deviceId = _is.readString(2, true);
		this.sessionId = _is.readString(3, true);
	}

	static Credential cache_credential;
}
