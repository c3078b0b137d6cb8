/*
 * Holds a single AppInfo at tag 0, which is always written and read as required, using defaultInfo
 * as the decoding template.
 */
package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AppInfoHolder extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(accountInfo, 0);
	}

	public void readFrom(JceInputStream _is) {
		this.accountInfo = (AppInfo) _is.read(defaultInfo, 0, true);
	}

	public AppInfo accountInfo = null;
	static AppInfo defaultInfo = new AppInfo();
}
