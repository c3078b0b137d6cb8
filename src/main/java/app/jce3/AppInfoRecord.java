package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AppInfoRecord extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(info, 0);
		_os.write(offset, 1);
		_os.write(limit, 2);
	}

	public void readFrom(JceInputStream _is) {
		// Info and offset are required tags; limit at tag 2 is optional and keeps its current
		// value when absent.
		this.info = (AppInfo) _is.read(defaultInfo, 0, true);
		this.offset = _is.read(this.offset, 1, true);
		this.limit = _is.read(this.limit, 2, false);
	}

	public AppInfo info = null;
	public int offset = 0;
	public int limit = 0;
	static AppInfo defaultInfo = new AppInfo();
}
