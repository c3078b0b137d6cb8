/*
 * JCE response carrying resultCode at tag 0 and the data bytes at tag 1. Luban reads data as text
 * only when resultCode is 0.
 */
package eplb;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Response extends PrileLia {

	public int resultCode = 0;

	static byte[] DEFAULT_DATA = new byte[1];
	public byte[] data = null;

	static {
		DEFAULT_DATA[0] = 0;
	}

	public Response() {
	}

	@Override
	public void readFrom(JceInputStream _ois) {
		// Keeps 0 as the default when tag 0 is absent.
		resultCode = _ois.read(resultCode, 0, false);
		data = _ois.read(DEFAULT_DATA, 1, false);
	}

	@Override
	public void writeTo(JceOutputStream _oos) {
		_oos.write(resultCode, 0);
		if (data != null)
			_oos.write(data, 1);
	}
}
