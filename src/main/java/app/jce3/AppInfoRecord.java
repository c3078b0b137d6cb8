package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AppInfoRecord extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(accountInfo, 0);
		_os.write(step, 1);
		_os.write(limit, 2);
	}

	public void readFrom(JceInputStream _is) {
		// Info and step are required tags; limit at tag 2 is optional and keeps its current
		// value when absent.
		this.accountInfo = (AppInfo) _is.read(defaultInfo, 0, true);
		this.step = _is.read(this.step, 1, true);
		this.limit = _is.read(this.limit, 2, false);
	}

	public AppInfo accountInfo = null;
	public int step = 0;
	public int limit = 0;
	static AppInfo defaultInfo = new AppInfo();
}
