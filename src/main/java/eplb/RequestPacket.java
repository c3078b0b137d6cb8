/*
 * JCE request envelope: the header at tag 0, a string map at tag 1 and the raw body bytes at tag
 * 2. Each null field is left out on write, and all three are optional on read.
 */
package eplb;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

public final class RequestPacket extends PrileLia {

	/**
	 * Sample values that tell the reader each field's type; the static block gives the map and the
	 * array one element each, so they carry type samples.
	 */
	static RequestHead DEFAULT_HEAD = new RequestHead();
	public RequestHead head = null;

	static Map<String, String> DEFAULT_PARAMS = new HashMap<String, String>();
	public Map<String, String> params = null;

	static byte[] DEFAULT_BODY = new byte[1];
	public byte[] body = null;

	static {
		DEFAULT_PARAMS.put("", "");
		DEFAULT_BODY[0] = 0;
	}

	public RequestPacket() {
	}

	@Override
	public void readFrom(JceInputStream _ois) {
		head = (RequestHead) _ois.read(DEFAULT_HEAD, 0, false);
		params = (Map<String, String>) _ois.read(DEFAULT_PARAMS, 1, false);
		body = _ois.read(DEFAULT_BODY, 2, false);
	}

	@Override
	public void writeTo(JceOutputStream _oos) {
		if (head != null)
			_oos.write(head, 0);
		if (params != null)
			_oos.write(params, 1);
		if (body != null)
			_oos.write(body, 2);
	}
}
