/*
 * JCE pair of a label (tag 0) and a count (tag 1), both optional on read; a null label is left out
 * when written.
 */
package net.renmelor.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TextCount extends PrileLia {
	public String label = "";
	public int count = 0;

	public TextCount() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		if (this.label != null) {
			out.write(this.label, 0);
		}
		out.write(this.count, 1);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.label = in.readString(0, false);
		this.count = in.read(this.count, 1, false);
	}
}
