/*
 * Pairs a Credential owner at tag 0 with a list of name strings at tag 1, both required when
 * decoded.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class NameList extends PrileLia {
	public Credential owner = null;

	public ArrayList<String> names = null;

	public NameList() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.owner, 0);
		_os.write(this.names, 1);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		// Each template is created lazily on the first decode: the Credential tells the decoder
		// the struct type and the one-string list gives the element type.
		if (cache_owner == null) {
			cache_owner = new Credential();
		}
		this.owner = (Credential) _is.read(cache_owner, 0, true);
		if (cache_names == null) {
			cache_names = new ArrayList<String>();
			cache_names.add("");
		}
		this.names = (ArrayList<String>) _is.read((Object) cache_names, 1, true);
	}

	static Credential cache_owner;

	static ArrayList<String> cache_names;
}
