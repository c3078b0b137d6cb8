/*
 * One report record under tags 0 to 6: push id, status, report type, league id, report time, a tag
 * string and extra bytes. Only the push id is required on read. writeTo omits zero numbers and
 * null references, so a zero status or league id travels as an absent tag.
 */
package app.push.league;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 上报项
 */
public final class PushReportItem extends PrileLia {

	/**
	 * One-byte sample telling the reader that tag 6 holds a byte array.
	 */
	static byte[] DEFAULT_BYTES = new byte[1];

	public long pushId;

	public int status;

	public int reportType;

	/**
	 * 详见{@link PushLeagueItem#leagueId}
	 */
	public int leagueId;

	public long reportTime;

	public String tag;

	public byte[] extra;

	@Override
	public PrileLia newInit() {
		return new PushReportItem();
	}

	public PushReportItem() {
		pushId = 0L;
		status = 0;
		reportType = 0;
		leagueId = 0;
		reportTime = 0;
		tag = "";
		extra = null;
	}

	@Override
	public void readFrom(JceInputStream jceInputStream) {
		pushId = jceInputStream.read(pushId, 0, true);
		status = jceInputStream.read(status, 1, false);
		reportType = jceInputStream.read(reportType, 2, false);
		leagueId = jceInputStream.read(leagueId, 3, false);
		reportTime = jceInputStream.read(reportTime, 4, false);
		tag = jceInputStream.readString(5, false);
		extra = jceInputStream.read(DEFAULT_BYTES, 6, false);
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(pushId, 0);
		if (0 != status) {
			jceOutputStream.write(status, 1);
		}
		if (0 != reportType) {
			jceOutputStream.write(reportType, 2);
		}
		if (0 != leagueId) {
			jceOutputStream.write(leagueId, 3);
		}
		if (0 != reportTime) {
			jceOutputStream.write(reportTime, 4);
		}
		// tag defaults to an empty string, which is written; only null is left out.
		if (null != tag) {
			jceOutputStream.write(tag, 5);
		}
		if (null != extra) {
			jceOutputStream.write(extra, 6);
		}
	}
}
