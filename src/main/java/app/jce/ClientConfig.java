package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

public final class ClientConfig extends f_2 {
	public int version = 0;

	public String appId = "";

	public String appKey = "";

	public int platform = 0;

	public String channel = "";

	public int retryCount = 0;

	public int timeout = 0;

	public int maxSize = 0;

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
	public void writeTo(e_2 _os) {
		_os.a(this.version, 0);
		_os.a(this.appId, 1);
		_os.a(this.appKey, 2);
		_os.a(this.platform, 3);
		if (null != this.channel) {
			_os.a(this.channel, 4);
		}
		_os.a(this.retryCount, 5);
		_os.a(this.timeout, 6);
		_os.a(this.maxSize, 7);
		_os.a(this.level, 8);
		if (null != this.tags) {
			_os.a(this.tags, 9);
		}
		if (null != this.region) {
			_os.a(this.region, 10);
		}
		_os.a(this.mode, 11);
		_os.a(this.pollInterval, 12);
		_os.a(this.limit, 13);
		if (null != this.payload) {
			_os.a(this.payload, 14);
		}
		_os.a(this.offset, 15);
		_os.a(this.total, 16);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.version = _is.a(this.version, 0, true);
		this.appId = _is.a(1, true);
		this.appKey = _is.a(2, true);
		this.platform = _is.a(this.platform, 3, true);
		this.channel = _is.a(4, false);
		this.retryCount = _is.a(this.retryCount, 5, false);
		this.timeout = _is.a(this.timeout, 6, false);
		this.maxSize = _is.a(this.maxSize, 7, false);
		this.level = _is.a(this.level, 8, false);
		if (cache_tags == null) {
			cache_tags = new ArrayList<String>();
			cache_tags.add("");
		}
		this.tags = (ArrayList<String>) _is.a((Object) cache_tags, 9, false);
		this.region = _is.a(10, false);
		this.mode = _is.a(this.mode, 11, false);
		this.pollInterval = _is.a(this.pollInterval, 12, false);
		this.limit = _is.a(this.limit, 13, false);
		if (cache_payload == null) {
			cache_payload = new byte[1];
			cache_payload[0] = 0;
		}
		this.payload = (byte[]) _is.a(cache_payload, 14, false);
		this.offset = _is.a(this.offset, 15, false);
		this.total = _is.a(this.total, 16, false);
	}

	static ArrayList<String> cache_tags;

	static byte[] cache_payload;
}
