package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AppInfoWrapper extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(info, 0);
		_os.write(name, 1);
		// Tag order here must match readFrom.
		_os.write(count, 2);
	}

	public void readFrom(JceInputStream _is) {
		// The shared defaultInfo only serves as the template for decoding tag 0.
		this.info = (AppInfo) _is.read(defaultInfo, 0, true);
		this.name = _is.readString(1, true);
		this.count = _is.read(count, 2, true);
	}

	public AppInfo info = null;
	public String name = "";
	public int count = 0;
	static AppInfo defaultInfo = new AppInfo();
}
