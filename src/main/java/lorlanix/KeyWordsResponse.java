/*
 * Reply message holding a return code under tag 0 and a list of KeyWordInfo under tag 1. readFrom
 * decodes both in that tag order, using the static one-element keyWordTemplate to show the stream
 * the list's element type. writeTo emits the same two tags. KeyWordsProtocol reads only
 * keyWordList from it.
 */
package lorlanix;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class KeyWordsResponse extends PrileLia implements Cloneable {

	static int defaultRetCode = 0;

	/**
	 * Its single empty KeyWordInfo is used only as a type sample for reading the list at tag 1.
	 */
	static ArrayList<KeyWordInfo> keyWordTemplate = new ArrayList<KeyWordInfo>();

	static {
		KeyWordInfo tt = new KeyWordInfo();
		keyWordTemplate.add(tt);

	}

	public int retCode = 0;

	/**
	 * Null until readFrom or a caller sets it.
	 */
	public ArrayList<KeyWordInfo> keyWordList = null;

	public KeyWordsResponse() {

	}

	public boolean equals(Object o) {
		if (null == o)
			return false;

		KeyWordsResponse tmpSubscribePIMFileResponse = (KeyWordsResponse) o;
		return (JceUtil.equals(this.retCode,
				tmpSubscribePIMFileResponse.retCode) && JceUtil.equals(
				this.keyWordList, tmpSubscribePIMFileResponse.keyWordList));

	}

	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;

	}

	/**
	 * The shallow Object clone leaves both copies sharing one keyWordList.
	 */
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
		_os.write(retCode, 0);
		_os.write(keyWordList, 1);
	}

	public void readFrom(JceInputStream _is) {
		// The current retCode is passed to select the int overload and is overwritten by the
		// decoded value; tags 0 and 1 must match writeTo.
		retCode = _is.read(retCode, 0, true);
		keyWordList = (ArrayList<KeyWordInfo>) _is.read(keyWordTemplate, 1,
				true);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(retCode, "retCode");
		_ds.display(keyWordList, "keyWordList");

	}

	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(retCode, true);
		_ds.displaySimple(keyWordList, false);
	}

}
