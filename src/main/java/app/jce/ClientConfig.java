/*
 * Holds client settings as seventeen tagged fields, tags 0 to 16, of which tags 0 to 3 are
 * required on decode and the rest are optional. writeTo and readFrom must agree on every tag
 * number. The four nullable fields (channel, tags, region and payload) are left out of the stream
 * when null.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class ClientConfig extends PrileLia {
	public int version = 0;

	public String appId = "";

	public String appKey = "";

	public int platform = 0;

	public String channel = "";

	public int retryCount = 0;

	public int timeout = 0;

	public int maxSize = 0;

	/**
	 * Starts at 1 rather than 0, and readFrom passes the current value as the fallback, so a fresh
	 * instance decoding a stream without tag 8 ends up with level 1.
	 */
	public int level = 1;

	public ArrayList<String> tags = null;

	public String region = "";

	public int mode = 0;

	public int pollInterval = 0;

	public int limit = 0;

	public byte[] payload = null;

	public int offset = 0;

	public int total = 0;

	public ClientConfig() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.version, 0);
		_os.write(this.appId, 1);
		_os.write(this.appKey, 2);
		_os.write(this.platform, 3);
		if (null != this.channel) {
			_os.write(this.channel, 4);
		}
		_os.write(this.retryCount, 5);
		_os.write(this.timeout, 6);
		_os.write(this.maxSize, 7);
		_os.write(this.level, 8);
		if (null != this.tags) {
			_os.write(this.tags, 9);
		}
		if (null != this.region) {
			_os.write(this.region, 10);
		}
		_os.write(this.mode, 11);
		_os.write(this.pollInterval, 12);
		_os.write(this.limit, 13);
		if (null != this.payload) {
			_os.write(this.payload, 14);
		}
		_os.write(this.offset, 15);
		_os.write(this.total, 16);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		// Each numeric read passes the field itself as the fallback, so on a reused instance an
		// absent optional tag keeps the earlier value instead of resetting it.
		this.version = _is.read(this.version, 0, true);
		this.appId = _is.readString(1, true);
		this.appKey = _is.readString(2, true);
		this.platform = _is.read(this.platform, 3, true);
		this.channel = _is.readString(4, false);
		this.retryCount = _is.read(this.retryCount, 5, false);
		this.timeout = _is.read(this.timeout, 6, false);
		this.maxSize = _is.read(this.maxSize, 7, false);
		this.level = _is.read(this.level, 8, false);
		// A one-string list serves as the element-type template for tag 9; it is built on the
		// first decode and shared by later ones.
		if (cache_tags == null) {
			cache_tags = new ArrayList<String>();
			cache_tags.add("");
		}
		this.tags = (ArrayList<String>) _is.read((Object) cache_tags, 9, false);
		this.region = _is.readString(10, false);
		this.mode = _is.read(this.mode, 11, false);
		this.pollInterval = _is.read(this.pollInterval, 12, false);
		this.limit = _is.read(this.limit, 13, false);
		// A one-byte array tells the decoder that tag 14 is a byte array; it is created once and
		// reused.
		if (cache_payload == null) {
			cache_payload = new byte[1];
			cache_payload[0] = 0;
		}
		this.payload = _is.read(cache_payload, 14, false);
		this.offset = _is.read(this.offset, 15, false);
		this.total = _is.read(this.total, 16, false);
	}

	static ArrayList<String> cache_tags;

	static byte[] cache_payload;
}
