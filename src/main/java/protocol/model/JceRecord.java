/*
 * Holds one record of six fields and converts it to and from the Jce stream format, keyed by tags
 * 0 to 5; writeTo and readFrom must keep the same tag for each field.
 */
package protocol.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class JceRecord extends PrileLia {

	static int cache;

	public int code = 0;

	public String message = "";

	public String extra = "";

	public float ratio = 0;

	public String source = "";

	public int flag = 0;


	public JceRecord() {

	}

	@Override
	public void writeTo(JceOutputStream os) {

		os.write(code, 0);

		// A null string is not written, so its tag is absent from the stream.
		if (null != message) {
			os.write(message, 1);
		}

		if (null != extra) {
			os.write(extra, 2);
		}

		os.write(ratio, 3);

		if (null != source) {
			os.write(source, 4);
		}

		os.write(flag, 5);


	}

	@Override
	public void readFrom(JceInputStream is) {
		// Only tag 0 is read as required; the other five are read as optional.
		code = is.read(code, 0, true);
		message = is.readString(1, false);
		extra = is.readString(2, false);
		ratio = is.read(ratio, 3, false);
		source = is.readString(4, false);
		flag = is.read(flag, 5, false);
	}

}
