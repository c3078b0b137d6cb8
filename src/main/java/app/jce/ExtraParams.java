package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.HashMap;
import java.util.Map;

public final class ExtraParams extends f_2 {
	public int type = 0;

	public Map<String, String> params = null;

	public ExtraParams() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.type, 0);
		_os.a(this.params, 1);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.type = _is.a(this.type, 0, true);
		if (cache_params == null) {
			cache_params = new HashMap<String, String>();
			cache_params.put("", "");
		}
		this.params = (Map<String, String>) _is.a((Object) cache_params, 1, true);
	}

	static Map<String, String> cache_params;
}
