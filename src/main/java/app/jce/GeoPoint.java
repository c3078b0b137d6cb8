package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import com.b.b.a.g_2;

public final class GeoPoint extends f_2 implements Comparable {
	public float latitude = 0.0F;

	public float longitude = 0.0F;

	public int precision = 0;

	public GeoPoint() {
	}

	@Override
	public int compareTo(Object _o) {
		GeoPoint t = (GeoPoint) _o;
		return this.compareCoords(t);
	}

	public int compareCoords(GeoPoint t) {
		int ret = 0;
		int[] _asc = new int[] { g_2.b(this.latitude, t.latitude),
				g_2.b(this.longitude, t.longitude),
				g_2.b(this.precision, t.precision) };
		for (int i = 0; i < _asc.length; i++) {
			if (_asc[i] != 0) {
				ret = _asc[i];
				break;
			}
		}
		return ret;
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.latitude, 0);
		_os.a(this.longitude, 1);
		_os.a(this.precision, 2);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.latitude = _is.a(this.latitude, 0, true);
		this.longitude = _is.a(this.longitude, 1, true);
		this.precision = _is.a(this.precision, 2, true);
	}
}
