/*
 * Combines an int id with a HeaderInfo at tag 1 and a BodyInfo at tag 2, all three required when
 * decoded.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class CompositeRequest extends PrileLia {
	public int id = 0;

	public HeaderInfo header = null;

	public BodyInfo body = null;

	public CompositeRequest() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.id, 0);
		_os.write(this.header, 1);
		_os.write(this.body, 2);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.id = _is.read(this.id, 0, true);
		// cache_header and cache_body are created when the class loads, unlike the lazily built
		// caches in the other types, and they serve as type templates for the nested reads.
		this.header = (HeaderInfo) _is.read(cache_header, 1, true);
		this.body = (BodyInfo) _is.read(cache_body, 2, true);
	}

	static int cache_id = 0;

	static HeaderInfo cache_header = new HeaderInfo();

	static BodyInfo cache_body = new BodyInfo();
}
