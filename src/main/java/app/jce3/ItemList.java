/*
 * Encodes a total at tag 0 and a list of NamedCount entries at tag 1, both required on read.
 */
package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ItemList extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(total, 0);
		_os.write(items, 1);
	}

	public void readFrom(JceInputStream _is) {
		this.total = _is.read(this.total, 0, true);
		this.items = (ArrayList<NamedCount>) _is.read(defaultItems, 1, true);
	}

	public int total = 0;
	public ArrayList<NamedCount> items = null;
	static ArrayList<NamedCount> defaultItems = new ArrayList<NamedCount>();
	static {
		NamedCount _inst = new NamedCount();
		defaultItems.add(_inst);
	}
	static int tagC;
}
