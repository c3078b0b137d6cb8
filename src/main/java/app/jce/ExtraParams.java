/*
 * Pairs an int type with a string-to-string map under tag 1, both required on decode.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.HashMap;
import java.util.Map;

public final class ExtraParams extends PrileLia {
	public int type = 0;

	public Map<String, String> params = null;

	public ExtraParams() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.type, 0);
		_os.write(this.params, 1);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.type = _is.read(this.type, 0, true);
		// A one-entry map with an empty key and an empty value tells the decoder the key and value
		// types; it is created once and shared by all instances.
		if (cache_params == null) {
			cache_params = new HashMap<String, String>();
			cache_params.put("", "");
		}
		this.params = (Map<String, String>) _is.read((Object) cache_params, 1, true);
	}

	static Map<String, String> cache_params;
}
