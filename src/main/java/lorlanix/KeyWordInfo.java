/*
 * Holds one keyword and its count, serialized as keyWord under tag 0 and nums under tag 1.
 * readFrom reads the same tags with the same types that writeTo writes, so a written object reads
 * back equal. equals compares both fields, and clone is a shallow copy.
 */
package lorlanix;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class KeyWordInfo extends PrileLia implements Cloneable {

	/**
	 * Starts as an empty string rather than null, so display and equals have a value before
	 * anything is read.
	 */
	public String keyWord = "";
	public int nums = 0;

	public KeyWordInfo() {

	}

	public boolean equals(Object o) {
		if (null == o)
			return false;

		KeyWordInfo tmpSubscribePIMFileResponse = (KeyWordInfo) o;
		return (JceUtil.equals(this.keyWord, tmpSubscribePIMFileResponse.keyWord) && JceUtil
				.equals(this.nums, tmpSubscribePIMFileResponse.nums));

	}

	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;

	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}

		return o;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(keyWord, 0);
		_os.write(nums, 1);
	}

	public void readFrom(JceInputStream _is) {
		// Tags must stay 0 and 1 to match writeTo; the current nums is passed to select the int
		// overload, and the returned value replaces it.
		keyWord = _is.readString(0, true);
		nums = _is.read(nums, 1, true);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(keyWord, "keyWord");
		_ds.display(nums, "nums");

	}

	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(keyWord, true);
		_ds.displaySimple(nums, false);
	}

}
