package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

public final class Bundle2 extends f_2 {
	public String name = "";

	public int count = 0;

	public ArrayList<DetailRecord> entries = null;

	public Bundle2() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.name, 0);
		_os.a(this.count, 1);
		_os.a(this.entries, 2);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.name = _is.a(0, true);
		this.count = _is.a(this.count, 1, true);
		if (cache_entries == null) {
			cache_entries = new ArrayList<DetailRecord>();
			DetailRecord entry = new DetailRecord();
			cache_entries.add(entry);
		}
		this.entries = (ArrayList<DetailRecord>) _is.a((Object) cache_entries, 2, true);
	}

	static ArrayList<DetailRecord> cache_entries;
}
