/*
 * Carries an int, a long and a second int for JCE under tags 0, 1 and 2, each required on read.
 * writeTo and readFrom must keep the same tag numbers.
 */
package app.jce.struct2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class MixedStruct extends PrileLia {
	public int intValue = 0;
	public long longValue = 0;
	public int otherValue = 0;

	@Override
	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(intValue, 0);
		outputStream.write(longValue, 1);
		outputStream.write(otherValue, 2);
	}

	@Override
	public void readFrom(JceInputStream streamReader) {
		intValue = streamReader.read(intValue, 0, true);
		longValue = streamReader.read(longValue, 1, true);
		otherValue = streamReader.read(otherValue, 2, true);
	}
}
