/*
 * A push entry with league id, push id, two byte blobs, title, content and a flag under tags 0 to
 * 6; only the league and push ids are required when read. writeTo leaves out null fields and a
 * zero flag, so those tags are simply absent from the stream.
 */
package app.push.league;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 推送信息项
 */
public final class PushLeagueItem extends PrileLia {

	/**
	 * One-byte samples that tell the reader tags 2 and 5 hold byte arrays.
	 */
	static byte[] DEFAULT_BYTES = new byte[1];
	static byte[] DEFAULT_BYTES_2 = new byte[1];
	public int leagueId;
	public long pushId;
	public byte[] payload;
	public String title;
	public String content;
	/**
	 * Copied as-is into PushReportItem.extra when PushLeagueReporter reports this item.
	 */
	public byte[] extra;
	public int flag;

	@Override
	public PrileLia newInit() {
		return new PushLeagueItem();
	}

	public PushLeagueItem() {
		leagueId = 0;
		pushId = 0L;
		payload = null;
		title = "";
		content = "";
		extra = null;
		flag = 0;
	}

	@Override
	public void readFrom(JceInputStream jceInputStream) {
		leagueId = jceInputStream.read(leagueId, 0, true);
		pushId = jceInputStream.read(pushId, 1, true);
		payload = jceInputStream.read(DEFAULT_BYTES, 2, false);
		title = jceInputStream.readString(3, false);
		content = jceInputStream.readString(4, false);
		extra = jceInputStream.read(DEFAULT_BYTES_2, 5, false);
		flag = jceInputStream.read(flag, 6, false);
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(leagueId, 0);
		jceOutputStream.write(pushId, 1);
		if (null != payload) {
			jceOutputStream.write(payload, 2);
		}
		if (null != title) {
			jceOutputStream.write(title, 3);
		}
		if (null != content) {
			jceOutputStream.write(content, 4);
		}
		if (null != extra) {
			jceOutputStream.write(extra, 5);
		}
		if (0 != flag) {
			jceOutputStream.write(flag, 6);
		}
	}
}
