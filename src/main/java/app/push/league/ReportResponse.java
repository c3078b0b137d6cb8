/*
 * Reply to a push report, with one return code under optional tag 0 that is omitted when zero;
 * PushLeagueReporter counts the report as successful only when it reads 0.
 */
package app.push.league;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 上报回包
 */
public final class ReportResponse extends PrileLia {

	public int retCode;

	@Override
	public PrileLia newInit() {
		return new ReportResponse();
	}

	public ReportResponse() {
		retCode = 0;
	}

	@Override
	public void readFrom(JceInputStream jceInputStream) {
		retCode = jceInputStream.read(retCode, 0, false);
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream) {
		if (0 != retCode) {
			jceOutputStream.write(retCode, 0);
		}
	}
}
