/*
 * Encodes a named group of DetailRecord entries, with the name at tag 0, a count at tag 1 and the
 * list at tag 2, all required when read.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class Bundle2 extends PrileLia {
	public String name = "";

	public int count = 0;

	public ArrayList<DetailRecord> entries = null;

	public Bundle2() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.name, 0);
		_os.write(this.count, 1);
		_os.write(this.entries, 2);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.name = _is.readString(0, true);
		this.count = _is.read(this.count, 1, true);
		// The one-element list tells the decoder that the elements are DetailRecord; it is built
		// once and shared through the static field. count is a separate field and is not compared
		// with the list size.
		if (cache_entries == null) {
			cache_entries = new ArrayList<DetailRecord>();
			DetailRecord entry = new DetailRecord();
			cache_entries.add(entry);
		}
		this.entries = (ArrayList<DetailRecord>) _is.read((Object) cache_entries, 2, true);
	}

	static ArrayList<DetailRecord> cache_entries;
}
