/*
 * JCE request header with appName, functionName, method, timeout and the debug flag at tags 0 to
 * 4. Luban sets method to 0 for GET and 1 otherwise. Null strings are skipped on write; the
 * numbers and the flag are always written.
 */
package eplb;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class RequestHead extends PrileLia {
	
	public String appName = "";

	public String functionName = "";

	public int method = 0;

	public int timeout = 3000;

	public boolean debug = false;

	public RequestHead() {
	}

	@Override
	public void readFrom(JceInputStream _ois) {
		appName = _ois.readString(0, false);
		functionName = _ois.readString(1, false);
		// The field's current value is the default used when the tag is absent.
		method = _ois.read(method, 2, false);
		timeout = _ois.read(timeout, 3, false);
		debug = _ois.read(debug, 4, false);
	}

	@Override
	public void writeTo(JceOutputStream _oos) {
		if (appName != null)
			_oos.write(appName, 0);
		if (functionName != null)
			_oos.write(functionName, 1);
		_oos.write(method, 2);
		_oos.write(timeout, 3);
		_oos.write(debug, 4);
	}

}
