/*
 * A push message with an id, content, a state and a kind, encoded under tags 0 to 3; id, content
 * and kind are required on read, while state is optional.
 */
package app.push.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 推送消息
 */
public final class PushInfo extends PrileLia {

	/** 消息ID */
	public String pushId;
	/** 消息内容 */
	public String content;
	/** 默认值为 1，等于 1 时不写出 */
	public int state;
	public int kind;

	@Override
	public PrileLia newInit() {
		return new PushInfo();
	}

	public PushInfo() {
		pushId = "";
		content = "";
		state = 1;
		kind = 0;
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(pushId, 0);
		jceOutputStream.write(content, 1);
		// Leaving out a state of 1 works because readFrom keeps the current value when tag 2 is
		// absent, and a fresh object holds 1.
		if (1 != state) {
			jceOutputStream.write(state, 2);
		}
		jceOutputStream.write(kind, 3);
	}

	@Override
	public void readFrom(JceInputStream jceInputStream) {
		pushId = jceInputStream.readString(0, true);
		content = jceInputStream.readString(1, true);
		state = jceInputStream.read(state, 2, false);
		kind = jceInputStream.read(kind, 3, true);
	}
}
