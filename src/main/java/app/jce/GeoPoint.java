/*
 * Holds a latitude, longitude and precision under tags 0 to 2, all required on decode, and orders
 * points by those three fields in that sequence.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class GeoPoint extends PrileLia implements Comparable {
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

	/**
	 * Returns the first nonzero field comparison. For two points with equal latitudes and
	 * longitudes of 1.0 and 2.0, the result is negative and precision does not decide. All three
	 * comparisons are computed before the loop picks one.
	 */
	public int compareCoords(GeoPoint t) {
		int ret = 0;
		int[] _asc = new int[] { JceUtil.compareTo(this.latitude, t.latitude),
				JceUtil.compareTo(this.longitude, t.longitude),
				JceUtil.compareTo(this.precision, t.precision) };
		for (int i = 0; i < _asc.length; i++) {
			if (_asc[i] != 0) {
				ret = _asc[i];
				break;
			}
		}
		return ret;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.latitude, 0);
		_os.write(this.longitude, 1);
		_os.write(this.precision, 2);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.latitude = _is.read(this.latitude, 0, true);
		this.longitude = _is.read(this.longitude, 1, true);
		this.precision = _is.read(this.precision, 2, true);
	}
}
