/*
 * Carries an AppInfo at tag 0, a string at tag 1 and an int at tag 2; readFrom reads all three as
 * required tags, in the order writeTo emits them.
 */
package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AppInfoWrapper extends PrileLia {

	public void writeTo(JceOutputStream _os) {
		_os.write(accountInfo, 0);
		_os.write(wxAccount, 1);
		_os.write(timeoutSeconds, 2);
	}

	public void readFrom(JceInputStream _is) {
		this.accountInfo = (AppInfo) _is.read(defaultInfo, 0, true);
		this.wxAccount = _is.readString(1, true);
		this.timeoutSeconds = _is.read(timeoutSeconds, 2, true);
	}

	public AppInfo accountInfo = null;
	public String wxAccount = "";
	public int timeoutSeconds = 0;
	/**
	 * Shared template passed to read for decoding tag 0.
	 */
	static AppInfo defaultInfo = new AppInfo();
}
