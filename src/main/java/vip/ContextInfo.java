/*
 * Two-field message holding a header struct at tag 0 and a session id at tag 1; readFrom and
 * writeTo must use the same tags and order to stay compatible with each other.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ContextInfo extends PrileLia {

	/**
	 * Shared by all instances and passed to read as the prototype for tag 0.
	 */
	static TextInfo defaultHeader = new TextInfo();

	/**
	 * 头
	 */
	public TextInfo header = null;

	/**
	 * sessionId
	 */
	public String sessionId = "";

	@Override
	public void readFrom(JceInputStream _is) {
		// The true flag marks both fields as required when reading.
		this.header = (TextInfo) _is.read(defaultHeader, 0, true);
		this.sessionId = _is.readString(1, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.header, 0);
		_os.write(this.sessionId, 1);
	}

}
