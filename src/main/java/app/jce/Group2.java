/*
 * Encodes a group id together with a list of BusinessCardItem members at tag 1; both are required
 * when decoded.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class Group2 extends PrileLia {
	public int groupId = 0;

	public ArrayList<BusinessCardItem> members = null;

	public Group2() {
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.groupId, 0);
		_os.write(this.members, 1);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		this.groupId = _is.read(this.groupId, 0, true);
		// The single-element list is the element-type template for the member list; it is built on
		// the first decode and kept in the static field for later ones.
		if (cache_members == null) {
			cache_members = new ArrayList<BusinessCardItem>();
			BusinessCardItem member = new BusinessCardItem();
			cache_members.add(member);
		}
		this.members = (ArrayList<BusinessCardItem>) _is.read((Object) cache_members, 1,
				true);
	}

	static ArrayList<BusinessCardItem> cache_members;
}
