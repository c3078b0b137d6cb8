/*
 * JCE struct holding a list of byte arrays plus counters and flags under tags 0 to 6. Unlike the
 * other structs here, tags 0 to 3 are read as required, so a stream missing seqNo, status, count
 * or dataBlocks fails to decode. Tags 4 to 6 are optional.
 */
package net.renmelor.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class DataBlockPack extends PrileLia {
	public int seqNo = 0;
	public int status = 0;
	public int count = 0;
	public ArrayList<byte[]> dataBlocks = null;
	public int extra = 0;
	public boolean enabled = false;
	public int mode = 0;

	public DataBlockPack() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		out.write(this.seqNo, 0);
		out.write(this.status, 1);
		out.write(this.count, 2);
		out.write(this.dataBlocks, 3);
		out.write(this.extra, 4);
		out.write(this.enabled, 5);
		out.write(this.mode, 6);
	}

	@Override
	public void readFrom(JceInputStream in) {
		this.seqNo = in.read(this.seqNo, 0, true);
		this.status = in.read(this.status, 1, true);
		this.count = in.read(this.count, 2, true);
		// The one-element list holding a single zero byte is the template that tells the reader to
		// decode byte-array elements. It is built on the first read and shared through a static
		// field.
		if (defaultBlocks == null) {
			defaultBlocks = new ArrayList();
			byte[] __temp = new byte[1];
			__temp[0] = 0;
			defaultBlocks.add(__temp);
		}
		this.dataBlocks = (ArrayList<byte[]>) in.read(defaultBlocks, 3, true);
		this.extra = in.read(this.extra, 4, false);
		this.enabled = in.read(this.enabled, 5, false);
		this.mode = in.read(this.mode, 6, false);
	}

	static ArrayList<byte[]> defaultBlocks;
}
