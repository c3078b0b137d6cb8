package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

public final class Group2 extends f_2 {
	public int groupId = 0;

	public ArrayList<BusinessCardItem> members = null;

	public Group2() {
	}

	@Override
	public void writeTo(e_2 _os) {
		_os.a(this.groupId, 0);
		_os.a(this.members, 1);
	}

	@Override
	public void readFrom(d_2 _is) {
		this.groupId = _is.a(this.groupId, 0, true);
		if (cache_members == null) {
			cache_members = new ArrayList<BusinessCardItem>();
			BusinessCardItem member = new BusinessCardItem();
			cache_members.add(member);
		}
		this.members = (ArrayList<BusinessCardItem>) _is.a((Object) cache_members, 1,
				true);
	}

	static ArrayList<BusinessCardItem> cache_members;
}
