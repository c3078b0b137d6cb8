/*
 * JCE row for one report entry: the table name at tag 0, string tags at tag 1 and float values at
 * tag 2. Reporter fills it from a CheckSubscribeResponse; null fields are left out on write.
 */
package app.monitor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ReportRecord extends PrileLia {

	public String table = "";

	/**
	 * Sample lists with one element each; the reader uses them to learn the element types for tags
	 * 1 and 2.
	 */
	static ArrayList<String> DEFAULT_TAGS = new ArrayList<String>();
	public ArrayList<String> tags = null;

	static ArrayList<Float> DEFAULT_VALUES = new ArrayList<Float>();
	public ArrayList<Float> values = null;

	static {
		DEFAULT_TAGS.add("");
		DEFAULT_VALUES.add(0f);
	}

	public ReportRecord() {
	}

	@Override
	public PrileLia newInit() {
		return new ReportRecord();
	}

	@Override
	public void readFrom(JceInputStream _ois) {
		// All three fields are read as optional.
		table = _ois.readString(0, false);
		tags = (ArrayList<String>) _ois.read(DEFAULT_TAGS, 1, false);
		values = (ArrayList<Float>) _ois.read(DEFAULT_VALUES, 2, false);
	}

	@Override
	public void writeTo(JceOutputStream _oos) {
		// Each null field is skipped, so its tag is missing from the output.
		if (table != null)
			_oos.write(table, 0);
		if (tags != null)
			_oos.write(tags, 1);
		if (values != null)
			_oos.write(values, 2);
	}

}
