package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

public final class ItemBatch extends f_2 {
	public String batchId = "";

	public int pageIndex = 0;

	public int pageSize = 0;

	public String cursor = "";

	public ArrayList<ItemInfo2> items = null;

	public ItemBatch() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.batchId, 0);
		_os.a(this.pageIndex, 1);
		_os.a(this.pageSize, 2);
		if (null != this.cursor) {
			_os.a(this.cursor, 3);
		}
		if (null != this.items) {
			_os.a(this.items, 4);
		}
	}

	@Override
	public void readFrom(d_2 _is) {
		this.batchId = _is.a(0, true);
		this.pageIndex = _is.a(this.pageIndex, 1, false);
		this.pageSize = _is.a(this.pageSize, 2, false);
		this.cursor = _is.a(3, false);
		if (cache_items == null) {
			cache_items = new ArrayList<ItemInfo2>();
			ItemInfo2 _item = new ItemInfo2();
			cache_items.add(_item);
		}
		this.items = (ArrayList<ItemInfo2>) _is.a((Object) cache_items, 4, false);
	}

	static ArrayList<ItemInfo2> cache_items;
}
