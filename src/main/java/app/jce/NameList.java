package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

public final class NameList extends f_2 {
	public Credential owner = null;

	public ArrayList<String> names = null;

	public NameList() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.owner, 0);
		_os.a(this.names, 1);
	}

	@Override
	public void readFrom(d_2 _is) {
		if (cache_owner == null) {
			cache_owner = new Credential();
		}
		this.owner = (Credential) _is.a(cache_owner, 0, true);
		if (cache_names == null) {
			cache_names = new ArrayList<String>();
			cache_names.add("");
		}
		this.names = (ArrayList<String>) _is.a((Object) cache_names, 1, true);
	}

	static Credential cache_owner;

	static ArrayList<String> cache_names;
}
