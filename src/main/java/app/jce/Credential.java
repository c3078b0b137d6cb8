/*
 * Encodes a token, an int expireTime, a secret and a scope under tags 0 to 3. Each field is
 * written unconditionally and is required on decode. AuthRecord, CredentialHolder, NameList and
 * SignedCredential nest this type as a sub-structure.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Credential extends PrileLia {
	public String token = "";

	public int expireTime = 0;

	public String secret = "";

	public String scope = "";

	public Credential() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.token, 0);
		_os.write(this.expireTime, 1);
		_os.write(this.secret, 2);
		_os.write(this.scope, 3);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.token = _is.readString(0, true);
		this.expireTime = _is.read(this.expireTime, 1, true);
		this.secret = _is.readString(2, true);
		this.scope = _is.readString(3, true);
	}
}
