/*
 * Carries one page of ItemInfo2 items. batchId at tag 0 is the only required field, while the
 * paging values, the cursor and the list at tags 1 to 4 are optional on decode.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class ItemBatch extends PrileLia {
	public String batchId = "";

	public int pageIndex = 0;

	public int pageSize = 0;

	public String cursor = "";

	public ArrayList<ItemInfo2> items = null;

	public ItemBatch() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.batchId, 0);
		_os.write(this.pageIndex, 1);
		_os.write(this.pageSize, 2);
		if (null != this.cursor) {
			_os.write(this.cursor, 3);
		}
		// A null cursor or list omits its tag, which readFrom accepts because tags 3 and 4 are
		// read as not required.
		if (null != this.items) {
			_os.write(this.items, 4);
		}
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.batchId = _is.readString(0, true);
		this.pageIndex = _is.read(this.pageIndex, 1, false);
		this.pageSize = _is.read(this.pageSize, 2, false);
		this.cursor = _is.readString(3, false);
		// The one-item list gives the decoder the element type for tag 4, and after the first
		// decode it is shared across instances.
		if (cache_items == null) {
			cache_items = new ArrayList<ItemInfo2>();
			ItemInfo2 _item = new ItemInfo2();
			cache_items.add(_item);
		}
		this.items = (ArrayList<ItemInfo2>) _is.read((Object) cache_items, 4, false);
	}

	static ArrayList<ItemInfo2> cache_items;
}
