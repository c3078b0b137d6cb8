package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class DetailRecord extends f_2 {
	public int recordId = 0;

	public int typeId = 0;

	public int sourceId = 0;

	public byte kind = 0;

	public int startTime = 0;

	public int endTime = 0;

	public int duration = 0;

	public int priority = 0;

	public int weight = 0;

	public byte category = 0;

	public ItemInfo2 meta = null;

	public int rank = 0;

	public int score = 0;

	public String title = "";

	public int width = 0;

	public int height = 0;

	public String caption = "";

	public int quality = 0;

	public String summary = "";

	public String detail = "";

	public int minLevel = -1;

	public int maxLevel = -1;

	public int state = 0;

	public String remark = "";

	public int extra = -1;

	public DetailRecord() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.recordId, 0);
		_os.a(this.typeId, 1);
		_os.a(this.sourceId, 2);
		_os.b(this.kind, 3);
		_os.a(this.startTime, 4);
		_os.a(this.endTime, 5);
		_os.a(this.duration, 6);
		_os.a(this.priority, 7);
		_os.a(this.weight, 8);
		_os.b(this.category, 9);
		_os.a(this.meta, 10);
		_os.a(this.rank, 11);
		_os.a(this.score, 12);
		if (null != this.title) {
			_os.a(this.title, 13);
		}
		_os.a(this.width, 14);
		_os.a(this.height, 15);
		if (null != this.caption) {
			_os.a(this.caption, 16);
		}
		_os.a(this.quality, 17);
		if (null != this.summary) {
			_os.a(this.summary, 18);
		}
		if (null != this.detail) {
			_os.a(this.detail, 19);
		}
		_os.a(this.minLevel, 20);
		_os.a(this.maxLevel, 21);
		_os.a(this.state, 22);
		if (null != this.remark) {
			_os.a(this.remark, 23);
		}
		_os.a(this.extra, 24);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.recordId = _is.a(this.recordId, 0, true);
		this.typeId = _is.a(this.typeId, 1, true);
		this.sourceId = _is.a(this.sourceId, 2, true);
		this.kind = _is.a(this.kind, 3, true);
		this.startTime = _is.a(this.startTime, 4, true);
		this.endTime = _is.a(this.endTime, 5, true);
		this.duration = _is.a(this.duration, 6, true);
		this.priority = _is.a(this.priority, 7, true);
		this.weight = _is.a(this.weight, 8, true);
		this.category = _is.a(this.category, 9, true);
		if (cache_meta == null) {
			cache_meta = new ItemInfo2();
		}
		this.meta = (ItemInfo2) _is.a(cache_meta, 10, true);
		this.rank = _is.a(this.rank, 11, false);
		this.score = _is.a(this.score, 12, false);
		this.title = _is.a(13, false);
		this.width = _is.a(this.width, 14, false);
		this.height = _is.a(this.height, 15, false);
		this.caption = _is.a(16, false);
		this.quality = _is.a(this.quality, 17, false);
		this.summary = _is.a(18, false);
		this.detail = _is.a(19, false);
		this.minLevel = _is.a(this.minLevel, 20, false);
		this.maxLevel = _is.a(this.maxLevel, 21, false);
		this.state = _is.a(this.state, 22, false);
		this.remark = _is.a(23, false);
		this.extra = _is.a(this.extra, 24, false);
	}

	static ItemInfo2 cache_meta;
}
