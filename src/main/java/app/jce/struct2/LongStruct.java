/*
 * Wraps one long for JCE: writeTo writes it as tag 0, and readFrom reads tag 0 as required.
 */
package app.jce.struct2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class LongStruct extends PrileLia {
	public long value = 0;

	@Override
	public void writeTo(JceOutputStream outputStream) {
		outputStream.write(value, 0);
	}

	@Override
	public void readFrom(JceInputStream streamReader) {
		value = streamReader.read(value, 0, true);
	}
}
