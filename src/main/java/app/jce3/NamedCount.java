/*
 * Holds a name at tag 0 and a count at tag 1, both required and read in writeTo's order; ItemList
 * decodes its list entries as this type.
 */
package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NamedCount extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(name, 0);
		_os.write(count, 1);
	}

	public void readFrom(JceInputStream _is) {
		this.name = _is.readString(0, true);
		this.count = _is.read(this.count, 1, true);
	}
	public NamedCount() {
	}
	public String name = "";
	public int count = 0;
}
