/*
 * Carries one token string under optional tag 0, written only when non-null; PushLeagueReporter
 * sends it empty and treats any received RegisterRequest as the cue to send device info.
 */
package app.push.league;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 注册请求
 */
public final class RegisterRequest extends PrileLia {

	public String token;

	@Override
	public PrileLia newInit() {
		return new RegisterRequest();
	}

	public RegisterRequest() {
		token = "";
	}

	@Override
	public void readFrom(JceInputStream jceInputStream) {
		token = jceInputStream.readString(0, false);
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream) {
		if (null != token) {
			jceOutputStream.write(token, 0);
		}
	}
}
