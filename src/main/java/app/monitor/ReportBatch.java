/*
 * JCE structure that carries a list of ReportRecord under tag 0; Reporter builds one for each
 * batch of at most 99 records.
 */
package app.monitor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ReportBatch extends PrileLia {

	/**
	 * One-element sample list; the JCE reader uses its element to learn the list's element type.
	 */
	static ArrayList<ReportRecord> DEFAULT_RECORDS = new ArrayList<ReportRecord>();
	public ArrayList<ReportRecord> records = null;

	static {
		ReportRecord r = new ReportRecord();
		DEFAULT_RECORDS.add(r);
	}

	public ReportBatch() {
	}

	@Override
	public PrileLia newInit() {
		return new ReportBatch();
	}

	@Override
	public void readFrom(JceInputStream _ois) {
		records = (ArrayList<ReportRecord>) _ois.read(DEFAULT_RECORDS, 0, false);
	}

	@Override
	public void writeTo(JceOutputStream _oos) {
		// A null list writes nothing, so tag 0 is absent from the output.
		if (records != null)
			_oos.write(records, 0);
	}

}
